/*
 * Keeps an on-device SQLite copy of departments, employees, customers, customer types, districts
 * and dealer–store links, and answers the app's lookups and paged customer searches from it. One
 * shared instance owns a single database handle, mDb. Every public query first calls openDataBase,
 * so a handle that closeDataBase dropped, or that was never opened, is reopened before use. Data
 * arrives through handleData, which replays a line-based sync file into the tables with one
 * transaction per table section and records that section's times in timestamptab, where
 * queryTimeStamp reads them back. The cursor-to-model builders read columns by index, so they
 * depend on each table's column order matching the order handleData writes.
 */
package com.welmerex.custom.login.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.kehu.share.model.DepInfo;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.PositionInfo;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

public class OfflineDataManager {
	private OfflineDataHelper mOpenHelper;
	/**
	 * Shared handle for every query. It is null when opening failed or after closeDataBase; each
	 * public method either checks for that or repairs it through openDataBase.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Table names are concatenated straight into SQL statements, so they must stay plain
	 * identifiers.
	 */
	private String depttabname = "depttab";
	private String emptabname = "emptab";
	private String cmtabname = "cmtab";
	private String cmtypetabname = "cmtypetab";
	private String cmdisttabname = "cmdisttab";
	private String timestamptabname = "timestamptab";
	private String cmrelationtabname = "cmrelationtab";
	
	/**
	 * Opens the database at once, preferring a writable handle and falling back to a read-only
	 * one. If both attempts fail, mDb stays null and the next openDataBase call tries again.
	 */
	private OfflineDataManager(Context context){
		mOpenHelper = new OfflineDataHelper(context);
		try {
			mDb = mOpenHelper.getWritableDatabase();
		}catch (Exception e){
			try {
				mDb = mOpenHelper.getReadableDatabase();
			} catch (Exception p) {
				
			}
		}
	}
	
	private static OfflineDataManager dbmanager;
	/**
	 * Lazily builds the shared instance. Only the Context from the first call is used to create
	 * the helper; contexts passed on later calls are ignored.
	 */
	public static OfflineDataManager getInstance(Context context){
		if(dbmanager == null){
			dbmanager = new OfflineDataManager(context);
		}
		return dbmanager;
	}
	
	/**
	 * Does nothing while a handle object exists, even a closed one. Otherwise it tries writable,
	 * then readable. Unlike the constructor, a failure of the readable fallback is not caught and
	 * reaches the caller.
	 */
	public synchronized void openDataBase(){
		if(mDb!=null){
			return;
		}
		try {
			mDb = mOpenHelper.getWritableDatabase();
		} catch (Exception p) {
			mDb = mOpenHelper.getReadableDatabase();
		}
	}
	
	/**
	 * Closes the handle and forgets it, so the next openDataBase creates a fresh handle instead of
	 * reusing the closed object.
	 */
	public synchronized void closeDataBase(){
		if(mDb!=null){
			mDb.close();
			mDb = null;
		}
	}
	
	/**
	 * Removes every row of the named table (the where clause is null) but keeps the table itself.
	 * It does not call openDataBase, so after closeDataBase it does nothing. It reopens a writable
	 * handle only when the current one was closed elsewhere.
	 */
	public synchronized void clearData(String tablename){
		if(mDb!=null){
			if(!mDb.isOpen()){
				mDb = mOpenHelper.getWritableDatabase();
			}
			mDb.delete(tablename, null, null);
		}
	}
	
	/**
	 * Drops all seven tables, then passes the same handle to the helper's onCreate so the tables
	 * are built again, empty. With no handle, nothing is dropped or rebuilt.
	 */
	public synchronized void deleteTable(){
		if(mDb!=null){
			String sqlString = "DROP TABLE IF EXISTS "+depttabname;
			mDb.execSQL(sqlString);
			sqlString = "DROP TABLE IF EXISTS "+emptabname;
			mDb.execSQL(sqlString);
			sqlString = "DROP TABLE IF EXISTS "+cmtabname;
			mDb.execSQL(sqlString);
			sqlString = "DROP TABLE IF EXISTS "+cmtypetabname;
			mDb.execSQL(sqlString);
			sqlString = "DROP TABLE IF EXISTS "+cmdisttabname;
			mDb.execSQL(sqlString);
			sqlString = "DROP TABLE IF EXISTS "+timestamptabname;
			mDb.execSQL(sqlString);
			sqlString = "DROP TABLE IF EXISTS "+cmrelationtabname;
			mDb.execSQL(sqlString);
		}
		if(mOpenHelper!=null && mDb!=null){
			mOpenHelper.onCreate(mDb);
		}
	}
	
	/**
	 * 判断是否为“我”的客户
	 * @param cmid
	 * @return
	 */
	public synchronized boolean isMyCustomer(String cmid){
		// Fetches the ids of all customers whose manager_name contains the login name (LIKE
		// '%name%'), then scans those ids in Java for cmid, so cmid must not be null. Returns
		// false when no handle is available or no row matches.
		openDataBase();
		boolean isHave = false;
		if(mDb!=null){
			String loginname = CustomLoginGlobal.getGlobal().getLoginName(ExmobiApp.getInstance().getApplicationContext());
			String sql = "select id from "+cmtabname + " where manager_name like ? ";
			Cursor c = mDb.rawQuery(sql, new String[]{"%"+loginname+"%"});
			if(c!=null){
				int count = c.getCount();
				for(int i=0; i<count; i++){
					c.moveToPosition(i);
					String id = c.getString(0);
					if(cmid.equals(id)){
						isHave = true;
						break;
					}
				}
				c.close();
			}
		}
		return isHave;
	}
	
	/**
	 * 查询客户列表
	 * @param conditionHashMap
	 * @return
	 */
	public synchronized ArrayList<CMCustomerInfo> queryCustomerData(HashMap<String, String> conditionHashMap){
		// Builds one parameterised SELECT from the condition map and returns at most ten customers
		// for the requested page. Each placeholder appended to tableSql has its value added to
		// args in the same order, because rawQuery binds values by position. The WHERE filters
		// come first and the near-sort coordinates last, matching where they appear in the SQL.
		long starttime = System.currentTimeMillis();
		openDataBase();
		ArrayList<CMCustomerInfo> customers = new ArrayList<CMCustomerInfo>(1);
		
		// Stays null unless the "near" shortcut is used. buildCMCustomerInfo computes a distance
		// only when this list holds exactly two parts.
		ArrayList<String> splitdata = null;
		
		StringBuffer tableSql=new StringBuffer();
		// 查询参数，按占位符顺序绑定
		ArrayList<String> args = new ArrayList<String>();

		//查询本地客户
		tableSql.append("select * ,(select type_image from "+cmtypetabname+" t2 where t2.id =type_id) as type_image from "+cmtabname
				+" where 1=1 ");
		
		// shortcutKey "my" restricts the results to customers managed by the logged-in user, and
		// "near" sorts them by closeness to queryPos. Any other value adds neither.
		String shortcutKey = conditionHashMap.get("shortcutKey");	
		String loginname = CustomLoginGlobal.getGlobal().getLoginName(ExmobiApp.getInstance().getApplicationContext());
		
		if("my".equalsIgnoreCase(shortcutKey)){
			tableSql.append(" and manager_name like ? ");
			args.add("%"+loginname+"%");
		}
		String approvalstate = conditionHashMap.get("approvaled");
		// Only the exact string "true" restricts the results to approval_status '3'. That value is
		// a literal in the SQL, so nothing is added to args.
		if(approvalstate != null && "true".equals(approvalstate)){
			tableSql.append(" and approval_status = '3'");
		}
		String tradeType =  conditionHashMap.get("tradeType");
		String modelType = conditionHashMap.get("model_type");
		// With model_type "customerlabel" the tradeType filter is skipped entirely. The same value
		// later lifts the distance cutoff in buildCMCustomerInfo.
		if(modelType!=null && "customerlabel".equals(modelType)){
			;
		}else{
			if(tradeType != null && tradeType.length()>0){
				tableSql.append(" and trade_type = ?");
				args.add(tradeType);
			}
		}
		String queryStr = conditionHashMap.get("queryStr");
		// Matches the text anywhere in code, name or name_py. The same pattern is bound three
		// times, once for each placeholder.
		if(queryStr != null && queryStr.length()>0){
			tableSql.append(" and (code like ? or name like ? or name_py like ?)");
			args.add("%"+queryStr+"%");
			args.add("%"+queryStr+"%");
			args.add("%"+queryStr+"%");
		}
		String queryDistId = conditionHashMap.get("queryDistId");
		// An empty value or "-1" means all districts. A list such as "12, 15,18" becomes
		// district_id in (?,?,?), with the trimmed values 12, 15 and 18 bound.
		if(queryDistId!=null && queryDistId.length()>0 && !"-1".equalsIgnoreCase(queryDistId)){
			ArrayList<String> distIds = new ArrayList<String>();
			Utils.splitStr(queryDistId, ',', distIds);
			tableSql.append(" and district_id in (");
			for(int i=0; i<distIds.size(); i++){
				if(i>0){
					tableSql.append(",");
				}
				tableSql.append("?");
				args.add(distIds.get(i).trim());
			}
			tableSql.append(") ");
		}
		String queryTypeId = conditionHashMap.get("queryTypeId");
		// Type "-1" is the "所有类型" entry that queryCustomerType puts first, so choosing it adds no
		// type filter.
		if(queryTypeId!=null && queryTypeId.length()>0 && !"-1".equalsIgnoreCase(queryTypeId)){
			tableSql.append(" and type_id = ?");
			args.add(queryTypeId);
		}		
		
		tableSql.append(" order by ");
		if("near".equalsIgnoreCase(shortcutKey)){
			// queryPos is expected as "lat,lon": the first part is compared with lat and the
			// second with lon. Any other shape ends the search with an empty list before the query
			// runs.
			String queryPos = conditionHashMap.get("queryPos");
			splitdata = new ArrayList<String>();
			Utils.splitStr(queryPos, ',', splitdata);
			if(splitdata.size() != 2){
				Log.debugMessage("queryCustomerData near queryPos="+queryPos);
				return customers;
			}
			// Sorts by the sum of the absolute latitude and longitude differences. For position
			// 31.2,121.5, a row at 31.3,121.4 scores 0.1 + 0.1 = 0.2. Ties, and every search that
			// is not "near", fall back to name_py.
			tableSql.append(" (abs(? - lat) + abs(? - lon)) asc ,");
			args.add(splitdata.get(0).trim());
			args.add(splitdata.get(1).trim());
		}
		tableSql.append("name_py asc ");
		String currentPage = conditionHashMap.get("page.currentPage");
		// Pages hold ten rows: page 1 gives offset 0 and page 3 gives offset 20. The value 1 is
		// passed as the fallback for a missing or unparsable page.currentPage.
		int page = Utils.parseToInt(currentPage, 1);
		tableSql.append(" limit 10 offset "+(page-1)*10);

		System.out.println("whereClause="+tableSql.toString());
		// Without a handle the query is skipped and the empty list is returned. Rows are converted
		// in cursor order, so the list keeps the SQL ordering.
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(tableSql.toString(), args.toArray(new String[args.size()]));
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					CMCustomerInfo item = buildCMCustomerInfo(cursor,splitdata,modelType);
					if(item != null){
						customers.add(item);
					}
				}
				cursor.close();
			}
		}
		
		long endtime = System.currentTimeMillis();
		System.out.println("query time ="+(endtime-starttime));
		
		return customers;
	}
	
	/**
	 * Maps a cmtab row to a CMCustomerInfo by column index: 0 id, 2 code, 3 name, 4 name_py, 5
	 * addr, 8 location, 9 lat, 10 lon and 13 approval_status. Column 14 is the type_image that the
	 * calling queries add after the table's own columns. The indices assume cmtab keeps the column
	 * order that handleData writes.
	 */
	private CMCustomerInfo buildCMCustomerInfo(Cursor c,ArrayList<String> splitdata,String type){
		CMCustomerInfo item = null;
		if(c != null){
			item = new CMCustomerInfo();
			item.id = c.getString(0);
			item.name = c.getString(3);
			item.name_py = c.getString(4);
			item.code = c.getString(2);
			item.addr = c.getString(5);
			item.location = c.getString(8);
			item.approval_status = c.getString(13);
			item.type_image = c.getString(14);
			// A distance is computed only for a two-part position. The query position's parts are
			// swapped so it is passed as (lon, lat), matching the row's lon (column 10) and lat
			// (column 9) order.
			if(splitdata!=null && splitdata.size() == 2){
				System.out.println(c.getDouble(10) + "&&" + c.getDouble(9));
				double distance = CMUtil.distanceByLngLat(Double.parseDouble(splitdata.get(1)), Double.parseDouble(splitdata.get(0)), c.getDouble(10), c.getDouble(9) );
				// For "customerlabel" every distance is kept. Otherwise only values below 3000 are
				// stored, and customers farther away keep the item's default distance.
				if(type!=null && "customerlabel".equals(type)){
					item.distance = (int)distance;
				}else{
					if(distance<3000.0){
						item.distance = (int)distance;
					}
				}
			}
		}
		return item;
	}
	
	public synchronized ArrayList<String> queryCustomerDistId(String id){
		// Collects the district id itself plus up to three levels below it: its children, their
		// children, and the next level down. For a chain 1→2→3→4→5 queried with id 1, the result
		// holds 1, 2, 3 and 4 but not 5. Column 0 is read as the id, and no ORDER BY fixes the
		// order.
		openDataBase();
		ArrayList<String> ids = new ArrayList<String>(1);
		String whereClause = "id = ? or parent_id = ?"+
		" or parent_id in ( select id from "+ cmdisttabname +" c where c.parent_id = ?"+
		") or  parent_id in (select id from "+ cmdisttabname+" c where c.parent_id in ( select id from "+ cmdisttabname+" b where b.parent_id = ?))";
		System.out.println("whereclaus="+whereClause);
		Cursor cursor = mDb.query(cmdisttabname, null, whereClause, new String[]{id, id, id, id}, null, null, null);
		if(cursor != null){
			int n = cursor.getCount();
			for(int i=0; i<n; i++){
				cursor.moveToPosition(i);
				ids.add(cursor.getString(0));
			}
			cursor.close();
		}
		return ids;
	}
	
	public synchronized ArrayList<CMFilterItem> queryCustomerDist(String parentid){
		// Returns the direct child districts of parentid sorted by name, each given an empty child
		// list.
		openDataBase();
		ArrayList<CMFilterItem> filteritems = new ArrayList<CMFilterItem>();
		if(mDb!=null){
			String whereClause = "parent_id = ?";
			Cursor cursor = mDb.query(cmdisttabname, null, whereClause, new String[]{parentid}, null, null, "name asc ");
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					CMFilterItem item = buildCMFilterDistItem(cursor);
					if(item != null){
						filteritems.add(item);
					}
				}
				cursor.close();
			}
		}
		return filteritems;
	}
	
	/**
	 * Reads column 0 as id and column 1 as name, which are the first two columns handleData writes
	 * to cmdisttab.
	 */
	private CMFilterItem buildCMFilterDistItem(Cursor c){
		CMFilterItem item = null;
		if(c != null){
			item = new CMFilterItem();
			item.id = c.getString(0);
			item.name = c.getString(1);
			item.childList = new ArrayList<CMFilterItem>(1);
		}
		return item;
	}
	
	public synchronized ArrayList<CMFilterItem> queryCustomerType(){
		// Returns the same type list as queryCustomerTypeNotall, but led by a synthetic entry with
		// id "-1" that queryCustomerData treats as no type filter. That entry is added even
		// without a handle, so the list is never empty.
		openDataBase();
		ArrayList<CMFilterItem> filteritems = new ArrayList<CMFilterItem>();
		CMFilterItem firstitem = new CMFilterItem();
		firstitem.id = "-1";
		firstitem.name = "所有类型";
		firstitem.childList = new ArrayList<CMFilterItem>(1);
		filteritems.add(firstitem);
		if(mDb!=null){
			Cursor cursor = mDb.query(cmtypetabname, null, null, null, null, null, "name asc ");
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					CMFilterItem item = buildCMFilterTypeItem(cursor);
					if(item != null){
						filteritems.add(item);
					}
				}
				cursor.close();
			}
		}
		return filteritems;
	}
	
	/**
	 * 查询客户类型，不含“所有类型”项
	 * @return
	 */
	public synchronized ArrayList<CMFilterItem> queryCustomerTypeNotall(){
		openDataBase();
		ArrayList<CMFilterItem> filteritems = new ArrayList<CMFilterItem>();
		if(mDb!=null){
			Cursor cursor = mDb.query(cmtypetabname, null, null, null, null, null, "name asc ");
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					CMFilterItem item = buildCMFilterTypeItem(cursor);
					if(item != null){
						filteritems.add(item);
					}
				}
				cursor.close();
			}
		}
		return filteritems;
	}
	
	/**
	 * Reads id and name, the first two cmtypetab columns; type_image at column 2 is not read here.
	 */
	private CMFilterItem buildCMFilterTypeItem(Cursor c){
		CMFilterItem item = null;
		if(c != null){
			item = new CMFilterItem();
			item.id = c.getString(0);
			item.name = c.getString(1);
			item.childList = new ArrayList<CMFilterItem>(1);
		}
		return item;
	}
	
	public synchronized HashMap<String, String> queryTimeStamp(){
		// Maps each type key to its stored time. handleData writes pairs such as "dept" with the
		// section timestamp and "dept_showtime" with its display time. The cm, cmtype, cmdist and
		// cmrelation sections all write the same "cm_showtime" key, so the last committed one is
		// what is read.
		openDataBase();
		HashMap<String, String> timeStampHashmap = new HashMap<String, String>();
		if(mDb!=null){
			Cursor c = mDb.query(timestamptabname, null, null, null, null, null, null);
			if(c != null){
				int count = c.getCount();
				for(int i=0; i<count; i++){
					c.moveToPosition(i);
					String type = c.getString(0);
					String time = c.getString(1);
					timeStampHashmap.put(type, time);
				}
				c.close();
			}
		}
		return timeStampHashmap;
	}
	
	/**
	 * Replays a sync file line by line. A header "#<table>#<showtime>#<timestamp>" chooses the
	 * target table and begins a transaction. The commands that follow act on that table until
	 * "#end" stores both times, commits and clears the section. Returns "SUCCESS", the text of the
	 * first line it cannot handle, or a message built from a thrown exception.
	 */
	public synchronized String handleData(String cachepath){
		String result = "SUCCESS";
		openDataBase();
		File file = new File(cachepath);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            // Counts lines for the debug print only. Block commands add the lines they consume, so
            // the printed number keeps pace with the file.
            int line = 1;
            // Section state: an empty tablename or timeStame means no header is active, and every
            // data command is then ignored.
            String tablename = "";
            String timeStame = "";
            // showTime and timeStame come from the header; keyShowTime and keyTimeStame are the
            // timestamptab keys they are stored under at "#end".
            String showTime = "";
            String keyShowTime = "";
            String keyTimeStame = "";
            while ((tempString = reader.readLine()) != null) {
                // 显示行号
                System.out.println("line " + line + ": " + tempString);
                
                if(tempString.startsWith("#dept#")){
                	ArrayList<String> tempdata = new ArrayList<String>();
                	Utils.splitStr(tempString, '#', tempdata);
                	// A header must split into exactly four '#' fields: the third becomes showTime
                	// and the fourth timeStame. Any other count stops the run with that line in
                	// the result, and the finally block rolls back any transaction still open.
                	if(tempdata.size() == 4){
                		tablename = depttabname;
                		keyTimeStame = "dept";
                		keyShowTime = "dept_showtime";
                		showTime = tempdata.get(2);
                		timeStame = tempdata.get(3);
                		// The transaction begun here stays open across all commands of the section
                		// and is ended either at "#end" or in the finally block.
                		mDb.beginTransaction();
                	}else{
                		result = "handleData Exception: tempdata = "+tempString;
                		Log.debugMessage("offlinedata handleData Exception: tempdata = "+tempString);
                		break;
                	}
                }else if(tempString.startsWith("#emp#")){
                	ArrayList<String> tempdata = new ArrayList<String>();
                	Utils.splitStr(tempString, '#', tempdata);
                	if(tempdata.size() == 4){
                		tablename = emptabname;
                		keyTimeStame = "emp";
                		keyShowTime = "emp_showtime";
                		showTime = tempdata.get(2);
                		timeStame = tempdata.get(3);
                		mDb.beginTransaction();
                	}else{
                		result =  "handleData Exception: tempdata = "+tempString;
                		Log.debugMessage("offlinedata handleData Exception: tempdata = "+tempString);
                		break;
                	}
                }else if(tempString.startsWith("#cm#")){
                	ArrayList<String> tempdata = new ArrayList<String>();
                	Utils.splitStr(tempString, '#', tempdata);
                	if(tempdata.size() == 4){
                		tablename = cmtabname;
                		keyTimeStame = "cm";
                		keyShowTime = "cm_showtime";
                		showTime = tempdata.get(2);
                		timeStame = tempdata.get(3);
                		mDb.beginTransaction();
                	}else{
                		result =  "handleData Exception: tempdata = "+tempString;
                		Log.debugMessage("offlinedata handleData Exception: tempdata = "+tempString);
                		break;
                	}
                }else if(tempString.startsWith("#cmtype#")){
                	ArrayList<String> tempdata = new ArrayList<String>();
                	Utils.splitStr(tempString, '#', tempdata);
                	if(tempdata.size() == 4){
                		tablename = cmtypetabname;
                		keyTimeStame = "cmtype";
                		// Customer types share the "cm_showtime" display key with the customer
                		// section, while their timestamp key is "cmtype".
                		keyShowTime = "cm_showtime";
                		showTime = tempdata.get(2);
                		timeStame = tempdata.get(3);
                		mDb.beginTransaction();
                	}else{
                		result = "handleData Exception: tempdata = "+tempString;
                		Log.debugMessage("offlinedata handleData Exception: tempdata = "+tempString);
                		break;
                	}
                }else if(tempString.startsWith("#cmdist#")){
                	ArrayList<String> tempdata = new ArrayList<String>();
                	Utils.splitStr(tempString, '#', tempdata);
                	if(tempdata.size() == 4){
                		tablename = cmdisttabname;
                		keyTimeStame = "cmdist";
                		keyShowTime = "cm_showtime";
                		showTime = tempdata.get(2);
                		timeStame = tempdata.get(3);
                		mDb.beginTransaction();
                	}else{
                		result = "handleData Exception: tempdata = "+tempString;
                		Log.debugMessage("offlinedata handleData Exception: tempdata = "+tempString);
                		break;
                	}
                }else if(tempString.startsWith("#cmrelation#")){
                	ArrayList<String> tempdata = new ArrayList<String>();
                	Utils.splitStr(tempString, '#', tempdata);
                	if(tempdata.size() == 4){
                		tablename = cmrelationtabname;
                		keyTimeStame = "cmrelation";
                		keyShowTime = "cm_showtime";
                		showTime = tempdata.get(2);
                		timeStame = tempdata.get(3);
                		mDb.beginTransaction();
                	}else{
                		result =  "handleData Exception: tempdata = "+tempString;
                		Log.debugMessage("offlinedata handleData Exception: tempdata = "+tempString);
                		break;
                	}
                }else if(tempString.startsWith("#clear")){
                	// Empties the current table inside the open transaction, so a later rollback
                	// restores the old rows.
                	if(tablename.length()>0 && timeStame.length()>0){
                		String sqlString = "delete from "+ tablename+";";
                		mDb.execSQL(sqlString);
                	}
                }else if(tempString.startsWith("#insert#")
                		|| tempString.startsWith("#update#")){
                	// Both prefixes are eight characters long, so "#insert#25" yields 25. Insert
                	// and update share one body because replace into overwrites a row with a
                	// conflicting key. A count of 0, or one that cannot be parsed, consumes no
                	// lines, so the data lines that follow reach the final else and end the run.
                	int insertnums = Utils.parseToInt(tempString.substring(8), 0);
                	if(insertnums>0 && tablename.length()>0 && timeStame.length()>0){
                		String sqlString = "";
                		if(tablename.equals(depttabname)){
                			// Each of the next insertnums lines holds '#'-separated fields in the
                			// column order below. Lines with too few fields are skipped. A
                			// non-numeric value in a bindLong position throws
                			// NumberFormatException, which ends the run through the outer catch.
                			sqlString = "replace into "+ depttabname + "(id, code, name, parent_id, sequ, is_self) values(?,?,?,?,?,?)";
                			// One compiled statement is reused for every row. Binding all
                			// parameters again before each executeInsert overwrites the previous
                			// row's values.
                			SQLiteStatement insert = mDb.compileStatement(sqlString);
                        	for(int i=0; i<insertnums; i++){
                        		tempString = reader.readLine();
                        		// A null means the file ended early; the loop keeps counting but
                        		// has nothing more to read.
                        		if(tempString != null){
                        			ArrayList<String> insetrtdata = new ArrayList<String>();
                                	Utils.splitStr(tempString, '#', insetrtdata);
                                	if(insetrtdata.size() >= 6){
                                		insert.bindLong(1, Long.parseLong(insetrtdata.get(0)));
                                		insert.bindString(2, insetrtdata.get(1));
                                		insert.bindString(3, insetrtdata.get(2));
                                		insert.bindLong(4, Long.parseLong(insetrtdata.get(3)));
                                		insert.bindString(5, insetrtdata.get(4));
                                		insert.bindLong(6, Long.parseLong(insetrtdata.get(5)));
                                		insert.executeInsert();
                                	}
                        		}
                        	}
                        	insert.close();
                		}else if(tablename.equals(emptabname)){
                			// emptab rows carry 14 fields. id, dept_id, superior_id and is_self
                			// are bound as integers, and the rest as text.
                			sqlString = "replace into "+ emptabname+"(id, name, code, mobile, tel, sex, dept_id, superior_id, job, emp_position, email, pic_url, is_self, imuser_flag) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                			SQLiteStatement insert = mDb.compileStatement(sqlString);
                        	for(int i=0; i<insertnums; i++){
                        		tempString = reader.readLine();
                        		if(tempString != null){
                        			ArrayList<String> insetrtdata = new ArrayList<String>();
                                	Utils.splitStr(tempString, '#', insetrtdata);
                                	if(insetrtdata.size() >= 14){
                                		insert.bindLong(1, Long.parseLong(insetrtdata.get(0)));
                                		insert.bindString(2, insetrtdata.get(1));
                                		insert.bindString(3, insetrtdata.get(2));
                                		insert.bindString(4, insetrtdata.get(3));
                                		insert.bindString(5, insetrtdata.get(4));
                                		insert.bindString(6, insetrtdata.get(5));
                                		insert.bindLong(7, Long.parseLong(insetrtdata.get(6)));
                                		insert.bindLong(8, Long.parseLong(insetrtdata.get(7)));
                                		insert.bindString(9, insetrtdata.get(8));
                                		insert.bindString(10, insetrtdata.get(9));
                                		insert.bindString(11, insetrtdata.get(10));
                                		insert.bindString(12, insetrtdata.get(11));
                                		insert.bindLong(13, Long.parseLong(insetrtdata.get(12)));
                                		insert.bindString(14, insetrtdata.get(13));
                                		insert.executeInsert();
                                	}
                        		}
                        	}
                        	insert.close();
                		}else if(tablename.equals(cmtabname)){
                			// cmtab rows also carry 14 fields, and this order is the one
                			// buildCMCustomerInfo reads by index. lat and lon are bound as text.
                			sqlString = "replace into "+ cmtabname+"(id, trade_type, code, name, name_py, addr, type_id, district_id, location, lat, lon, manager_name, cooperate_status, approval_status) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                			SQLiteStatement insert = mDb.compileStatement(sqlString);
                        	for(int i=0; i<insertnums; i++){
                        		tempString = reader.readLine();
                        		if(tempString != null){
                        			ArrayList<String> insetrtdata = new ArrayList<String>();
                                	Utils.splitStr(tempString, '#', insetrtdata);
                                	if(insetrtdata.size() >= 14){
                                		insert.bindLong(1, Long.parseLong(insetrtdata.get(0)));
                                		insert.bindString(2, insetrtdata.get(1));
                                		insert.bindString(3, insetrtdata.get(2));
                                		insert.bindString(4, insetrtdata.get(3));
                                		insert.bindString(5, insetrtdata.get(4));
                                		insert.bindString(6, insetrtdata.get(5));
                                		insert.bindLong(7, Long.parseLong(insetrtdata.get(6)));
                                		insert.bindLong(8, Long.parseLong(insetrtdata.get(7)));
                                		insert.bindString(9, insetrtdata.get(8));
                                		insert.bindString(10, insetrtdata.get(9));
                                		insert.bindString(11, insetrtdata.get(10));
                                		insert.bindString(12, insetrtdata.get(11));
                                		insert.bindString(13, insetrtdata.get(12));
                                		insert.bindString(14, insetrtdata.get(13));
                                		insert.executeInsert();
                                	}
                        		}
                        	}
                        	insert.close();
                		}else if(tablename.equals(cmtypetabname)){
                			sqlString = "replace into "+ cmtypetabname+"(id, name, type_image) values(?,?,?)";
                			SQLiteStatement insert = mDb.compileStatement(sqlString);
                        	for(int i=0; i<insertnums; i++){
                        		tempString = reader.readLine();
                        		if(tempString != null){
                        			ArrayList<String> insetrtdata = new ArrayList<String>();
                                	Utils.splitStr(tempString, '#', insetrtdata);
                                	if(insetrtdata.size() >= 3){
                                		insert.bindLong(1, Long.parseLong(insetrtdata.get(0)));
                                		insert.bindString(2, insetrtdata.get(1));
                                		insert.bindString(3, insetrtdata.get(2));
                                		insert.executeInsert();
                                	}
                        		}
                        	}
                        	insert.close();
                		}else if(tablename.equals(cmdisttabname)){
                			// cmdisttab rows are id, name and parent_id; both ids are bound as
                			// integers.
                			sqlString = "replace into "+ cmdisttabname+"(id, name, parent_id) values(?,?,?)";
                			SQLiteStatement insert = mDb.compileStatement(sqlString);
                        	for(int i=0; i<insertnums; i++){
                        		tempString = reader.readLine();
                        		if(tempString != null){
                        			ArrayList<String> insetrtdata = new ArrayList<String>();
                                	Utils.splitStr(tempString, '#', insetrtdata);
                                	if(insetrtdata.size() >= 3){
                                		insert.bindLong(1, Long.parseLong(insetrtdata.get(0)));
                                		insert.bindString(2, insetrtdata.get(1));
                                		insert.bindLong(3, Long.parseLong(insetrtdata.get(2)));
                                		insert.executeInsert();
                                	}
                        		}
                        	}
                        	insert.close();
                		}else if(tablename.equals(cmrelationtabname)){
                			// cmrelationtab rows link a dealer id to a store id. queryStoreData
                			// and queryAgencyData join through this table in opposite directions.
                			sqlString = "replace into "+ cmrelationtabname+"(id, dealer_id, store_id) values(?,?,?)";
                			SQLiteStatement insert = mDb.compileStatement(sqlString);
                        	for(int i=0; i<insertnums; i++){
                        		tempString = reader.readLine();
                        		if(tempString != null){
                        			ArrayList<String> insetrtdata = new ArrayList<String>();
                                	Utils.splitStr(tempString, '#', insetrtdata);
                                	if(insetrtdata.size() >= 3){
                                		insert.bindLong(1, Long.parseLong(insetrtdata.get(0)));
                                		insert.bindLong(2, Long.parseLong(insetrtdata.get(1)));
                                		insert.bindLong(3, Long.parseLong(insetrtdata.get(2)));
                                		insert.executeInsert();
                                	}
                        		}
                        	}
                        	insert.close();
                		}
                	}
                	line+=insertnums;
                }else if(tempString.startsWith("#delete#")){
                	// Each of the next deletenums lines is a single numeric id, removed from the
                	// current table; "#delete#3" consumes three lines.
                	int deletenums = Utils.parseToInt(tempString.substring(8), 0);
                	if(deletenums>0 && tablename.length()>0 && timeStame.length()>0){
                		String sqlString = "delete from "+ tablename+" where id = ?";
                		SQLiteStatement delete = mDb.compileStatement(sqlString);
                		for(int i=0; i<deletenums; i++){
                    		tempString = reader.readLine();
                    		if(tempString != null){
                    			delete.bindLong(1, Long.parseLong(tempString));
                    			delete.execute();
                    		}
                    	}
                		delete.close();
                	}
                	line+=deletenums;
                }else if(tempString.startsWith("#self_add#")){
                	// "#self_add#" is ten characters long. Each following id line sets is_self = 1
                	// in the current table. Of the tables this method writes, only dept and emp
                	// include an is_self column.
                	int selfaddnums = Utils.parseToInt(tempString.substring(10), 0);
                	if(selfaddnums>0  && tablename.length()>0 && timeStame.length()>0){
                		String sqlString = "update "+ tablename+" set is_self = 1 where id = ?";
                		SQLiteStatement selfadd = mDb.compileStatement(sqlString);
                		for(int i=0; i<selfaddnums; i++){
                    		tempString = reader.readLine();
                    		if(tempString != null){
                    			selfadd.bindLong(1, Long.parseLong(tempString));
                    			selfadd.execute();
                    		}
                    	}
                		selfadd.close();
                	}
                	line+=selfaddnums;
                }else if(tempString.startsWith("#self_remove#")){
                	// "#self_remove#" is thirteen characters long. Each id line that follows has
                	// is_self reset to 0.
                	int selremovenums = Utils.parseToInt(tempString.substring(13), 0);
                	if(selremovenums>0 && tablename.length()>0 && timeStame.length()>0){
                		String sqlString = "update "+ tablename+" set is_self = 0 where id = ?";
                		SQLiteStatement selremove = mDb.compileStatement(sqlString);
                		for(int i=0; i<selremovenums; i++){
                    		tempString = reader.readLine();
                    		if(tempString != null){
                    			selremove.bindLong(1, Long.parseLong(tempString));
                    			selremove.execute();
                    		}
                    	}
                		selremove.close();
                	}
                	line+=selremovenums;
                }else if(tempString.startsWith("#end")){
                	//提交
                	if(tablename.length()>0 && timeStame.length()>0 && showTime.length()>0){
                		// Stores the section's timestamp and display time under their keys, then
                		// marks the transaction successful before ending it, which commits every
                		// change since the header. A section without a showTime is not committed
                		// here.
                		String sqlString = "replace into "+timestamptabname+"(type, time) values(?,?)";
                		mDb.execSQL(sqlString, new Object[]{keyTimeStame, timeStame});
                		mDb.execSQL(sqlString, new Object[]{keyShowTime, showTime});
                		mDb.setTransactionSuccessful();
                		mDb.endTransaction();
                	}
                	
                	// Clearing the section state turns the data commands that follow into no-ops
                	// until the next header.
                	tablename = "";
                    timeStame = "";
                    showTime = "";
                    keyShowTime = "";
                    keyTimeStame = "";
                }else{
                	// An unknown line stops processing and is returned as the result, without the
                	// "handleData Exception" prefix used on the other error paths.
                	result =  tempString;
                	Log.debugMessage("offlinedata handleData Exception: tempString = "+tempString);
                	break;
                }
                line++;
            }
            reader.close();
            
        } catch (Exception e) {
        	// Formats the full stack trace for the log, while the caller receives only the
        	// exception message.
        	StringWriter sw = new StringWriter();
    		PrintWriter pw = new PrintWriter(sw);
    		e.printStackTrace(pw);
    		Log.debugMessage("offlinedata handleData Exception:"+sw.toString());
    		
    		result =  "handleData Exception:"+e.getMessage();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
            try{
            	// Ends any transaction left open by a break or an exception; without
            	// setTransactionSuccessful, this rolls back that section's changes. When no
            	// transaction is open, endTransaction throws, and the exception is printed and
            	// dropped.
            	mDb.endTransaction();
            }catch(Exception e){
            	e.printStackTrace();
            }
        }
        return result;
	}
	
	public boolean insertNewCustomerInfo(CMCustomerInfo item){
		// Writes one customer with replace, so a row with a conflicting key is overwritten rather
		// than added twice. Returns false only when replace reports -1 or no handle is available.
		openDataBase();
		boolean retValue = false;				
		if(mDb!=null){		
			ContentValues values = new ContentValues();
			values.put("id", item.id);
			values.put("trade_type", item.trade_type);
			values.put("code", item.code);
			values.put("name", item.name);
			values.put("name_py", item.name_py);
			values.put("addr", item.addr);
			values.put("type_id", item.type_id);
			values.put("district_id", item.district_id);
			values.put("location", item.location);
			values.put("lat", item.lat);
			values.put("lon", item.lon);
			values.put("manager_name", item.manager_name);
			values.put("cooperate_status", item.cooperate_status);
			values.put("approval_status", item.approval_status);
			long index = mDb.replace(cmtabname, null, values);
			if(index != -1){
				retValue = true;
			}
		}
		return retValue;
	}
	
	public boolean updateLatLon(String cmId, String new_location){
		// Needs "lat,lon" text: null, empty or comma-free input returns false before the database
		// is touched.
		if(new_location == null || new_location.length() == 0 || !new_location.contains(",")){
			return false;
		}
		openDataBase();	
		if(mDb!=null){	
			
			ArrayList<String> splits = new ArrayList<String>();
			Utils.splitStr(new_location, ',', splits);
			// Exactly two parts are required. "31.2,121.5" sets lat to 31.2 and lon to 121.5 and
			// keeps the whole text in location, while "1,2,3" returns false.
			if(splits.size() == 2){
				// A failing update is caught and reported as false. An unknown cmId still returns
				// true, because an update that matches no rows raises no error.
				try{
					String sql = "update "+ cmtabname + " set location = ?, lat = ?, lon = ? where id = ?";
					mDb.execSQL(sql, new Object[]{new_location, splits.get(0), splits.get(1), cmId});
					return true;
				}catch(Exception e){
					
				}
			}
		}
		return false;
	}
	
	/**
	 * Maps emptab columns 0 to 12 in the order handleData writes them; imuser_flag at column 13 is
	 * not copied.
	 */
	private EmpInfo buildEmpInfoItem(Cursor c){
		EmpInfo item = null;
		if(c != null){
			item = new EmpInfo();
			item.id = c.getString(0);
			item.name = c.getString(1);
			item.code = c.getString(2);
			item.mobile = c.getString(3);
			item.tel = c.getString(4);
			item.sex = c.getString(5);
			item.dept_id = c.getString(6);
			item.superior_id = c.getString(7);
			item.job = c.getString(8);
			item.emp_position = c.getString(9);
			item.email = c.getString(10);
			item.pic_url = c.getString(11);
			item.is_self = c.getString(12);
		}
		return item;
	}
	
	/**
	 * 查询所有人员
	 * @return
	 */
	public synchronized ArrayList<EmpInfo> queryEmpAll(){
		// Returns every employee sorted by code, each built with buildEmpInfoItem.
		openDataBase();
	    ArrayList<EmpInfo> empInfos = new ArrayList<EmpInfo>();
		if(mDb!=null){
			Cursor cursor = mDb.query(emptabname, null, null, null, null, null, "code");
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					EmpInfo item = buildEmpInfoItem(cursor);
					if(item != null){
						empInfos.add(item);
					}
				}
				cursor.close();
			}
		}
	    return empInfos;
	}
	
	/**
	 * 查询emp中有的岗位
	 * @return
	 */
	public synchronized ArrayList<PositionInfo> queryEmpPositionAll(){
		openDataBase();
	    ArrayList<PositionInfo> positionInfos = new ArrayList<PositionInfo>();
	    // Lists the distinct non-empty positions in sorted order. The ids "p0", "p1", … come from
	    // the row index, so they shift whenever a new position sorts ahead of existing ones.
	    String sql = "select distinct emp_position from "+ emptabname + " where emp_position!='' order by emp_position";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, null);
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					PositionInfo item = new PositionInfo();
					item.id = "p"+i;
					item.name = cursor.getString(0);
					if(item != null){
						positionInfos.add(item);
					}
				}
				cursor.close();
			}
		}
	    return positionInfos;
	}
	
	/**
	 * 查询emp中有的职位
	 * @return
	 */
	public synchronized ArrayList<PositionInfo> queryEmpJobAll(){
		openDataBase();
	    ArrayList<PositionInfo> jobInfos = new ArrayList<PositionInfo>();
	    // Lists the distinct non-empty jobs in sorted order, with row-index ids "j0", "j1", … that
	    // shift in the same way as the position ids.
	    String sql = "select distinct job from "+ emptabname +" where job!='' order by job ";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql,null);
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					PositionInfo item = new PositionInfo();
					item.id = "j"+i;
					item.name = cursor.getString(0);
					if(item != null){
						jobInfos.add(item);
					}
				}
				cursor.close();
			}
		}
	    return jobInfos;
	}
	
	
	/**
	 * 查询被选中的emp员工信息
	 * @return
	 */
	public synchronized ArrayList<EmpInfo> queryEmpSelectAll(String position , String job){
		openDataBase();
	    ArrayList<EmpInfo> empInfos = new ArrayList<EmpInfo>();
	    String sql = "";
	    // position and job are pasted into IN (...) exactly as given, so each must already be an
	    // SQL value list such as 'a','b'. An empty position filters by job only, an empty job
	    // filters by position only, and otherwise both must match.
	    if ("".equals(position)) { // 只选择了职位
	    	sql = "select * from "+ emptabname +" where job in ("+ job +")";
    	}else if ("".equals(job)) { // 只选择了岗位
    		sql = "select * from "+ emptabname +" where emp_position in ("+ position +")";
    	}else { // 两个都选
    		sql = "select * from "+ emptabname +" where " + " emp_position in ("+ position +") and job in ("+ job +")";
    	}
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql,null);
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					EmpInfo item = buildEmpInfoItem(cursor);
					if(item != null){
						empInfos.add(item);
					}
				}
				cursor.close();
			}
		}
	    return empInfos;
	}
	
	/**
	 * 根据id 查询组织机构的名称
	 * @param id
	 * @return
	 */
	public String GetDeptNameById(String id) {
		// Returns the name of the department with this id, or an empty string when none matches.
		// If several rows matched, the last one read would win.
		openDataBase();
		String name = ""; // 由于id 是唯一的，所以此变量不会出现问题
		String sql = "select name from "+depttabname+" where id = ?";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql,new String[]{id});
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					name = cursor.getString(0);
				}
			}
			cursor.close();
		}
		return name;
	}
	
	/**
	 * 根据id查询depttab中的下级部门
	 * @param depInfo
	 * @return
	 */
	public synchronized ArrayList<DepInfo> queryDepByParent(DepInfo depInfo){
		// Returns the direct child departments of depInfo, copying only the id (column 0) and the
		// name (column 2).
		openDataBase();
		String id = depInfo.getId();
	    ArrayList<DepInfo> depInfos = new ArrayList<DepInfo>();
		String sql = "select * from "+depttabname+" where parent_id = ?";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql,new String[]{id});
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					DepInfo item = new DepInfo();
					item.setId(cursor.getString(0));
					item.setName(cursor.getString(2));
					// 0:id
					// 1:code
					// 2:name
					// 3:parent_id
					// 4:sequ
					// 5:is_self
					if(item != null){
						depInfos.add(item);
					}
				}
				cursor.close();
			}
		}
	    return depInfos;
	}
	
	/**
	 * 根据id查询emptab中的人员
	 * @param depInfo
	 * @return
	 */
	public synchronized ArrayList<DepInfo> queryEmpByParent(DepInfo depInfo){
		// Returns the employees whose dept_id equals depInfo's id, as DepInfo objects with
		// setMan(true). imuser_flag is not copied.
		openDataBase();
		String id = depInfo.getId();
	    ArrayList<DepInfo> depInfos = new ArrayList<DepInfo>();
		String sql = "select * from "+emptabname+" where dept_id = ?";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql,new String[]{id});
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					DepInfo item = new DepInfo();
					// 0:id
					// 1:name
					// 2:code
					// 3:mobile
					// 4:tel
					// 5:sex
					// 6:dept_id
					// 7:superior_id
					// 8:job
					// 9:emp_position
					// 10:email
					// 11:pic_url
					// 12:is_self
					// 13：imuser_flag
					item.setId(cursor.getString(0));
					item.setName(cursor.getString(1));
					item.setCode(cursor.getString(2));
					item.setMobile(cursor.getString(3));
					item.setTel(cursor.getString(4));
					item.setSex(cursor.getString(5));
					item.setDept_id(cursor.getString(6));
					item.setSuperior_id(cursor.getString(7));
					item.setJob(cursor.getString(8));
					item.setEmp_position(cursor.getString(9));
					item.setEmail(cursor.getString(10));
					item.setPic_url(cursor.getString(11));
					item.setIs_self(cursor.getString(12));
					item.setMan(true);
					
					if(item != null){
						depInfos.add(item);
					}
				}
				cursor.close();
			}
		}
	    return depInfos;
	}
	
	/**
	 * 某客户下门店数量
	 * @param cmId
	 * @return
	 */
	public synchronized int queryStoreCount(String cmId){
		// Counts relation rows in which cmId is the dealer. The inner join with cmtab leaves out
		// stores that have no local customer row. count(1) always yields one row, so moving to
		// position 0 is valid.
		openDataBase();
		String sql = String.format("select count(1) from %s r inner join %s c on c.id =r.store_id where r.dealer_id=?", cmrelationtabname, cmtabname);
		int count = 0;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql,new String[]{cmId});
			if(cursor != null){
				cursor.moveToPosition(0);
				count = cursor.getInt(0);
				cursor.close();
			}
		}
	    return count;
	}
	
	/**
	 * 查询某个客户的门店列表
	 * @param cmId
	 * @param conditionHashMap
	 * @return
	 */
	public synchronized ArrayList<CMCustomerInfo> queryStoreData(String cmId, HashMap<String, String> conditionHashMap){
		// Lists the stores linked to dealer cmId, ten per page (page 2 gives offset 10), sorted by
		// name_py. The left join keeps stores with no matching type, giving them a null type_image
		// at column 14. No position is passed, so no distance is set.
		openDataBase();
		ArrayList<CMCustomerInfo> customers = new ArrayList<CMCustomerInfo>(1);
		int page = Utils.parseToInt(conditionHashMap.get("page.currentPage"), 1);
		String sql = "select t1.*, t3.type_image from cmtab t1 inner join cmrelationtab t2 on t2.store_id=t1.id and t2.dealer_id=?"
				+" left join cmtypetab t3 on t3.id=t1.type_id order by  t1.name_py asc limit 10 offset "+(page - 1)*10 ;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{cmId});
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					CMCustomerInfo item = buildCMCustomerInfo(cursor,null,null);
					if(item != null){
						customers.add(item);
					}
				}
				cursor.close();
			}
		}
	    return customers;
	}
	
	/**
	 * 某门店下经销店数量
	 * @param cmId
	 * @return
	 */
	public synchronized int queryAgencyCount(String cmId){
		openDataBase();
		// Mirrors queryStoreCount in the other direction: counts the dealers of store cmId that
		// also exist in cmtab.
		String sql = String.format("select count(1) from %s r inner join %s c on c.id =r.dealer_id where r.store_id=?", cmrelationtabname, cmtabname);
		int count = 0;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql,new String[]{cmId});
			if(cursor != null){
				cursor.moveToPosition(0);
				count = cursor.getInt(0);
				cursor.close();
			}
		}
	    return count;
	}
	
	/**
	 * 查询某个门店的经销店列表
	 * @param cmId
	 * @param conditionHashMap
	 * @return
	 */
	public synchronized ArrayList<CMCustomerInfo> queryAgencyData(String cmId, HashMap<String, String> conditionHashMap){
		// Mirrors queryStoreData with the relation read the other way: lists the dealers of store
		// cmId, paged and sorted the same way.
		openDataBase();
		ArrayList<CMCustomerInfo> customers = new ArrayList<CMCustomerInfo>(1);
		int page = Utils.parseToInt(conditionHashMap.get("page.currentPage"), 1);
		String sql = "select t1.*, t3.type_image from cmtab t1 inner join cmrelationtab t2 on t2.dealer_id=t1.id and t2.store_id=?"
				+" left join cmtypetab t3 on t3.id=t1.type_id order by  t1.name_py asc limit 10 offset "+(page - 1)*10 ;
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql, new String[]{cmId});
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					CMCustomerInfo item = buildCMCustomerInfo(cursor,null,null);
					if(item != null){
						customers.add(item);
					}
				}
				cursor.close();
			}
		}
	    return customers;
	}
	
	/**
	 * 根据userId查询组织机构对应的图片路径
	 * @param userId
	 * @return
	 */
	public synchronized String queryEmpPicById(String userId){
		// Returns the pic_url of the employee with this id, or an empty string when no row
		// matches.
		openDataBase();
		String pic_url = "";
		String sql = "select pic_url from "+emptabname+" where id  = ?";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql,new String[]{userId});
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					pic_url = cursor.getString(0);
				}
				cursor.close();
			}
		}
	    return pic_url;
	}
	
	/**
	 * 根据userId查询组织机构对应的name
	 * @param userId
	 * @return
	 */
	public synchronized String queryEmpNameById(String userId){
		// Returns the name column for this employee id, or an empty string when the id is not
		// found.
		openDataBase();
		String userName = "";
		String sql = "select name from "+emptabname+" where id  = ?";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql,new String[]{userId});
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					userName = cursor.getString(0);
				}
				cursor.close();
			}
		}
	    return userName;
	}
	/**
	 * 根据userId查询对应名字的拼音
	 * @param userId
	 * @return
	 */
	public synchronized String queryEmpNamePinYinById(String userId){
		// Returns the employee's code column, or an empty string when the id is not found.
		openDataBase();
		String code = "";
		String sql = "select code from "+emptabname+" where id  = ?";
		if(mDb!=null){
			Cursor cursor = mDb.rawQuery(sql,new String[]{userId});
			if(cursor != null){
				int n = cursor.getCount();
				for(int i=0; i<n; i++){
					cursor.moveToPosition(i);
					code = cursor.getString(0);
				}
				cursor.close();
			}
		}
	    return code;
	}
}
