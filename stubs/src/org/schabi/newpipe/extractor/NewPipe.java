/*
 * Stand-in for NewPipe's extractor (not served by any registry here): only the members the app
 * calls. It reads the video site's pages through the Downloader given to NewPipe.init; the site is
 * the system property youtube.site (default https://www.youtube.com). See README.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.localization.Localization;

public final class NewPipe {
    private static Downloader downloader;

    private NewPipe() {
    }

    public static void init(Downloader d, Localization l) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }
}
