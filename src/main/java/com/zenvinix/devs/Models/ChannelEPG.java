package com.zenvinix.devs.Models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Programmes of one channel, either the short list of what is on now and next or one page of a
 * day's table (with the portal's paging; selectedItem is 1-based). Travels inside a Channel
 * extra, so it is Serializable. getCreated() tells how old it is.
 */
public class ChannelEPG implements Serializable {

	/**
	 * Fixed so that serialized EPG still reads after compatible changes to the class.
	 */
	private static final long serialVersionUID = 3318262771953286614L;

	public Vector<Program> programs = new Vector<Program>();
	public int currentPage, totalItems, maxPageItems, selectedItem;
	private Date created = new Date();

	public Vector<Program> getPrograms() { return programs; }
	public Date getCreated() { return created; }

	public static class Program implements Serializable {

		private static final long serialVersionUID = -4920017390637710221L;

		public String name, descr, time, cmd;
		/** Start and end as "hh:mm aa" (device time), the way the screens compare them with the clock. */
		public String t_time, t_time_to;
		/** Start and end as "HH:mm". */
		public String t_time_24, t_time_to_24;
		/** Length in seconds. */
		public int duration;
		public int mark_archive, open_archive;

		/**
		 * Reads one programme of get_short_epg or get_simple_data_table. Times come from
		 * start_timestamp/stop_timestamp (seconds) when given, else from time/time_to
		 * ("yyyy-MM-dd HH:mm:ss"). cmd is the tv_archive command of the programme.
		 */
		public static Program fromJSON(JSONObject obj) throws Exception {
			Program p = new Program();
			// name and time are required. A missing one throws, and the list reader skips this
			// programme.
			p.name = obj.getString("name");
			p.descr = obj.optString("descr", "");
			p.time = obj.getString("time");
			// The text fallback is parsed in the device time zone.
			SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Timestamps are seconds; times 1000 gives milliseconds in long, e.g. 1700000000
			// becomes 1700000000000.
			Date start = obj.has("start_timestamp") ? new Date(obj.getLong("start_timestamp") * 1000) : full.parse(p.time);
			Date end = obj.has("stop_timestamp") ? new Date(obj.getLong("stop_timestamp") * 1000) : full.parse(obj.getString("time_to"));
			SimpleDateFormat h12 = new SimpleDateFormat("hh:mm aa");
			SimpleDateFormat h24 = new SimpleDateFormat("HH:mm");
			p.t_time = h12.format(start);
			p.t_time_to = h12.format(end);
			p.t_time_24 = h24.format(start);
			p.t_time_to_24 = h24.format(end);
			// The portal's duration wins. Otherwise it is derived, e.g. 20:00 to 21:30 gives 5400.
			p.duration = obj.optInt("duration", (int) ((end.getTime() - start.getTime()) / 1000));
			p.mark_archive = obj.optInt("mark_archive", 0);
			// Falls back to the open field, then to 0.
			p.open_archive = obj.optInt("open_archive", obj.optInt("open", 0));
			// Without cmd, a path is built from id: id 42 gives "auto /media/42.mpg". With
			// neither, the programme is rejected.
			p.cmd = obj.has("cmd") ? obj.getString("cmd") : "auto /media/" + obj.getString("id") + ".mpg";
			return p;
		}
	}

	/** The js array of get_short_epg; entries that cannot be read are left out. */
	public static ChannelEPG fromJSON(JSONArray list) {
		ChannelEPG epg = new ChannelEPG();
		for (int i = 0; i < list.length(); i++) {
			try {
				epg.programs.add(Program.fromJSON(list.getJSONObject(i)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return epg;
	}

	/** The js object of get_simple_data_table: paging fields and its data array. */
	public static ChannelEPG fromJSON(JSONObject page) {
		JSONArray data = page.optJSONArray("data");
		// A page with no data array still gives an empty EPG with its paging set.
		ChannelEPG epg = fromJSON(data != null ? data : new JSONArray());
		// Without paging fields, the page counts as one full page of what arrived.
		epg.totalItems = page.optInt("total_items", epg.programs.size());
		epg.maxPageItems = page.optInt("max_page_items", epg.programs.size());
		epg.selectedItem = page.optInt("selected_item", 0);
		epg.currentPage = page.optInt("cur_page", 0);
		return epg;
	}
}
