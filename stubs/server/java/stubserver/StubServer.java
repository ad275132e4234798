/*
 * Stand-in for the app's outside servers (not part of the app): the Stalker-style portal and its
 * streams (Portal), the provider list, registration, user info, update check and APK files,
 * home-screen info, hold thresholds, public IP, lat/lon, weather and the app list. It serves on
 * loopback and answers from the data file beside it (stubs/server/data/stand-in.json), and fills
 * its own base URL (from the request's Host) into every URL it hands out. Beside the data file:
 * media/tone.wav (a generated half-second 440 Hz tone, the stream of every link; a link whose
 * file in the data ends in ?seconds=N gets the tone repeated for N seconds) and app/*.png
 * (solid-colour placeholder images).
 * Start: java stubserver.StubServer [port [data file]] (see the README).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    final JSONObject data;
    final File dataDir;
    final Portal portal;
    /** Registrations and user-info posts received, one form map each. */
    final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private HttpServer http;

    StubServer(File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        portal = new Portal(this);
    }

    /** Serves on the loopback address at port (0 = a free one) until stop(). */
    public static StubServer start(int port, File dataFile) throws Exception {
        StubServer s = new StubServer(dataFile);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in");
                t.setDaemon(true);
                return t;
            }
        }));
        final StubServer server = s;
        s.http.createContext("/", ex -> {
            try {
                server.route(ex);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                }
            } finally {
                ex.close();
            }
        });
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File file = new File(args.length > 1 ? args[1] : "stubs/server/data/stand-in.json");
        System.out.println("stand-in serving at " + start(port, file).baseUrl());
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex);
        String base = base(ex);
        if (path.equals("/stalker_portal/server/load.php")) {
            portal.load(ex, q, base);
        } else if (path.equals("/player_api.php")) {
            portal.playerApi(ex, q);
        } else if (path.startsWith("/stalker_portal/c")) {
            sendText(ex, 200, "text/html", "<html><head><title>" + data.getString("portal_name") + "</title></head></html>");
        } else if (path.startsWith("/timeshift/")) {
            portal.timeshift(ex, path);
        } else if (path.startsWith("/media/")) {
            File media = new File(dataDir, "media/" + name(path));
            if (q.containsKey("seconds") && media.isFile())
                sendBytes(ex, repeated(Files.readAllBytes(media.toPath()), Integer.parseInt(q.get("seconds"))), "audio/wav");
            else
                sendFile(ex, media, "audio/wav");
        } else if (path.equals("/app/portals.xml") || path.equals("/app/portals2.xml")) {
            sendText(ex, 200, "text/xml", providers(base));
        } else if (path.startsWith("/app/")) {
            sendFile(ex, new File(dataDir, "app/" + name(path)), "image/png");
        } else if (path.startsWith("/apk/")) {
            sendApk(ex, name(path));
        } else if (path.equals("/ip") || path.equals("/ip2")) {
            // This gives the caller's address as this loopback server sees it, normally 127.0.0.1.
            // A public-IP service gives the client's public address instead.
            sendText(ex, 200, "text/plain", ex.getRemoteAddress().getAddress().getHostAddress());
        } else if (path.startsWith("/geo/")) {
            JSONObject geo = data.getJSONObject("geo");
            sendJson(ex, new JSONObject().put("query", name(path)).put("lat", geo.getString("lat")).put("lon", geo.getString("lon")));
        } else if (path.equals("/weather")) {
            sendJson(ex, weather(q));
        } else if (path.equals("/update") || path.equals("/update/single")) {
            JSONObject u = data.getJSONObject("update");
            boolean newer = compareVersions(u.getString("version"), q.containsKey("version") ? q.get("version") : "") > 0;
            sendText(ex, 200, "application/json", newer ? new JSONObject().put("file", base + "/apk/" + u.getString("file")).toString() : "[]");
        } else if (path.equals("/userinfo") || path.equals("/register")) {
            registrations.add(q);
            sendJson(ex, new JSONObject().put("success", 1));
        } else if (path.equals("/hold/live") || path.equals("/hold/vod")) {
            sendJson(ex, new JSONObject().put("hold", data.getJSONObject("hold").getString(name(path))));
        } else if (path.equals("/apps")) {
            JSONArray apps = new JSONArray();
            for (JSONObject a : list(data.getJSONArray("apps")))
                apps.put(new JSONObject().put("name", a.getString("name")).put("dirFile", base + "/apk/" + a.getString("file"))
                        .put("logo", base + a.getString("logo")));
            sendText(ex, 200, "application/json", apps.toString());
        } else if (path.equals("/info")) {
            JSONObject info = new JSONObject(data.getJSONObject("info").toString());
            for (Iterator<String> it = info.keys(); it.hasNext(); ) {
                String k = it.next();
                if (info.getString(k).startsWith("/"))
                    info.put(k, base + info.getString(k));
            }
            sendJson(ex, info);
        } else {
            sendText(ex, 404, "text/plain", "not found");
        }
    }

    /** The provider list: one portals element per provider, paths made absolute. */
    private String providers(String base) throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<providers>\n");
        for (JSONObject p : list(data.getJSONArray("providers"))) {
            sb.append("  <portals>\n");
            for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                String k = it.next();
                String v = p.getString(k);
                sb.append("    <").append(k).append('>').append(xml(v.startsWith("/") ? base + v : v)).append("</").append(k).append(">\n");
            }
            sb.append("  </portals>\n");
        }
        return sb.append("</providers>\n").toString();
    }

    /** OpenWeatherMap-shaped answer; lat and lon are required, as there. */
    private JSONObject weather(Map<String, String> q) throws Exception {
        JSONObject w = data.getJSONObject("weather");
        // A missing lat or lon gets the error body with HTTP status 200 here, since sendJson
        // always sends 200, where OpenWeatherMap answers with status 400. The stub also ignores
        // appid and units. No key is checked, and the temperatures are the data file's numbers as
        // they stand, where the real service refuses a request without a key and converts for
        // units.
        if (!q.containsKey("lat") || !q.containsKey("lon"))
            return new JSONObject().put("cod", "400").put("message", "Nothing to geocode");
        return new JSONObject()
                .put("coord", new JSONObject().put("lat", Double.parseDouble(q.get("lat"))).put("lon", Double.parseDouble(q.get("lon"))))
                .put("weather", new JSONArray().put(new JSONObject().put("main", w.getString("main")).put("icon", w.getString("icon"))))
                .put("main", new JSONObject().put("temp", w.getDouble("temp")).put("temp_min", w.getDouble("temp_min"))
                        .put("temp_max", w.getDouble("temp_max")))
                .put("name", w.getString("name"))
                .put("sys", new JSONObject().put("country", w.getString("country")))
                .put("cod", 200);
    }

    /** An APK named in the data: a small zip naming the app, sent with its Content-Length. */
    private void sendApk(HttpExchange ex, String name) throws Exception {
        boolean known = false;
        for (int i = 0; i < data.getJSONArray("apks").length(); i++)
            known |= data.getJSONArray("apks").getString(i).equals(name);
        if (!known) {
            sendText(ex, 404, "text/plain", "not found");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("stand-in.txt"));
        zip.write(("Stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8));
        zip.close();
        send(ex, 200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    /**
     * A WAV file (with the plain 44-byte header, as media/tone.wav) made that many seconds long: its
     * samples repeated, under a header that gives the new length.
     */
    static byte[] repeated(byte[] wav, int seconds) {
        int size = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(28) * seconds; // byte rate
        byte[] out = new byte[44 + size];
        System.arraycopy(wav, 0, out, 0, 44);
        for (int i = 0; i < size; i++)
            out[44 + i] = wav[44 + i % (wav.length - 44)];
        ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 36 + size).putInt(40, size);
        return out;
    }

    /** A file from the data folder, honouring a single "bytes=a-b" range as players ask. */
    static void sendFile(HttpExchange ex, File f, String type) throws Exception {
        if (!f.isFile()) {
            sendText(ex, 404, "text/plain", "not found");
            return;
        }
        sendBytes(ex, Files.readAllBytes(f.toPath()), type);
    }

    private static void sendBytes(HttpExchange ex, byte[] all, String type) throws Exception {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-", -1);
            // A suffix range such as bytes=-500 has an empty first part, so the parse throws and a
            // 500 goes back. An HTTP server would send the last 500 bytes.
            int from = Integer.parseInt(ab[0]);
            int to = ab[1].isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(ab[1]), all.length - 1);
            if (from >= all.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(all, from, part, 0, part.length);
            send(ex, 206, type, part);
        } else {
            send(ex, 200, type, all);
        }
    }

    // ---- helpers shared with Portal ----

    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    /** Query and (for POST) form parameters, decoded. */
    static Map<String, String> query(HttpExchange ex) throws Exception {
        Map<String, String> q = new LinkedHashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                body.write(buf, 0, n);
            String form = new String(body.toByteArray(), StandardCharsets.UTF_8);
            raw = raw == null ? form : raw + "&" + form;
        }
        if (raw != null)
            for (String pair : raw.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        return q;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++)
            out.add(a.getJSONObject(i));
        return out;
    }

    /** Positive when version a is newer than b, comparing dotted numbers. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
            if (d != 0)
                return d;
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void sendJson(HttpExchange ex, JSONObject o) throws Exception {
        sendText(ex, 200, "application/json", o.toString());
    }

    static void sendText(HttpExchange ex, int code, String type, String body) throws Exception {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
