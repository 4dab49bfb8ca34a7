/*
 * Stand-in for NewPipe's extractor (not served by any registry here): only the members the app
 * calls. It reads the video site's pages through the Downloader given to NewPipe.init; the site is
 * the system property youtube.site (default https://www.youtube.com). See README.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.linkhandler.LinkHandler;
import org.schabi.newpipe.extractor.services.youtube.YoutubeService;
import org.schabi.newpipe.extractor.stream.AudioStream;

/** Reads a video's watch page; each audio source element on it is one audio stream, and a page may have none. */
public class YoutubeStreamExtractor {
    private static final Pattern AUDIO_SOURCE = Pattern.compile("<source src=\"([^\"]+)\" type=\"audio/");
    private final LinkHandler linkHandler;
    private String page;

    public YoutubeStreamExtractor(YoutubeService service, LinkHandler linkHandler) {
        this.linkHandler = linkHandler;
    }

    public void fetchPage() throws IOException, ExtractionException {
        page = NewPipe.getDownloader().get(YoutubeService.getSiteUrl() + "/watch?v=" + linkHandler.getId());
    }

    public List<AudioStream> getAudioStreams() throws ExtractionException {
        List<AudioStream> streams = new ArrayList<>();
        Matcher m = AUDIO_SOURCE.matcher(page);
        while (m.find()) {
            streams.add(new AudioStream(m.group(1)));
        }
        return streams;
    }
}
