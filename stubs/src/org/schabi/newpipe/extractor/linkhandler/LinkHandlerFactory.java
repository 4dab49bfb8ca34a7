/*
 * Stand-in for NewPipe's extractor (not served by any registry here): only the members the app
 * calls. It reads the video site's pages through the Downloader given to NewPipe.init; the site is
 * the system property youtube.site (default https://www.youtube.com). See README.
 */
package org.schabi.newpipe.extractor.linkhandler;

import org.schabi.newpipe.extractor.exceptions.ParsingException;

public abstract class LinkHandlerFactory {
    public abstract String getId(String url) throws ParsingException;

    public abstract String getUrl(String id) throws ParsingException;

    public abstract boolean onAcceptUrl(String url) throws ParsingException;

    public abstract LinkHandler fromUrl(String url) throws ParsingException;

    public abstract LinkHandler fromId(String id) throws ParsingException;
}
