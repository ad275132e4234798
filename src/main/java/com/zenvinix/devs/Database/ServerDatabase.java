/*
 * Holds the list of streaming servers in its own SQLite file, bsmarttv2.db, and turns its rows
 * into Server objects. One shared instance lives in a static field: createInstance builds it from
 * the first context passed, and getInstance returns it, or null if createInstance has not run.
 * openDatabase, getServers and updateServer are synchronized on the instance, so concurrent calls
 * through it never open the file twice at once. A new file gets servers and channels tables plus
 * two seeded server rows with pk_id 1 and 2.
 */
package com.zenvinix.devs.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvinix.devs.Server;

import java.io.File;
import java.util.Vector;

public class ServerDatabase {
	SQLiteDatabase db = null;
	Context context = null;
	/**
	 * The public constructor still allows other instances, and each of them keeps its own db
	 * handle apart from this one.
	 */
	static ServerDatabase instance = null;

	/**
	 * Once an instance exists, later calls ignore their context argument and return that first
	 * instance.
	 */
	public static ServerDatabase createInstance(Context context) {
		if (instance == null) {
			instance = new ServerDatabase(context);
		}
		return instance;
	}

	public static ServerDatabase getInstance() {
		return instance;
	}

	public ServerDatabase(Context context) {
		this.context = context;
	}

	private synchronized boolean openDatabase() {
		if (db != null && db.isOpen()) {
			return true;
		}

		boolean openOk = false;
		String dbFileName = "bsmarttv2.db";
		File databaseFilePath = new File(context.getFilesDir(), dbFileName);

		// Seeded rows have empty mac, user and password, use_credential 0 and is_active 0.
		// getServers therefore builds them with no credential and not active until updateServer
		// changes them.
		if (!databaseFilePath.exists()) {
			db = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);

			String query;
			query = "CREATE  TABLE main.servers " + "(pk_id INTEGER PRIMARY KEY NOT NULL , "
					+ "server VARCHAR(100) NOT NULL, "
					+ "servername VARCHAR(100) NOT NULL, "
					+ "mac VARCHAR(50), " + "user VARCHAR(100), "
					+ "password VARCHAR(100), " + "use_credential INTEGER, "
					+ "is_active INTEGER )";
			db.execSQL(query);

			query = "CREATE  TABLE main.channels " + "(pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
					+ "server_id INTEGER NOT NULL, " + "channel VARCHAR(100) NOT NULL )";
			db.execSQL(query);

			query = "INSERT INTO main.servers " +
					"(pk_id, server,servername, mac, user, password, use_credential, is_active) " +
					"VALUES(1,'http://portal1.example/c','PORTAL 1', '', '', '', 0, 0)";
			db.execSQL(query);

			query = "INSERT INTO main.servers " +
					"(pk_id, server,servername, mac, user, password, use_credential, is_active) " +
					"VALUES(2,'http://portal2.example:8080/c/','PORTAL 2', '', '', '', 0, 0)";
			db.execSQL(query);
		} else {
			db = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
		}

		if (db != null && db.isOpen()) {
			openOk = true;
		}

		return openOk;
	}

	/**
	 * Server.clear is called before anything is read, and Server.addServer is called for each row
	 * in table order alongside the returned Vector. When the database cannot be opened, the method
	 * returns null rather than an empty Vector.
	 */
	public synchronized Vector<Server> getServers() {
		Vector<Server> serverList = new Vector<Server>();
		Server.clear();
		
		if (openDatabase() == true) {
			Cursor cursor = db.rawQuery("SELECT * FROM main.servers", null);
			while (cursor.moveToNext()) {
				int index = cursor.getInt(cursor.getColumnIndex("pk_id"));
				String serverUrl = cursor.getString(cursor
						.getColumnIndex("server"));
				String name = cursor.getString(cursor
						.getColumnIndex("servername"));
				String user = cursor.getString(cursor.getColumnIndex("user"));
				String password = cursor.getString(cursor
						.getColumnIndex("password"));
				int useCredential = cursor.getInt(cursor
						.getColumnIndex("use_credential"));
				int isActive = cursor.getInt(cursor.getColumnIndex("is_active"));
				String macAddr = cursor.getString(cursor.getColumnIndex("mac"));
				Server s = new Server(index, serverUrl, name, macAddr);
				// A credential is attached only when both user and password are non-empty, and
				// use_credential counts only then. For example, user "a" with password "" gives no
				// credential even if use_credential is 1.
				if (!user.isEmpty() && !password.isEmpty()) {
					s.setCredential(user, password);
					if (useCredential != 0)
						s.useCredential(true);
				}
				if (isActive != 0)
					s.setActive(true);
				serverList.add(s);
				
				Server.addServer(s);
			}
			cursor.close();
		} else
			return null;

		return serverList;
	}

	/**
	 * Values are bound through placeholders, so quotes in them need no doubling. String.valueOf
	 * turns a null argument into the text "null", which is what gets stored. An id that matches no
	 * pk_id changes no row.
	 */
	public synchronized void updateServer(int id, String serverUrl, String name,
			String mac, String user, String pass, int useCredential,
			int isActive) {
		if (openDatabase() == true) {
			db.execSQL("UPDATE main.servers SET " + "server=?," + "servername=?," + "mac=?,"
					+ "user=?," + "password=?," + "use_credential=?,"
					+ "is_active=?  " + "WHERE pk_id=?",
					new Object[] { String.valueOf(serverUrl), String.valueOf(name), String.valueOf(mac),
							String.valueOf(user), String.valueOf(pass), useCredential, isActive, id });
		}
	}
}
