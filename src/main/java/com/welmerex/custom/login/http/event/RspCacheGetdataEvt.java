/*
 * Hands the path of a downloaded cache file to OfflineDataManager for import. On success the file
 * is deleted and true is returned; otherwise the returned text is kept in message and the file
 * stays.
 */
package com.welmerex.custom.login.http.event;

import android.content.Context;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.RspCustomLoginEvent;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.util.FileUtil;

public class RspCacheGetdataEvt extends RspCustomLoginEvent {
	public String message="";
	public int mPosition;
	
	public RspCacheGetdataEvt(int position) {
		super(119);
		mPosition = position;
	}

	@Override
	public boolean parserResponse(String cachepath) {
		System.out.println("start "+mPosition);
		Context context = ExmobiApp.getInstance().getApplicationContext();
		String result = OfflineDataManager.getInstance(context).handleData(
				cachepath);
		// Any result other than exactly SUCCESS counts as a failure, and that result text becomes
		// the message.
		if ("SUCCESS".equals(result)) {
			System.out.println("end "+mPosition);
			FileUtil.DeleteFile(cachepath);
			return true;
		} else {
			System.out.println("end "+mPosition);
			message = result;
			return false;
		}
		
	}

}
