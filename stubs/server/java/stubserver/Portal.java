/*
 * Stand-in for the Stalker-style portal (not part of the app): server/load.php with the type/action
 * calls the app makes, answering {"js": ...} from the stand-in's data file, and the
 * player_api.php catch-up lists with the timeshift recordings they lead to. Its account rules
 * are the subscription checks: a token comes from the handshake and must be sent as
 * "Authorization: Bearer" (unknown token: 403); get_profile gives status 0 for a known, current
 * account, 1 for one past its end date and 2 (log in) for a MAC it does not know; do_auth takes
 * only a login and password in the data. Until get_profile gives 0, every other call is refused
 * with 403.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Portal {

    static class Session {
        String mac;
        JSONObject login;     // the account do_auth accepted, if any
        JSONObject account;   // the account get_profile found current
    }

    private static final Pattern LIVE = Pattern.compile("/([^/]+)/([^/]+)/(\\d+)$");
    private static final Pattern ARCHIVE = Pattern.compile("/media/(\\d+)_(\\d+)\\.mpg");
    private static final Pattern MOVIE = Pattern.compile("/media/(\\d+)\\.mpg");
    private static final Pattern VOD_FILE = Pattern.compile("/media/file_(\\d+)\\.mpg");
    private static final Pattern SEASON = Pattern.compile("/media/series_(\\d+)\\.mpg");

    private final StubServer srv;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** Favourite channel ids per login, as set_fav last sent them. */
    private final Map<String, List<String>> favourites = new ConcurrentHashMap<String, List<String>>();
    /** login/message id of confirmed messages. */
    private final Set<String> confirmed = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Play and stop events and played channels, as logged. */
    final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    Portal(StubServer srv) throws Exception {
        this.srv = srv;
        this.data = srv.data;
        for (JSONObject a : StubServer.list(data.getJSONArray("accounts")))
            if (a.has("ends_in_days"))
                a.put("end_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(day(System.currentTimeMillis(), a.getInt("ends_in_days")))));
    }

    void load(HttpExchange ex, Map<String, String> q, String base) throws Exception {
        String type = q.get("type") + "/" + q.get("action");
        String mac = cookie(ex, "mac");
        if (type.equals("stb/handshake")) {
            String token = hex(16);
            Session s = new Session();
            s.mac = mac;
            sessions.put(token, s);
            js(ex, new JSONObject().put("token", token).put("random", hex(20)));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Session s = auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7).trim()) : null;
        if (s == null || mac == null || !mac.equalsIgnoreCase(s.mac)
                || (s.account == null && !type.equals("stb/get_profile") && !type.equals("stb/do_auth"))) {
            StubServer.sendText(ex, 403, "text/plain", "Authorization failed.");
            return;
        }
        JSONObject acc = s.account;
        switch (type) {
            case "stb/get_profile": {
                JSONObject a = s.login != null ? s.login : find(data.getJSONArray("accounts"), "mac", s.mac);
                int status = a == null ? 2 : expired(a) ? 1 : 0;
                s.account = status == 0 ? a : null;
                JSONObject p = new JSONObject().put("status", status).put("mac", s.mac);
                if (status == 0)
                    p.put("id", a.getString("login")).put("login", a.getString("login")).put("fname", a.getString("fname"))
                            .put("parent_password", a.getString("parent_password")).put("created", a.getString("created"));
                else
                    p.put("msg", status == 1 ? "Your subscription has ended." : "Log in with your login and password.");
                js(ex, p);
                return;
            }
            case "stb/do_auth": {
                JSONObject a = find(data.getJSONArray("accounts"), "login", q.get("login"));
                boolean ok = a != null && a.getString("password").equals(q.get("password"));
                if (ok)
                    s.login = a;
                js(ex, ok);
                return;
            }
            case "account_info/get_main_info": {
                String end = acc.optString("end_date");
                js(ex, new JSONObject().put("mac", s.mac).put("login", acc.getString("login")).put("fname", acc.getString("fname"))
                        .put("end_date", end.isEmpty() ? "unlimited" : expiry(end)).put("created", acc.getString("created")));
                return;
            }
            case "stb/get_settings_profile":
                js(ex, new JSONObject().put("parent_password", acc.getString("parent_password")));
                return;
            case "stb/set_parent_password": {
                boolean ok = acc.getString("parent_password").equals(q.get("parent_password"))
                        && q.get("pass") != null && !q.get("pass").isEmpty() && q.get("pass").equals(q.get("repeat_pass"));
                if (ok)
                    acc.put("parent_password", q.get("pass"));
                js(ex, ok);
                return;
            }
            case "watchdog/get_events": {
                JSONObject ev = new JSONObject().put("msgs", 0);
                for (JSONObject m : StubServer.list(data.getJSONArray("messages")))
                    if (m.getString("login").equals(acc.getString("login")) && !confirmed.contains(acc.getString("login") + "/" + m.getString("id"))) {
                        ev = new JSONObject().put("msgs", 1).put("id", m.getString("id")).put("event", "send_msg")
                                .put("msg", m.getString("msg")).put("need_confirm", m.getInt("need_confirm"));
                        break;
                    }
                js(ex, new JSONObject().put("data", ev));
                return;
            }
            case "watchdog/confirm_event":
                confirmed.add(acc.getString("login") + "/" + q.get("event_active_id"));
                js(ex, true);
                return;
            case "itv/get_genres":
            case "vod/get_categories":
            case "series/get_categories": {
                String key = type.startsWith("itv") ? "genres" : type.startsWith("vod") ? "vod_categories" : "series_categories";
                JSONArray out = new JSONArray().put(new JSONObject().put("id", "*").put("title", "All").put("alias", "All").put("censored", 0));
                for (JSONObject g : StubServer.list(data.getJSONArray(key)))
                    out.put(new JSONObject().put("id", g.getString("id")).put("title", g.getString("title"))
                            .put("alias", g.getString("title")).put("censored", g.optInt("censored", 0)));
                js(ex, out);
                return;
            }
            case "itv/get_ordered_list":
            case "itv/get_all_channels":
            case "itv/get_all_fav_channels": {
                List<String> favs = favourites(acc);
                List<JSONObject> chans = new ArrayList<JSONObject>();
                for (JSONObject c : StubServer.list(data.getJSONArray("channels"))) {
                    boolean onlyFavs = "1".equals(q.get("fav")) || type.endsWith("fav_channels");
                    String genre = q.containsKey("genre") ? q.get("genre") : "*";
                    if ((genre.equals("*") || genre.equals(c.getString("genre")))
                            && (!onlyFavs || favs.contains(c.getString("id"))) && matches(c, q))
                        chans.add(channel(c, acc));
                }
                if (type.endsWith("get_ordered_list"))
                    js(ex, page(chans, q, "itv", -1));
                else
                    js(ex, new JSONObject().put("total_items", chans.size()).put("data", new JSONArray(chans)));
                return;
            }
            case "itv/set_fav": {
                List<String> ids = new ArrayList<String>();
                for (String id : q.containsKey("fav_ch") ? q.get("fav_ch").split(",") : new String[0])
                    if (!id.trim().isEmpty())
                        ids.add(id.trim());
                favourites.put(acc.getString("login"), ids);
                js(ex, true);
                return;
            }
            case "itv/create_link": {
                Matcher m = LIVE.matcher(q.containsKey("cmd") ? q.get("cmd").trim() : "");
                boolean own = m.find() && m.group(1).equals(acc.getString("login")) && m.group(2).equals(acc.getString("password"));
                JSONObject c = own ? find(data.getJSONArray("channels"), "id", m.group(3)) : null;
                c = own && c == null ? find(data.getJSONArray("radio"), "id", m.group(3)) : c; // a station's link
                link(ex, c == null ? null : base + "/media/" + c.getString("file"), c == null ? "" : c.getString("id"));
                return;
            }
            case "tv_archive/create_link": {
                Matcher m = ARCHIVE.matcher(q.containsKey("cmd") ? q.get("cmd") : "");
                JSONObject c = m.find() ? find(data.getJSONArray("channels"), "id", m.group(1)) : null;
                boolean ok = false;
                if (c != null)
                    for (JSONObject p : programs(c, day(Long.parseLong(m.group(2)) * 1000, 0), 1))
                        ok |= p.getString("id").equals(m.group(1) + "_" + m.group(2)) && p.getInt("mark_archive") == 1;
                link(ex, ok ? base + "/media/" + c.getString("file") + "?start=" + m.group(2) : null, c == null ? "" : m.group(1));
                return;
            }
            case "itv/get_short_epg": {
                JSONObject c = find(data.getJSONArray("channels"), "id", q.get("ch_id"));
                int size = q.containsKey("size") ? Integer.parseInt(q.get("size")) : 10;
                JSONArray out = new JSONArray();
                if (c != null) {
                    long now = System.currentTimeMillis();
                    for (JSONObject p : programs(c, day(now, 0), 2))
                        if (p.getLong("stop_timestamp") * 1000 > now && out.length() < size)
                            out.put(p);
                }
                js(ex, out);
                return;
            }
            case "epg/get_week": {
                JSONArray out = new JSONArray();
                long now = System.currentTimeMillis();
                for (int d = -7; d <= 7; d++)
                    out.put(new JSONObject().put("f_human", new SimpleDateFormat("EEE d MMM", Locale.ENGLISH).format(new Date(day(now, d))))
                            .put("f_mysql", new SimpleDateFormat("yyyy-MM-dd").format(new Date(day(now, d)))).put("today", d == 0 ? 1 : 0));
                js(ex, out);
                return;
            }
            case "epg/get_simple_data_table": {
                JSONObject c = find(data.getJSONArray("channels"), "id", q.get("ch_id"));
                List<JSONObject> progs = new ArrayList<JSONObject>();
                int current = -1;
                if (c != null) {
                    long dayStart;
                    try {
                        dayStart = new SimpleDateFormat("yyyy-MM-dd").parse(q.get("date")).getTime();
                    } catch (Exception e) {
                        dayStart = day(System.currentTimeMillis(), 0);
                    }
                    long now = System.currentTimeMillis();
                    for (JSONObject p : programs(c, dayStart, 1)) {
                        if (p.getLong("start_timestamp") * 1000 <= now && now < p.getLong("stop_timestamp") * 1000)
                            current = progs.size();
                        progs.add(p);
                    }
                }
                js(ex, page(progs, q, "epg", current));
                return;
            }
            case "radio/get_ordered_list": {
                List<JSONObject> out = new ArrayList<JSONObject>();
                for (JSONObject r : StubServer.list(data.getJSONArray("radio")))
                    if (matches(r, q)) // a station with tmp_link 1 plays through a link made on demand
                        out.add(new JSONObject().put("id", r.getString("id")).put("name", r.getString("name"))
                                .put("number", r.getString("number"))
                                .put("cmd", r.optInt("tmp_link", 0) == 1 ? linkCmd(acc, r.getString("id")) : "ffmpeg " + base + "/media/" + r.getString("file"))
                                .put("use_http_tmp_link", String.valueOf(r.optInt("tmp_link", 0))));
                js(ex, page(out, q, "radio", -1));
                return;
            }
            case "vod/get_ordered_list":
            case "series/get_ordered_list": {
                boolean vod = type.startsWith("vod");
                JSONObject item = find(data.getJSONArray(vod ? "movies" : "series"), "id", q.get("movie_id"));
                if (item != null) {
                    js(ex, tree(item, vod, q));
                    return;
                }
                String cat = q.containsKey("category") ? q.get("category") : "*";
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject m : StubServer.list(data.getJSONArray(vod ? "movies" : "series")))
                    if ((cat.equals("*") || cat.equals(m.getString("category"))) && matches(m, q))
                        items.add(video(m));
                final boolean byName = "name".equals(q.get("sortby"));
                Collections.sort(items, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return byName ? a.optString("name").compareToIgnoreCase(b.optString("name"))
                                : b.optString("added").compareTo(a.optString("added"));
                    }
                });
                js(ex, page(items, q, vod ? "vod" : "series", -1));
                return;
            }
            case "vod/create_link":
            case "series/create_link": {
                String cmd = q.containsKey("cmd") ? q.get("cmd") : "";
                String file = null, id = "";
                Matcher m;
                if ((m = MOVIE.matcher(cmd)).find() && find(data.getJSONArray("movies"), "id", m.group(1)) != null) {
                    id = m.group(1);
                    JSONObject movie = find(data.getJSONArray("movies"), "id", id);
                    file = movie.optString("file", null);
                    // a movie in parts plays the part asked for, one of its own
                    int n = number(q.get("series")), parts = movie.optInt("parts", 0);
                    if (parts > 0)
                        file = n >= 1 && n <= parts ? file + "?series=" + n : null;
                } else if ((m = VOD_FILE.matcher(cmd)).find()) {
                    id = m.group(1);
                    for (JSONObject mv : StubServer.list(data.getJSONArray("movies")))
                        for (JSONObject se : StubServer.list(mv.optJSONArray("seasons") == null ? new JSONArray() : mv.getJSONArray("seasons")))
                            for (JSONObject ep : StubServer.list(se.getJSONArray("episodes")))
                                if (find(ep.getJSONArray("files"), "id", id) != null)
                                    file = find(ep.getJSONArray("files"), "id", id).getString("file");
                } else if ((m = SEASON.matcher(cmd)).find()) {
                    id = m.group(1);
                    int n = number(q.get("series"));
                    for (JSONObject se : StubServer.list(data.getJSONArray("series")))
                        for (JSONObject season : StubServer.list(se.getJSONArray("seasons")))
                            if (season.getString("id").equals(id) && n >= 1 && n <= season.getInt("episodes"))
                                file = season.getString("file");
                }
                link(ex, file == null ? null : base + "/media/" + file, id);
                return;
            }
            case "itv/set_played":
            case "stb/log":
                log.add(acc.getString("login") + " " + type + " " + (q.containsKey("real_action") ? q.get("real_action") + " " : "")
                        + (q.containsKey("itv_id") ? q.get("itv_id") : q.get("content_id")));
                js(ex, 1);
                return;
            default:
                js(ex, false);
        }
    }

    /** player_api.php: live categories and archive-enabled streams, for a current account only. */
    void playerApi(HttpExchange ex, Map<String, String> q) throws Exception {
        JSONObject a = find(data.getJSONArray("accounts"), "login", q.get("username"));
        if (a == null || !a.getString("password").equals(q.get("password")) || expired(a)) {
            StubServer.sendJson(ex, new JSONObject().put("user_info", new JSONObject().put("auth", 0)));
            return;
        }
        JSONArray out = new JSONArray();
        if ("get_live_categories".equals(q.get("action"))) {
            for (JSONObject g : StubServer.list(data.getJSONArray("genres")))
                out.put(new JSONObject().put("category_id", g.getString("id")).put("category_name", g.getString("title")).put("parent_id", 0));
        } else if ("get_live_streams".equals(q.get("action"))) {
            for (JSONObject c : StubServer.list(data.getJSONArray("channels")))
                out.put(new JSONObject().put("num", Integer.parseInt(c.getString("number"))).put("name", c.getString("name"))
                        .put("stream_id", Integer.parseInt(c.getString("id"))).put("stream_icon", "").put("category_id", c.getString("genre"))
                        .put("tv_archive", c.getInt("archive_days") > 0 ? 1 : 0).put("tv_archive_duration", String.valueOf(c.getInt("archive_days"))));
        } else if ("get_simple_data_table".equals(q.get("action"))) {
            JSONObject c = find(data.getJSONArray("channels"), "id", q.get("stream_id"));
            if (c != null) {
                int days = c.getInt("archive_days");
                for (JSONObject p : programs(c, day(System.currentTimeMillis(), -days), days + 1))
                    out.put(new JSONObject().put("title", p.getString("name")).put("start", p.getString("time"))
                            .put("end", p.getString("time_to")).put("has_archive", p.getInt("mark_archive")));
            }
            StubServer.sendJson(ex, new JSONObject().put("epg_listings", out));
            return;
        } else {
            StubServer.sendJson(ex, new JSONObject().put("user_info", new JSONObject().put("auth", 1).put("username", a.getString("login"))
                    .put("exp_date", a.getString("end_date"))));
            return;
        }
        StubServer.sendText(ex, 200, "application/json", out.toString());
    }

    /**
     * timeshift/<user>/<pass>/<minutes>/<yyyy-MM-dd:HH-mm>/<stream id>.ts: the channel's stream for a
     * programme in its archive starting then, for a current account only.
     */
    void timeshift(HttpExchange ex, String path) throws Exception {
        String[] p = path.split("/");
        JSONObject a = p.length == 7 ? find(data.getJSONArray("accounts"), "login", p[2]) : null;
        JSONObject c = a != null && a.getString("password").equals(p[3]) && !expired(a)
                ? find(data.getJSONArray("channels"), "id", p[6].replace(".ts", "")) : null;
        boolean ok = false;
        if (c != null && number(p[4]) > 0) {
            long start = new SimpleDateFormat("yyyy-MM-dd:HH-mm").parse(p[5]).getTime();
            for (JSONObject prog : programs(c, day(start, 0), 1))
                ok |= prog.getLong("start_timestamp") * 1000 == start && prog.getInt("mark_archive") == 1;
        }
        if (ok)
            StubServer.sendFile(ex, new File(srv.dataDir, "media/" + c.getString("file")), "audio/wav");
        else
            StubServer.sendText(ex, 404, "text/plain", "not found");
    }

    // ---- the portal's lists ----

    private JSONObject channel(JSONObject c, JSONObject acc) throws Exception {
        JSONObject genre = find(data.getJSONArray("genres"), "id", c.getString("genre"));
        int archive = c.getInt("archive_days");
        String playing = "No channel info";
        long now = System.currentTimeMillis();
        for (JSONObject p : programs(c, day(now, 0), 1))
            if (p.getLong("start_timestamp") * 1000 <= now && now < p.getLong("stop_timestamp") * 1000)
                playing = p.getString("name");
        return new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")).put("number", c.getString("number"))
                .put("cmd", linkCmd(acc, c.getString("id")))
                .put("cmds", new JSONArray().put(new JSONObject().put("id", c.getString("id"))))
                .put("tv_genre_id", c.getString("genre")).put("use_http_tmp_link", "1")
                .put("censored", genre != null && genre.optInt("censored", 0) == 1 ? "1" : "0").put("lock", "0")
                .put("logo", "").put("archive", archive > 0 ? "1" : "0").put("tv_archive_duration", String.valueOf(archive * 24))
                .put("cur_playing", playing);
    }

    /** One day's programmes from dayStart (for days days), cycling the channel's schedule from 00:00. */
    private List<JSONObject> programs(JSONObject c, long dayStart, int days) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray sched = data.getJSONObject("schedules").getJSONArray(c.getString("epg"));
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), clock = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        for (int d = 0; d < days; d++) {
            long t = day(dayStart, d), end = day(dayStart, d + 1);
            for (int i = 0; t < end; i++) {
                JSONObject s = sched.getJSONObject(i % sched.length());
                long to = Math.min(end, t + s.getLong("minutes") * 60000);
                boolean arch = c.getInt("archive_days") > 0 && t >= now - c.getInt("archive_days") * 86400000L && to <= now;
                out.add(new JSONObject().put("id", c.getString("id") + "_" + t / 1000).put("ch_id", c.getString("id"))
                        .put("time", full.format(new Date(t))).put("time_to", full.format(new Date(to))).put("duration", (to - t) / 1000)
                        .put("name", s.getString("name")).put("descr", s.getString("descr"))
                        .put("t_time", clock.format(new Date(t))).put("t_time_to", clock.format(new Date(to)))
                        .put("start_timestamp", t / 1000).put("stop_timestamp", to / 1000)
                        .put("mark_archive", arch ? 1 : 0).put("open_archive", c.getInt("archive_days") > 0 && to > now ? 1 : 0)
                        .put("cmd", arch ? "auto /media/" + c.getString("id") + "_" + t / 1000 + ".mpg" : ""));
                t = to;
            }
        }
        return out;
    }

    private JSONObject video(JSONObject m) throws Exception {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "name", "description", "year", "director", "actors", "genres_str",
                "rating_imdb", "rating_mpaa", "age", "time", "added"})
            v.put(k, m.getString(k));
        JSONArray seasons = m.optJSONArray("seasons");
        JSONArray parts = new JSONArray();
        for (int n = 1; n <= m.optInt("parts", 0); n++)
            parts.put(String.valueOf(n));
        return v.put("category_id", m.getString("category")).put("cmd", "/media/" + m.getString("id") + ".mpg")
                .put("screenshot_uri", "").put("censored", m.optInt("censored", 0)).put("series", parts)
                .put("has_files", seasons != null ? 1 : 0);
    }

    /** The seasons, episodes or files of one movie (vod), or the seasons of one series. */
    private JSONObject tree(JSONObject item, boolean vod, Map<String, String> q) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        String season = q.containsKey("season_id") ? q.get("season_id") : "0";
        String episode = q.containsKey("episode_id") ? q.get("episode_id") : "0";
        for (JSONObject se : StubServer.list(item.getJSONArray("seasons"))) {
            if (!vod) {
                JSONArray eps = new JSONArray();
                for (int n = 1; n <= se.getInt("episodes"); n++)
                    eps.put(n);
                out.add(new JSONObject().put("id", se.getString("id")).put("name", se.getString("name"))
                        .put("cmd", "/media/series_" + se.getString("id") + ".mpg").put("series", eps));
            } else if (season.equals("0")) {
                out.add(new JSONObject().put("id", se.getString("id")).put("video_id", item.getString("id"))
                        .put("name", se.getString("name")).put("is_season", true));
            } else if (se.getString("id").equals(season)) {
                for (JSONObject ep : StubServer.list(se.getJSONArray("episodes"))) {
                    if (episode.equals("0"))
                        out.add(new JSONObject().put("id", ep.getString("id")).put("video_id", item.getString("id"))
                                .put("season_id", season).put("series_number", ep.getString("number"))
                                .put("name", ep.getString("name")).put("is_episode", true));
                    else if (ep.getString("id").equals(episode))
                        for (JSONObject f : StubServer.list(ep.getJSONArray("files")))
                            out.add(new JSONObject().put("id", f.getString("id")).put("video_id", item.getString("id"))
                                    .put("season_id", season).put("series_id", episode).put("name", f.getString("name"))
                                    .put("cmd", "/media/file_" + f.getString("id") + ".mpg").put("url", "/media/file_" + f.getString("id") + ".mpg")
                                    .put("protocol", "custom").put("is_file", true));
                }
            }
        }
        return page(out, q, vod ? "vod" : "series", -1);
    }

    /** The page p (1-based; 0 = the page holding item current) of items, Stalker-style. */
    private JSONObject page(List<JSONObject> items, Map<String, String> q, String kind, int current) throws Exception {
        int per = data.getJSONObject("page_items").getInt(kind);
        int p = number(q.get("p"));
        int selected = 0;
        if (p <= 0) {
            p = current >= 0 ? current / per + 1 : 1;
            selected = current >= 0 ? current % per + 1 : 0;
        }
        JSONArray out = new JSONArray();
        for (int i = (p - 1) * per; i < Math.min(items.size(), p * per); i++)
            out.put(items.get(i));
        return new JSONObject().put("total_items", items.size()).put("max_page_items", per).put("selected_item", selected)
                .put("cur_page", p).put("data", out);
    }

    /** Search (substring of the name) and abc (first letter; "*" = any) filters. */
    private static boolean matches(JSONObject o, Map<String, String> q) throws Exception {
        String name = o.getString("name").toLowerCase(Locale.ROOT);
        String search = q.get("search"), abc = q.get("abc");
        return (search == null || name.contains(search.trim().toLowerCase(Locale.ROOT)))
                && (abc == null || abc.isEmpty() || abc.equals("*") || name.startsWith(abc.toLowerCase(Locale.ROOT)));
    }

    private void link(HttpExchange ex, String url, String id) throws Exception {
        if (url == null)
            js(ex, new JSONObject().put("id", id).put("cmd", "").put("error", "nothing_to_play"));
        else
            js(ex, new JSONObject().put("id", id).put("cmd", "ffmpeg " + url));
    }

    private List<String> favourites(JSONObject acc) throws Exception {
        List<String> f = favourites.get(acc.getString("login"));
        return f != null ? f : new ArrayList<String>();
    }

    private static boolean expired(JSONObject a) throws Exception {
        String end = a.optString("end_date");
        return !end.isEmpty() && end.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    /** "yyyy-MM-dd" as the portal shows an end date: "MM.dd.yyyy (N days)". */
    private static String expiry(String end) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(end);
            long days = (d.getTime() - day(System.currentTimeMillis(), 0)) / 86400000L;
            return new SimpleDateFormat("MM.dd.yyyy").format(d) + " (" + days + " days)";
        } catch (Exception e) {
            return end;
        }
    }

    /** Local midnight d days after the day of t. */
    private static long day(long t, int d) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, d);
        return c.getTimeInMillis();
    }

    /** The cmd of an entry played through create_link, which reads the account and the id back with LIVE. */
    private static String linkCmd(JSONObject acc, String id) throws Exception {
        return "ffmpeg http://localhost/" + acc.getString("login") + "/" + acc.getString("password") + "/" + id;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws Exception {
        if (value != null)
            for (int i = 0; i < a.length(); i++)
                if (value.equalsIgnoreCase(a.getJSONObject(i).optString(key)))
                    return a.getJSONObject(i);
        return null;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        String all = ex.getRequestHeaders().getFirst("Cookie");
        if (all != null)
            for (String part : all.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name))
                    return StubServer.decode(kv[1]);
            }
        return null;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02X", x));
        return sb.toString();
    }

    private static void js(HttpExchange ex, Object value) throws Exception {
        StubServer.sendJson(ex, new JSONObject().put("js", value));
    }
}
