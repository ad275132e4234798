package com.zenvinix.devs.Models;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.StalkerProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One movie of a portal's VOD listing. Parsed movies are registered in vodChannelMap by id; the
 * parser does not add them to a category, the caller adds them where the page belongs.
 */
public class VodChannel extends Channel {

	private static final long serialVersionUID = 4127730885431190325L;

	public static Map<String, VodChannel> vodChannelMap = new HashMap<String, VodChannel>();

	protected String ratingImdb = "", ratingMpaa = "", age = "", year = "", time = "";
	protected String director = "", actors = "";
	/** The "added" date, "yyyy-MM-dd HH:mm:ss", or "null" when the portal gives none. */
	protected String pubDate = "null";
	protected int hasFiles;
	/** Episode numbers of a movie that comes in parts; empty for a single movie. */
	protected Vector<String> series = new Vector<String>();
	protected String selectedSerie = "";
	/** True when the command has to be turned into a temporary link before playing. */
	protected boolean customProtocol;

	protected VodChannel() {
		super();
	}

	public String getRatingImdb() { return ratingImdb; }
	public String getRatingMpaa() { return ratingMpaa; }
	public String getAge() { return age; }
	public String getYear() { return year; }
	public String getTime() { return time; }
	public String getDirector() { return director; }
	public String getActors() { return actors; }
	public String getPubDate() { return pubDate; }
	public int getHasFiles() { return hasFiles; }
	public List<String> getSeries() { return series; }
	public String getSelectedSerie() { return selectedSerie; }
	public void setSelectedSerie(String serie) { selectedSerie = serie; }
	public boolean useCustomProtocol() { return customProtocol; }

	/**
	 * Reads one item of vod get_ordered_list. The category is the title of the VodCategory with
	 * the item's category_id, else "All". Relative posters are resolved against
	 * Constants.vodLogoDomainUrl, or the portal itself when that is empty. On an error the
	 * part-filled movie is returned unregistered.
	 */
	public static VodChannel fromJSON(JSONObject obj, String host, String port) {
		VodChannel ch = new VodChannel();
		try {
			ch.parse(obj, host, port);
			vodChannelMap.put(String.valueOf(ch.id), ch);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ch;
	}

	protected void parse(JSONObject obj, String host, String port) throws Exception {
		// The id must be a numeric string. Anything else throws here, so fromJSON returns the
		// movie unregistered with its other fields unset.
		id = Integer.parseInt(obj.getString("id"));
		number = String.valueOf(id);
		name = obj.getString("name");
		streamUrl = obj.getString("cmd");
		description = obj.optString("description", "");
		categoryNum = obj.optString("category_id", "");
		// SeriesChannel overrides categoryOf, so this one line picks the registry. A category that
		// has not been loaded yet gives "All", so categories have to be read before their movies.
		Category cat = categoryOf(categoryNum);
		category = cat != null ? cat.getTitle() : "All";
		// Either flag set to "1" marks the movie censored. optString gives "" for an absent key,
		// so neither comparison throws.
		censored = obj.optString("censored").equals("1") || obj.optString("lock").equals("1");

		ratingImdb = obj.optString("rating_imdb", "");
		ratingMpaa = obj.optString("rating_mpaa", "");
		age = obj.optString("age", "");
		year = obj.optString("year", "");
		time = obj.optString("time", "");
		director = obj.optString("director", "");
		actors = obj.optString("actors", "");
		// A missing "added" and an empty one both become the string "null", not a Java null.
		pubDate = obj.optString("added", "null");
		if (pubDate.isEmpty())
			pubDate = "null";
		hasFiles = obj.optInt("has_files", 0);

		// Parts are appended. parse runs once per fresh object, so the list starts empty.
		JSONArray parts = obj.optJSONArray("series");
		if (parts != null)
			for (int i = 0; i < parts.length(); i++)
				series.add(parts.getString(i));

		// A plain stream address plays as it is; a portal command needs create_link first.
		customProtocol = !(streamUrl.startsWith("http://") || streamUrl.startsWith("https://")
				|| streamUrl.startsWith("rtmp://") || streamUrl.startsWith("rtsp://"));

		// screenshot_uri is preferred. pic is used only when screenshot_uri is empty or the
		// literal "null".
		String pic = obj.optString("screenshot_uri", "");
		if (pic.isEmpty() || pic.equals("null"))
			pic = obj.optString("pic", "");
		// An absent or absolute address is kept as it is, except that "null" becomes "".
		if (pic.isEmpty() || pic.equals("null") || pic.startsWith("http://") || pic.startsWith("https://")) {
			logoUrl = pic.equals("null") ? "" : pic;
		} else {
			if (!pic.startsWith("/"))
				pic = "/" + pic;
			if (Constants.vodLogoDomainUrl.isEmpty())
				logoUrl = StalkerProtocol.getPortalScheme() + "://" + host + port + pic;
			else
				logoUrl = Constants.vodLogoDomainUrl + pic;
		}
		// The poster and the logo are always the same URL.
		posterUrl = logoUrl;
	}

	protected Category categoryOf(String categoryId) {
		return VodCategory.lookupCategoryByNumber(categoryId);
	}

	public static void clear() {
		vodChannelMap.clear();
	}
}
