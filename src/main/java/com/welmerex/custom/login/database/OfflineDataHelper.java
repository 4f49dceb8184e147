/*
 * Defines the local SQLite schema for offline data as seven tables: depttab, emptab, cmtab,
 * cmtypetab, cmdisttab, cmrelationtab and timestamptab. The nested classes hold column-name
 * constants that match the CREATE statements, so queries can name columns without literal strings.
 * Every table except timestamptab is keyed by an integer id. Any version change drops all seven
 * tables and recreates them empty, so every cached offline row is discarded.
 */
package com.welmerex.custom.login.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class OfflineDataHelper extends MySQLiteOpenHelper {
	private static final String DATABASE_NAME = "offlinedata.db";
	/**
	 * Raising this number makes onUpgrade drop and rebuild every table, losing all stored rows.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DEPT_TABLE_NAME = "depttab";
	private static final String EMP_TABLE_NAME = "emptab";
	
	private static final String CM_TABLE_NAME = "cmtab";
	private static final String CMTYPE_TABLE_NAME = "cmtypetab";
	private static final String CMDIST_TABLE_NAME = "cmdisttab";
	
	/**
	 * timestamptab is keyed by type, so it holds at most one time string per type; inserting a
	 * second row with the same type violates the primary key.
	 */
	private static final String TIMESTAMP_TABLE_NAME = "timestamptab";
	private static final String CMRELATION_TABLE_NAME = "cmrelationtab";

	/**
	 * Column names for depttab, which must stay in step with its CREATE statement; the primary key
	 * is ID, and the inherited BaseColumns _ID ("_id") has no column in any of these tables.
	 */
	public final static class DeptTabItem implements BaseColumns {

		/**
		 * The private constructor keeps this a pure holder of constants, never instantiated.
		 */
		private DeptTabItem() {
		}

		public static final String ID = "id";
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String PARENT_ID = "parent_id";
		public static final String SEQU = "sequ";
		public static final String IS_SELF = "is_self";

	}
	
	
	/**
	 * Column names for emptab; dept_id and superior_id are INTEGER columns, stored in the same
	 * form as depttab.id and emptab.id.
	 */
	public final static class EmpTabItem implements BaseColumns {

		private EmpTabItem() {
		}

		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String CODE = "code";
		public static final String MOBILE = "mobile";
		public static final String TEL = "tel";
		public static final String SEX = "sex";
		public static final String DEPT_ID = "dept_id";
		public static final String SUPERIOR_ID = "superior_id";
	    public static final String JOB = "job";
	    public static final String EMP_POSITION = "emp_position";
	    public static final String EMAIL = "email";
	    public static final String PIC_URL = "pic_url";
	    public static final String IS_SELF = "is_self";
	    public static final String IMUSER_FLAG = "imuser_flag";

	}
	
	
	/**
	 * Column names for cmtab; lat and lon are NUMERIC, type_id and district_id are INTEGER, and
	 * every other column except id is TEXT.
	 */
	public final static class CmTabItem implements BaseColumns {

		private CmTabItem() {
		}

		public static final String ID = "id";
		public static final String TRADE_TYPE = "trade_type";
		public static final String CODE = "code";
		public static final String NAME = "name";
		public static final String NAME_PY = "name_py";
		public static final String ADDR = "addr";
		public static final String TYPE_ID = "type_id";
		public static final String DISTRICT_ID = "district_id";
	    public static final String LOCATION = "location";
	    public static final String LAT = "lat";
	    public static final String LON = "lon";
	    public static final String MANAGER_NAME = "manager_name";
	    public static final String COOPERATE_STATUS = "cooperate_status";
	    public static final String APPROVAL_STATUS = "approval_status";

	}
	
	public final static class CmtypeTabItem implements BaseColumns {

		private CmtypeTabItem() {
		}

		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String TYPE_IMAGE = "type_image";

	}
	
	public final static class CmdistTabItem implements BaseColumns {

		private CmdistTabItem() {
		}

		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String PARENT_ID = "parent_id";


	}
	
	/**
	 * Unlike the other tables there is no id column here: TYPE is the primary key and TIME is
	 * stored as TEXT.
	 */
	public final static class TimestampTabItem implements BaseColumns {

		private TimestampTabItem() {
		}

		public static final String TYPE = "type";
		public static final String TIME = "time";


	}
	
	public final static class CmrelationTabItem implements BaseColumns {

		private CmrelationTabItem() {
		}

		public static final String ID = "id";
		public static final String DEALER_ID = "dealer_id";
		public static final String STORE_ID = "store_id";
	}
	
	/**
	 * Package-private, so only code in this package can create the helper; passing a null cursor
	 * factory means no custom factory is supplied.
	 */
	OfflineDataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run against a database where some of the tables already exist:
		// those tables are left as they are instead of the statement failing.
		db.execSQL("CREATE TABLE  IF NOT EXISTS depttab (id INTEGER,code TEXT ,name TEXT ,parent_id INTEGER ,sequ NUMERIC ,is_self INTEGER ,PRIMARY KEY(id));");
		db.execSQL("CREATE TABLE  IF NOT EXISTS emptab (id INTEGER,name TEXT ,code TEXT ,mobile TEXT ,tel TEXT ,sex TEXT ,dept_id INTEGER ,superior_id INTEGER ,job TEXT ,emp_position TEXT ,email TEXT ,pic_url TEXT ,is_self INTEGER ,imuser_flag TEXT ,PRIMARY KEY(id));");
		db.execSQL("CREATE TABLE  IF NOT EXISTS cmtab (id INTEGER ,trade_type TEXT ,code TEXT ,name TEXT ,name_py TEXT ,addr TEXT ,type_id INTEGER ,district_id INTEGER ,location TEXT ,lat NUMERIC ,lon NUMERIC ,manager_name TEXT ,cooperate_status TEXT ,approval_status TEXT ,PRIMARY KEY(id));");
		db.execSQL("CREATE TABLE  IF NOT EXISTS cmtypetab (id INTEGER ,name TEXT ,type_image TEXT ,PRIMARY KEY(id));");
		db.execSQL("CREATE TABLE  IF NOT EXISTS cmdisttab (id INTEGER ,name TEXT ,parent_id INTEGER ,PRIMARY KEY(id));");
		db.execSQL("CREATE TABLE  IF NOT EXISTS timestamptab (type TEXT ,time TEXT ,PRIMARY KEY(type));");
		db.execSQL("CREATE TABLE  IF NOT EXISTS cmrelationtab (id INTEGER ,dealer_id INTEGER ,store_id INTEGER ,PRIMARY KEY(id));");
	}
	
	/**
	 * oldVersion and newVersion are ignored, so any version step takes the same path: every table
	 * is dropped and then rebuilt.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DEPT_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + EMP_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + CM_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + CMTYPE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + CMDIST_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TIMESTAMP_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + CMRELATION_TABLE_NAME);
		// The tables must be recreated after the drops, or the upgraded database would have none
		// of the tables the column classes describe.
		onCreate(db);
	}

}
