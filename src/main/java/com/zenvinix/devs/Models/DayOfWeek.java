package com.zenvinix.devs.Models;

import org.json.JSONObject;

/**
 * One day of the EPG week: f_human is its label, f_mysql the date sent back for its table, and
 * today is 1 for the current day.
 */
public class DayOfWeek {

	public String f_human, f_mysql;
	public int today;

	public String getF_human() { return f_human; }
	public String getF_mysql() { return f_mysql; }

	/** Reads one entry of epg get_week; null when f_human or f_mysql is missing. */
	public static DayOfWeek fromJSON(JSONObject obj) {
		try {
			DayOfWeek day = new DayOfWeek();
			day.f_human = obj.getString("f_human");
			day.f_mysql = obj.getString("f_mysql");
			// Optional: absent means this is not the current day.
			day.today = obj.optInt("today", 0);
			return day;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
