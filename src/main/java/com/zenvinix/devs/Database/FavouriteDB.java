/*
 * Stores favourite channel names in a SQLite file in the app's private files directory, named by
 * Constants.databaseFile. Each public method first calls openDatabase, which reuses the open
 * handle in db or opens the file. Reads copy the channel column into a Vector, and writes run SQL
 * text built after doubling single quotes.
 */
package com.zenvinix.devs.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvinix.devs.Config.Constants;

import java.io.File;
import java.util.Vector;

public class FavouriteDB 
{
	SQLiteDatabase db = null;
	Context context = null;
	
	public FavouriteDB(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Tables are created only when the file is absent, so an existing file is opened as it is.
	 * ServersDb opens the same file and creates the same two tables, so whichever class runs first
	 * sets up the schema.
	 */
	private boolean openDatabase()
	{
		if (db != null && db.isOpen()) {
			return true;
		}
		
		boolean openOk = false;
		
		File databaseFilePath = new File(context.getFilesDir(), Constants.databaseFile);
		
		if (!databaseFilePath.exists()) {
			db = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
			db.execSQL("CREATE  TABLE main.favourite (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , channel VARCHAR(500) NOT NULL  UNIQUE )");
			db.execSQL("CREATE  TABLE main.loadedserversname (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , server VARCHAR(500) NOT NULL  UNIQUE )");
		}
		else {
			db = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
		}
		
		if (db != null && db.isOpen()) {
			openOk = true;
		}

		return openOk;
	}
	
	/**
	 * A database that cannot be opened yields an empty Vector, the same result as having no
	 * favourites.
	 */
	public Vector<String> allChannels()
	{
		Vector<String> res = new Vector<String>();
		
		if(openDatabase())
		{
			Cursor cr = db.rawQuery("SELECT channel FROM main.favourite", null);
			String tmp = "";
			
			while(cr.moveToNext())
			{
				tmp = cr.getString(cr.getColumnIndex("channel"));
				res.add(tmp);
			}
			
			cr.close();
		}
		
		return res;
	}
	
	public void addChannel(String channelName)
	{
		if(openDatabase())
		{
			// Doubling quotes keeps a name such as Kid's TV inside the SQL literal as Kid''s TV.
			// channel is UNIQUE, so adding a name that is already stored makes execSQL throw.
			channelName = channelName.replaceAll("'", "''");
			db.execSQL("INSERT INTO main.favourite (channel) VALUES('" + channelName + "')");
		}
	}
	
	public void removeChannel(String channelname)
	{
		if(openDatabase())
		{
			channelname = channelname.replaceAll("'", "''");
			db.execSQL("DELETE FROM main.favourite WHERE channel='" + channelname + "'");
		}
	}
}
