package com.zenvinix.devs.Models;

import org.json.JSONObject;

/**
 * One programme of a catch-up channel's archive; start and end are "yyyy-MM-dd HH:mm:ss".
 */
public class ChannelEpgListings {

	private String title, startTime, endTime;

	public String getTitle() { return title; }
	public String getStartTime() { return startTime; }
	public String getEndTime() { return endTime; }

	/** Reads one epg_listings entry (title, start, end); null when one is missing. */
	public static ChannelEpgListings fromJSON(JSONObject obj) {
		try {
			ChannelEpgListings item = new ChannelEpgListings();
			// Kept as text. EpgListingsActivity parses start and end and treats unreadable ones as
			// 0.
			item.title = obj.getString("title");
			item.startTime = obj.getString("start");
			item.endTime = obj.getString("end");
			return item;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
