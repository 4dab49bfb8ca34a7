/*
 * Stand-in for NewPipe's extractor (not served by any registry here): only the members the app
 * calls. It reads the video site's pages through the Downloader given to NewPipe.init; the site is
 * the system property youtube.site (default https://www.youtube.com). See README.
 */
package org.schabi.newpipe.extractor.services.youtube;

import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeSearchExtractor;

public class YoutubeService {
    public YoutubeService(int serviceId) {
    }

    /** The site the pages are read from, without a trailing slash. */
    public static String getSiteUrl() {
        return System.getProperty("youtube.site", "https://www.youtube.com");
    }

    public YoutubeSearchExtractor getSearchExtractor(String query) {
        return new YoutubeSearchExtractor(this, query);
    }
}
