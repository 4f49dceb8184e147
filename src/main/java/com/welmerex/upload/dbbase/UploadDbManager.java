package com.welmerex.upload.dbbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.upload.model.UpTaskDetailItem;

/**
 * The upload queue (table uptask in upload.db): files are uploaded oldest first and removed once
 * the server has them.
 */
public class UploadDbManager {
	private static final String TABLE = "uptask";
	private static UploadDbManager instance;

	private final DbHelper helper;
	private SQLiteDatabase db;

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, "upload.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "filename TEXT, filepath TEXT, filesize INTEGER, taskaddtime TEXT, params TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private UploadDbManager(Context context) {
		helper = new DbHelper(context.getApplicationContext());
	}

	public static synchronized UploadDbManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadDbManager(context);
		}
		return instance;
	}

	/**
	 * Null until getInstance(Context) has run once.
	 */
	public static UploadDbManager getInstance() {
		return instance;
	}

	private SQLiteDatabase open() {
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		return db;
	}

	public synchronized boolean insertTaskItem(UpTaskDetailItem item) {
		ContentValues values = new ContentValues();
		values.put("filename", item.filename);
		values.put("filepath", item.filepath);
		values.put("filesize", item.filesize);
		values.put("taskaddtime", item.taskaddtime);
		values.put("params", item.params);
		long id = open().insert(TABLE, null, values);
		item.id = id;
		return id != -1;
	}

	/**
	 * The oldest queued file, or null when the queue is empty.
	 */
	public synchronized UpTaskDetailItem queryTopTaskItem() {
		Cursor c = open().query(TABLE, new String[] { "id", "filename", "filepath", "filesize", "taskaddtime", "params" },
				null, null, null, null, "id", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			UpTaskDetailItem item = new UpTaskDetailItem();
			item.id = c.getLong(0);
			item.filename = c.getString(1);
			item.filepath = c.getString(2);
			item.filesize = c.getLong(3);
			item.taskaddtime = c.getString(4);
			item.params = c.getString(5);
			return item;
		} finally {
			c.close();
		}
	}

	public synchronized boolean deleteTaskItem(UpTaskDetailItem item) {
		return open().delete(TABLE, "id=?", new String[] { String.valueOf(item.id) }) > 0;
	}

	public synchronized void closeDataBase() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		db = null;
	}
}
