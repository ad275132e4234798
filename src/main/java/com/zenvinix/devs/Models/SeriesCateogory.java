package com.zenvinix.devs.Models;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * A category of the portal's series module with its loaded shows, registered by title and by id
 * like VodCategory.
 */
public class SeriesCateogory extends Category {

	/**
	 * Filled only by fromJSON and emptied only by clear(). A later category with the same title or
	 * id replaces the earlier one in that map.
	 */
	public static Map<String, SeriesCateogory> seriesCategoryMap = new HashMap<String, SeriesCateogory>();
	public static Map<String, SeriesCateogory> seriesNumberMap = new HashMap<String, SeriesCateogory>();

	/**
	 * Shows of the loaded pages in the order they were added. getSeriesOfCat appends here, so
	 * loading the same pages again without clearVodChannels lists them twice.
	 */
	protected Vector<SeriesChannel> vodChannels = new Vector<SeriesChannel>();
	protected boolean search;

	public void setIds(String id, String title, String alias) {
		this.id = id;
		this.title = title;
		this.alias = alias;
	}

	public Vector<SeriesChannel> getVodChannels() { return vodChannels; }
	public void addVodChannel(SeriesChannel ch) { vodChannels.add(ch); }
	public void clearVodChannels() { vodChannels.clear(); }
	public boolean isSearch() { return search; }
	public void setSearch(boolean search) { this.search = search; }

	/** Reads one entry of series get_categories; null on a missing id or title. */
	public static SeriesCateogory fromJSON(JSONObject obj) {
		SeriesCateogory cat = new SeriesCateogory();
		if (!VodCategory.read(cat, obj))
			return null;
		seriesCategoryMap.put(cat.title, cat);
		seriesNumberMap.put(cat.id, cat);
		return cat;
	}

	public static SeriesCateogory lookupCategory(String title) {
		return seriesCategoryMap.get(title);
	}

	public static SeriesCateogory lookupCategoryByNumber(String id) {
		return seriesNumberMap.get(id);
	}

	public static void clear() {
		seriesCategoryMap.clear();
		seriesNumberMap.clear();
	}
}
