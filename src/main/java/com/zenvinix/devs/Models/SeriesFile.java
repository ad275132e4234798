package com.zenvinix.devs.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One season of a show: its name, the command for its links and the episode numbers in it.
 */
public class SeriesFile {

	public String name;
	public String cmd;
	public List<String> series = new ArrayList<String>();

	public String getName() { return name; }

	/** Reads one season entry of series get_ordered_list for a movie_id; null on a missing name or cmd. */
	public static SeriesFile fromJSON(JSONObject obj) {
		try {
			SeriesFile file = new SeriesFile();
			// getString throws on a missing name or cmd. The catch below then turns the whole
			// season into null.
			file.name = obj.getString("name");
			file.cmd = obj.getString("cmd");
			// A missing "series" array leaves the season with no episode numbers instead of
			// failing it.
			JSONArray eps = obj.optJSONArray("series");
			if (eps != null)
				for (int i = 0; i < eps.length(); i++)
					file.series.add(eps.getString(i));
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
