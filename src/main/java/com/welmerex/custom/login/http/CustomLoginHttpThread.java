/*
 * Runs one login-related HTTP request off the calling thread and reports the outcome to a Handler.
 * run() posts the request through CustomLoginHttpManager.doPostEvent. A null or invalid response
 * is retried once, except for cache-getdata and register-info requests, which fail at once. Any
 * exception counts as failure. The result goes out as a Message: what is the request's command
 * type, obj is the last response (possibly null), and arg1 is SUCC_OPERATE or FAIL_OPERATE.
 */
package com.welmerex.custom.login.http;

import android.os.Handler;
import android.os.Message;

/**
 * HTTP请求线程.<br>
 * //
 * ***********************************************************************<br>
 * 主要功能描述: <br>
 * 1.进行HTTP请求的处理. <br>
 * //
 * ***********************************************************************<br>
 */
public class CustomLoginHttpThread extends Thread {

	private Handler mHandler;
	private ReqCustomLoginEvent event;
	/**
	 * These go in arg1 and lie outside the request codes 1 to 19 that go in what.
	 */
	public static final int SUCC_OPERATE = 2001;
	public static final int FAIL_OPERATE = 2002;
	private RspCustomLoginEvent rspEvent;
	private Boolean postresult = false;

	public CustomLoginHttpThread(Handler mHandler, ReqCustomLoginEvent event) {
		super();
		this.mHandler = mHandler;
		this.event = event;
	}

	public void run() {
		try {
			rspEvent = CustomLoginHttpManager.doPostEvent(event,
					false, mHandler);
			if (rspEvent != null && rspEvent.isValidResult()) {
				postOperationResult(true);
			} else if (event.getCmdType() == ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT || event.getCmdType() == ReqCustomLoginEvent.GET_CUSTOM_REGISTERINFO_EVENT) {
				postOperationResult(false);
			} else {
				// 其余请求失败后重试一次
				rspEvent = CustomLoginHttpManager.doPostEvent(event,
						rspEvent == null ? false : rspEvent.isUnknownHost,
						mHandler);
				// The retry passes the first response's isUnknownHost flag to doPostEvent, or
				// false when there was no response.
				if (rspEvent != null && rspEvent.isValidResult()) {
					postOperationResult(true);
				} else {
					postOperationResult(false);
				}
			}
		} catch (Exception e) {
			postOperationResult(false);
		}
	}

	private void postOperationResult(boolean success) {
		Message msg = new Message();
		msg.what = event.getCmdType();
		msg.obj = rspEvent;
		if (success)
			msg.arg1 = SUCC_OPERATE;
		else
			msg.arg1 = FAIL_OPERATE;
		if (mHandler != null && postresult == false) {
			mHandler.sendMessage(msg);
		}
	}
}
