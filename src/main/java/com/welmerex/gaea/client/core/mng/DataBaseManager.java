/*
 * Keeps one shared manager that opens system.db3 and prepares four managers on it. If the file did
 * not exist beforehand, each manager first creates its table; in both cases every manager then
 * runs checkFiles. closeDb closes the database and clears the shared instance, so the next
 * getInstance opens it again.
 */
package com.welmerex.gaea.client.core.mng;

import com.welmerex.gaea.client.core.conn.DownLoadConnectManager;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.manager.OpenFileManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.db.BasicDataBase;

import java.io.File;

public class DataBaseManager {
	
	private static DataBaseManager gInstance_ = null;
	
	private BasicDataBase sysdb_ = null;
	
	public static DataBaseManager getInstance() {
		if (gInstance_ == null) {
			gInstance_ = new DataBaseManager();
		}
		
		return gInstance_;
	}
	
	/**
	 * Public, so calling new directly opens another BasicDataBase apart from gInstance_.
	 */
	public DataBaseManager() {
		init();
	}

	private void init() {
		sysdb_ = new BasicDataBase();
		checkDataBase();
	}
	/** 判断system.db3是否存在，不存在就创建*/
	private void checkDataBase(){
		boolean flag;
		// Existence is tested before open, so the branch records whether the file was there before
		// this run.
		String sysdbpath = Global.getGlobal().getFileRootPath() + "data/db/system.db3";
		File fi = new File(sysdbpath);
		if (!fi.exists()){
			flag = sysdb_.open("system.db3", true, "", "");
			// If open fails, nothing is created or checked, and sysdb_ keeps the object that
			// failed to open.
			if (flag ) {

				OpenFileManager.getInstance(sysdb_).createTable();
				DownLoadConnectManager.getInstance(sysdb_).createTable();
				PreviewManager.getInstance(sysdb_).createTable();
				ImgCacheManager.getInstance(sysdb_).createTable();
				OpenFileManager.getInstance(sysdb_).checkFiles();
				DownLoadConnectManager.getInstance(sysdb_).checkFiles();
				PreviewManager.getInstance(sysdb_).checkFiles();
				ImgCacheManager.getInstance(sysdb_).checkFiles();
			}
		}else{
			flag = sysdb_.open("system.db3", true, "", "");
			if (flag) {
				OpenFileManager.getInstance(sysdb_).checkFiles();
				DownLoadConnectManager.getInstance(sysdb_).checkFiles();
				PreviewManager.getInstance(sysdb_).checkFiles();
				ImgCacheManager.getInstance(sysdb_).checkFiles();
			}
		}
	}
	
	public void closeDb() {
		if (sysdb_ != null) {
			sysdb_.close();
		}
		
		// Afterwards getSysDb on this instance returns null, and getInstance builds a fresh
		// manager.
		sysdb_ = null;
		gInstance_ = null;
	}
	
	public BasicDataBase getSysDb() {
		return sysdb_;
	}
}
