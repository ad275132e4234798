package com.zenvinix.devs.Models;

import com.zenvinix.devs.ChannelManager;

import org.json.JSONObject;

/**
 * A live stream with an archive, from the player API behind the portal. The archive length is in
 * days, as text.
 */
public class CatchUpChannel {

	/**
	 * streamIcon starts empty and is only replaced by a string, so it is never null.
	 */
	private String name, streamId, streamIcon = "", archiveDuration, catName;

	public String getName() { return name; }
	public String getStreamId() { return streamId; }
	public String getStreamIcon() { return streamIcon; }
	public String getArchiveDuration() { return archiveDuration; }
	public String getCatName() { return catName; }

	/**
	 * Reads one get_live_streams entry (name, stream_id, stream_icon, tv_archive_duration) under the
	 * given category name, which is added to ChannelManager's catch-up categories. Null when a
	 * field is missing.
	 */
	public static CatchUpChannel fromJSON(JSONObject obj, String catName) {
		try {
			CatchUpChannel ch = new CatchUpChannel();
			ch.name = obj.getString("name");
			ch.streamId = obj.getString("stream_id");
			ch.archiveDuration = obj.getString("tv_archive_duration");
			// A JSON null icon counts as no icon.
			if (obj.has("stream_icon") && !obj.isNull("stream_icon"))
				ch.streamIcon = obj.getString("stream_icon");
			ch.catName = catName;
			// Runs only after every required field has been read, so a rejected entry adds no
			// category.
			ChannelManager.addCatchUpCategory(catName);
			return ch;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
