/*
 * Stand-in for NewPipe's extractor (not served by any registry here): only the members the app
 * calls. It reads the video site's pages through the Downloader given to NewPipe.init; the site is
 * the system property youtube.site (default https://www.youtube.com). See README.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.services.youtube.YoutubeService;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/** Reads the site's results page for a query; each watch link on it is one item. */
public class YoutubeSearchExtractor {
    private static final Pattern WATCH_LINK = Pattern.compile("<a href=\"(/watch\\?v=[^\"]+)\">([^<]*)</a>");
    private final String query;
    private final List<StreamInfoItem> items = new ArrayList<>();

    public YoutubeSearchExtractor(YoutubeService service, String query) {
        this.query = query;
    }

    public void fetchPage() throws IOException, ExtractionException {
        String page = NewPipe.getDownloader().get(YoutubeService.getSiteUrl() + "/results?search_query=" + URLEncoder.encode(query, "UTF-8"));
        items.clear();
        Matcher m = WATCH_LINK.matcher(page);
        while (m.find()) {
            items.add(new StreamInfoItem(YoutubeService.getSiteUrl() + m.group(1), unescape(m.group(2))));
        }
    }

    public List<StreamInfoItem> getItems() {
        return items;
    }

    private static String unescape(String html) {
        return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }
}
