/*
 * Indexes files opened from urls in the OpenFileCaches table, each row storing the url, the local
 * file name and a "yyyy-MM-dd HH:mm:ss" update time, and keeps the open-file cache directory
 * matched to it. A single shared instance owns the database handle, and createTable has to run
 * before the table is used. Inserts first cut the table down to 19 entries, and lookups drop rows
 * whose file has disappeared. checkFiles removes rows older than the configured number of days,
 * then deletes any cached file that no row refers to.
 */
package com.welmerex.gaea.client.manager;

import android.content.Context;

import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OpenFileManager {
	private static final String TABLENAME = "OpenFileCaches";
	/**
	 * Column positions in each query row, also used as indices into col_names.
	 */
	private static final int OPENFILECACHEURL = 1;
	private static final int OPENFILECACHEFILEPATH = 2;
	private static final int OPENFILECACHEUPDATETIME = 3;
	private BasicDataBase sysDb_;
	private static OpenFileManager opInstance_ = null;
	
	public OpenFileManager(BasicDataBase sysDb)
	{
		if (sysDb != null)
			sysDb_ = sysDb;
	}
	
	/**
	 * The first getInstance call, in either form, creates the instance and fixes its database.
	 * After that, the overload below ignores its argument.
	 */
	public static OpenFileManager getInstance()
	{
		if (opInstance_ == null)
			opInstance_ = new OpenFileManager(DataBaseManager
					.getInstance().getSysDb());
		return opInstance_;
	}
	
	public static OpenFileManager getInstance(BasicDataBase sysDb){
		if(opInstance_ == null){
			opInstance_ = new OpenFileManager(sysDb);
		}
		return opInstance_;
	}

	/**
	 * Unlike the image cache, no entry limit is loaded here; the table is only created from the
	 * script read by FileUtil.
	 */
	public void createTable() {
		Context context=ExmobiApp.getInstance().getApplicationContext();
		String sql= FileUtil.getFileInputString("/sys/createopenfiletable.sql",context);
		sysDb_.executeUpdate(sql);
	}

	boolean checkCacheDirectory(){
		File cacheDir = new File( EventObj.OPEN_CACHEDIR );
		if( !cacheDir.exists()){
			cacheDir.mkdirs();
		}
		return true;
	}
	
	public void checkFiles(){
		checkCacheDirectory();
		SettingInfo set = Global.getOaSetInfo();
		// Age-based expiry runs before the directory scan, so the scan compares files against the
		// rows that survived it.
		deleteDataByTime(set.saveCacheDays_);
		File fi=new File(EventObj.OPEN_CACHEDIR);
		if(fi.exists()){
			ArrayList<File> list=new ArrayList<File>();
			FileUtil.listFiles(EventObj.OPEN_CACHEDIR, list);
			ArrayList<OpenFileDataInfo> cachelist = getAllCacheDatas();
			for(int i=0;i<list.size();i++){
				File f=list.get(i);
				if(f.isDirectory()){
					continue;
				}
				boolean isFind = false;
				for(int j=0;j<cachelist.size();j++){
					OpenFileDataInfo info = cachelist.get(j);
					// A file is kept only if its path string equals a stored path exactly, and
					// unmatched non-directory files are deleted.
					if(f.getPath().equals(info.path_)){
						isFind = true;
						break;
					}
				}
				if(!isFind && f.exists()){
					f.delete();
				}
			}
		}
	}  
	
	/**
	 * Non-negative day counts decide what to remove. Zero, which is also the result of unparsable
	 * text, clears every entry through deleteDataByCount(0), while 3, for example, removes entries
	 * last updated more than 3 × 86,400,000 ms ago. Negative counts keep everything.
	 */
	public void deleteDataByTime(String day){
		int dayCount = 0;
		try{
			dayCount = Integer.parseInt(day);
		}
		catch(Exception e){
		}
		if(dayCount < 0){
			return;
		}
		if(dayCount == 0){
			deleteDataByCount(0);
			return;
		}
		long systime = System.currentTimeMillis() - 24L*60*60*1000*dayCount;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date(systime);
		String dateString = sdf.format(dt);
		ArrayList<OpenFileDataInfo> caches = new ArrayList<OpenFileDataInfo>();
		StringBuffer s = new StringBuffer();
		// col_names[3] is "updatetime", and zero-padded timestamps in this format compare as text
		// in time order.
		s.append( "select * from " + OpenFileManager.TABLENAME +" where " + OpenFileManager.col_names[OPENFILECACHEUPDATETIME]+" < " + "'" + dateString+"'" + "; ");
		String sql = s.toString();
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if (list != null && list.size() > 1) {
			for (int i = 1; i < list.size(); i++) {
				String[] item = list.get(i);
				String path = getValueByIndex(item, OPENFILECACHEFILEPATH);
				if (path != null) {
					OpenFileDataInfo data = new OpenFileDataInfo();
					data.path_ = path;
					data.url_ = getValueByIndex(item, OPENFILECACHEURL);
					data.updatetime_ = getValueByIndex(item, OPENFILECACHEUPDATETIME);
					caches.add(data);
				}
			}
		}
		// Each collected entry loses its file, if present, and then every row with its url.
		for(int i=caches.size()-1;i>=0;i--){
			OpenFileDataInfo data = caches.get(i); 
			File fi = new File(data.path_);
			if(fi.exists()){
				fi.delete();
			}
			sql = getSQLDeleteScript(data.url_);
			sysDb_.executeUpdate(sql);
		}
	}
	
	/**
	 * Only the first matching row is used. A missing file deletes the url's rows and yields null,
	 * and a null path or no match also yields null.
	 */
	public OpenFileDataInfo getCacheFilePath(String url){
		OpenFileDataInfo data = null;
		String sql = getSQLQueryScript(url);
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if(list != null && list.size() > 1){
			String[] item = list.get(1);
			String path = getValueByIndex(item,OPENFILECACHEFILEPATH);
			if(path != null){
				File fi = new File(path);
				if(fi.exists()){
					data = new OpenFileDataInfo();
					data.path_ = path;
					data.url_ = getValueByIndex(item,OPENFILECACHEURL);
					data.updatetime_ = getValueByIndex(item,OPENFILECACHEUPDATETIME);
				} else{
					sql = getSQLDeleteScript(url);
					sysDb_.executeUpdate(sql);
				}
			}
		}
 		return data;
	}
	
	public void insertDataBase(String url,String path){
		// The cap of 19 applies before the insert, so at most 20 entries with a path remain
		// afterwards. With 25 entries, six are removed and one is added.
		deleteDataByCount(19);
		long systime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date(systime);
		String date = sdf.format(dt);
		StringBuffer tmpSql = new StringBuffer(100);
		// Column names are written out here rather than taken from col_names.
		tmpSql.append("insert into " + OpenFileManager.TABLENAME + "(url,openfilename,updatetime) values(");
		tmpSql.append('\'').append(escapeSql(url)).append('\'');
		tmpSql.append(",").append('\'').append(escapeSql(path)).append('\'');
		tmpSql.append(",").append('\'').append(date).append('\'');
		tmpSql.append(");");
		String sql = tmpSql.toString();
		sysDb_.executeUpdate(sql);
	}
	
	String getSQLQueryScript(String url) {
		StringBuffer s = new StringBuffer();
		s.append("select * from " + OpenFileManager.TABLENAME + " where ");
		s.append(OpenFileManager.col_names[OPENFILECACHEURL]).append(" = ").append("'").append(escapeSql(url)).append("' ");
		s.append(';');
		return s.toString();
	}

	/*
	 * Get sql script to delete openfile cache file of the url
	 */

	String getSQLDeleteScript(String url) {
		StringBuffer s = new StringBuffer();
		s.append("delete from " + OpenFileManager.TABLENAME + " where ");
		s.append(OpenFileManager.col_names[OPENFILECACHEURL]).append(" = ").append("'").append(escapeSql(url)).append("' ");
		s.append(';');
		return s.toString();
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		return value.replace("'", "''");
	}
	
	/**
	 * Takes entries from the front of the query result, which has no ORDER BY, deleting the file
	 * and then the row until count remain.
	 */
	void deleteDataByCount(int count){
		ArrayList<OpenFileDataInfo> cachelist = getAllCacheDatas();
		if(cachelist.size() > count){
			while(cachelist.size() > count){
				OpenFileDataInfo data = cachelist.get(0);
				File fi = new File(data.path_);
				if(fi.exists()){
					fi.delete();
				}
				String sql = getSQLDeleteScript(data.url_);
				sysDb_.executeUpdate(sql);
				cachelist.remove(0);
			}
		}
	}
	
	/**
	 * Index 0 of the query result is skipped, and rows with a null file name are left out.
	 */
	ArrayList<OpenFileDataInfo> getAllCacheDatas(){
		ArrayList<OpenFileDataInfo> caches = new ArrayList<OpenFileDataInfo>();
		String sql = "select * from OpenFileCaches;";
		ArrayList<String[]> list = sysDb_.executeQuery(sql);
		if (list != null && list.size() > 1) {
			for (int i = 1; i < list.size(); i++) {
				String[] item = list.get(i);
				String path = getValueByIndex(item, OPENFILECACHEFILEPATH);
				if (path != null) {
					OpenFileDataInfo data = new OpenFileDataInfo();
					data.path_ = path;
					data.url_ = getValueByIndex(item, OPENFILECACHEURL);
					data.updatetime_ = getValueByIndex(item, OPENFILECACHEUPDATETIME);
					caches.add(data);
				}
			}
		}
		return caches;
	}
	
	/**
	 * The index must be within the row, and the constants passed go up to 3.
	 */
	String getValueByIndex(String[] list, int index) {
		String s = null;
		if (list != null) {
			String value = list[index];
			if (value != null)
				s = value.toString();
		}

		return s;
	}
	
	/**
	 * Indexed by the OPENFILECACHE constants; position 0 is the id column.
	 */
	private static String[] col_names = { "id", "url", "openfilename",
		"updatetime" };
}
