/*
 * Stand-in for NewPipe's extractor (not served by any registry here): only the members the app
 * calls. It reads the video site's pages through the Downloader given to NewPipe.init; the site is
 * the system property youtube.site (default https://www.youtube.com). See README.
 */
package org.schabi.newpipe.extractor.localization;

public class Localization {
    /** The site is read in one language here, so the codes are not kept. */
    public Localization(String languageCode, String countryCode) {
    }
}
