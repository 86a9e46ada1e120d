/*
 * Stand-in for the ad server of the com.jalreno.ads SDK (test code only; the real server is not available).
 * A small JDK-only HTTP server serving the protocol the SDK speaks (README.md) on localhost: POST init, settings,
 * offers, click, install, notification, video/request/v; GET interstitial/request, video/request/i,
 * banner/request, static/icon/<pkg>.png, static/video.mp4. Answers are computed from the request.
 * Every request except the static files needs a known API-TOKEN header (VideoDownloader sends none).
 * JSON is written by hand (org.json is not on the plain test class path).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class AdServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_TOKEN = "nye-wallpaper-token";
    /** Holds the running HttpServer across Robolectric sandboxes (each has its own copy of this class). */
    private static final String RUNNING_KEY = "adserver.AdServer.running";
    private static AdServer shared;

    /** One received request. status is the HTTP status answered. */
    public static final class Request {
        public final String method, path, token;
        public final Map<String, String> params;
        public int status;

        Request(String method, String path, Map<String, String> params, String token) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.token = token;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + " token=" + token + " -> " + status;
        }
    }

    public final int port;
    public final String baseUrl;
    public final Set<String> tokens;
    /** Boolean switches answered by init and settings (all units on by default). */
    public final Map<String, Boolean> settings = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile int id;
    public volatile String countryCode;
    public volatile String installedAppIds;
    /** video/request/v answers this error when non-empty, or an empty url when videoEmptyUrl is set. */
    public volatile String videoError;
    public volatile boolean videoEmptyUrl;
    /** Notification content; a null icon means the advertised app's icon on this server. */
    public volatile String notificationTitle, notificationText, notificationIcon;
    public final List<Map<String, String>> clicks = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> installs = Collections.synchronizedList(new ArrayList<>());
    public final List<Request> log = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean verbose;

    private volatile String nextInitError;
    private volatile boolean nextInitCritical, nextInitGarbled;
    private final HttpServer server;
    private final ExecutorService executor;

    private AdServer(int port, String... acceptedTokens) throws IOException {
        this.port = port;
        this.baseUrl = "http://localhost:" + port + "/";
        this.tokens = Collections.synchronizedSet(new HashSet<>(Arrays.asList(acceptedTokens)));
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "adserver-" + port);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public static AdServer start(int port, String... acceptedTokens) {
        try {
            return new AdServer(port, acceptedTokens);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the ad server on port " + port, e);
        }
    }

    /** The shared instance on 8089 with the manifest token; a copy left by another sandbox is stopped first. */
    public static synchronized AdServer ensureStarted() {
        if (shared == null) {
            Object other = System.getProperties().get(RUNNING_KEY);
            if (other instanceof HttpServer) {
                ((HttpServer) other).stop(0);
            }
            shared = start(DEFAULT_PORT, DEFAULT_TOKEN);
            System.getProperties().put(RUNNING_KEY, shared.server);
        }
        return shared;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (AdServer.class) {
            if (shared == this) {
                shared = null;
                System.getProperties().remove(RUNNING_KEY);
            }
        }
    }

    /** Restores the default answers and clears the records. */
    public void reset() {
        for (String key : new String[]{"bannersEnabled", "interstitialsEnabled", "offerwallsEnabled",
                "videosEnabled", "notificationsEnabled", "skipVideo"}) {
            settings.put(key, true);
        }
        settings.put("debug", false);
        settings.put("privateApp", false);
        id = 1;
        countryCode = "US";
        installedAppIds = "";
        videoError = "";
        videoEmptyUrl = false;
        notificationTitle = "A new app for you";
        notificationText = "Tap to see it in the store";
        notificationIcon = null;
        nextInitError = null;
        nextInitGarbled = false;
        clearRecords();
    }

    public void clearRecords() {
        clicks.clear();
        installs.clear();
        log.clear();
    }

    /** The next init answers this error (a non-critical one still carries the settings). */
    public void failNextInit(String message, boolean critical) {
        nextInitCritical = critical;
        nextInitError = message;
    }

    /** The next init answers a body that is not JSON. */
    public void garbleNextInit() {
        nextInitGarbled = true;
    }

    public List<Request> requests(String path) {
        List<Request> out = new ArrayList<>();
        synchronized (log) {
            for (Request r : log) {
                if (r.path.equals(path)) out.add(r);
            }
        }
        return out;
    }

    /** Waits for the first logged request to path; null after timeoutMillis (counted in wait slices). */
    public Request await(String path, long timeoutMillis) throws InterruptedException {
        synchronized (log) {
            for (long waited = 0; ; waited += 20) {
                List<Request> found = requests(path);
                if (!found.isEmpty()) return found.get(0);
                if (waited >= timeoutMillis) return null;
                log.wait(20);
            }
        }
    }

    public String iconUrl(String pkg) {
        return baseUrl + "static/icon/" + pkg + ".png";
    }

    /** The n-th (0-based) advertised package, never the publisher's own. */
    public static String advertised(String publisher, int n) {
        String pkg = "com.example.advertised.app" + (n + 1);
        return pkg.equals(publisher) ? "com.example.advertised.other" + (n + 1) : pkg;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            String token = ex.getRequestHeaders().getFirst("API-TOKEN");
            Request req = new Request(method, path, Collections.unmodifiableMap(params), token);
            if (verbose) System.out.println(method + " " + ex.getRequestURI() + " " + params + " API-TOKEN=" + token);

            int status;
            String type = "application/json; charset=utf-8";
            byte[] out;
            boolean isStatic = path.startsWith("static/");
            if (!isStatic && (token == null || !tokens.contains(token))) {
                status = HttpURLConnection.HTTP_UNAUTHORIZED;
                out = bytes(json("error", "Unknown API token", "isCriticalError", true));
            } else if (isStatic && path.startsWith("static/icon/") && path.endsWith(".png")) {
                status = HttpURLConnection.HTTP_OK;
                type = "image/png";
                out = png(16, 16, path.hashCode());
            } else if (isStatic && path.equals("static/video.mp4")) {
                status = HttpURLConnection.HTTP_OK;
                type = "video/mp4";
                out = video();
            } else {
                String answer = null, page = null;
                boolean known = true;
                String pub = params.getOrDefault("package", "");
                boolean post = method.equals("POST"), get = method.equals("GET");
                switch (path) {
                    case "init": if (post) answer = init(); break;
                    case "settings": if (post) answer = settingsJson(); break;
                    case "offers": if (post) answer = offers(pub, params.get("count")); break;
                    case "click": if (post) { clicks.add(req.params); answer = json("error", ""); } break;
                    case "install": if (post) { installs.add(req.params); answer = json("error", ""); } break;
                    case "notification": if (post) answer = notification(pub); break;
                    case "video/request/v": if (post) answer = videoAnswer(pub); break;
                    case "interstitial/request": if (get) page = page("Interstitial", pub, advertised(pub, 0)); break;
                    case "video/request/i": if (get) page = page("Video", params.getOrDefault("packagePub", ""),
                            params.getOrDefault("packageAdv", "")); break;
                    case "banner/request": if (get) page = page("Banner " + params.getOrDefault("type", ""), pub,
                            advertised(pub, 0)); break;
                    default: known = false;
                }
                if (!known) {
                    status = HttpURLConnection.HTTP_NOT_FOUND;
                    out = bytes(json("error", "Not found"));
                } else if (answer == null && page == null) {
                    status = HttpURLConnection.HTTP_BAD_METHOD;
                    out = bytes(json("error", "Method not allowed"));
                } else {
                    status = HttpURLConnection.HTTP_OK;
                    if (page != null) type = "text/html; charset=utf-8";
                    out = bytes(page != null ? page : answer);
                }
            }
            req.status = status;
            synchronized (log) {
                log.add(req);
                log.notifyAll();
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    private String init() {
        if (nextInitGarbled) {
            nextInitGarbled = false;
            return "<html><body>Service temporarily unavailable</body></html>";
        }
        String error = nextInitError;
        nextInitError = null;
        return "{" + pair("error", error == null ? "" : error) + "," + pair("isCriticalError", error != null && nextInitCritical)
                + "," + pair("id", id) + "," + pair("countryCode", countryCode) + "," + settingsPairs() + "}";
    }

    private String settingsJson() {
        return "{" + pair("error", "") + "," + pair("isCriticalError", false) + "," + settingsPairs() + "}";
    }

    private String settingsPairs() {
        StringBuilder sb = new StringBuilder();
        synchronized (settings) {
            for (Map.Entry<String, Boolean> e : settings.entrySet()) {
                sb.append(pair(e.getKey(), e.getValue())).append(',');
            }
        }
        return sb.append(pair("installedAppIds", installedAppIds)).toString();
    }

    private String offers(String pub, String count) {
        int n;
        try {
            n = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            n = 0;
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            String pkg = advertised(pub, i);
            if (i > 0) sb.append(',');
            sb.append(json("package", pkg, "url", "market://details?id=" + pkg, "icon", iconUrl(pkg),
                    "title", "Sample App " + (i + 1), "desc", "Sample app number " + (i + 1) + " for testing"));
        }
        return sb.append(']').toString();
    }

    private String notification(String pub) {
        String icon = notificationIcon;
        return json("error", "", "title", notificationTitle, "text", notificationText,
                "icon", icon == null ? iconUrl(advertised(pub, 0)) : icon);
    }

    private String videoAnswer(String pub) {
        String error = videoError;
        if (error != null && !error.isEmpty()) {
            return json("error", error, "package", "", "url", "", "invertLogotypeColor", "0", "isRawInterstitial", "0");
        }
        return json("error", "", "package", advertised(pub, 0), "url", videoEmptyUrl ? "" : baseUrl + "static/video.mp4",
                "invertLogotypeColor", "0", "isRawInterstitial", "0");
    }

    private String page(String kind, String pub, String adv) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(kind) + "</title></head><body>"
                + "<p>" + html(kind) + " ad for " + html(pub) + "</p>"
                + "<a id=\"install\" href=\"market://details?id=" + html(adv) + "\">Install " + html(adv) + "</a></body></html>";
    }

    // --- small helpers: form decoding, JSON and HTML writing, PNG and video bytes ---

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A JSON object from key, value pairs (values: String, Boolean, Number). */
    public static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(pair((String) kv[i], kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String pair(String key, Object value) {
        return quote(key) + ":" + (value instanceof String ? quote((String) value) : String.valueOf(value));
    }

    public static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** A solid RGB PNG of w x h pixels; the colour comes from seed. */
    static byte[] png(int w, int h, int seed) throws IOException {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (seed >> 16 | 0x40);
                raw[i++] = (byte) (seed >> 8 | 0x40);
                raw[i++] = (byte) (seed | 0x40);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        ihdr.write(int32(w));
        ihdr.write(int32(h));
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    /** 4 KiB starting with an MP4 "ftyp" box; nothing decodes it under Robolectric. */
    static byte[] video() {
        byte[] v = new byte[4096];
        byte[] head = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(head, 0, v, 0, head.length);
        return v;
    }

    /** Runs the server alone: args [port [token...]], defaults 8089 and the manifest token; prints each request. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String[] tokens = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[]{DEFAULT_TOKEN};
        AdServer s = start(port, tokens);
        s.verbose = true;
        System.out.println("Ad server stand-in at " + s.baseUrl + " tokens " + s.tokens);
        new CountDownLatch(1).await();
    }
}
