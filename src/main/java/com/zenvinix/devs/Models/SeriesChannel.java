package com.zenvinix.devs.Models;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One show of the portal's series module; it carries the same fields as a movie. Parsed shows are
 * registered in seriesChannelMap by id and their category comes from SeriesCateogory.
 */
public class SeriesChannel extends VodChannel {

	private static final long serialVersionUID = -6021840617343985420L;

	public static Map<String, SeriesChannel> seriesChannelMap = new HashMap<String, SeriesChannel>();

	protected SeriesChannel() {
		super();
	}

	/** Reads one item of series get_ordered_list, like VodChannel.fromJSON. */
	public static SeriesChannel fromJSON(JSONObject obj, String host, String port) {
		SeriesChannel ch = new SeriesChannel();
		try {
			ch.parse(obj, host, port);
			// A show is registered only when parse finished. On an exception the part-filled show
			// is still returned, but it stays out of the map.
			seriesChannelMap.put(String.valueOf(ch.id), ch);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ch;
	}

	@Override
	protected Category categoryOf(String categoryId) {
		return SeriesCateogory.lookupCategoryByNumber(categoryId);
	}

	public static void clear() {
		seriesChannelMap.clear();
	}
}
