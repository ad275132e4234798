package com.zenvinix.devs;

import android.content.Context;
import android.util.Log;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Models.CatchUpChannel;
import com.zenvinix.devs.Models.Category;
import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.Models.ChannelEPG;
import com.zenvinix.devs.Models.ChannelEpgListings;
import com.zenvinix.devs.Models.DayOfWeek;
import com.zenvinix.devs.Models.SeriesCateogory;
import com.zenvinix.devs.Models.SeriesChannel;
import com.zenvinix.devs.Models.SeriesFile;
import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.Models.VodChannel;
import com.zenvinix.devs.Models.VodFile;
import com.zenvinix.devs.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Client of the Stalker-style portal. Every call is a GET of the portal's loader
 * (<scheme>://<host>[:port]/<portal dir>/<loader>?type=..&action=..&JsHttpRequest=1-xml) with the
 * set-top-box headers, the mac cookie and "Authorization: Bearer <token>"; replies are {"js": ...}.
 * getLastError() tells how the last call went: 0 ok, an HTTP status such as 403 (token refused)
 * or -1 when the portal could not be reached or read. Nothing here throws.
 */
public class StalkerProtocol {

	private static final String TAG = "StalkerProtocol";
	/**
	 * Sent on every request, player API calls and the dir probe included.
	 */
	static final String USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
	static final String X_USER_AGENT = "Model: MAG254; Link: Ethernet";

	/**
	 * Relative to the portal dir, which always ends in "/", so it must not start with one.
	 */
	static String ajaxLoader = "server/load.php";
	static String portalClient = "c";
	/**
	 * Overwritten by every Portal parse. It therefore holds the scheme of the URL parsed last,
	 * which VodChannel uses for posters.
	 */
	static String scheme = "http";
	/**
	 * A single static shared by all calls. Calls that overlap overwrite it, so it reports
	 * whichever finished last.
	 */
	static volatile int lastError = 0;
	/**
	 * Never null; setParentPassword maps null to "".
	 */
	static String parentPassword = "";

	/** A portal URL split up: scheme, host name, port (":8080" or "") and the portal dir ("/…/"). */
	static class Portal {
		String scheme, host, port, dir;

		Portal(String url) throws Exception {
			URL u = new URL(url.contains("://") ? url : "http://" + url);
			scheme = u.getProtocol();
			host = u.getHost();
			// getPort is -1 when the URL names no port. The empty string then leaves the scheme's
			// default port.
			port = u.getPort() < 0 ? "" : ":" + u.getPort();
			String path = u.getPath();
			while (path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			// The URL names the client dir (e.g. /stalker_portal/c); the loader sits beside it.
			if (path.endsWith("/" + portalClient))
				path = path.substring(0, path.length() - portalClient.length() - 1);
			dir = path + "/";
			// A side effect of every parse, even of one that only builds a URL.
			StalkerProtocol.scheme = scheme;
		}

		String root() {
			return scheme + "://" + host + port;
		}
	}

	public static void setAjaxLoader(String loader) {
		// A null or blank value keeps the previous loader. Example: " /portal.php" becomes
		// "portal.php".
		if (loader != null && !loader.trim().isEmpty())
			ajaxLoader = loader.trim().replaceFirst("^/+", "");
	}

	public static void setPortalClient(String client) {
		// Slashes are stripped at both ends, "/c/" becoming "c". The value is used to trim the
		// portal path, for the probe and for the Referer.
		if (client != null && !client.trim().isEmpty())
			portalClient = client.trim().replaceAll("^/+|/+$", "");
	}

	public static String getPortalScheme() {
		return scheme;
	}

	public static int getLastError() {
		return lastError;
	}

	public static void setLastError(int error) {
		lastError = error;
	}

	/** Probes the portal's client page; its dir, or "retry" while it cannot be reached. */
	public static String getPortalDir(String host) {
		try {
			Portal p = new Portal(host);
			// Probes <root><dir><client>/. Only HTTP 200 counts; any other status or failure gives
			// "retry", and lastError is left untouched.
			HttpURLConnection c = (HttpURLConnection) new URL(p.root() + p.dir + portalClient + "/").openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setRequestProperty("User-Agent", USER_AGENT);
			int code = c.getResponseCode();
			c.disconnect();
			return code == HttpURLConnection.HTTP_OK ? p.dir : "retry";
		} catch (Exception e) {
			Log.e(TAG, "getPortalDir: " + e);
			return "retry";
		}
	}

	/** Set-top-box style serial of a mac: the first 13 hex digits of its MD5, upper case. */
	public static String generateSerial(String mac) {
		try {
			// The mac is URL-decoded, then upper-cased, so "00%3Aab" and "00:AB" hash alike. A
			// null mac throws and gives "".
			byte[] d = MessageDigest.getInstance("MD5").digest(URLDecoder.decode(mac, "UTF-8").toUpperCase().getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02X", b));
			// MD5 gives 16 bytes, that is 32 hex digits, of which 13 are kept.
			return sb.substring(0, 13);
		} catch (Exception e) {
			return "";
		}
	}

	// ---- connection and account ----

	public static String getBearer(String mac, String host) {
		// The handshake sends no Authorization header since auth is null. A missing token and a
		// failed call both give null.
		JSONObject js = jsObject(call(mac, host, null, "type=stb&action=handshake&token=&prehash=0"));
		return js == null ? null : js.optString("token", null);
	}

	/**
	 * get_profile: 0 ok, 1 account blocked or ended, 2 a login is needed, -1 no answer. The status
	 * goes to Constants.stalkerProtocolStatus, the parent password to getParentPassword().
	 */
	public static int getProfiles(String mac, String host, String auth, Context context) {
		// Unreadable device ids fall back to "", and the profile call still goes out.
		String deviceId = "", signature = "";
		try {
			deviceId = Utils.getSystemId(context);
			signature = Utils.getSignature(context);
		} catch (Exception e) {
			Log.e(TAG, "getProfiles: no device id: " + e);
		}
		JSONObject js = jsObject(call(mac, host, auth, "type=stb&action=get_profile&hd=1&sn=" + generateSerial(mac)
				+ "&stb_type=MAG254&device_id=" + enc(deviceId) + "&device_id2=" + enc(deviceId) + "&signature=" + enc(signature)
				+ "&auth_second_step=1&not_valid_token=0&timestamp=" + System.currentTimeMillis() / 1000));
		if (js == null)
			return -1;
		// A reply without status reads as -1, like no answer. When the call itself fails,
		// Constants.stalkerProtocolStatus keeps its previous value.
		int status = js.optInt("status", -1);
		Constants.stalkerProtocolStatus = status;
		if (js.has("parent_password"))
			setParentPassword(Constants.parentPassword = js.optString("parent_password"));
		return status;
	}

	public static boolean doAuth(String mac, String host, String auth, String login, String password) {
		JSONObject reply = call(mac, host, auth, "type=stb&action=do_auth&login=" + enc(login) + "&password=" + enc(password));
		// Success only when the portal answers js true. No reply counts as refused.
		return reply != null && reply.optBoolean("js", false);
	}

	/**
	 * Logs in with the login the user typed: "true", and the active server keeps the login so that
	 * later re-handshakes log in again; "false" when the portal refuses it.
	 */
	public static String getUserAuthPlease(String mac, String host, String auth, String login, String password, Context context) {
		if (!doAuth(mac, host, auth, login, password))
			return "false";
		// The login is stored only after the portal accepts it. With no active server it is not
		// kept, but the result is still "true".
		Server server = StalkerThread.getActiveServer();
		if (server != null) {
			server.setCredential(login, password);
			server.useCredential(true);
		}
		return "true";
	}

	/** Sets Constants.deviceExpiryDate ("MM.dd.yyyy (…)" or "unlimited") and subExpiryDate (registration date). */
	public static void getAccountInfo(String mac, String host, String auth) {
		JSONObject js = jsObject(call(mac, host, auth, "type=account_info&action=get_main_info"));
		// A failed call leaves both Constants values as they were.
		if (js == null)
			return;
		Constants.deviceExpiryDate = js.optString("end_date", "");
		Constants.subExpiryDate = js.optString("created", "").isEmpty() ? "No Info Available!" : js.optString("created");
	}

	/** Fetches the parent password from the portal's settings. */
	public static void getSettingsInfo(String mac, String host, String auth) {
		JSONObject js = jsObject(call(mac, host, auth, "type=stb&action=get_settings_profile"));
		if (js != null && js.has("parent_password"))
			setParentPassword(Constants.parentPassword = js.optString("parent_password"));
	}

	public static String getParentPassword() {
		return parentPassword;
	}

	public static void setParentPassword(String password) {
		parentPassword = password == null ? "" : password;
	}

	/** Changes the parent password: "true" when the portal took it, else "error". */
	public static String sendParentPassInfo(String mac, String host, String auth, String oldPass, String newPass, String repeatPass) {
		JSONObject reply = call(mac, host, auth, "type=stb&action=set_parent_password&parent_password=" + enc(oldPass)
				+ "&pass=" + enc(newPass) + "&repeat_pass=" + enc(repeatPass));
		// "error" covers both a refusal and no reply at all.
		return reply != null && reply.optBoolean("js", false) ? "true" : "error";
	}

	/** Sets Constants.deviceMessageStatus ("0" = none), deviceMessage and deviceEventId. */
	public static void getWatchDogInfo(String mac, String host, String auth) {
		JSONObject js = jsObject(call(mac, host, auth, "type=watchdog&action=get_events&init=0&cur_play_type=1&event_active_id=0"));
		JSONObject data = js == null ? null : js.optJSONObject("data");
		// With no reply or no data object the previous message values stay.
		if (data == null)
			return;
		Constants.deviceMessageStatus = String.valueOf(data.optInt("msgs", 0));
		Constants.deviceMessage = data.optString("msg", "");
		Constants.deviceEventId = data.optString("id", "");
	}

	public static void sendWatchDogInfo(String mac, String host, String auth, String eventId) {
		call(mac, host, auth, "type=watchdog&action=confirm_event&event_active_id=" + enc(eventId));
	}

	// ---- live TV ----

	/** The genres, "All" (id "*") first, registered through Category.fromJSON. */
	public static Vector<Category> getGenres(String mac, String host, String auth) {
		Vector<Category> out = new Vector<Category>();
		JSONArray js = jsArray(call(mac, host, auth, "type=itv&action=get_genres"));
		// Never null: a failed call gives an empty list, and entries Category.fromJSON rejects are
		// skipped.
		for (int i = 0; js != null && i < js.length(); i++) {
			Category c = Category.fromJSON(js.optJSONObject(i));
			if (c != null)
				out.add(c);
		}
		return out;
	}

	public static Vector<String> getGenresString(String mac, String host, String auth) {
		Vector<String> out = new Vector<String>();
		for (Category c : getGenres(mac, host, auth))
			out.add(c.getTitle());
		return out;
	}

	/**
	 * The channels of pages start..end-1 (0-based) of a genre. Sets the category's totals; the
	 * channels join their categories as Channel.fromJSON places them.
	 */
	public static Vector<Channel> getChannelsOfCat(String mac, String host, String auth, Category cat, int start, int end) {
		Vector<Channel> out = new Vector<Channel>();
		// The "*" genre is tagged "ALL" on its channels; other genres carry their own id.
		String type = "*".equals(cat.getId()) ? "ALL" : cat.getId();
		// Pages are 0-based here and 1-based on the portal: start 0 and end 2 request p=1 and p=2.
		for (int p = start; p < end; p++) {
			JSONObject page = page(cat, call(mac, host, auth, "type=itv&action=get_ordered_list&genre=" + enc(cat.getId())
					+ "&force_ch_link_check=&fav=0&sortby=number&hd=0&p=" + (p + 1)));
			// Only a failed reply stops the loop, keeping the pages before it. A page without data
			// adds nothing and the loop goes on.
			if (page == null)
				break;
			JSONArray data = page.optJSONArray("data");
			// call already parsed host successfully, so portal is not null here.
			Portal portal = portal(host);
			for (int i = 0; data != null && i < data.length(); i++)
				out.add(Channel.fromJSON(data.optJSONObject(i), portal.host, portal.port, type));
		}
		return out;
	}

	public static Vector<Channel> getAllFavChannels(String mac, String host, String auth) {
		Vector<Channel> out = new Vector<Channel>();
		JSONObject js = jsObject(call(mac, host, auth, "type=itv&action=get_all_fav_channels&fav=1"));
		JSONArray data = js == null ? null : js.optJSONArray("data");
		Portal portal = portal(host);
		for (int i = 0; data != null && i < data.length(); i++)
			out.add(Channel.fromJSON(data.optJSONObject(i), portal.host, portal.port, "FAV"));
		return out;
	}

	/** Stores the whole favourite list: channel ids joined by ","; "" clears it. */
	public static void sendFavChannels(String mac, String host, String auth, String ids) {
		// The list sent replaces the whole stored list.
		call(mac, host, auth, "type=itv&action=set_fav&fav_ch=" + enc(ids));
	}

	/** Fills Channel.chAllNumberMap with every channel of the portal. */
	public static void getAllChannels(String mac, String host, String auth) {
		JSONObject js = jsObject(call(mac, host, auth, "type=itv&action=get_all_channels"));
		JSONArray data = js == null ? null : js.optJSONArray("data");
		Portal portal = portal(host);
		for (int i = 0; data != null && i < data.length(); i++)
			Channel.fromAllJSON(data.optJSONObject(i), portal.host, portal.port);
	}

	/** The playable URL of a live channel's cmd, or "". */
	public static String createTmpUrl(String mac, String host, String auth, String cmd) {
		return createTmpUrl(mac, host, auth, "itv", cmd, "", "", "0", "0");
	}

	/** create_link of any type (itv, tv_archive, vod): the URL to play, without its player prefix, or "". */
	public static String createTmpUrl(String mac, String host, String auth, String type, String cmd, String series,
									  String forcedStorage, String disableAd, String download) {
		// enc turns null into "", so unused parameters go out as empty values.
		JSONObject js = jsObject(call(mac, host, auth, "type=" + type + "&action=create_link&cmd=" + enc(cmd)
				+ "&series=" + enc(series) + "&forced_storage=" + enc(forcedStorage) + "&disable_ad=" + enc(disableAd)
				+ "&download=" + enc(download)));
		String url = js == null ? "" : js.optString("cmd", "").trim();
		// Only the first word is dropped: "ffmpeg <url>" becomes "<url>". Any other prefix is
		// kept.
		if (url.startsWith("ffmpeg ") || url.startsWith("auto "))
			url = url.substring(url.indexOf(' ') + 1).trim();
		return url;
	}

	public static void setTvPlayLog(String mac, String host, String auth, int channelId, int linkId) {
		// Two calls in this order, set_played then the play log. Their results are ignored.
		call(mac, host, auth, "type=itv&action=set_played&itv_id=" + channelId);
		call(mac, host, auth, "type=stb&action=log&real_action=play&param=" + linkId + "&content_id=" + channelId + "&tmp_type=1");
	}

	public static void setTvStopLog(String mac, String host, String auth) {
		call(mac, host, auth, "type=stb&action=log&real_action=stop&param=&content_id=&tmp_type=1");
	}

	/** The first channel's cmd of a genre ("All" = every genre), without its player prefix, or "". */
	public static String getChannelsFirstChunk(String mac, String host, String auth, String genre) {
		JSONObject js = jsObject(call(mac, host, auth, "type=itv&action=get_ordered_list&genre="
				+ ("All".equalsIgnoreCase(genre) ? "*" : enc(genre)) + "&fav=0&sortby=number&p=1"));
		JSONArray data = js == null ? null : js.optJSONArray("data");
		if (data == null || data.length() == 0)
			return "";
		String cmd = data.optJSONObject(0).optString("cmd", "");
		return cmd.startsWith("ffmpeg ") || cmd.startsWith("auto ") ? cmd.substring(cmd.indexOf(' ') + 1) : cmd;
	}

	/**
	 * The streams with an archive, from the player API beside the portal, logged in with the
	 * account's user and password; their category names join ChannelManager's catch-up categories.
	 */
	public static Vector<CatchUpChannel> getCatchUpData(String mac, String host, String auth, String user, String pass) {
		Vector<CatchUpChannel> out = new Vector<CatchUpChannel>();
		Portal portal = portal(host);
		if (portal == null)
			return out;
		// The player API sits at the portal root, not under the dir, and is called without the mac
		// cookie, token or Referer.
		String api = portal.root() + "/player_api.php?username=" + enc(user) + "&password=" + enc(pass) + "&action=";
		// A failed category list leaves names empty, so every archived stream falls into "All".
		JSONArray cats = toArray(get(api + "get_live_categories", null, null, null));
		JSONArray streams = toArray(get(api + "get_live_streams", null, null, null));
		Map<String, String> names = new HashMap<String, String>();
		for (int i = 0; cats != null && i < cats.length(); i++)
			names.put(cats.optJSONObject(i).optString("category_id"), cats.optJSONObject(i).optString("category_name"));
		for (int i = 0; streams != null && i < streams.length(); i++) {
			JSONObject s = streams.optJSONObject(i);
			// Only streams with tv_archive 1 are kept.
			if (s.optInt("tv_archive", 0) != 1)
				continue;
			String cat = names.get(s.optString("category_id"));
			CatchUpChannel ch = CatchUpChannel.fromJSON(s, cat != null ? cat : "All");
			if (ch != null)
				out.add(ch);
		}
		return out;
	}

	/** A catch-up stream's programmes (get_simple_data_table of the same player API), in its order. */
	public static Vector<ChannelEpgListings> getEpgListings(String host, String user, String pass, String streamId) {
		Vector<ChannelEpgListings> out = new Vector<ChannelEpgListings>();
		Portal portal = portal(host);
		if (portal == null)
			return out;
		String body = get(portal.root() + "/player_api.php?username=" + enc(user) + "&password=" + enc(pass)
				+ "&action=get_simple_data_table&stream_id=" + enc(streamId), null, null, null);
		try {
			// The reply is an object holding epg_listings, not a bare array. On a parse error the
			// items read so far are still returned.
			JSONArray list = body == null ? null : new JSONObject(body).optJSONArray("epg_listings");
			for (int i = 0; list != null && i < list.length(); i++) {
				ChannelEpgListings item = ChannelEpgListings.fromJSON(list.optJSONObject(i));
				if (item != null)
					out.add(item);
			}
		} catch (Exception e) {
			lastError = -1;
		}
		return out;
	}

	/**
	 * The player API's recording of a catch-up stream: minutes of it from start
	 * ("yyyy-MM-dd HH:mm:ss"), as /timeshift/<user>/<pass>/<minutes>/<yyyy-MM-dd:HH-mm>/<id>.ts.
	 */
	public static String getTimeshiftUrl(String host, String user, String pass, String streamId, String start, int minutes) {
		Portal portal = portal(host);
		// start needs at least "yyyy-MM-dd HH:mm" (16 chars), otherwise "" is returned.
		if (portal == null || start.length() < 16)
			return "";
		// "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd:HH-mm": the space at index 10 is dropped along
		// with the seconds.
		return portal.root() + "/timeshift/" + enc(user) + "/" + enc(pass) + "/" + minutes + "/"
				+ start.substring(0, 10) + ":" + start.substring(11, 16).replace(':', '-') + "/" + enc(streamId) + ".ts";
	}

	// ---- EPG ----

	/** What is on now and next on a channel, or null. */
	public static ChannelEPG getShortEpg(String mac, String host, String auth, String channelId) {
		JSONArray js = jsArray(call(mac, host, auth, "type=itv&action=get_short_epg&ch_id=" + enc(channelId) + "&size=10"));
		return js == null ? null : ChannelEPG.fromJSON(js);
	}

	public static Vector<DayOfWeek> getEpgOfWeek(String mac, String host, String auth) {
		Vector<DayOfWeek> out = new Vector<DayOfWeek>();
		JSONArray js = jsArray(call(mac, host, auth, "type=epg&action=get_week"));
		for (int i = 0; js != null && i < js.length(); i++) {
			DayOfWeek d = DayOfWeek.fromJSON(js.optJSONObject(i));
			if (d != null)
				out.add(d);
		}
		return out;
	}

	/** One page of a channel's programmes on date (yyyy-MM-dd); page "0" lets the portal pick the current one. */
	public static ChannelEPG getEpgTable(String mac, String host, String auth, String channelId, String date, String page) {
		JSONObject js = jsObject(call(mac, host, auth, "type=epg&action=get_simple_data_table&ch_id=" + enc(channelId)
				+ "&date=" + enc(date) + "&p=" + enc(page)));
		return js == null ? null : ChannelEPG.fromJSON(js);
	}

	// ---- radio ----

	public static Vector<Channel> getRadioOfCat(String mac, String host, String auth, Category cat, int start, int end) {
		Vector<Channel> out = new Vector<Channel>();
		for (int p = start; p < end; p++) {
			// Radio has no genre filter. cat only receives the totals.
			JSONObject page = page(cat, call(mac, host, auth, "type=radio&action=get_ordered_list&p=" + (p + 1)));
			JSONArray data = page == null ? null : page.optJSONArray("data");
			// Unlike live channels, a page without data also ends the loop.
			if (data == null)
				break;
			for (int i = 0; i < data.length(); i++)
				out.add(Channel.fromRadioJSON(data.optJSONObject(i)));
		}
		return out;
	}

	// ---- movies ----

	public static Vector<VodCategory> getVodCategory(String mac, String host, String auth) {
		Vector<VodCategory> out = new Vector<VodCategory>();
		JSONArray js = jsArray(call(mac, host, auth, "type=vod&action=get_categories"));
		for (int i = 0; js != null && i < js.length(); i++) {
			VodCategory c = VodCategory.fromJSON(js.optJSONObject(i));
			if (c != null)
				out.add(c);
		}
		return out;
	}

	public static Vector<String> getVodCategoryString(String mac, String host, String auth) {
		Vector<String> out = new Vector<String>();
		for (VodCategory c : getVodCategory(mac, host, auth))
			out.add(c.getTitle());
		return out;
	}

	/** The movies of pages start..end-1 (0-based) of a category, added to it, or null when nothing came. */
	public static Vector<VodChannel> getMoviesOfCat(String mac, String host, String auth, VodCategory cat, int start, int end) {
		// null means the first requested page failed. A later failure returns the pages already
		// read, and pages with empty data give an empty list.
		Vector<VodChannel> out = null;
		for (int p = start; p < end; p++) {
			Vector<VodChannel> page = movies(mac, host, auth, cat, "vod", "&p=" + (p + 1));
			if (page == null)
				break;
			// The movies go into cat as well as into the result, so reloading the same pages
			// duplicates them in cat.
			for (VodChannel ch : page)
				cat.addVodChannel(ch);
			if (out == null)
				out = new Vector<VodChannel>();
			out.addAll(page);
		}
		return out;
	}

	/** Page page (1-based) of the movies whose name holds text; the caller keeps them. */
	public static Vector<VodChannel> searchVod(String mac, String host, String auth, VodCategory cat, int page, String text) {
		// page() still copies the search's totals into cat, replacing whatever totals it held.
		// Example: "a%20b" and "a b" both go out as "a+b".
		return movies(mac, host, auth, cat, "vod", "&search=" + encAgain(text) + "&p=" + page);
	}

	/** Page page (1-based) of the movies starting with letter; the caller keeps them. */
	public static Vector<VodChannel> pickVod(String mac, String host, String auth, VodCategory cat, int page, String letter) {
		return movies(mac, host, auth, cat, "vod", "&abc=" + encAgain(letter) + "&p=" + page);
	}

	public static String createVodTmpUrl(String mac, String host, String auth, String cmd, String series, String forcedStorage) {
		// A null series goes out as "".
		return createTmpUrl(mac, host, auth, "vod", cmd, series == null ? "" : series, forcedStorage, "0", "0");
	}

	/**
	 * The seasons (seasonId "0"), episodes (episodeId "0") or files of a movie with files, read by
	 * VodFile.fromJSON under parent; null when nothing came.
	 */
	public static Vector<VodFile> getVodFiles(String mac, String host, String auth, VodCategory cat, VodChannel ch, VodFile parent,
											  int page, String seasonId, String episodeId, String namePrefix) {
		JSONObject js = jsObject(call(mac, host, auth, "type=vod&action=get_ordered_list&movie_id=" + ch.channelId()
				+ "&season_id=" + enc(seasonId) + "&episode_id=" + enc(episodeId) + "&row=0&category=" + enc(cat.getId())
				+ "&fav=0&sortby=added&hd=0&not_ended=0&p=" + page));
		JSONArray data = js == null ? null : js.optJSONArray("data");
		// null only for no reply or no data array. An empty array gives an empty list.
		if (data == null)
			return null;
		Vector<VodFile> out = new Vector<VodFile>();
		for (int i = 0; i < data.length(); i++) {
			VodFile f = VodFile.fromJSON(namePrefix, data.optJSONObject(i), parent);
			if (f != null)
				out.add(f);
		}
		return out;
	}

	/** The id of the first file of an episode, or "". */
	public static String getPlayerVodFiles(String mac, String host, String auth, String catId, int movieId, int page,
										   String seasonId, String episodeId) {
		JSONObject js = jsObject(call(mac, host, auth, "type=vod&action=get_ordered_list&movie_id=" + movieId
				+ "&season_id=" + enc(seasonId) + "&episode_id=" + enc(episodeId) + "&row=0&category=" + enc(catId)
				+ "&fav=0&sortby=added&hd=0&not_ended=0&p=" + page));
		JSONArray data = js == null ? null : js.optJSONArray("data");
		// Only the first file's id is returned.
		return data == null || data.length() == 0 ? "" : data.optJSONObject(0).optString("id", "");
	}

	public static void setVodPlayLog(String mac, String host, String auth, String vodId, String url) {
		// tmp_type 2 marks VOD plays; live plays log with 1.
		call(mac, host, auth, "type=stb&action=log&real_action=play&param=" + enc(url) + "&content_id=" + enc(vodId) + "&tmp_type=2");
	}

	// ---- series ----

	public static Vector<SeriesCateogory> getTvSeriesCategory(String mac, String host, String auth) {
		Vector<SeriesCateogory> out = new Vector<SeriesCateogory>();
		JSONArray js = jsArray(call(mac, host, auth, "type=series&action=get_categories"));
		for (int i = 0; js != null && i < js.length(); i++) {
			SeriesCateogory c = SeriesCateogory.fromJSON(js.optJSONObject(i));
			if (c != null)
				out.add(c);
		}
		return out;
	}

	public static Vector<String> getTvSeriesCategoryString(String mac, String host, String auth) {
		Vector<String> out = new Vector<String>();
		for (SeriesCateogory c : getTvSeriesCategory(mac, host, auth))
			out.add(c.getTitle());
		return out;
	}

	/** The shows of pages start..end-1 (0-based) of a category, added to it, or null when nothing came. */
	public static Vector<SeriesChannel> getSeriesOfCat(String mac, String host, String auth, SeriesCateogory cat, int start, int end) {
		Vector<SeriesChannel> out = null;
		for (int p = start; p < end; p++) {
			Vector<SeriesChannel> page = shows(mac, host, auth, cat, "&p=" + (p + 1));
			// Same paging and null rule as getMoviesOfCat.
			if (page == null)
				break;
			for (SeriesChannel ch : page)
				cat.addVodChannel(ch);
			if (out == null)
				out = new Vector<SeriesChannel>();
			out.addAll(page);
		}
		return out;
	}

	public static Vector<SeriesChannel> searchTvSeries(String mac, String host, String auth, SeriesCateogory cat, int page, String text) {
		// The results are not added to cat, but page() still overwrites its totals.
		return shows(mac, host, auth, cat, "&search=" + encAgain(text) + "&p=" + page);
	}

	/** The episode link of a season's cmd and episode number, or "". */
	public static String createSeriesTmpUrl(String mac, String host, String auth, String cmd, String series, String forcedStorage) {
		return createTmpUrl(mac, host, auth, "vod", cmd, series == null ? "" : series, forcedStorage, "0", "0");
	}

	/** The seasons of a show, each with its cmd and episode numbers, or null. */
	public static Vector<SeriesFile> getSeriesFiles(String mac, String host, String auth, SeriesCateogory cat, SeriesChannel ch,
													int page, String seasonId, String episodeId) {
		JSONObject js = jsObject(call(mac, host, auth, "type=series&action=get_ordered_list&movie_id=" + ch.channelId()
				+ "&season_id=" + enc(seasonId) + "&episode_id=" + enc(episodeId) + "&row=0&category=" + enc(cat.getId())
				+ "&fav=0&sortby=added&p=" + page));
		JSONArray data = js == null ? null : js.optJSONArray("data");
		if (data == null)
			return null;
		Vector<SeriesFile> out = new Vector<SeriesFile>();
		for (int i = 0; i < data.length(); i++) {
			SeriesFile f = SeriesFile.fromJSON(data.optJSONObject(i));
			if (f != null)
				out.add(f);
		}
		return out;
	}

	// ---- requests ----

	private static Vector<VodChannel> movies(String mac, String host, String auth, VodCategory cat, String type, String query) {
		// A category without an id lists all categories as "*". The genre is always "*".
		JSONObject page = page(cat, call(mac, host, auth, "type=" + type + "&action=get_ordered_list&category="
				+ enc(cat.getId() == null ? "*" : cat.getId()) + "&genre=*&fav=0&sortby=added&hd=0" + query));
		JSONArray data = page == null ? null : page.optJSONArray("data");
		if (data == null)
			return null;
		Portal portal = portal(host);
		Vector<VodChannel> out = new Vector<VodChannel>();
		for (int i = 0; i < data.length(); i++)
			out.add(VodChannel.fromJSON(data.optJSONObject(i), portal.host, portal.port));
		return out;
	}

	private static Vector<SeriesChannel> shows(String mac, String host, String auth, SeriesCateogory cat, String query) {
		JSONObject page = page(cat, call(mac, host, auth, "type=series&action=get_ordered_list&category="
				+ enc(cat.getId() == null ? "*" : cat.getId()) + "&fav=0&sortby=added" + query));
		JSONArray data = page == null ? null : page.optJSONArray("data");
		if (data == null)
			return null;
		Portal portal = portal(host);
		Vector<SeriesChannel> out = new Vector<SeriesChannel>();
		for (int i = 0; i < data.length(); i++)
			out.add(SeriesChannel.fromJSON(data.optJSONObject(i), portal.host, portal.port));
		return out;
	}

	/** The js page of an ordered list, after copying its totals into the category. */
	private static JSONObject page(Category cat, JSONObject reply) {
		JSONObject js = jsObject(reply);
		if (js != null) {
			// Missing totals keep the category's previous values. Each page overwrites them, so
			// they reflect the last reply.
			cat.setTotalItems(js.optInt("total_items", cat.getTotalItems()));
			cat.setMaxPageItems(js.optInt("max_page_items", cat.getMaxPageItems()));
		}
		return js;
	}

	/** One portal call (type, action and its parameters); the whole reply, or null with lastError set. */
	static JSONObject call(String mac, String host, String auth, String query) {
		// The host is parsed anew on each call. An unparseable URL sets -1 without any request.
		Portal p = portal(host);
		if (p == null) {
			lastError = -1;
			return null;
		}
		// Example: dir "/stalker_portal/" and the default loader give
		// <root>/stalker_portal/server/load.php?<query>&JsHttpRequest=1-xml.
		String body = get(p.root() + p.dir + ajaxLoader + "?" + query + "&JsHttpRequest=1-xml", mac, auth, p);
		try {
			// A body that is not JSON turns the 0 set by get into -1.
			return body == null ? null : new JSONObject(body);
		} catch (Exception e) {
			Log.e(TAG, "unreadable reply: " + e);
			lastError = -1;
			return null;
		}
	}

	/** A GET with the set-top-box headers; the body, or null with lastError set to the status (or -1). */
	private static String get(String url, String mac, String auth, Portal p) {
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			// 10 s to connect and 15 s to read. The dir probe uses 10 s for both.
			c.setReadTimeout(15000);
			c.setRequestProperty("User-Agent", USER_AGENT);
			c.setRequestProperty("X-User-Agent", X_USER_AGENT);
			// Player API calls pass a null p and mac, so they send no Referer and no cookie.
			if (p != null)
				c.setRequestProperty("Referer", p.root() + p.dir + portalClient + "/");
			// The timezone is the device's zone id, encoded: "Europe/Berlin" goes out as
			// "Europe%2FBerlin".
			if (mac != null)
				c.setRequestProperty("Cookie", "mac=" + mac + "; stb_lang=en; timezone=" + enc(TimeZone.getDefault().getID()));
			if (auth != null)
				c.setRequestProperty("Authorization", "Bearer " + auth);
			int code = c.getResponseCode();
			// Only 200 is accepted. Any other status, such as 403 or 404, is kept in lastError.
			if (code != HttpURLConnection.HTTP_OK) {
				lastError = code;
				return null;
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end; it gives 0 only for an empty buffer, which cannot happen
			// here.
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			in.close();
			// 0 is set only after the whole body was read. The body is decoded as UTF-8 whatever
			// the charset header says.
			lastError = 0;
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + e);
			lastError = -1;
			return null;
		} finally {
			// Runs on every path, the non-200 and failure returns included.
			if (c != null)
				c.disconnect();
		}
	}

	private static Portal portal(String host) {
		try {
			return new Portal(host);
		} catch (Exception e) {
			Log.e(TAG, "bad portal url " + host + ": " + e);
			return null;
		}
	}

	private static JSONObject jsObject(JSONObject reply) {
		// A missing "js" and one that is not an object both read as no answer.
		return reply == null ? null : reply.optJSONObject("js");
	}

	private static JSONArray jsArray(JSONObject reply) {
		return reply == null ? null : reply.optJSONArray("js");
	}

	/**
	 * Player API lists are bare arrays, not wrapped in "js".
	 */
	private static JSONArray toArray(String body) {
		try {
			return body == null ? null : new JSONArray(body);
		} catch (Exception e) {
			lastError = -1;
			return null;
		}
	}

	private static String enc(String s) {
		try {
			// null maps to "", never to "null". UTF-8 is always supported, so the catch is not
			// reached for that reason.
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Encodes text that callers may already have encoded in part (spaces as %20). */
	private static String encAgain(String s) {
		try {
			// The decode also reads a literal "+" as a space. A lone "%", as in "100%", makes
			// decode throw, and the raw text is then encoded as "100%25".
			return enc(URLDecoder.decode(s, "UTF-8"));
		} catch (Exception e) {
			return enc(s);
		}
	}
}
