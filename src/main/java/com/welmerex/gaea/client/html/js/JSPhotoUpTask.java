/*
 * Lets scripts configure and queue photo uploads. The url and the network flag are read from, and
 * saved to, UptaskConfig using the top activity as the Context. The add methods insert one
 * UpTaskDetailItem per file into the upload database and then start UpLoadService. Each call
 * reloads the settings, so a change becomes visible to later calls only once saveSetting has run.
 * An activity must be on top, since every method uses it as the Context.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.upload.UpLoadService;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;
import com.welmerex.upload.model.UptaskConfig;
import com.welmerex.upload.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class JSPhotoUpTask extends JSCtrlValue {
	private static final long serialVersionUID = 112319434315L;

	public void jsConstructor() {

	}

	@Override
	public String getClassName() {
		return "PhotoUpTask";
	}

	/**
	 * 获取上传服务器的地址
	 * @return
	 */
	public String jsGet_url() {
		Context context;
		context = AppActivityManager.getTopActivity();
		// Settings are loaded fresh on each read; nothing is cached in this object.
		UptaskConfig config = UptaskConfig.loadSetting(context);
		return config.url;
	}

	/**
	 * 设置上传服务器地址
	 * @param str 服务器地址
	 */
	public void jsSet_url(String str) {		
		Logger.debugMessageUpload("设置上传服务器地址："+str);
		Context context;
		context = AppActivityManager.getTopActivity();
		// Load, change one field, save; the other loaded settings are written back as they were
		// read.
		UptaskConfig config = UptaskConfig.loadSetting(context);
		config.url = str;
		config.saveSetting(context);
	}
	
	/**
	 * 是否使用3g或wifi网络
	 * @param isUse true/false
	 */
	public void jsFunction_isUse3G(boolean isUse) {	
		Logger.debugMessageUpload("设置是否使用3G或wifi网络："+isUse);
		Context context ;
		context = AppActivityManager.getTopActivity();
		UptaskConfig config = UptaskConfig.loadSetting(context);
		config.isUse3G = isUse;
		config.saveSetting(context);
	}
	
	/**
	 * 批量任务添加
	 * @param dir 文件夹路径
	 * @param params 第三方附加字段
	 */
	public void jsFunction_addAllData(String dir,String params){
		Context context ;
		context = AppActivityManager.getTopActivity();
		UpTaskDetailItem uptaskitem;
		File file = new File(dir);
		// listFiles gives null when dir is not a readable directory, and the method then returns
		// without starting the service; an empty folder queues nothing but still starts it.
		File[] files = file.listFiles();
		if (files == null) {
			return;
		}
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		// Every entry is queued, subfolders included, because nothing separates files from
		// directories.
		for (int i = 0; i < files.length; i++) {
			uptaskitem = new UpTaskDetailItem();
			Calendar mCalendar = Calendar.getInstance();
			
			uptaskitem.filename=files[i].getName();
			uptaskitem.filepath= files[i].getAbsolutePath();
			uptaskitem.filesize=files[i].length();
			// Each item gets its own add time, formatted down to milliseconds.
			uptaskitem.taskaddtime=sf.format(mCalendar.getTime());
			uptaskitem.params = params;
			UploadDbManager.getInstance(context).insertTaskItem(uptaskitem);	
		}
		
		Intent i = new Intent("android.intent.action.RUN");
		i.setClass(context, UpLoadService.class);
		context.startService(i);
   
   }
	
	/**
	 * 单个任务添加
	 * @param filepath 文件路径
	 * @param params 第三方附加字段
	 */
	public void jsFunction_addOneData(String filepath,String params){
		Context context ;
		context = AppActivityManager.getTopActivity();
		UpTaskDetailItem uptaskitem;
		File file = new File(filepath);
		// A missing file is skipped without any message, and the upload service is not started.
		if(file.exists()){
			uptaskitem = new UpTaskDetailItem();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
			Calendar mCalendar = Calendar.getInstance();
			
			uptaskitem.filename=file.getName();
			uptaskitem.filepath= file.getAbsolutePath();
			uptaskitem.filesize=file.length();
			uptaskitem.taskaddtime=sf.format(mCalendar.getTime());
			uptaskitem.params = params;
			UploadDbManager.getInstance(context).insertTaskItem(uptaskitem);	
			
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(context, UpLoadService.class);
			context.startService(i);
		}
		
   }
}
