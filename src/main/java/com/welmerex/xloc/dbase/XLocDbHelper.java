package com.welmerex.xloc.dbase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The location database: locationinfotab (positions waiting for upload, columns in the order
 * XLocDbManager reads them) and cellidinfotab (cell positions cache).
 */
public class XLocDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "xloc.db";
	private static final int DATABASE_VERSION = 1;

	public XLocDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS locationinfotab (applicationid TEXT, type TEXT, reporttype INTEGER, "
				+ "reportid TEXT, cellid TEXT, radiotype TEXT, bssid TEXT, longitude TEXT, latitude TEXT, address TEXT, "
				+ "updatetime TEXT, accuracy TEXT, netopen TEXT, gpsopen TEXT, ltype TEXT, battery TEXT, startuptime TEXT);");
		createCellIDTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void createCellIDTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS cellidinfotab (cellid TEXT, longitude TEXT, latitude TEXT, "
				+ "address TEXT, updatetime TEXT, accuracy TEXT);");
	}

	/**
	 * Adds the columns netopen, gpsopen and ltype to an older locationinfotab.
	 */
	public void alterTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE locationinfotab ADD netopen TEXT;");
		db.execSQL("ALTER TABLE locationinfotab ADD gpsopen TEXT;");
		db.execSQL("ALTER TABLE locationinfotab ADD ltype TEXT;");
	}

	/**
	 * Adds the columns battery and startuptime to an older locationinfotab.
	 */
	public void alterSndTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE locationinfotab ADD battery TEXT;");
		db.execSQL("ALTER TABLE locationinfotab ADD startuptime TEXT;");
	}
}
