// Stand-in for the streaming panel (a server that can't be had): computes the player API's answers from panel-data.json and the request.
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import org.json.*;

/**
 * Serves super_start.json, player_api.php, images, media, the update APK and weather.json over HTTPS on
 * 127.0.0.1. Every answer is computed per request from the data file (re-read each time) and the request.
 * Needs only the JDK and org.json; it runs with either org.json flavour (Android's declares a checked JSONException).
 */
public final class PanelServer {
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static HttpsServer server;
    private static ExecutorService pool;

    private PanelServer() { }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Starts the server unless it already runs in this JVM; a port held by another instance counts as running. */
    public static synchronized void start() {
        if (server != null) return;
        int port = Integer.getInteger("panel.port", 443);
        try {
            char[] pass = System.getProperty("panel.storepass", "changeit").toCharArray();
            KeyStore ks = keyStore(Paths.get(System.getProperty("panel.keystore", "target/panel.jks")), pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl;
            try {
                ssl = SSLContext.getInstance("TLS", "SunJSSE"); // the JDK's own, even if another provider was added first
            } catch (Exception e) {
                ssl = SSLContext.getInstance("TLS");
            }
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create();
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", PanelServer::handle);
            ExecutorService p = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "panel-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(p);
            try {
                s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
            } catch (BindException alreadyRunning) {
                p.shutdownNow();
                return;
            }
            s.start();
            server = s;
            pool = p;
        } catch (Exception e) {
            throw new IllegalStateException("panel server could not start on port " + port, e);
        }
    }

    /** Stops the server so that connections are refused; start() starts it again. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
        pool = null;
    }

    private static KeyStore keyStore(Path file, char[] pass) throws Exception {
        Exception first = null;
        for (String type : new String[] {KeyStore.getDefaultType(), "PKCS12", "JKS"}) {
            try (InputStream in = Files.newInputStream(file)) {
                KeyStore ks = KeyStore.getInstance(type);
                ks.load(in, pass);
                return ks;
            } catch (Exception e) {
                first = first == null ? e : first;
            }
        }
        throw first;
    }

    private static void handle(HttpExchange ex) {
        try {
            Map<String, String> q = new HashMap<>();
            params(ex.getRequestURI().getRawQuery(), q);
            Path data = Paths.get(System.getProperty("panel.data", "stubs/panel/panel-data.json"));
            JSONObject d = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
            route(ex, ex.getRequestURI().getPath(), q, d);
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, String> q, JSONObject d) throws Exception {
        if (path.equals("/super_start.json")) {
            JSONObject c = new JSONObject(d.getJSONObject("config").toString());
            json(ex, 200, c.put("version", version(d)));
        } else if (path.equals("/player_api.php")) {
            json(ex, 200, api(d, q));
        } else if (path.equals("/weather.json")) {
            JSONObject w = d.getJSONObject("weather");
            JSONObject now = new JSONObject().put("temp_C", w.optString("temp_C"))
                    .put("weatherIconUrl", new JSONArray().put(new JSONObject().put("value", w.optString("icon_url"))))
                    .put("weatherDesc", new JSONArray().put(new JSONObject().put("value", w.optString("description"))));
            json(ex, 200, new JSONObject().put("data",
                    new JSONObject().put("current_condition", new JSONArray().put(now))));
        } else if (path.equals("/app/update.apk")) {
            // The update body is a text line with the version followed by the bytes 0 to 255, not
            // an Android package, so the app can save and read it but not install it.
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            apk.write(("APK " + version(d) + "\n").getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < 256; i++) {
                apk.write(i);
            }
            send(ex, 200, "application/vnd.android.package-archive", apk.toByteArray());
        } else if ((path.startsWith("/images/") || path.startsWith("/ad/")) && path.matches("/.+\\.(png|jpe?g)")) {
            boolean png = path.endsWith(".png");
            send(ex, 200, png ? "image/png" : "image/jpeg", image(path, png));
        } else if (path.matches("/(live|movie|series)/.+") || path.equals("/streaming/timeshift.php")) {
            media(ex, path, q, d);
        } else {
            notFound(ex);
        }
    }

    private static String version(JSONObject d) throws Exception {
        String v = System.getProperty("panel.version");
        return v != null && !v.isEmpty() ? v : d.getJSONObject("config").optString("version");
    }

    // ---- player_api.php ----

    private static Object api(JSONObject d, Map<String, String> q) throws Exception {
        JSONObject acc = account(d, q.get("username"), q.get("password"));
        String action = q.getOrDefault("action", "");
        if (action.isEmpty() && acc != null) return login(d, acc);
        if (!valid(acc)) return new JSONObject().put("user_info", new JSONObject().put("auth", 0));
        switch (action) {
            case "get_live_categories": return categories(d.getJSONArray("live_categories"));
            case "get_vod_categories": return categories(d.getJSONArray("vod_categories"));
            case "get_series_categories": return categories(d.getJSONArray("series_categories"));
            case "get_live_streams": return streams(d, "live_streams");
            case "get_vod_streams": return streams(d, "movies");
            case "get_series": return streams(d, "series");
            case "get_vod_info": return vodInfo(d, q.getOrDefault("vod_id", ""));
            case "get_series_info": return seriesInfo(d, q.getOrDefault("series_id", ""));
            case "get_short_epg": return epg(d, q, false);
            case "get_simple_data_table": return epg(d, q, true);
            default: return new JSONArray();
        }
    }

    private static JSONObject account(JSONObject d, String user, String pass) throws Exception {
        JSONArray all = d.getJSONArray("accounts");
        for (int i = 0; user != null && pass != null && i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (user.equals(a.optString("username")) && pass.equals(a.optString("password"))) return a;
        }
        return null;
    }

    private static String status(JSONObject a) {
        boolean over = !a.isNull("exp_date") && a.optLong("exp_date") <= now();
        return over ? "Expired" : a.optString("status", "Active");
    }

    /** Credentials match, status Active and not past exp_date: may list content and play media. */
    private static boolean valid(JSONObject a) {
        return a != null && "Active".equals(status(a));
    }

    private static JSONObject login(JSONObject d, JSONObject a) throws Exception {
        long now = now();
        JSONObject u = new JSONObject().put("username", a.optString("username"))
                .put("password", a.optString("password")).put("auth", 1).put("status", status(a))
                .put("exp_date", a.isNull("exp_date") ? JSONObject.NULL : String.valueOf(a.optLong("exp_date")))
                .put("is_trial", "0").put("active_cons", "0")
                .put("created_at", String.valueOf(a.optLong("created_at")))
                .put("max_connections", String.valueOf(a.optInt("max_connections", 1))).put("message", "");
        URI ip = URI.create(d.getJSONObject("config").optString("ip"));
        int port = ip.getPort() > 0 ? ip.getPort() : "https".equals(ip.getScheme()) ? 443 : 80;
        JSONObject s = new JSONObject().put("url", ip.getHost()).put("port", String.valueOf(port))
                .put("server_protocol", ip.getScheme()).put("timezone", "UTC").put("timestamp_now", now)
                .put("time_now", TIME.format(Instant.ofEpochSecond(now)));
        return new JSONObject().put("user_info", u).put("server_info", s);
    }

    private static JSONArray categories(JSONArray cats) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            out.put(new JSONObject().put("category_id", c.optString("id"))
                    .put("category_name", c.optString("name")).put("parent_id", 0));
        }
        return out;
    }

    private static JSONArray streams(JSONObject d, String key) throws Exception {
        JSONArray src = d.getJSONArray(key);
        JSONArray out = new JSONArray();
        String img = images(d);
        String added = String.valueOf(d.optLong("added"));
        for (int i = 0; i < src.length(); i++) {
            JSONObject s = src.getJSONObject(i);
            int id = s.getInt("id");
            JSONObject o = new JSONObject().put("num", out.length() + 1).put("name", s.optString("name"))
                    .put("category_id", s.optString("category_id"));
            if (key.equals("live_streams")) {
                o.put("stream_type", "live").put("stream_id", id).put("stream_icon", img + "ch" + id + ".png")
                        .put("epg_channel_id", s.optString("epg_channel_id")).put("added", added)
                        .put("custom_sid", "").put("tv_archive", s.optInt("tv_archive")).put("direct_source", "")
                        .put("tv_archive_duration", s.optInt("tv_archive_duration"));
            } else if (key.equals("movies")) {
                o.put("stream_type", "movie").put("stream_id", id).put("stream_icon", img + "vod" + id + ".png")
                        .put("rating", s.isNull("rating") ? "" : s.optString("rating")).put("added", added)
                        .put("container_extension", s.optString("ext", "mp4")).put("custom_sid", "")
                        .put("direct_source", "");
            } else {
                o.put("series_id", id).put("cover", img + "series" + id + ".png").put("plot", s.optString("plot"))
                        .put("cast", s.optString("cast")).put("director", s.optString("director"))
                        .put("genre", s.optString("genre")).put("releaseDate", s.optString("releaseDate"))
                        .put("last_modified", added).put("rating", s.optString("rating"));
            }
            out.put(o);
        }
        return out;
    }

    private static JSONObject vodInfo(JSONObject d, String id) throws Exception {
        JSONObject m = find(d.getJSONArray("movies"), id);
        if (m == null) {
            return new JSONObject().put("info", new JSONArray()).put("movie_data", new JSONArray());
        }
        JSONObject info = new JSONObject().put("movie_image", images(d) + "vod" + id + ".png")
                .put("plot", m.optString("plot")).put("cast", m.optString("cast"))
                .put("director", m.optString("director")).put("genre", m.optString("genre"))
                .put("releasedate", m.optString("releasedate")).put("duration", m.optString("duration"));
        if (!m.isNull("rating")) info.put("rating", m.optString("rating")); // a movie without rating has none
        JSONObject data = new JSONObject().put("stream_id", m.getInt("id")).put("name", m.optString("name"))
                .put("category_id", m.optString("category_id")).put("container_extension", m.optString("ext", "mp4"));
        return new JSONObject().put("info", info).put("movie_data", data);
    }

    private static JSONObject seriesInfo(JSONObject d, String id) throws Exception {
        JSONObject s = find(d.getJSONArray("series"), id);
        if (s == null) {
            return new JSONObject().put("seasons", new JSONArray()).put("info", new JSONArray())
                    .put("episodes", new JSONArray());
        }
        String img = images(d);
        JSONArray seasons = new JSONArray();
        JSONObject episodes = new JSONObject();
        JSONArray src = s.getJSONArray("seasons");
        for (int i = 0; i < src.length(); i++) {
            int n = src.getJSONObject(i).getInt("season");
            JSONArray eps = src.getJSONObject(i).getJSONArray("episodes");
            seasons.put(new JSONObject().put("season_number", n).put("name", "Season " + n)
                    .put("episode_count", eps.length()).put("cover", img + "series" + id + "_s" + n + ".png"));
            JSONArray list = new JSONArray();
            for (int j = 0; j < eps.length(); j++) {
                JSONObject e = eps.getJSONObject(j);
                JSONObject info = new JSONObject().put("duration", e.optString("duration")).put("plot", e.optString("plot"));
                list.put(new JSONObject().put("id", e.optString("id")).put("episode_num", j + 1)
                        .put("title", e.optString("title")).put("container_extension", e.optString("ext", "mkv"))
                        .put("info", info).put("season", n));
            }
            episodes.put(String.valueOf(n), list);
        }
        JSONObject info = new JSONObject().put("name", s.optString("name")).put("cover", img + "series" + id + ".png")
                .put("plot", s.optString("plot")).put("cast", s.optString("cast"))
                .put("director", s.optString("director")).put("genre", s.optString("genre"))
                .put("releaseDate", s.optString("releaseDate")).put("rating", s.optString("rating"))
                .put("category_id", s.optString("category_id"));
        return new JSONObject().put("seasons", seasons).put("info", info).put("episodes", episodes);
    }

    /**
     * Programmes are computed: slot k (of slot_minutes, aligned to UTC) shows programmes[k mod n].
     * Short EPG: the running slot and the next ones, `limit` in all (default 4). Full table: from the start
     * of the UTC day epg_days_back days ago up to the end of tomorrow (UTC).
     */
    private static JSONObject epg(JSONObject d, Map<String, String> q, boolean full) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject ch = find(d.getJSONArray("live_streams"), q.getOrDefault("stream_id", ""));
        JSONArray progs = ch == null ? null : ch.optJSONArray("programmes");
        if (progs != null && progs.length() > 0) {
            long now = now();
            long slot = 60L * Math.max(1, ch.optInt("slot_minutes", 60));
            long first, last;
            if (full) {
                long today = Math.floorDiv(now, 86400L) * 86400L;
                first = Math.floorDiv(today - 86400L * d.optInt("epg_days_back", 3), slot);
                last = Math.floorDiv(today + 2 * 86400L - 1, slot);
            } else {
                int limit;
                try {
                    limit = Integer.parseInt(q.getOrDefault("limit", "4"));
                } catch (NumberFormatException e) {
                    limit = 4;
                }
                first = Math.floorDiv(now, slot);
                last = first + (limit > 0 ? Math.min(limit, 500) : 4) - 1;
            }
            for (long k = first; k <= last; k++) {
                JSONObject p = progs.getJSONObject((int) Math.floorMod(k, (long) progs.length()));
                long start = k * slot, stop = start + slot;
                JSONObject e = new JSONObject().put("id", ch.optString("id") + start).put("epg_id", "1")
                        .put("title", b64(p.optString("title"))).put("lang", "en")
                        .put("start", TIME.format(Instant.ofEpochSecond(start)))
                        .put("end", TIME.format(Instant.ofEpochSecond(stop)))
                        .put("description", b64(p.optString("description")))
                        .put("channel_id", ch.optString("epg_channel_id"))
                        .put("start_timestamp", String.valueOf(start)).put("stop_timestamp", String.valueOf(stop));
                if (full) {
                    e.put("now_playing", start <= now && now < stop ? 1 : 0)
                            .put("has_archive", ch.optInt("tv_archive") == 1 && stop <= now ? 1 : 0);
                }
                out.put(e);
            }
        }
        return new JSONObject().put("epg_listings", out);
    }

    // ---- media and images ----

    /** /live|movie|series/U/P/ID.ext and /streaming/timeshift.php?username&password&stream. */
    private static void media(HttpExchange ex, String path, Map<String, String> q, JSONObject d) throws Exception {
        String[] seg = path.substring(1).split("/");
        String kind = seg[0];
        String user, pass, file;
        if (path.equals("/streaming/timeshift.php")) {
            kind = "timeshift";
            user = q.get("username");
            pass = q.get("password");
            file = q.getOrDefault("stream", "");
        } else if (seg.length == 4) {
            user = seg[1];
            pass = seg[2];
            file = seg[seg.length - 1];
        } else {
            notFound(ex);
            return;
        }
        if (!valid(account(d, user, pass))) {
            json(ex, 403, new JSONObject().put("error", "forbidden"));
            return;
        }
        int dot = file.lastIndexOf('.');
        String id = dot < 0 ? file : file.substring(0, dot);
        String ext = dot < 0 ? "ts" : file.substring(dot + 1);
        boolean found = kind.equals("movie") ? find(d.getJSONArray("movies"), id) != null
                : kind.equals("series") ? episode(d, id)
                : find(d.getJSONArray("live_streams"), id) != null;
        if (!found) {
            notFound(ex);
            return;
        }
        // Any stream that is found gets this single packet, with a content type picked from the
        // requested extension only. A streaming panel would send the stream's audio and video, so
        // nothing can be shown from it.
        byte[] ts = new byte[188]; // one MPEG-TS null packet
        Arrays.fill(ts, (byte) 0xFF);
        ts[0] = 0x47;
        ts[1] = 0x1F;
        ts[3] = 0x10;
        send(ex, 200, ext.equals("mp4") ? "video/mp4" : ext.equals("mkv") ? "video/x-matroska" : "video/mp2t", ts);
    }

    private static boolean episode(JSONObject d, String id) throws Exception {
        JSONArray series = d.getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            JSONArray seasons = series.getJSONObject(i).getJSONArray("seasons");
            for (int j = 0; j < seasons.length(); j++) {
                if (find(seasons.getJSONObject(j).getJSONArray("episodes"), id) != null) return true;
            }
        }
        return false;
    }

    private static byte[] image(String path, boolean png) throws IOException {
        // Each image is a generated 200 by 120 block coloured from the path's hash code, not
        // artwork; the same path always gives the same bytes.
        int[] pixels = new int[200 * 120];
        Arrays.fill(pixels, path.hashCode() & 0xFFFFFF); // one solid colour per path
        BufferedImage img = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 200, 120, pixels, 0, 200);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, png ? "png" : "jpg", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private static JSONObject find(JSONArray items, String id) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString("id").equals(id)) return items.getJSONObject(i);
        }
        return null;
    }

    private static String images(JSONObject d) throws Exception {
        String ip = d.getJSONObject("config").optString("ip");
        return (ip.endsWith("/") ? ip : ip + "/") + "images/";
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void params(String raw, Map<String, String> into) {
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (!kv.isEmpty()) {
                into.putIfAbsent(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException malformed) {
            return s;
        }
    }

    private static void notFound(HttpExchange ex) throws Exception {
        json(ex, 404, new JSONObject().put("error", "not found"));
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
