package com.welmerex.xpush.framework.store;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.welmerex.gaea.client.os.Global;

/**
 * Opens a database under &lt;file root&gt;/data/db/ (where the push data lives), creating the
 * channel, subscription and system parameter tables the first time.
 */
public class SDSQLiteOpenHelper {
	private final String name;
	private final CursorFactory factory;
	private final int version;
	private SQLiteDatabase database;

	public SDSQLiteOpenHelper(String name, CursorFactory factory, int version) {
		this.name = name;
		this.factory = factory;
		this.version = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database != null && database.isOpen()) {
			return database;
		}
		String path = Global.getGlobal().getFileRootPath() + "data/db/" + name;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, factory);
		int current = db.getVersion();
		if (current != version) {
			db.beginTransaction();
			try {
				if (current == 0) {
					onCreate(db);
				}
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		database = db;
		return db;
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public synchronized void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS t_channel (channelid TEXT NOT NULL, "
				+ "name TEXT, logofile TEXT, params TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_subscription (channelid TEXT NOT NULL, sub_params TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_syspara (maxdocid INTEGER DEFAULT 0);");
		db.execSQL("INSERT INTO t_syspara (maxdocid) VALUES (?);", new Object[] { 0 });
	}
}
