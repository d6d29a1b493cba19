package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for the video site the app reads (YouTube, which can't be reached from here): search
 * pages, search continuations, playlist pages, search suggestions and thumbnails, each computed
 * from the request and the catalogue in catalog.json. Run alone: java standin.StandInSite [port]
 * (default 8765); it prints the value to store with AppSettings.setJsonKeyYt.
 */
public class StandInSite {
    public static final int PAGE_SIZE = 10;
    public static final String CLIENT_NAME_KEY = "X-YouTube-Client-Name";
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class Video {
        String id, title, channel, date;
        int length;
        long views;
    }

    static class Catalog {
        List<Video> videos;
        Map<String, List<String>> playlists;
    }

    final HttpServer server;
    final Catalog catalog;
    final Map<String, Video> byId = new HashMap<>();
    final byte[] png;

    StandInSite(int port) throws IOException {
        catalog = GSON.fromJson(new InputStreamReader(StandInSite.class.getResourceAsStream("catalog.json"), "UTF-8"), Catalog.class);
        for (Video video : catalog.videos) {
            byId.put(video.id, video);
        }
        // Every /vi/ address gets this same flat 16x9 PNG whatever the video id, unlike the real
        // site, whose thumbnails differ from video to video.
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 9; y++) {
                image.setRGB(x, y, 0x546E7A);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        png = bytes.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                }
            }
        });
        server.start();
    }

    public static StandInSite start(int port) throws IOException {
        return new StandInSite(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The value of the app's KEY_JSON_KEY_YT setting, every address pointing here.
     */
    public String configJson() {
        String base = "http://127.0.0.1:" + port() + "/";
        Map<String, String> config = new LinkedHashMap<>();
        config.put("youtubeUrlBase", base);
        config.put("youtubeUrlSearchQuery", base + "results?search_query=");
        config.put("youtubeUrlPlaylistList", base + "playlist?list=");
        config.put("suggestUrl", base + "suggest?q=");
        config.put("clientNameKey", CLIENT_NAME_KEY);
        config.put("clientVersionKey", "X-YouTube-Client-Version");
        config.put("sortVideo", "&sp=EgIQAQ%253D%253D");
        config.put("sortPlaylist", "&sp=EgIQAw%253D%253D");
        config.put("sortChannel", "&sp=EgIQAg%253D%253D");
        config.put("videoOfChannel", "/videos?view=0&sort=p&flow=grid");
        config.put("playlistOfChannel", "/playlists?view=1&sort=lad&flow=grid");
        config.put("clientName", "1");
        config.put("clientVersion", "2.20200214.04.00");
        config.put("UserAgent", "Mozilla/5.0 (StandIn)");
        return GSON.toJson(config);
    }

    void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/vi/")) {
            send(exchange, 200, "image/png", png);
        } else if (path.equals("/suggest")) {
            sendText(exchange, 200, "application/json", GSON.toJson(Arrays.asList(query.get("q"), suggest(query.get("q")))));
        } else if (path.equals("/results") && query.containsKey("search_query")) {
            answerSearch(exchange, query);
        } else if (path.equals("/playlist") && catalog.playlists.containsKey(query.get("list"))) {
            List<Object> rows = new ArrayList<>();
            for (String id : catalog.playlists.get(query.get("list"))) {
                rows.add(map("playlistVideoRenderer", renderer(byId.get(id))));
            }
            Object list = map("playlistVideoListRenderer", map("contents", rows));
            Object section = map("itemSectionRenderer", map("contents", Arrays.asList(list)));
            sendText(exchange, 200, "text/html", "<html><script>var ytInitialData = " + initialData(section, null) + ";</script></html>");
        } else {
            sendText(exchange, 404, "text/plain", "Not found");
        }
    }

    /**
     * A page of PAGE_SIZE matches from the offset in ctoken. Without pbj the page carries
     * ytInitialData \x-escaped in a single-quoted string; with pbj=1 (a continuation, which must
     * send the client name header) the answer is the JSON array the app reads.
     */
    void answerSearch(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<Video> matches = search(query.get("search_query"));
        // The continuation token is just the decimal offset of the next page, and
        // clickTrackingParams is st plus the current offset, unlike the opaque values the real
        // site sends.
        int offset = query.containsKey("ctoken") ? Integer.parseInt(query.get("ctoken")) : 0;
        boolean continuation = "1".equals(query.get("pbj"));
        List<Object> rows = new ArrayList<>();
        for (Video video : matches.subList(Math.min(offset, matches.size()), Math.min(offset + PAGE_SIZE, matches.size()))) {
            rows.add(map(continuation ? "videoRenderer" : "compactVideoRenderer", renderer(video)));
        }
        Object next = null;
        if (offset + PAGE_SIZE < matches.size()) {
            next = map("continuationItemRenderer", map("continuationEndpoint", map("clickTrackingParams", "st" + offset,
                    "continuationCommand", map("token", String.valueOf(offset + PAGE_SIZE)))));
        }
        Object section = map("itemSectionRenderer", map("contents", rows));
        if (!continuation) {
            sendText(exchange, 200, "text/html", "<html><script>var ytInitialData = '" + escape(initialData(section, next)) + "';</script></html>");
        } else if (exchange.getRequestHeaders().getFirst(CLIENT_NAME_KEY) == null) {
            sendText(exchange, 400, "text/plain", "Missing client name");
        } else {
            List<Object> items = next == null ? Arrays.asList(section) : Arrays.asList(section, next);
            Object action = map("appendContinuationItemsAction", map("continuationItems", items));
            Object response = map("onResponseReceivedCommands", Arrays.asList(action));
            sendText(exchange, 200, "application/json", GSON.toJson(Arrays.asList(map("page", "search"), map("response", response))));
        }
    }

    /**
     * Videos whose title and channel hold every word of the query, in catalogue order.
     */
    List<Video> search(String query) {
        List<Video> found = new ArrayList<>();
        for (Video video : catalog.videos) {
            String text = (video.title + " " + video.channel).toLowerCase(Locale.US);
            boolean all = true;
            for (String word : query.toLowerCase(Locale.US).trim().split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(video);
            }
        }
        return found;
    }

    /**
     * Up to ten titles that begin with the prefix or have a word that does.
     */
    List<String> suggest(String prefix) {
        String p = prefix == null ? "" : prefix.toLowerCase(Locale.US).trim();
        List<String> titles = new ArrayList<>();
        for (Video video : catalog.videos) {
            String title = video.title.toLowerCase(Locale.US);
            if (!p.isEmpty() && titles.size() < 10 && (title.startsWith(p) || title.contains(" " + p))) {
                titles.add(video.title);
            }
        }
        return titles;
    }

    String initialData(Object section, Object next) {
        List<Object> sections = next == null ? Arrays.asList(section) : Arrays.asList(section, next);
        return GSON.toJson(map("contents", map("sectionListRenderer", map("contents", sections))));
    }

    /**
     * The fields all three renderers carry; each reader takes the ones it needs.
     */
    Map<String, Object> renderer(Video video) {
        String thumb = "http://127.0.0.1:" + port() + "/vi/" + video.id + "/";
        Object byline = map("runs", Arrays.asList(map("text", video.channel)));
        int s = video.length;
        String length = s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
        return map("videoId", video.id,
                "title", map("runs", Arrays.asList(map("text", video.title))),
                "thumbnail", map("thumbnails", Arrays.asList(map("url", thumb + "default.png"), map("url", thumb + "mqdefault.png"))),
                "lengthText", map("simpleText", length),
                "viewCountText", map("simpleText", String.format(Locale.US, "%,d views", video.views)),
                "publishedTimeText", map("simpleText", video.date),
                "longBylineText", byline,
                "shortBylineText", byline);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Every ASCII character but letters, digits and spaces as \xNN, as the site writes its pages.
     */
    static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 128 && !Character.isLetterOrDigit(c) && c != ' ') {
                escaped.append(String.format("\\x%02x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes("UTF-8"));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        StandInSite site = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(site.configJson());
    }
}
