package com.zenvinix.devs.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvinix.devs.Models.VodChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Favourite movies per server. Each row keeps the whole VodChannel, serialized, so a favourite
 * opens like a movie of a category list; rows come back in the order they were added.
 */
public class FavMoviesDB
{
	SQLiteDatabase db = null;
	Context context = null;
	/**
	 * Lets FavSeriesDB reuse this class with a file of its own.
	 */
	String fileName;

	public FavMoviesDB(Context context)
	{
		this(context, "favmovies.db");
	}

	protected FavMoviesDB(Context context, String fileName)
	{
		this.context = context;
		this.fileName = fileName;
	}

	private boolean openDatabase()
	{
		if (db != null && db.isOpen()) {
			return true;
		}

		File databaseFilePath = new File(context.getFilesDir(), fileName);

		// Tables are only created with a new file, as in FavouriteDB.
		if (!databaseFilePath.exists()) {
			db = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
			// UNIQUE (server, channel_id): one movie can be a favourite on several servers, but
			// only once per server.
			db.execSQL("CREATE TABLE main.favourite (pk_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, server TEXT NOT NULL, " +
					"channel_id INTEGER NOT NULL, channel BLOB NOT NULL, UNIQUE (server, channel_id))");
		}
		else {
			db = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
		}

		return db != null && db.isOpen();
	}

	public Vector<VodChannel> getFavChannelsData(String serverName)
	{
		Vector<VodChannel> res = new Vector<VodChannel>();

		if (openDatabase())
		{
			// AUTOINCREMENT ids only grow, so ordering by pk_id gives the order of adding.
			Cursor cr = db.rawQuery("SELECT channel FROM main.favourite WHERE server = ? ORDER BY pk_id", new String[] {serverName});
			while (cr.moveToNext())
			{
				try {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cr.getBlob(0)));
					// A row that no longer deserializes, for instance after an incompatible change
					// to VodChannel, is skipped and the others still load.
					res.add((VodChannel) in.readObject());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cr.close();
		}

		return res;
	}

	public boolean checkAlreadyExist(int channelId, String serverName)
	{
		boolean found = false;

		if (openDatabase())
		{
			Cursor cr = db.rawQuery("SELECT pk_id FROM main.favourite WHERE server = ? AND channel_id = ?",
					new String[] {serverName, String.valueOf(channelId)});
			found = cr.moveToFirst();
			cr.close();
		}

		return found;
	}

	public void insertCatData(VodChannel channel, String serverName)
	{
		if (openDatabase())
		{
			try {
				// The whole object is stored, so VodChannel must stay Serializable. On failure it
				// is logged and nothing is written.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(channel);
				out.close();
				// OR IGNORE: adding an existing favourite again keeps the copy stored first.
				db.execSQL("INSERT OR IGNORE INTO main.favourite (server, channel_id, channel) VALUES (?, ?, ?)",
						new Object[] {serverName, channel.channelId(), bytes.toByteArray()});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteFavChannel(VodChannel channel, String serverName)
	{
		if (openDatabase())
			db.execSQL("DELETE FROM main.favourite WHERE server = ? AND channel_id = ?",
					new Object[] {serverName, channel.channelId()});
	}
}
