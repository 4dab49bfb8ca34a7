/*
 * Stand-in for NewPipe's extractor (not served by any registry here): only the members the app
 * calls. It reads the video site's pages through the Downloader given to NewPipe.init; the site is
 * the system property youtube.site (default https://www.youtube.com). See README.
 */
package org.schabi.newpipe.extractor.linkhandler;

public class LinkHandler {
    private final String id;

    public LinkHandler(String url, String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
