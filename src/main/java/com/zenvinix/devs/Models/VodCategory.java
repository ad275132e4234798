package com.zenvinix.devs.Models;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * A VOD category with its loaded movies, page after page. Parsed categories are registered by
 * title and by id; a search holder is a category with the search flag set.
 */
public class VodCategory extends Category {

	/**
	 * Filled only by fromJSON; the constructors register nothing. A duplicate title or id
	 * overwrites the earlier entry, and clear() empties both maps.
	 */
	public static Map<String, VodCategory> vodCategoryMap = new HashMap<String, VodCategory>();
	public static Map<String, VodCategory> vodNumberMap = new HashMap<String, VodCategory>();

	protected Vector<VodChannel> vodChannels = new Vector<VodChannel>();
	protected boolean search;

	public VodCategory() {
	}

	/**
	 * Builds a category, such as a search holder, that lookupCategory and lookupCategoryByNumber
	 * will not find.
	 */
	public VodCategory(String id, String title, String alias, int censored) {
		setIds(id, title, alias);
		this.censored = censored;
	}

	/**
	 * The alias is the title itself.
	 */
	public VodCategory(String id, String title, int censored) {
		this(id, title, title, censored);
	}

	public void setIds(String id, String title, String alias) {
		this.id = id;
		this.title = title;
		this.alias = alias;
	}

	public Vector<VodChannel> getVodChannels() { return vodChannels; }
	public void addVodChannel(VodChannel ch) { vodChannels.add(ch); }
	public void clearVodChannels() { vodChannels.clear(); }
	public boolean isSearch() { return search; }
	public void setSearch(boolean search) { this.search = search; }

	/** Reads one entry of vod get_categories, like Category.fromJSON; null on a missing id or title. */
	public static VodCategory fromJSON(JSONObject obj) {
		VodCategory cat = new VodCategory();
		if (!read(cat, obj))
			return null;
		vodCategoryMap.put(cat.title, cat);
		vodNumberMap.put(cat.id, cat);
		return cat;
	}

	/** Fills id, title, alias (default title) and censored (default 0) of a VOD or series category. */
	static boolean read(Category cat, JSONObject obj) {
		try {
			// Shared with SeriesCateogory.fromJSON, and it registers nothing; the caller does. id
			// and title are required: when either is missing, the method returns false and cat is
			// left part-filled.
			cat.id = obj.getString("id");
			cat.title = obj.getString("title");
			// The alias falls back to the title, and censored falls back to 0, only when the key
			// is absent.
			cat.alias = obj.has("alias") ? obj.getString("alias") : cat.title;
			cat.censored = obj.has("censored") ? obj.getInt("censored") : 0;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static VodCategory lookupCategory(String title) {
		return vodCategoryMap.get(title);
	}

	public static VodCategory lookupCategoryByNumber(String id) {
		return vodNumberMap.get(id);
	}

	public static void clear() {
		vodCategoryMap.clear();
		vodNumberMap.clear();
	}
}
