package com.zenvinix.devs.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

/**
 * Hidden categories, one table each for live ("cattable"), movie ("movietable") and series
 * ("seriestable") categories. The callers store the server name joined to the category title, so
 * each portal has its own list.
 */
public class CatDatabase
{
	/**
	 * Opened on first use by openDatabase and reused after that.
	 */
	SQLiteDatabase db = null;
	Context context = null;

	public CatDatabase(Context context)
	{
		this.context = context;
	}

	private boolean openDatabase()
	{
		if (db != null && db.isOpen()) {
			return true;
		}

		// Lives in the app's files directory, so openOrCreateDatabase is given a full path rather
		// than a name.
		File databaseFilePath = new File(context.getFilesDir(), "categories.db");

		// Tables are only created with a new file, as in FavouriteDB.
		if (!databaseFilePath.exists()) {
			db = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
			// name is UNIQUE, so a category hidden twice still has only one row.
			for (String table : new String[] {"cattable", "movietable", "seriestable"})
				db.execSQL("CREATE TABLE main." + table + " (pk_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL UNIQUE)");
		}
		else {
			db = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
		}

		return db != null && db.isOpen();
	}

	public Vector<String> getCategoryData(String table)
	{
		// Empty when the database cannot be opened.
		Vector<String> res = new Vector<String>();

		if (openDatabase())
		{
			// table is joined into the SQL text, so it must be one of the three created tables.
			// Names go in as bound parameters.
			Cursor cr = db.rawQuery("SELECT name FROM main." + table, null);
			while (cr.moveToNext())
				res.add(cr.getString(0));
			cr.close();
		}

		return res;
	}

	public void insertCatData(String name, String table)
	{
		if (openDatabase())
			db.execSQL("INSERT OR IGNORE INTO main." + table + " (name) VALUES (?)", new Object[] {name});
	}

	public void deleteCategory(String name, String table)
	{
		if (openDatabase())
			db.execSQL("DELETE FROM main." + table + " WHERE name = ?", new Object[] {name});
	}
}
