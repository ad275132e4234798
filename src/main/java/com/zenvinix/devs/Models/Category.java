/*
 * Models a channel category read from JSON and keeps two static registries of every category
 * fromJSON builds, one keyed by title and one by id. Channel's parsers find categories by id
 * through lookupCategoryByNumber and add channels to them, so categories must be parsed before
 * their channels. clear empties both registries but leaves each category's channel list untouched.
 */
package com.zenvinix.devs.Models;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class Category 
{
	public	  String id;
	public 	  String alias;
	public 	  String title;
	
	/**
	 * Defaults to 14 items. In this class it is only read and written through its getter and
	 * setter.
	 */
	protected int maxPageItems = 14;
	protected int totalItems;
	
	private static final String TAG = "Category";

	protected Vector<Channel> channels = new Vector<Channel>();

	/**
	 * A later category with the same title or id replaces the earlier entry in the matching map.
	 */
	public static Map<String, Category> categoryMap = new HashMap<String, Category>();
	public static Map<String, Category> numberMap = new HashMap<String, Category>();
	
	public int censored;

	public String getTitle()
	{
		return title;
	}
	
	public String getAlias()
	{
		return alias;
	}
	
	public void setTitle(String t)
	{ title = t;}
	
	public void setAlias(String a)
	{ alias = a;}
	
	public void setId(String idVal)
	{ id = idVal;}
	
	public String getId()
	{ return id; }
	
	public Vector<Channel> getChannels()
	{ return channels; }
	
	public void addChannel(Channel ch)
	{ channels.add(ch); }

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public int getMaxPageItems() {
		return maxPageItems;
	}

	public void setMaxPageItems(int maxPageItems) {
		this.maxPageItems = maxPageItems;
	}
	
	public static void clear()
	{
		categoryMap.clear();
		numberMap.clear();
	}
	
	/**
	 * id and title are required: if either is missing, getString throws, the catch returns null,
	 * and neither map is touched. A missing alias falls back to the title, and a missing censored
	 * value to 0.
	 */
	public static Category fromJSON(JSONObject obj) 
	{
		Category cat = new Category();
		
		try {
			cat.id = obj.getString("id");
			cat.title = obj.getString("title");
			
			if (obj.has("alias"))
				cat.alias = obj.getString("alias");
			else
				cat.alias = cat.title;
			
			if (obj.has("censored"))
				cat.censored = obj.getInt("censored");
			else
				cat.censored = 0;
			
			categoryMap.put(cat.title, cat);
			numberMap.put(cat.id, cat);
		} catch(Exception e) {
			cat = null;
			e.printStackTrace();
		}
		
		return cat;
	}
	
	public static Category lookupCategory(String catName)
	{
		return categoryMap.get(catName);
	}

	public static Category lookupCategoryByNumber(String catNum)
	{
		return numberMap.get(catNum);
	}
	
	public int getCensored() {
		return censored;
	}
	
	public void setCensored(int censor) {
		censored = censor;
	}
}
