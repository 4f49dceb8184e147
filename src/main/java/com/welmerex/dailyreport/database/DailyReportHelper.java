/*
 * Creates and maintains a local SQLite database of three tables whose columns are all TEXT and
 * whose rows are keyed by the pair of id and cache_type. The nested classes hold the column names
 * so other code can build queries and ContentValues against the same strings the schema uses.
 * Android's SQLiteOpenHelper calls onCreate the first time the database file is opened, and calls
 * onUpgrade when the stored version is lower than DATABASE_VERSION. Upgrading discards every
 * cached row and rebuilds the empty schema.
 */
package com.welmerex.dailyreport.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DailyReportHelper extends SQLiteOpenHelper {
	// 数据库名
	private static final String DATABASE_NAME = "dailyreport.db";
	// 版本
	private static final int DATABASE_VERSION = 2;

	/**
	 * Table names are private, so only this class can name the tables in SQL.
	 */
	private static final String MAININFO_TABLE_NAME = "maininfotab";
	private static final String PICTUREINFO_TABLE_NAME = "pictureinfotab";
	private static final String COMMENTINFO_TABLE_NAME = "commentinfotab";

	/**
	 * Column names for the main table; the private constructor stops instances, so the class is
	 * only a holder for constants.
	 */
	public static final class MainInfoTabItem implements BaseColumns {
		private MainInfoTabItem() {
		}

		/**
		 * Not unique alone: the primary key is ID together with CACHE_TYPE.
		 */
		public static final String ID = "id";
		public static final String PROMULGATOR = "promulgator";
		public static final String PROMU_NAME = "promu_name";
		public static final String PROMU_PIC_PATH = "promu_pic_path";
		public static final String SMALL_PROMU_PIC_PATH = "small_promu_pic_path";
		public static final String PROMU_PIC_UPD_TIME = "promu_pic_upd_time";
		public static final String PUBLISHED_TIME = "published_time";
		public static final String TERMINAL_TYPE = "terminal_type";
		public static final String CONTENT = "content";
		public static final String INFO_TYPE = "info_type";
		public static final String LOCATION_A = "location_a";
		public static final String COMMENT_TIMES = "comment_times";
		public static final String CACHE_TYPE = "cache_type";
		public static final String SCORE = "score";
		public static final String SUPER_CODE = "surper_code";

	}

	public static final class PictureInfoTabItem implements BaseColumns {
		private PictureInfoTabItem() {
		}

		public static final String ID = "id";
		/**
		 * No foreign key is declared, so the schema does not tie this value to a main-table row or
		 * delete it with one.
		 */
		public static final String INFO_ID = "info_id";
		public static final String PICTURE_PATH = "picture_path";
		public static final String SMAILL_PICTURE_PATH = "small_picture_path";
		public static final String CACHE_TYPE = "cache_type";

	}

	public static final class CommentInfoTabItem implements BaseColumns {
		private CommentInfoTabItem() {
		}

		public static final String ID = "id";
		public static final String INFO_ID = "info_id";
		public static final String COMMENTATORS = "commentators";
		public static final String COMMENTATORS_NAME = "commentators_name";
		public static final String COMMENTATORS_PIC_PATH = "commentators_pic_path";
		public static final String SMALL_COMMENTATORS_PIC_PATH = "small_commentators_pic_path";
		public static final String COMMENTATORS_PIC_UPD_TIME = "commentators_pic_upd_time";
		public static final String TERMINAL_TYPE = "terminal_type";
		public static final String COMMENT_TIME = "comment_time";
		public static final String COMMENT_CONTENT = "comment_content";
		public static final String COMMENTED = "commented";
		public static final String COMMENTED_NAME = "commented_name";
		public static final String COMMENTED_CONTENT = "commented_content";
		public static final String COMMENTED_INFO_TYPE = "commented_info_type";
		public static final String CACHE_TYPE = "cache_type";
	}

	/**
	 * Package-private, so only classes in this package can open the database; the null cursor
	 * factory means default cursors are used.
	 */
	DailyReportHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every column has TEXT affinity, so numeric values are stored as text and compare as
		// text, for example ORDER BY score puts "10" before "9". The composite key lets one id
		// appear once per cache_type: inserting id "a" with cache_type "1" twice breaks the
		// constraint, but "a" with "1" and "a" with "2" can both exist.
		db.execSQL("CREATE TABLE  IF NOT EXISTS "
				+ MAININFO_TABLE_NAME
				+ " ("
				+ MainInfoTabItem.ID
				+ " TEXT,"
				+ MainInfoTabItem.PROMULGATOR
				+ " TEXT ,"
				+ MainInfoTabItem.PROMU_NAME
				+ " TEXT ,"
				+ MainInfoTabItem.PROMU_PIC_PATH
				+ " TEXT ,"
				+ MainInfoTabItem.SMALL_PROMU_PIC_PATH
				+ " TEXT ,"
				+ MainInfoTabItem.PROMU_PIC_UPD_TIME
				+ " TEXT ,"
				+ MainInfoTabItem.PUBLISHED_TIME
				+ " TEXT ,"
				+ MainInfoTabItem.TERMINAL_TYPE
				+ " TEXT ,"
				+ MainInfoTabItem.CONTENT
				+ " TEXT ,"
				+ MainInfoTabItem.INFO_TYPE
				+ " TEXT ,"
				+ MainInfoTabItem.LOCATION_A
				+ " TEXT ,"
				+ MainInfoTabItem.COMMENT_TIMES
				+ " TEXT ,"
				+ MainInfoTabItem.CACHE_TYPE
				+ " TEXT ,"
				+ MainInfoTabItem.SCORE
				+ " TEXT ,"
				+ MainInfoTabItem.SUPER_CODE
				+ " TEXT ,"
				+ "PRIMARY KEY("
				+ MainInfoTabItem.ID
				+ ","
				+ MainInfoTabItem.CACHE_TYPE
				+ ")" + ");");
		// Same keying rule as the main table, so one picture id can be cached under several cache
		// types.
		db.execSQL("CREATE TABLE  IF NOT EXISTS "
				+ PICTUREINFO_TABLE_NAME
				+ " ("
				+ PictureInfoTabItem.ID
				+ " TEXT,"
				+ PictureInfoTabItem.INFO_ID
				+ " TEXT ,"
				+ PictureInfoTabItem.PICTURE_PATH
				+ " TEXT ,"
				+ PictureInfoTabItem.SMAILL_PICTURE_PATH
				+ " TEXT ,"
				+ PictureInfoTabItem.CACHE_TYPE
				+ " TEXT ,"
				+ "PRIMARY KEY("
				+ PictureInfoTabItem.ID
				+ ","
				+ PictureInfoTabItem.CACHE_TYPE + ")" + ");");

		// Comment rows follow the same (id, cache_type) key, and their info_id is a plain TEXT
		// value with no constraint.
		db.execSQL("CREATE TABLE  IF NOT EXISTS "
				+ COMMENTINFO_TABLE_NAME
				+ " ("
				+ CommentInfoTabItem.ID
				+ " TEXT ,"
				+ CommentInfoTabItem.INFO_ID
				+ " TEXT ,"
				+ CommentInfoTabItem.COMMENTATORS
				+ " TEXT ,"
				+ CommentInfoTabItem.COMMENTATORS_NAME
				+ " TEXT ,"
				+ CommentInfoTabItem.COMMENTATORS_PIC_PATH
				+ " TEXT ,"
				+ CommentInfoTabItem.SMALL_COMMENTATORS_PIC_PATH
				+ " TEXT ,"
				+ CommentInfoTabItem.COMMENTATORS_PIC_UPD_TIME
				+ " TEXT ,"
				+ CommentInfoTabItem.TERMINAL_TYPE
				+ " TEXT ,"
				+ CommentInfoTabItem.COMMENT_TIME
				+ " TEXT ,"
				+ CommentInfoTabItem.COMMENT_CONTENT
				+ " TEXT ,"
				+ CommentInfoTabItem.COMMENTED
				+ " TEXT ,"
				+ CommentInfoTabItem.COMMENTED_NAME
				+ " TEXT ,"
				+ CommentInfoTabItem.COMMENTED_CONTENT
				+ " TEXT ,"
				+ CommentInfoTabItem.COMMENTED_INFO_TYPE
				+ " TEXT ,"
				+ CommentInfoTabItem.CACHE_TYPE
				+ " TEXT ,"
				+ "PRIMARY KEY("
				+ CommentInfoTabItem.ID
				+ ","
				+ CommentInfoTabItem.CACHE_TYPE + ")" + ");");
	}

	/**
	 * Ignores oldVersion and newVersion: any raise of DATABASE_VERSION, such as 1 to 2, loses all
	 * stored rows rather than migrating them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + MAININFO_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + PICTUREINFO_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + COMMENTINFO_TABLE_NAME);
		// Must run after the drops, because CREATE TABLE IF NOT EXISTS would otherwise leave an
		// old table and its old columns in place.
		onCreate(db);
	}
}
