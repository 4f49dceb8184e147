/*
 * Manages a cache database in the app's private data directory through one static connection that
 * every instance shares. open moves a legacy copy from the file root into that directory, opens
 * the connection, and runs create_sql when sqlite_master has no entry for cacheData. The query and
 * update methods reopen the shared connection through openDB from this instance's dbpath_;
 * executeQuery and the one-argument executeUpdate close it again. closeDB closes it from anywhere.
 */
package com.welmerex.gaea.client.os.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 数据库基础类
 */

public class CacheDataBase {
	
	/** 数据库连接 */
	public static SQLiteDatabase mpDB;
	
	
	/**
	 * Path openDB reopens from; set by open and by queryUserInfo.
	 */
	public String dbpath_;

	/**
	 * If the private file is missing, an existing legacy copy is copied there and deleted;
	 * otherwise an empty file is created and a failed create is ignored.
	 */
	public void open(String dataName, String create_sql ) {
		String newpath = "/data/data/"+AppConstant.packageName+"/"+dataName; // 数据库路径
		dbpath_ = newpath;
		File newdbFile = new File(newpath);
		if (!newdbFile.exists()) {
			String oldpath = Global.getGlobal().getFileRootPath() + "data/db/"+dataName; // 数据库路径
			File olddbFile = new File(oldpath);
			if (olddbFile.exists()) {
				FileUtil.copyAllDirectory(oldpath, newpath, null);
				olddbFile.delete();
			} else {
                try{
			        newdbFile.createNewFile();    //创建数据库文件
                }catch(IOException e){
                    
                }
			}
		}

		// The table check and create_sql run only when the shared connection is absent or closed;
		// an open connection is reused even if it points at another file.
		if(mpDB == null||!mpDB.isOpen() ){
            mpDB = SQLiteDatabase.openDatabase(dbpath_, null, SQLiteDatabase.CREATE_IF_NECESSARY );//打开数据库
            if ( create_sql != null && create_sql.length()>0  ) 
            {
                boolean result = false;
                String query = "select count(*) xcount  from sqlite_master where tbl_name='cacheData'";
                Cursor c = mpDB.rawQuery(query, null);
                c.moveToFirst();
                int xcount = c.getInt(0);
                if (xcount != 0) {
                    result =  true;
                }
                c.close();
                if( !result){
                    // An SQLException from create_sql is ignored; any other Throwable is rethrown.
                    try{
                        mpDB.execSQL(create_sql);
                    }catch(SQLException e1){
                    }catch(Throwable e1){
                        throw (e1);
                    }
                }
            }
        }
	}

	
	/**
	 * 执行查询
	 * 
	 * @param sql
	 *            sql脚本
	 * @return 最后一行第一列的值
	 */
	public String executeQuery(String sql) {
		// Returns the first column of the last row, e.g. the third value when three rows match; ""
		// when no rows match or the database cannot be opened. The shared connection is closed
		// afterwards.
		String value = "";

		mpDB = openDB();
		if (mpDB == null) {
			return value;
		}
		
		Cursor cursor = mpDB.rawQuery(sql, null);
		if (cursor.getCount() <= 0) {
			cursor.close();
			mpDB.close();
			return value;
		}

		cursor.moveToLast();
		value = cursor.getString(0);
		cursor.close();
		mpDB.close();

	
		return value;
	}

	/**
	 * Points dbpath_ at cacheData.db, then looks up the row whose url is the login address
	 * followed by userID; single quotes are doubled and a null userID becomes the text "null". Any
	 * exception gives "".
	 */
	public String queryUserInfo(String userID) {
		String newpath = "/data/data/" + AppConstant.packageName + "/cacheData.db"; // 数据库路径
		dbpath_ = newpath;

		String url = "http://IORDER_URL/platform/gaea/authLogin.action";// 统一登录接口
		// 转义单引号，避免拼接进SQL字面量时被注入
		String safeUserID = userID == null ? null : userID.replace("'", "''");
		String sql = String.format("select value from cacheData where url='%s%s'", url, safeUserID);
		String uname = "";
		try {
			uname = executeQuery(sql);
		} catch (Exception e) {

		}

		return uname;
	}
	
	/**
	 * 执行更新
	 * 
	 * @param sql
	 *            sql脚本
	 */
	public void executeUpdate(String sql) {
		// Exceptions from execSQL reach the caller; the shared connection is closed after a
		// successful update.
		mpDB = openDB();
		if (mpDB != null) {
		
			mpDB.execSQL(sql);
			mpDB.close();
		}
	}

	/**
	 * 执行更新，这个方法是为了支持输入带"的字符串
	 * 
	 * @param sql
	 *            sql脚本
	 */
	public void executeUpdate(String sql, String[] data) {
		// Unlike the one-argument form, this leaves the shared connection open.
		mpDB = openDB();
		if (mpDB != null) {
			mpDB.execSQL(sql, data);
		}
	
	}
	

	/**
	 * Returns the shared connection, reopening it from dbpath_ when it is absent or closed; null
	 * when opening fails.
	 */
	public synchronized SQLiteDatabase openDB() {
		SQLiteDatabase data = null;
		try {
			
			if (mpDB == null || !mpDB.isOpen()) {
				mpDB = SQLiteDatabase.openDatabase(dbpath_, null, SQLiteDatabase.CREATE_IF_NECESSARY );
			}
			data = mpDB;
		} catch (Exception e) {
			data = null;
		}
		
		return data;
	}

	/**
	 * Closes the shared connection if it is open; the next openDB call reopens it.
	 */
	public static void closeDB() {
		if (mpDB != null && mpDB.isOpen()) {
			mpDB.close();
		}
	}


}
