/*
 * Keeps a local SQLite store of location records and a separate cell cache keyed by "cellid_lac".
 * One instance, built by getInstance(Context), holds the helper and one database handle that all
 * synchronized methods share; most of them first call openDataBase, which reopens the handle if
 * closeDataBase cleared it and adds missing columns before any read or write. Location rows are
 * written by insertLOCItem or insertLOCItem2 and read back through buildLocDetail by column
 * position. They are removed by key, by column match, by upload list, by oldest group or by count.
 * Cell rows go through insertCellIDItemToCache, queryCellIdItemFromCache and the trimming in
 * deleteCellIDItemByCountFromCache.
 */
package com.welmerex.xloc.dbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.xloc.location.LocLog;
import com.welmerex.xloc.model.LocItemDetail;

import java.util.ArrayList;

public class XLocDbManager {
	private XLocDbHelper mOpenHelper;
	/**
	 * Shared handle for every method; null until a successful open, and set back to null by
	 * closeDataBase so openDataBase knows to reopen it.
	 */
	private SQLiteDatabase mDb;
	
	private String loctablename = "locationinfotab" ;
	private String cellidtablename = "cellidinfotab" ;
	
	/**
	 * Single shared instance; stays null until getInstance(Context) runs once.
	 */
	private static XLocDbManager dbmanager = null ;
	/**
	 * Number of newest location rows that deleteLOCItemByCount keeps.
	 */
	private static final int MaxCount = 10 ;
	/**
	 * Cell cache size that triggers trimming in deleteCellIDItemByCountFromCache, which then cuts
	 * the cache down to 200 fewer than this value.
	 */
	public static final int CellIDMaxCount = 1000 ;	
	
	/**
	 * Falls back to a read-only handle if the writable open throws, and leaves mDb null if both
	 * fail. Cell table creation errors are swallowed, so construction itself never throws from
	 * these calls.
	 */
	private XLocDbManager(Context context){
		mOpenHelper = new XLocDbHelper(context) ;
		try{
			mDb = mOpenHelper.getWritableDatabase();
		}catch (Exception e) {
			try{
				mDb = mOpenHelper.getReadableDatabase();
			}
			catch (Exception e1) {
			}
		}
		
		try{
			//创建cellid表
			mOpenHelper.createCellIDTable(mDb) ;
		}catch (Exception e) {
		}
	}
	
	/**
	 * 获取单实例对象
	 * @param context
	 * @return
	 */
	public static XLocDbManager getInstance(Context context){
		// Only the first call uses the context; later calls return the same instance and ignore
		// their argument.
		if(dbmanager == null){
			dbmanager = new XLocDbManager(context) ;
		}
		return dbmanager ;
	}

	/**
	 * Returns null if getInstance(Context) has not been called yet.
	 */
	public static XLocDbManager getInstance(){
		return dbmanager ;
	}

	/**
	 * 打开DB
	 */
	public synchronized void openDataBase() {
		if(mDb == null){
			try{
				mDb = mOpenHelper.getWritableDatabase();
			}catch (Exception e) {
				mDb = mOpenHelper.getReadableDatabase();
			}
		}
		
		// The whole location table is queried only to inspect its column names; no rows are read.
		// A column index of -1 means the column is absent, so the matching helper alter method
		// adds it. Both checks run on every call that opens the database.
		if(mDb != null){
			String sql = loctablename; 
			Cursor c = mDb.query(sql, null, null, null, null, null,"updatetime DESC");
			if(c != null){
				int netopenIndex = c.getColumnIndex("netopen");
				if(netopenIndex == -1){
					LocLog.debugMessage("数据库添加netopen等字段");
					mOpenHelper.alterTable(mDb) ;
				}
				int columnIndex = c.getColumnIndex("battery");
				if(columnIndex == -1){
					LocLog.debugMessage("数据库添加battery等字段");
					mOpenHelper.alterSndTable(mDb) ;
				}
				c.close() ;
			}
		}
	}


	/**
	 * 关闭DB
	 */
	public synchronized void closeDataBase() {
		// Clearing mDb after closing is what makes the next openDataBase reopen instead of using a
		// closed handle.
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	/**
	 * 清除所有数据
	 */
	public synchronized void clearAllData() {
		// Does nothing when mDb is null; a handle that exists but is closed is reopened for
		// writing first. Empties both the location and the cell tables.
		if(mDb != null){
			if(!mDb.isOpen()){
				mDb = mOpenHelper.getWritableDatabase();
			}
			
			String tableName = loctablename;
			mDb.delete(tableName, null, null);
			tableName = cellidtablename ;
			mDb.delete(tableName, null, null) ;
		}
	}

	/**
	 * 清除表中的数据
	 */
	public synchronized void clearData(String tableName) {
		if(mDb != null){
			if(!mDb.isOpen()){
				mDb = mOpenHelper.getWritableDatabase();
			}
			
			// The table name is used exactly as given by the caller.
			mDb.delete(tableName, null, null);
		}
	}

	/**
	 * 删除表
	 */
	public synchronized void deleteTable() {
		if(mDb != null){
			String execsql = "";
			// Only the location table is dropped; the helper's onCreate then runs on the same
			// handle to rebuild the schema.
			execsql = "DROP TABLE IF EXISTS " + loctablename;
			mDb.execSQL(execsql);
		}
		
		if (mOpenHelper != null && mDb != null) {
			mOpenHelper.onCreate(mDb);
		}
	}
	
	/**
	 * 插入位置信息数据 （先查询有没有存在相同ID 的数据， 若有则更新，否则插入，保证数据一定是最新的位置信息）
	 * @param locItemDetail
	 */
	public synchronized boolean insertLOCItem(LocItemDetail locItemDetail) {
		boolean result = true;
		ContentValues values = new ContentValues();
		values.put("applicationid", locItemDetail.applicationid);
		values.put("type", locItemDetail.type);
		values.put("reporttype", locItemDetail.reporttype);
		values.put("reportid", locItemDetail.reportid);
		values.put("cellid", locItemDetail.cellid);
		values.put("radiotype", locItemDetail.radiotype);
		values.put("bssid", locItemDetail.bssid);
		values.put("longitude", locItemDetail.longitude);
		values.put("latitude", locItemDetail.latitude);
		values.put("address", locItemDetail.address);
		values.put("updatetime", locItemDetail.updatetime);
		values.put("accuracy", locItemDetail.accuracy);
		values.put("netopen", locItemDetail.netopen);
		values.put("gpsopen", locItemDetail.gpsopen);
		values.put("ltype", locItemDetail.ltype) ;
		values.put("battery", locItemDetail.battery) ;
		values.put("startuptime", locItemDetail.startuptime) ;
		openDataBase() ;
		if (mDb != null) {
			String selection = "applicationid=? and type=? and reporttype=? and reportid=?";
			String[] selectionArgs = new String[] {
					String.valueOf(locItemDetail.applicationid),
					String.valueOf(locItemDetail.type),
					String.valueOf(locItemDetail.reporttype),
					String.valueOf(locItemDetail.reportid) };
			
			// The cursor is used only for its count and is closed before the write so it is not
			// left open.
			Cursor c = mDb.query(loctablename, null, selection, selectionArgs, null, null, null);
			int count = c.getCount();
			c.close();
			
			if (count == 0) {
				long rowId = mDb.insert(loctablename, null, values);
				if (rowId == -1) {
					result = false;
				}
			} else {
				long rowId = mDb.update(loctablename, values, selection, selectionArgs);
				result = (rowId > 0) ? true : false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Always inserts a new row, never updates. It returns false when the database is unavailable
	 * or the insert fails.
	 */
	public synchronized boolean insertLOCItem2(LocItemDetail locItemDetail, String locType) {
		boolean result = true;
		ContentValues values = new ContentValues();
		values.put("applicationid", locItemDetail.applicationid);
		values.put("type", locItemDetail.type);
		values.put("reporttype", locItemDetail.reporttype);
		values.put("reportid", locItemDetail.reportid);
		values.put("cellid", locItemDetail.cellid);
		values.put("radiotype", locItemDetail.radiotype);
		values.put("bssid", locItemDetail.bssid);
		values.put("longitude", locItemDetail.longitude);
		values.put("latitude", locItemDetail.latitude);
		values.put("address", locItemDetail.address);
		values.put("updatetime", locItemDetail.updatetime);
		values.put("accuracy", locItemDetail.accuracy);
		values.put("netopen", locItemDetail.netopen);
		values.put("gpsopen", locItemDetail.gpsopen);
		values.put("ltype", locItemDetail.ltype) ;
		values.put("battery", locItemDetail.battery) ;
		values.put("startuptime", locItemDetail.startuptime) ;
		// locType is only used in the failure log; for example "cellid" with cellid "4521" becomes
		// "cellid:4521".
		if("CellID".equalsIgnoreCase(locType)){
			locType = locType + ":" + locItemDetail.cellid;
		}
		openDataBase() ;
		if (mDb != null) {
			String sql = loctablename;

			Cursor c = mDb.query(sql, null, null, null, null, null,
					"updatetime DESC");
			int reportype = 0;
			if (c != null) {
				int oldCount = c.getCount();
				c.close() ;
				// 每240条数据为一组
				reportype = oldCount / 240;
			}
			values.put("reporttype", reportype);
			
			long rowId = mDb.insert(loctablename, null, values);
			if (rowId == -1) {
				LocLog.debugMessage(locType  + "  插入本地数据库失败!!!  " );
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	
	/**
	 * 删除位置信息数据 以applicationid,type,reporttype,reportid 为索引
	 * @param locItemDetail
	 * @return
	 */
	public synchronized boolean deleteLOCItem(LocItemDetail locItemDetail) {
		// Returns true only when exactly one row was deleted; zero rows, several rows or a thrown
		// exception all give false, although several rows may already be gone.
		boolean result = false;
		this.openDataBase() ;
		if (mDb != null) {
			String whereClause = "applicationid=? and type=? and reporttype=? and reportid=?";
			String[] whereArgs = new String[] {
					String.valueOf(locItemDetail.applicationid),
					String.valueOf(locItemDetail.type),
					String.valueOf(locItemDetail.reporttype),
					String.valueOf(locItemDetail.reportid) };
			try{
				long Long = mDb.delete(loctablename, whereClause, whereArgs);
				if(Long == 1){
					result=true;
				}
			}
			catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * 删除位置信息数据 以所有字段为索引,即必须所有字段都要一样,才能删除
	 * @param locItemDetail
	 * @return
	 */
	public synchronized boolean deleteLOCItem2(LocItemDetail locItemDetail) {
		boolean result = false;
		this.openDataBase() ;
		// Matches eleven columns; bssid, netopen, gpsopen, ltype, battery and startuptime are not
		// compared. String.valueOf turns a null field into the text "null", so such a field only
		// matches a stored "null" string.
		if (mDb != null) {
			String whereClause = "applicationid=? and type=? and reporttype=? and cellid=?"
					+ " and radiotype=? and longitude=? and latitude=? and address=?"
					+ " and updatetime=? and reportid=? and accuracy=?";
			String[] whereArgs = new String[] {
					String.valueOf(locItemDetail.applicationid),
					String.valueOf(locItemDetail.type),
					String.valueOf(locItemDetail.reporttype),
					String.valueOf(locItemDetail.cellid),
					String.valueOf(locItemDetail.radiotype),
					String.valueOf(locItemDetail.longitude),
					String.valueOf(locItemDetail.latitude),
					String.valueOf(locItemDetail.address),
					String.valueOf(locItemDetail.updatetime),
					String.valueOf(locItemDetail.reportid),
					String.valueOf(locItemDetail.accuracy) };
			try{
				long Long = mDb.delete(loctablename, whereClause, whereArgs);
				if(Long == 1){
					result=true;
				}
			}
			catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * 删除与最早一条数据reporttype相同的数据
	 * @param locItemDetail
	 * @return
	 */
	public synchronized boolean deleteByReporttype(LocItemDetail locItemDetail) {
		this.openDataBase() ;
		if (mDb != null) {
			String sql = "locationinfotab";
			Cursor c = mDb.query(sql, null, null, null, null, null,
					"updatetime DESC");
			
			if (c == null) {
				return false ;
			}
			// The cursor is ordered newest first, so the last position holds the oldest row, and
			// its reporttype names the group to delete. With an empty table the value stays 0 and
			// the delete matches nothing.
			int reporttype = 0;
			int size = c.getCount();
			if (size > 0) {
				c.moveToPosition(size - 1);
				LocItemDetail rqst = buildLocDetail(c);
				reporttype = rqst.reporttype;
			}
			c.close();
			try{
				long Long = mDb.delete(loctablename, "reporttype=?",
						new String[] { String.valueOf(reporttype) });
				// Returns false when no row was removed. It also returns true when no
				// database is available.
				if(Long < 1){
					return false;
				}
			}
			catch (Exception e) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 删除上传成功的数据(按updatetime为索引)
	 * @param list
	 */
	public synchronized void deleteByUploadList(ArrayList<LocItemDetail> list) {
		this.openDataBase() ;
		if (mDb != null && list != null) {
			// Each entry is deleted by updatetime alone, so every stored row with that timestamp
			// goes. Any count other than one, or an exception, is logged and the loop continues
			// with the next entry.
			for(int i = 0; i < list.size(); i++){
				LocItemDetail locItemDetail = list.get(i);
				String[] whereArgs = new String[] { String.valueOf(locItemDetail.updatetime) };
				
				try{
					long Long = mDb.delete(loctablename, "updatetime=?", whereArgs);
					if(Long != 1){
						LocLog.debugMessage("第"+ i +"数据删除失败："+ locItemDetail.toString());
					}
				}
				catch (Exception e) {
					LocLog.debugMessage("第"+ i +"数据删除异常："+ locItemDetail.toString() + "原因："+ e.getMessage());
				}
			}
		}
	}

	/**
	 * 查询位置信息数据
	 * @param locItemDetail
	 * @return
	 */
	public synchronized ArrayList<LocItemDetail> queryLOCItem(
			LocItemDetail locItemDetail) {
		// Returns null only when no database is available; otherwise a list ordered newest first,
		// possibly empty. Unlike the insert key, type is not part of this selection.
		ArrayList<LocItemDetail> items = null;
		this.openDataBase() ;
		if (mDb != null) {
			String selection = "applicationid=? and reporttype=? and reportid=?";
			String[] selectionArgs = new String[] {
					String.valueOf(locItemDetail.applicationid),
					String.valueOf(locItemDetail.reporttype),
					String.valueOf(locItemDetail.reportid) };
			Cursor c = mDb.query(loctablename, null, selection, selectionArgs, null, null,
					"updatetime DESC");
			items = new ArrayList<LocItemDetail>(1);
			if (c != null) {
				int size = c.getCount();
				for (int i = 0; i < size; i++) {
					c.moveToPosition(i);
					LocItemDetail rqst = buildLocDetail(c);
					if (rqst != null) {
						items.add(rqst);
					}
				}
				c.close();
			}
		}
		return items;
	}
	
	/**
	 * 查询全部位置信息数据
	 * @param locItemDetail
	 * @return
	 */
	public synchronized ArrayList<LocItemDetail> queryLOCItem2(
			LocItemDetail locItemDetail) {
		// The argument is not used; every location row is returned, newest first.
		ArrayList<LocItemDetail> items = null;
		this.openDataBase() ;
		if (mDb != null) {
			String sql = loctablename;
			Cursor c = mDb.query(sql, null, null, null, null, null,
					"updatetime DESC");
			items = new ArrayList<LocItemDetail>(1);
			if (c != null) {
				int size = c.getCount();
				for (int i = 0; i < size; i++) {
					c.moveToPosition(i);
					LocItemDetail rqst = buildLocDetail(c);
					if (rqst != null) {
						items.add(rqst);
					}
				}
				c.close();
			}
		}
		return items;
	}
	
	/**
	 * 按cellid去查询数据库
	 * @param cellid
	 * @return
	 */
	public synchronized ArrayList<LocItemDetail> queryByCellId(
			String cellid) {
		ArrayList<LocItemDetail> items = null;
		this.openDataBase() ;
		if (mDb != null) {
			// A null cellid becomes the text "null" through String.valueOf.
			Cursor c = mDb.query(loctablename, null, "cellid=?",
					new String[] { String.valueOf(cellid) }, null, null,
					"updatetime DESC");
			items = new ArrayList<LocItemDetail>(1);
			if (c != null) {
				int size = c.getCount();
				for (int i = 0; i < size; i++) {
					c.moveToPosition(i);
					LocItemDetail rqst = buildLocDetail(c);
					if (rqst != null) {
						items.add(rqst);
					}
				}
				c.close();
			}
		}
		return items;
	}

	/**
	 * Reads columns by position, so it depends on the table's column order: index 0 is
	 * applicationid up to index 16 for startuptime. bssid must be non-null for the split. Its
	 * third "$"-separated piece becomes lac, for example "x$y$z" gives "z", and fewer than three
	 * pieces give an empty lac.
	 */
	private LocItemDetail buildLocDetail(Cursor c) {
		LocItemDetail item = null;
		if (c != null) {
			item = new LocItemDetail();
			item.applicationid = c.getString(0);
			item.type = c.getString(1);
			item.reporttype = c.getInt(2);
			item.reportid = c.getString(3);
			item.cellid = c.getString(4);
			item.radiotype = c.getString(5);
			item.bssid = c.getString(6);
			item.longitude = c.getString(7);
			item.latitude = c.getString(8);
			item.address = c.getString(9);
			item.updatetime = c.getString(10);
			// 获取lac 
			String[] arrayLac = item.bssid.split("\\$") ;
			if(arrayLac != null && arrayLac.length > 2){
				item.lac = arrayLac[2] ;
			}
			else{
				item.lac = "";
			}
			try{
				item.accuracy = c.getString(11);
			}catch (Exception e) {
				item.accuracy = "";
				LocLog.debugMessage("数据库读取位置信息失败，原因是： "+ e.getMessage());
			}
			item.netopen = c.getString(12);
			item.gpsopen = c.getString(13);
			item.ltype = c.getString(14) ;
			item.battery = c.getString(15);
			// Rows written before the battery and startuptime columns existed, or holding the text
			// "null", are reported as "-1".
			if(item.battery == null || "null".equals(item.battery)){
				LocLog.debugMessage("数据库读取battery为null");
				item.battery = "-1";
			}
			item.startuptime = c.getString(16);
			if(item.startuptime == null || "null".equals(item.startuptime)){
				LocLog.debugMessage("数据库读取startuptime为null");
				item.startuptime = "-1";
			}
		}
		return item;
	}
	
	/**
	 * Does not call openDataBase, so mDb must already be open. Rows are loaded newest first and
	 * removed from the oldest end down to index MaxCount through deleteLOCItem2. For example, 13
	 * rows mean indexes 12, 11 and 10 are deleted and 10 remain.
	 */
	public synchronized void deleteLOCItemByCount() {
		String sql = loctablename;

		Cursor c = mDb.query(sql, null, null, null, null, null,
				"updatetime DESC");
		ArrayList<LocItemDetail> items = new ArrayList<LocItemDetail>(1);
		if (c != null) {
			int size = c.getCount();
			for (int i = 0; i < size; i++) {
				c.moveToPosition(i);
				LocItemDetail rqst = buildLocDetail(c);
				if (rqst != null) {
					items.add(rqst);
				}
			}
			c.close();
		}

		int itemCount = 0;
		if (items != null) {
			itemCount = items.size();
		}

		if (itemCount > MaxCount) {
			for (int j = itemCount - 1; j >= MaxCount; j--) {
				LocItemDetail locDetail = items.get(j);
				deleteLOCItem2(locDetail);
			}
		}
	}
	
	/**
	 * 获取cellid缓存数据条数
	 */
	public synchronized int getCellIDCountFromCache(){
		// Counts rows in the cell table. Any exception, such as a missing table, makes it try to
		// create the cell table and return 0.
		int cellidcount = 0 ;
		this.openDataBase() ;
		try{
			if(mDb != null){
				String sql = "select count(*) from " + cellidtablename ;
				
				Cursor c = mDb.rawQuery(sql, null) ;
				if(c != null){
					if(c.moveToFirst()){
						cellidcount = c.getInt(0) ;
					}
					c.close() ;
				}
			}
		}catch (Exception e) {
			try{
				mOpenHelper.createCellIDTable(mDb) ;
			}catch (Exception ex) {
			}
			LocLog.debugMessage("执行查询cellid数据库总条数异常:" + e.getMessage());
		}
		return cellidcount ;
	}
	/**
	 * 获取缓存定位数据条数
	 */
	public synchronized int queryCellIdItemCount(){
		// Counts rows in the location table, not the cell table, using a full query's cursor
		// count. Failures return 0.
		int cellidcount = 0 ;
		this.openDataBase() ;
		try{
			if(mDb != null){
				String sql = loctablename ;
				Cursor c = mDb.query(sql, null, null, null, null, null, "updatetime DESC") ;
				if(c != null){
					cellidcount = c.getCount() ;
				}
				c.close() ;
			}
		}catch (Exception e) {
			cellidcount = 0 ;
			try{
				mOpenHelper.createCellIDTable(mDb) ;
			}catch (Exception ex) {
			}
		}
		return cellidcount ;
	}
	/**
	 * 获取缓存的最新的基站定位类型数据
	 */
	public synchronized LocItemDetail queryLastCellIdItem(){
		LocItemDetail locDetail = null ;
		this.openDataBase() ;
		try{
			if(mDb != null){
				// Picks the newest location row whose type is exactly 'cellid' and whose cellid is
				// not empty. It returns null when there is none or on error.
				String selection = "type='cellid' and cellid!=''" ;
				Cursor c = mDb.query(loctablename, null, selection, null, null, null, "updatetime DESC") ;
				if(c != null){
					if(c.getCount() > 0){
						c.moveToPosition(0);
						locDetail = buildLocDetail(c);
					}
				}
				
				if(c != null){
					c.close() ;
				}
			}
		}catch (Exception e) {
			locDetail = null ;
			try{
				mOpenHelper.createCellIDTable(mDb) ;
			}catch (Exception ex) {
			}
			LocLog.debugMessage("执行查询cellid数据库任务异常:" + e.getMessage());
		}
		return locDetail ;
	}
	/**
	 * 查询缓存的基站ID 
	 */
	public synchronized LocItemDetail queryCellIdItemFromCache(String cellid, String lac) {
		LocItemDetail detail = null ;
		this.openDataBase() ;
		try{
			if(mDb != null){
				// Cache keys join cell id and lac with an underscore, for example "4521" and "17"
				// give "4521_17".
				String[] selectionArgs = new String[] { cellid + "_" + lac };
				Cursor c = mDb.query(cellidtablename, null, "cellid=?", selectionArgs, null, null,"updatetime DESC");
				if(c != null){
					if(c.getCount() > 0){
						c.moveToPosition(0);
						detail = buildCellIDDetailFromCache(c);
					}
				}
				
				if(c != null){
					c.close() ;
				}
			}
		}catch (Exception e) {
			detail = null ;
			try{
				mOpenHelper.createCellIDTable(mDb) ;
			}catch (Exception ex) {
			}
			LocLog.debugMessage("执行查询cellid数据库任务异常:" + e.getMessage());
		}
		return detail ;
	}
	/**
	 * 插入基站信息数据 (已存在时不插入，返回false)
	 * @param locItemDetail
	 */
	public synchronized boolean insertCellIDItemToCache(LocItemDetail locItemDetail) {
		boolean result = false;
		ContentValues values = new ContentValues();
		values.put("cellid", locItemDetail.cellid + "_" +locItemDetail.lac);
		values.put("longitude", locItemDetail.longitude);
		values.put("latitude", locItemDetail.latitude);
		values.put("address", locItemDetail.address);
		values.put("updatetime", locItemDetail.updatetime);
		values.put("accuracy", locItemDetail.accuracy);
		
		openDataBase() ;
		try{
			if (mDb != null) {
				String[] selectionArgs = new String[] {
						locItemDetail.cellid + "_" + locItemDetail.lac };
				
				Cursor c = mDb.query(cellidtablename, null, "cellid=?", selectionArgs, null, null, null);
				int count = 0 ;
				if(c != null){
					count = c.getCount();
					c.close();
				}
				
				if (count == 0) {
					long rowId = mDb.insert(cellidtablename, null, values);
					result = rowId != -1;
				}
			}
		}catch (Exception e) {
			result = false ;
			try{
				mOpenHelper.createCellIDTable(mDb) ;
			}catch (Exception ex) {
			}
			LocLog.debugMessage("执行插入cellid数据库任务异常:" + e.getMessage());
		}
		return result;
	}
	
	/**
	 * 删除基站信息数据
	 * @param locItemDetail
	 * @return
	 */
	public synchronized boolean deleteCellIDItemFromCache(LocItemDetail locItemDetail) {
		boolean result = false;
		this.openDataBase() ;
		try{
			if (mDb != null) {
				String[] whereArgs = new String[] {
						locItemDetail.cellid + "_" + locItemDetail.lac };
				// The inner catch swallows delete errors, so the outer handler only sees failures
				// before the delete. True only when exactly one row was removed.
				try{
					long Long = mDb.delete(cellidtablename, "cellid=?", whereArgs);
					if(Long == 1){
						result=true;
					}
				}
				catch (Exception e) {
				}
			}
		}catch (Exception e) {
			try{
				mOpenHelper.createCellIDTable(mDb) ;
			}catch (Exception ex) {
			}
			LocLog.debugMessage("执行删除cellid数据库单条异常:" + e.getMessage());
		}
		return result;
	}
	
	/**
	 * 删除超过最大个数的基站信息
	 */
	public synchronized void deleteCellIDItemByCountFromCache() {
		// Does not call openDataBase, so mDb must already be open. Rows are ordered newest first,
		// and once the count passes CellIDMaxCount the oldest are deleted down to index 800. For
		// example, 1001 rows lose indexes 1000 to 800, which is 201 rows, and 800 remain.
		try{
			String sql = cellidtablename;
	
			Cursor c = mDb.query(sql, null, null, null, null, null,"updatetime DESC");
			ArrayList<LocItemDetail> items = new ArrayList<LocItemDetail>(1);
			if (c != null) {
				int size = c.getCount();
				for (int i = 0; i < size; i++) {
					c.moveToPosition(i);
					LocItemDetail rqst = buildCellIDDetailFromCache(c);
					if (rqst != null) {
						items.add(rqst);
					}
				}
				c.close();
			}
	
			int itemCount = 0;
			if (items != null) {
				itemCount = items.size();
			}
	
			if (itemCount > CellIDMaxCount) {
				for (int j = itemCount - 1; j >= CellIDMaxCount-200; j--) {
					LocItemDetail celldetail = items.get(j);
					deleteCellIDItemFromCache(celldetail);
				}
			}
		}catch (Exception e) {
			try{
				mOpenHelper.createCellIDTable(mDb) ;
			}catch (Exception ex) {
			}
			LocLog.debugMessage("执行删除cellid数据库超过指定条数异常:" + e.getMessage());
		}
	}
	
	/**
	 * Reads columns 0 to 5 of the cell table by position. The stored key is split back on "_":
	 * "4521_17" gives cellid "4521" and lac "17". A key without an underscore stays whole with lac
	 * unset, and extra pieces after the second are dropped.
	 */
	private LocItemDetail buildCellIDDetailFromCache(Cursor c) {
		LocItemDetail item = null;
		if (c != null) {
			item = new LocItemDetail();
			item.cellid = c.getString(0);
			if(item.cellid != null){
				String[] cellid = item.cellid.split("_");
				if(cellid != null && cellid.length > 1){
					item.cellid = cellid[0];
					item.lac = cellid[1];
				}
			}
			item.longitude = c.getString(1);
			item.latitude = c.getString(2);
			item.address = c.getString(3);
			item.updatetime = c.getString(4);
			item.accuracy = c.getString(5);
		}
		return item;
	}
}
