/*
 * Models a TV or radio channel built from portal JSON or from plain values, and indexes channels
 * in static maps keyed by name and by number. chAllNumberMap is a third map, filled only by
 * fromAllJSON. fromJSON and fromRadioJSON look up the channel's category by id in Category's
 * registry, so categories must be loaded first. They derive censorship, category title and, for
 * TV, logo URLs, then register the channel and append it to its category. Parse failures are
 * printed, and the partly filled object is still returned.
 */
package com.zenvinix.devs.Models;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.StalkerProtocol;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Channel implements Serializable {

	private static final long serialVersionUID = -2385882616451670852L;
	public String name, category, description;
	public int id;
	public String logoUrl;
	protected String posterUrl;
	public String streamUrl;
	protected String streamUrl2;
	protected String streamUrl3;
	protected String iconUrl;
	private String archive;
	private int channelLinkId;
	protected String categoryNum;
	protected String number;
	private int archiveDuration;
	protected boolean censored;
	String curPlaying = "";
	/**
	 * Holds the last id assigned by fromJSON across all calls. A channel whose id reads "null"
	 * gets this plus one; for example, after id 41 it becomes 42.
	 */
	static int prevChId = 0;
	public boolean useTmpLink;
	static final String TAG = "Channel";

	/**
	 * A later channel with the same name or number replaces the earlier one in channelMap or
	 * numberMap. chAllNumberMap is not emptied by clear.
	 */
	public static Map<String, Channel> channelMap = new HashMap<String, Channel>();
	public static Map<String, Channel> numberMap = new HashMap<String, Channel>();
	public static Map<String, Channel> chAllNumberMap = new HashMap<String, Channel>();
	public ChannelEPG epg;
	public String channelName(){return name;}
	public String channelDescription(){return description;}
	public int channelId(){return id;}
	public String logoUrl(){return logoUrl;}
	public String posterUrl(){return posterUrl;}
	public String channelCategory(){return category;}
	public String categoryNumber(){return categoryNum;}
	public String streamUrl(){return streamUrl;}
	public String streamUrl2(){return streamUrl2;}
	public String streamUrl3(){return streamUrl3;}
	public String iconUrl(){return iconUrl;}
	public boolean useTmpLink(){return useTmpLink;}

	public int getChannelLinkId() {
		return channelLinkId;
	}

	public void setChannelLinkId(int channelLinkId) {
		this.channelLinkId = channelLinkId;
	}

	public String getArchive() {
		return archive;
	}

	public void setArchive(String archive) {
		this.archive = archive;
	}

	/**
	 * Builds a channel without JSON. Censorship, logos and the tmp-link flag keep their defaults,
	 * and the channel is registered by name and number but added to no category.
	 */
	public static Channel fromData(int id, String url, String group, String gNum,
								   String cName, String channelNum)
	{
		Channel ch = new Channel();

		ch.id = id;
		ch.streamUrl = url;
		ch.category = group;
		ch.categoryNum = gNum;
		ch.name = cName;
		ch.number = channelNum;

		channelMap.put(ch.name, ch);
		try
		{
			numberMap.put(ch.number, ch);
		} catch(Exception e) {}

		return ch;
	}

	public boolean isCensored()
	{
		return censored;
	}

	protected Channel()
	{
		super();
	}
	
	/**
	 * type "ALL" takes the title of the category with id "*", and "FAV" keeps the channel out of
	 * its category's list. Any other value looks up tv_genre_id and falls back to "All". A missing
	 * required key such as cmd, tv_genre_id, use_http_tmp_link or censored throws into the catch.
	 */
	public static Channel fromJSON(JSONObject obj, String host, String port, String type)
	{
		Channel ch = new Channel();
		
		try {
			//ID is some time becomes null .Then Channel only be get by in which
			//position it saved
			if(obj.getString("id") == null ||
					obj.getString("id").equals("null") )
			{
				ch.id = prevChId + 1;
			}else
				ch.id = Integer.parseInt(obj.getString("id"));
			
			// Set on every pass, so numbering of a null-id channel continues from whichever
			// channel was parsed last, even in an earlier call.
			prevChId = ch.id;
			
			ch.streamUrl = obj.getString("cmd");
			ch.categoryNum = obj.getString("tv_genre_id");


			if(obj.has("name"))
				ch.name = obj.getString("name");
			
			int tmpLinkFlag = Integer.parseInt(obj.getString("use_http_tmp_link"));
			if(tmpLinkFlag == 1)
				ch.useTmpLink = true;
			else
				ch.useTmpLink = false;
			
			if(ch.streamUrl.contains("http://localhost"))
				ch.useTmpLink = true;
			
			if(obj.getString("censored").equals("1"))
				ch.censored = true;
			else
				ch.censored = false;
			
			// lock is checked only when censored is not "1", so either flag set to "1" marks the
			// channel censored; for example, censored "0" with lock "1" gives true.
			if(!ch.censored)
				if(obj.has("lock"))
				{
					if(obj.getString("lock").equals("1"))
						ch.censored = true;
					else
						ch.censored = false;
				}
			 
			Category cat;
			
			if(type.equalsIgnoreCase("ALL")){
				cat = Category.lookupCategoryByNumber("*");
				if(cat != null)
					ch.category = cat.getTitle();
			}
			else{
				cat = Category.lookupCategoryByNumber(ch.categoryNum);
				if(cat != null)
					ch.category = cat.getTitle();
				else
					ch.category = "All";
			}
			
			// A category titled "for adults", in any letter case, marks the channel censored
			// regardless of the flags above.
			if(ch.category.equalsIgnoreCase("for adults"))
				ch.censored = true;
			
			String tmpLogoUrl = obj.getString("logo");
			
			if(tmpLogoUrl == null || tmpLogoUrl.isEmpty()) {
				ch.logoUrl = "";
				ch.posterUrl = "";
			} else {
				if(tmpLogoUrl.startsWith("http://") || tmpLogoUrl.startsWith("https://")) {
					ch.logoUrl = tmpLogoUrl;
					ch.posterUrl = tmpLogoUrl;
				} else {
					
					if(Constants.logoDomainUrl.isEmpty()) {
						ch.logoUrl = StalkerProtocol.getPortalScheme()+"://"+host+port+"/misc/logos/320/"+tmpLogoUrl;
						ch.posterUrl = StalkerProtocol.getPortalScheme()+"://"+host+port+"/misc/logos/240/"+tmpLogoUrl;
					} else {
						ch.logoUrl = Constants.logoDomainUrl + "/misc/logos/320/" + tmpLogoUrl;
						ch.posterUrl = Constants.logoDomainUrl + "/misc/logos/240/" + tmpLogoUrl;
					}
				}
			}
			
			ch.number = obj.getString("number");
			ch.archive = obj.getString("archive");

			// tv_archive_duration must parse as an integer. A non-numeric value throws and skips
			// everything after it, including map and category registration.
			ch.archiveDuration = Integer.parseInt(obj.getString("tv_archive_duration"));
			
			// Only the first entry of cmds supplies channelLinkId. Its own try keeps a bad cmds
			// array from ending the rest of the parse.
			if(obj.has("cmds"))
			{
				try {
					ch.channelLinkId = obj.getJSONArray("cmds").getJSONObject(0).getInt("id");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Any cur_playing text containing "No channel info" is replaced by an empty string.
			ch.curPlaying = obj.getString("cur_playing");
			
			if(ch.curPlaying.contains("No channel info"))
				ch.curPlaying = "";
			
			// Registration comes only after every required field has parsed, so a channel that
			// failed earlier is returned but appears in no map or category.
			try
			{
				channelMap.put(ch.name, ch);
			} catch(Exception e) {}
			
			try
			{
				numberMap.put(ch.number, ch);
			} catch(Exception e) {}
			
			if(!type.equalsIgnoreCase("FAV")){
				if(cat != null) {
					cat.addChannel(ch);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return ch;
	}
	
	/**
	 * Reads only id, cmd, name, number and an optional use_http_tmp_link. Logos, archive fields
	 * and the censored and lock flags stay at their defaults, apart from censorship set by a "for
	 * adults" category title.
	 */
	public static Channel fromRadioJSON(JSONObject obj)
	{
		Channel ch = new Channel();
		
		try {
			ch.id = Integer.parseInt(obj.getString("id"));
			ch.streamUrl = obj.getString("cmd");
			ch.name = obj.getString("name");
			
			if(obj.has("use_http_tmp_link"))
			{
				int tmpLinkFlag = Integer.parseInt(obj.getString("use_http_tmp_link"));
				if(tmpLinkFlag == 1)
					ch.useTmpLink = true;
				else
					ch.useTmpLink = false;
			} else {
				ch.useTmpLink = false;
			}
			
			if(ch.streamUrl.contains("http://localhost"))
				ch.useTmpLink = true;
			
			Category cat  = Category.lookupCategoryByNumber(ch.categoryNum);
			if(cat != null)
				ch.category = cat.getTitle();
			else
				ch.category = "All";
			
			if(ch.category.equalsIgnoreCase("for adults"))
				ch.censored = true;
			
			ch.number = obj.getString("number");
			
			try
			{
				channelMap.put(ch.name, ch);
			} catch(Exception e) {}
			
			try
			{
				numberMap.put(ch.number, ch);
			} catch(Exception e) {}

			if(cat != null)
				cat.addChannel(ch);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return ch;
	}

	public String channelNumber() {
		return number;
	}

	public static Channel lookupChannel(String chName)
	{
		return channelMap.get(chName);
	}

	public static Channel lookupChannelByNumber(String number)
	{
		return numberMap.get(number);
	}

	/**
	 * Empties the name and number maps but not chAllNumberMap. Channels already added to
	 * categories stay there.
	 */
	public static void clear()
	{
		channelMap.clear();
		numberMap.clear();
	}

	@Override
	public String toString()
	{
		return id + " " + name;
	}
	
	/**
	 * Equality compares names only, so two channels with the same name but different ids are
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof Channel)) {
			return false;
		}
		Channel otherMyClass = (Channel) o;
		return otherMyClass.channelName().equals(channelName());
	}

	public String getCurPlaying(){
		return curPlaying;
	}

	public String number(){
		return number;
	}

	public int getArchiveDuration() {
		return archiveDuration;
	}

	public void setArchiveDuration(int archiveDuration) {
		this.archiveDuration = archiveDuration;
	}

	/**
	 * Parses the same fields as fromJSON, minus cmds, but without the ALL/FAV switch. It registers
	 * the channel only in chAllNumberMap, keyed by number, and adds it to no category. Any parse
	 * error returns early, so a partly filled channel is never registered.
	 */
	public static Channel fromAllJSON(JSONObject obj, String host, String port)
	{
		Channel ch = new Channel();

		try {
			ch.id = Integer.parseInt(obj.getString("id"));
			ch.streamUrl = obj.getString("cmd");
			ch.categoryNum = obj.getString("tv_genre_id");

			ch.name = obj.getString("name");

			int tmpLinkFlag = Integer.parseInt(obj.getString("use_http_tmp_link"));
			if(tmpLinkFlag == 1)
				ch.useTmpLink = true;
			else
				ch.useTmpLink = false;

			if(ch.streamUrl.contains("http://localhost"))
				ch.useTmpLink = true;

			if(obj.getString("censored").equals("1"))
				ch.censored = true;
			else
				ch.censored = false;

			if(!ch.censored)
				if(obj.has("lock"))
				{
					if(obj.getString("lock").equals("1"))
						ch.censored = true;
					else
						ch.censored = false;
				}

			Category cat;

			cat = Category.lookupCategoryByNumber(ch.categoryNum);
			if(cat != null)
				ch.category = cat.getTitle();
			else
				ch.category = "All";


			if(ch.category.equalsIgnoreCase("for adults"))
				ch.censored = true;

			String tmpLogoUrl = obj.getString("logo");

			if(tmpLogoUrl == null || tmpLogoUrl.isEmpty()) {
				ch.logoUrl = "";
				ch.posterUrl = "";
			} else {
				if(tmpLogoUrl.startsWith("http://") || tmpLogoUrl.startsWith("https://")) {
					ch.logoUrl = tmpLogoUrl;
					ch.posterUrl = tmpLogoUrl;
				} else {

					if(Constants.logoDomainUrl.isEmpty()) {
						ch.logoUrl = StalkerProtocol.getPortalScheme()+"://"+host+port+"/misc/logos/320/"+tmpLogoUrl;
						ch.posterUrl = StalkerProtocol.getPortalScheme()+"://"+host+port+"/misc/logos/240/"+tmpLogoUrl;
					} else {
						ch.logoUrl = Constants.logoDomainUrl + "/misc/logos/320/" + tmpLogoUrl;
						ch.posterUrl = Constants.logoDomainUrl + "/misc/logos/240/" + tmpLogoUrl;
					}
				}
			}

			ch.number = obj.getString("number");

			ch.curPlaying = obj.getString("cur_playing");

			if(ch.curPlaying.contains("No channel info"))
				ch.curPlaying = "";

			ch.archive = obj.getString("archive");

			ch.archiveDuration = Integer.parseInt(obj.getString("tv_archive_duration"));

		} catch(Exception e) {
			e.printStackTrace();
			return ch;
		}

		try
		{
			chAllNumberMap.put(ch.number, ch);
		} catch(Exception e) {}

		return ch;
	}
}
