/*
 * Stand-in for NewPipe's extractor (not served by any registry here): only the members the app
 * calls. It reads the video site's pages through the Downloader given to NewPipe.init; the site is
 * the system property youtube.site (default https://www.youtube.com). See README.
 */
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

public abstract class Downloader {
    /** The body of the page at url; an HTTP error is an IOException. */
    public abstract String get(String url) throws IOException;
}
