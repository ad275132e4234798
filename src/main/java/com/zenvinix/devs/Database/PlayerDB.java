/*
 * Keeps a recent table that pairs channel names with a TIME text value, in a SQLite file named by
 * Constants.playerDatabaseFile. Each method opens the file lazily through openDatabase, which
 * creates the table only when the file is new. addChannel, updateChannel and getChannelTime catch
 * and print any exception rather than passing it to the caller.
 */
package com.zenvinix.devs.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenvinix.devs.Config.Constants;

import java.io.File;
import java.util.Vector;

public class PlayerDB 
{
	SQLiteDatabase db = null;
	Context context = null;
	private static final String TAG = "PlayerDB";
	public PlayerDB(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Returns at once when the handle is already open, so the file-existence check and table
	 * creation run only on the first successful call per instance.
	 */
	private boolean openDatabase()
	{
		if (db != null && db.isOpen()) {
			return true;
		}
		
		boolean openOk = false;
		
		File databaseFilePath = new File(context.getFilesDir(), Constants.playerDatabaseFile);
		
		if (!databaseFilePath.exists()) {
			db = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
			db.execSQL("CREATE TABLE recent (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL," +
					"NAME        \tTEXT, " +
			  		 "TIME        \tTEXT)");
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
	 * NAME is not unique, so adding the same name twice stores two rows. updateChannel then sets
	 * TIME on every row with that name.
	 */
	public void addChannel(String name,String time)
	{
		try {
		if (openDatabase()) {
			name = name.replaceAll("'", "''");
			db.execSQL("INSERT INTO recent (NAME,TIME) VALUES('" + name +"','"+
					time +"')");
		}
	}catch(Exception e)
	{
		e.printStackTrace();
	}
		}
	
	public void updateChannel(String name,String time)
	{
		try {
		if (openDatabase()) {
			name = name.replaceAll("'", "''");
			db.execSQL("UPDATE recent SET TIME='" + time
					+ "' WHERE NAME='" + name + "'");
		}
	}catch(Exception e)
	{
		e.printStackTrace();
	}
		}
	
	/**
	 * Returns "60000" when the database cannot be opened, and otherwise the TIME of the first
	 * matching row. When no row matches, reading column 0 throws, and the catch keeps the default.
	 */
	public String getChannelTime(String name)
	{
		String time = "60000";
		try{
		if(openDatabase())
		{
			name = name.replaceAll("'", "''");
			Cursor cr = db.rawQuery("SELECT TIME FROM recent WHERE NAME='"
					+ name + "'", null);
			
			if (cr != null) {
				cr.moveToFirst();
				time = cr.getString(0);
				cr.close();
			}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * Returns every stored NAME, one entry per row, so a name inserted twice appears twice. Each
	 * name is also written to the debug log.
	 */
	public Vector<String> checkExist()
	{
		Vector<String> res = new Vector<String>();
		
		if(openDatabase())
		{
			Cursor cr = db.rawQuery("SELECT NAME FROM recent", null);
			String tmp = "";
			
			while(cr.moveToNext())
			{
				tmp = cr.getString(cr.getColumnIndex("NAME"));
				res.add(tmp);
				Log.d(TAG, "checkExist: "+tmp);
			}
			
			cr.close();
		}
		
		return res;
	}
	
	public void removeChannel(String channelname)
	{
		if(openDatabase())
		{
			channelname = channelname.replaceAll("'", "''");
			db.execSQL("DELETE FROM recent WHERE NAME='" + channelname + "'");
		}
	}
	

}
