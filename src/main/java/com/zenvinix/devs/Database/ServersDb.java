/*
 * Records server names in the loadedserversname table of the file FavouriteDB also uses,
 * Constants.databaseFile. Its openDatabase matches FavouriteDB's and creates both tables when the
 * file is missing. allServers lists the stored names, and addServer appends one after doubling
 * single quotes.
 */
package com.zenvinix.devs.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvinix.devs.Config.Constants;

import java.io.File;
import java.util.Vector;

public class ServersDb 
{
	/**
	 * Each instance holds its own handle, so a FavouriteDB and a ServersDb can keep two separate
	 * connections open to the one file.
	 */
	SQLiteDatabase db = null;
	Context context = null;
	
	public ServersDb(Context context)
	{
		this.context = context;
	}
	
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
	 * Returns an empty Vector both when the file cannot be opened and when the table has no rows.
	 */
	public Vector<String> allServers()
	{
		Vector<String> res = new Vector<String>();
		
		if(openDatabase())
		{
			Cursor cr = db.rawQuery("SELECT server FROM main.loadedserversname", null);
			String tmp = "";
			
			while(cr.moveToNext())
			{
				tmp = cr.getString(cr.getColumnIndex("server"));
				res.add(tmp);
			}

			cr.close();
		}

		return res;
	}
	
	/**
	 * The server column is UNIQUE, so adding a name that is already stored makes execSQL throw.
	 * Nothing here catches that exception.
	 */
	public void addServer(String serverName)
	{
		if(openDatabase())
		{
			serverName = serverName.replaceAll("'", "''");
			db.execSQL("INSERT INTO main.loadedserversname (server) VALUES('" + serverName + "')");
		}
	}
}
