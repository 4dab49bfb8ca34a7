/*
 * Stand-in server (see README) for the two online services the app talks to and that can't be had
 * here: the suggestion service (reached through the JVM's http.proxyHost/http.proxyPort, since its
 * URL is plain http) and the video site (reached through the extractor stand-in's youtube.site
 * setting). Every answer is computed from a folder of audio files named at its start: a file's
 * name without its extension is a song's title, and the hex of that title is its video id.
 *
 *   GET /complete/search?client=toolbar&q=Q   toolbar XML: the titles that contain Q
 *   GET /results?search_query=Q                results page: a watch link for each title holding every word of Q
 *   GET /watch?v=ID                            watch page: the audio source of that song, none for a file
 *                                              other than .wav or .mp3 (404 if no such file)
 *   GET /audio/ID                              the audio file's bytes (404 if none)
 *
 * Run on its own: java standin.StandInServer <audio folder> [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class StandInServer {
    private final File folder;
    private final HttpServer server;

    public StandInServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/complete/search", exchange -> suggestions(exchange));
        server.createContext("/results", exchange -> results(exchange));
        server.createContext("/watch", exchange -> watch(exchange));
        server.createContext("/audio/", exchange -> audio(exchange));
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The site's address, for the extractor stand-in's youtube.site setting. */
    public String getSiteUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The songs of the folder by title, each with its file. */
    private Map<String, File> songs() {
        Map<String, File> songs = new TreeMap<>();
        File[] files = folder.listFiles(File::isFile);
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                songs.put(dot > 0 ? name.substring(0, dot) : name, file);
            }
        }
        return songs;
    }

    public static String idOf(String title) {
        StringBuilder id = new StringBuilder();
        for (byte b : title.getBytes(StandardCharsets.UTF_8)) {
            id.append(String.format("%02x", b));
        }
        return id.toString();
    }

    private File fileOf(String id) {
        for (Map.Entry<String, File> song : songs().entrySet()) {
            if (idOf(song.getKey()).equals(id)) {
                return song.getValue();
            }
        }
        return null;
    }

    private static String param(HttpExchange exchange, String name) throws UnsupportedEncodingException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private void suggestions(HttpExchange exchange) throws IOException {
        String q = param(exchange, "q").toLowerCase(Locale.ROOT);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        for (String title : songs().keySet()) {
            if (title.toLowerCase(Locale.ROOT).contains(q)) {
                xml.append("<CompleteSuggestion><suggestion data=\"").append(escape(title)).append("\"/></CompleteSuggestion>");
            }
        }
        send(exchange, 200, "text/xml; charset=UTF-8", xml.append("</toplevel>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void results(HttpExchange exchange) throws IOException {
        String[] words = param(exchange, "search_query").toLowerCase(Locale.ROOT).trim().split("\\s+");
        StringBuilder html = new StringBuilder("<html><body>\n");
        for (String title : songs().keySet()) {
            boolean all = true;
            for (String word : words) {
                all &= title.toLowerCase(Locale.ROOT).contains(word);
            }
            if (all) {
                html.append("<a href=\"/watch?v=").append(idOf(title)).append("\">").append(escape(title)).append("</a>\n");
            }
        }
        send(exchange, 200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void watch(HttpExchange exchange) throws IOException {
        String id = param(exchange, "v");
        File file = fileOf(id);
        if (file == null) {
            send(exchange, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // A file that is not a song stands for a video with no audio stream.
        String audio = file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(wav|mp3)") ? "<audio><source src=\"" + getSiteUrl() + "/audio/" + id + "\" type=\"" + mimeType(file) + "\"></audio>" : "";
        String html = "<html><body>" + audio + "</body></html>";
        send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void audio(HttpExchange exchange) throws IOException {
        File file = fileOf(exchange.getRequestURI().getPath().substring("/audio/".length()));
        if (file == null) {
            send(exchange, 404, "text/plain", "no such audio".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, mimeType(file), Files.readAllBytes(file.toPath()));
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".wav") ? "audio/wav" : "audio/mpeg";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        System.out.println("stand-in server on " + server.getSiteUrl() + " for " + args[0]);
    }
}
