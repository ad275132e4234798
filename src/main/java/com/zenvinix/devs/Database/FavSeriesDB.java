package com.zenvinix.devs.Database;

import android.content.Context;

/** Favourite series per server, kept like FavMoviesDB in a file of their own. */
public class FavSeriesDB extends FavMoviesDB
{
	/**
	 * Same schema as the movies, in favseries.db, so the two lists never share rows.
	 */
	public FavSeriesDB(Context context)
	{
		super(context, "favseries.db");
	}
}
