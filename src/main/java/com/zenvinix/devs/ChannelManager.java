/*
 * Holds the app's shared in-memory caches in static fields: live categories and channels, EPG
 * listings, VOD and series categories and lists, favourites, catch-up data and the currently
 * selected items. Loader code pushes data in through the update methods and screens read it back
 * through the getters. The category update methods skip any entry whose server-prefixed title is
 * stored in a CatDatabase table. Most writes and copies lock on padLock. Update methods append to
 * what is there, except the EPG update, which replaces its contents. clearAll resets only part of
 * the state.
 */
package com.zenvinix.devs;

import android.content.Context;

import com.zenvinix.devs.Config.Constants;
import com.zenvinix.devs.Database.CatDatabase;
import com.zenvinix.devs.Models.CatchUpChannel;
import com.zenvinix.devs.Models.Category;
import com.zenvinix.devs.Models.Channel;
import com.zenvinix.devs.Models.ChannelEpgListings;
import com.zenvinix.devs.Models.SeriesCateogory;
import com.zenvinix.devs.Models.SeriesChannel;
import com.zenvinix.devs.Models.VodCategory;
import com.zenvinix.devs.Models.VodChannel;
import com.zenvinix.devs.Models.VodFile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ChannelManager {

	private static final String TAG = "ChannelManager";
	// to get the index of specific category from the vector
	static HashMap<String, Integer> getCategoryIndexFromCategoryName = new HashMap<String, Integer>();
	/**
	 * Kept live categories in arrival order; getCategoriesString treats the element at index 0
	 * differently from the rest.
	 */
	static Vector<Category> categories = new Vector<Category>();
	static Category allCat = null;
	/**
	 * Position given to the next kept category; updateCategories resets it to 0, so the stored
	 * indices count kept categories within that call's batch only.
	 */
	static int countIndex = 0;
	/**
	 * Title to censored flag for every incoming category, including ones skipped by the database
	 * filter.
	 */
	public static HashMap<String, Integer> censoredMap = new HashMap<String, Integer>();
	static Vector<Channel> channelList = new Vector<Channel>();
	/**
	 * Monitor held while the shared vectors are appended to or copied.
	 */
	static Object padLock = new Object();
	static Vector<ChannelEpgListings> epgListings = new Vector<ChannelEpgListings>();
	static String category = "All";

	static Vector<VodCategory> vodCategories = new Vector<VodCategory>();
	static Vector<VodChannel> movieList = new Vector<VodChannel>();
	static VodChannel vodChannel = null;
	static VodCategory vodCat = null;

	static Vector<SeriesCateogory> seriesCategories = new Vector<SeriesCateogory>();
	static SeriesCateogory seriesCat = null;
	static Vector<SeriesChannel> seriesList = new Vector<SeriesChannel>();
	static SeriesChannel seriesChannel = null;

	public static Vector<Channel> favoriteChannels = new Vector<Channel>();

	public static Vector<String> catchUpCategories = new Vector<String>();
	public static Vector<CatchUpChannel> catchUpChannels = new Vector<CatchUpChannel>();

	static VodFile vivaSeriesFile = null;

	/**
	 * Empties live categories, channels, movies and VOD categories and restores the "All"
	 * selection; series, favourites, catch-up, EPG and the index and censored maps keep their
	 * contents.
	 */
	public static void clearAll() {
		synchronized (padLock) {
			categories.clear();
			channelList.clear();
			category = "All";
			movieList.clear();
			vodCategories.clear();
		}
	}

	/**
	 * Example: with connectedServerName "S" and "SNews" stored in cattable, a category titled
	 * "News" is not added, but its censored flag is still put in censoredMap.
	 */
	public static void updateCategories(Vector<Category> cats, Context context) {
		if (cats == null) {
			return;
		}
		CatDatabase database = new CatDatabase(context);
		Vector<String> data = database.getCategoryData("cattable");
		countIndex = 0;
		synchronized (padLock) {
			for (Category category : cats) {
				// Exclusion keys are the connected server name joined directly to the title, so a
				// hidden title on one server stays visible on another.
				if (!data.contains(Constants.connectedServerName + category.getTitle())) {
					categories.add(category);
					getCategoryIndexFromCategoryName.put(category.getTitle(), countIndex);
					countIndex++;
				}
				censoredMap.put(category.getTitle(), category.getCensored());
			}
		}
	}

	public static Category getAllCategory() {
		return allCat;
	}

	/**
	 * Returns a copy made under the lock, so callers can iterate it while other threads append to
	 * categories.
	 */
	public static Vector<Category> getCategories() {
		synchronized (padLock) {
			Vector<Category> retVal = new Vector<Category>();
			for (Category category : categories) {
				retVal.add(category);
			}
			return retVal;
		}
	}

	/**
	 * Linear search returning the first exact title match, or null when none matches.
	 */
	public static Category getNamedCategory(String catName) {
		for (Category category : categories) {
			if (category.getTitle().equals(catName)) {
				return category;
			}
		}
		return null;
	}

	/**
	 * Inserts "FAVORITE" after the first title, e.g. [All, News, Sports] becomes [All, FAVORITE,
	 * News, Sports]; with no categories the result is empty.
	 */
	public static Vector<String> getCategoriesString() {
		synchronized (padLock) {
			Vector<String> retVal = new Vector<String>();
			if (categories.isEmpty())
				return retVal;
			retVal.add(categories.get(0).getTitle());
			retVal.add("FAVORITE");
			for (int i = 1; i < categories.size(); i++) {
				retVal.add(categories.get(i).getTitle());
			}
			return retVal;
		}
	}

	/**
	 * Appends without checking for duplicates; call clearAll first to replace the list.
	 */
	public static void updateChannelList(Vector<Channel> channelsList) {
		if (channelsList == null) {
			return;
		}
		synchronized (padLock) {
			for (Channel channel : channelsList) {
				channelList.add(channel);
			}
		}
	}

	/**
	 * Returns the shared vector itself, not a copy.
	 */
	public static Vector<Channel> getChannelList() {
		return channelList;
	}

	/**
	 * Replaces the whole EPG list with the new batch; a null batch leaves the old listings in
	 * place.
	 */
	public static void updateChannelEpgList(Vector<ChannelEpgListings> epgList) {
		if (epgList == null) {
			return;
		}
		epgListings.clear();
		synchronized (padLock) {
			epgListings.addAll(epgList);
		}
	}

	public static void setCategory(String category) {
		ChannelManager.category = category;
	}

	/**
	 * Same filtering as updateCategories, using movietable as the exclusion list.
	 */
	public static void updateVodCategories(Vector<VodCategory> vodCats, Context context) {
		if (vodCats == null) {
			return;
		}
		CatDatabase database = new CatDatabase(context);
		Vector<String> data = database.getCategoryData("movietable");
		synchronized (padLock) {
			for (VodCategory category : vodCats) {
				if (!data.contains(Constants.connectedServerName + category.getTitle())) {
					vodCategories.add(category);
				}
			}
		}
	}

	/**
	 * Builds the movie menu from the first VOD category, a synthetic "Favourite" entry, then every
	 * later category whose second field is MOVIES, ignoring case.
	 */
	public static Vector<VodCategory> getAllVodCategories() {
		synchronized (padLock) {
			Vector<VodCategory> mFilterCategories = new Vector<VodCategory>();
			mFilterCategories.clear();
			if (vodCategories.isEmpty())
				return mFilterCategories;
			mFilterCategories.add(vodCategories.get(0));
			mFilterCategories.add(new VodCategory("Favourite", "Favourite", 0));

			for (int i = 1; i < vodCategories.size(); i++) {
				VodCategory category = vodCategories.get(i);
				String title = category.getTitle();

				// Treats "|" like "," as a separator, so "EN|MOVIES" splits into ["EN", "MOVIES"]
				// and is kept, while "Drama" gives one field and is dropped.
				String cleanTitle = title.replace("|", ",");
				String[] tempArray = cleanTitle.split(",");
				if (tempArray.length > 1 && tempArray[1].trim().equalsIgnoreCase("MOVIES")) {
					mFilterCategories.add(category);
				}
			}
			return mFilterCategories;
		}
	}

	/**
	 * Same layout as getAllVodCategories, but reads vodCategories and keeps titles whose second
	 * field is TVSHOWS or SERIES.
	 */
	public static Vector<VodCategory> getAllSeriesCategories() {
		synchronized (padLock) {
			Vector<VodCategory> mFilterCategories = new Vector<VodCategory>();
			mFilterCategories.clear();
			if (vodCategories.isEmpty())
				return mFilterCategories;
			mFilterCategories.add(vodCategories.get(0));
			mFilterCategories.add(new VodCategory("Favourite", "Favourite", 0));

			for (int i = 1; i < vodCategories.size(); i++) {
				VodCategory category = vodCategories.get(i);
				String title = category.getTitle();

				String cleanTitle = title.replace("|", ",");
				String[] tempArray = cleanTitle.split(",");
				if (tempArray.length > 1 && (tempArray[1].trim().equalsIgnoreCase("TVSHOWS") || tempArray[1].trim().equalsIgnoreCase("SERIES"))) {
					mFilterCategories.add(category);
				}
			}
			return mFilterCategories;
		}
	}

	/**
	 * Appends the batch to movieList with no duplicate check.
	 */
	public static void updateMovieList(Vector<VodChannel> channels) {
		if (channels == null) {
			return;
		}
		synchronized (padLock) {
			for (VodChannel channel : channels) {
				movieList.add(channel);
			}
		}
	}

	public static Vector<VodChannel> getMovieList() {
		return movieList;
	}

	/**
	 * Holds the selected movie so another screen can read it back through getVodChannel.
	 */
	public static void setVodChannel(VodChannel vodChannel) {
		ChannelManager.vodChannel = vodChannel;
	}

	public static VodChannel getVodChannel() {
		return vodChannel;
	}

	public static void setVodCat(VodCategory vodCat) {
		ChannelManager.vodCat = vodCat;
	}

	public static VodCategory getVodCat() {
		return vodCat;
	}

	/**
	 * Same filtering as updateCategories, using seriestable as the exclusion list.
	 */
	public static void updateSeriesCategories(Vector<SeriesCateogory> seriesCats, Context context) {
		if (seriesCats == null) {
			return;
		}
		CatDatabase database = new CatDatabase(context);
		Vector<String> data = database.getCategoryData("seriestable");
		synchronized (padLock) {
			for (SeriesCateogory cateogory : seriesCats) {
				if (!data.contains(Constants.connectedServerName + cateogory.getTitle())) {
					seriesCategories.add(cateogory);
				}
			}
		}
	}

	/**
	 * The lock covers only reading the field; callers get the shared vector itself.
	 */
	public static Vector<SeriesCateogory> getSeriesCategories() {
		synchronized (padLock) {
			return seriesCategories;
		}
	}

	/**
	 * Returns a new vector of series category titles in stored order.
	 */
	public static Vector<String> getSeriesCategoriesString() {
		synchronized (padLock) {
			Vector<String> series_string = new Vector<String>();
			for (SeriesCateogory category : seriesCategories) {
				series_string.add(category.getTitle());
			}
			return series_string;
		}
	}

	public static void setSeriesCat(SeriesCateogory seriesCat) {
		ChannelManager.seriesCat = seriesCat;
	}

	public static SeriesCateogory getSeriesCat() {
		return seriesCat;
	}

	/**
	 * Appends only series whose isCensored() is false.
	 */
	public static void updateSeriesList(Vector<SeriesChannel> series) {
		if (series == null) {
			return;
		}
		synchronized (padLock) {
			for (SeriesChannel channel : series) {
				if (!channel.isCensored()) {
					seriesList.add(channel);
				}
			}
		}
	}

	public static Vector<SeriesChannel> getSeriesList() {
		return seriesList;
	}

	public static void setSeriesChannel(SeriesChannel seriesChannel) {
		ChannelManager.seriesChannel = seriesChannel;
	}

	public static SeriesChannel getSeriesChannel() {
		return seriesChannel;
	}

	/**
	 * Returns the shared favourites vector, not a copy.
	 */
	public static Vector<Channel> getfavoriteChannels() {
		synchronized (padLock) {
			return favoriteChannels;
		}
	}

	/**
	 * Appends, so calling it twice with the same channels stores them twice.
	 */
	public static void updateFavoriteChannels(Vector<Channel> chs) {
		if (chs == null) {
			return;
		}

		synchronized (padLock) {
			favoriteChannels.addAll(chs);
		}
	}

	/**
	 * Keeps each catch-up category name once, in first-seen order.
	 */
	public static void addCatchUpCategory(String category) {
		if (category == null) {
			return;
		}

		if (!catchUpCategories.contains(category)) {
			catchUpCategories.add(category);
		}
	}

	/**
	 * Prepends "All" to a fresh copy; with no categories the result is just ["All"].
	 */
	public static Vector<String> getCatchUpCategoriesString() {
		Vector<String> retVal = new Vector<String>();
		retVal.add("All");
		for (String category : catchUpCategories) {
			retVal.add(category);
		}
		return retVal;
	}

	/**
	 * Appends the batch to catchUpChannels under padLock.
	 */
	public static void updateAllCatchUpChannels(Vector<CatchUpChannel> allChannels) {
		if (allChannels == null) {
			return;
		}

		synchronized (padLock) {
			catchUpChannels.addAll(allChannels);
		}
	}

	public static Vector<CatchUpChannel> getCatchUpChannels() {
		return catchUpChannels;
	}

	/**
	 * Holds one VodFile for later retrieval through getVivaSeriesFile.
	 */
	public static void setVivaSeriesFile(VodFile vivaSeriesFile) {
		ChannelManager.vivaSeriesFile = vivaSeriesFile;
	}

	public static VodFile getVivaSeriesFile() {
		return vivaSeriesFile;
	}

}
