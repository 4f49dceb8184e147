/*
 * Runs one attendance request off the calling thread and reports the outcome to a Handler as a
 * Message whose what is the request's command type, arg1 is SUCC_OPERATE or FAIL_OPERATE, and obj
 * is the last response event, which may be null.
 */
package com.wellavan.lightapp.kaoqin.http;

import android.os.Handler;
import android.os.Message;

public class KQHttpThread extends Thread {

	public static final int SUCC_OPERATE = 2001; // 成功
	public static final int FAIL_OPERATE = 2002; // 失败
	private Handler mHandler;
	private KQReqEvent event;
	private KQRspEvent rspEvent;

	// 当前请求数据是否不再返回页面
	private Boolean postresult = false;

	public KQHttpThread(Handler handler, KQReqEvent _event) {
		mHandler = handler;
		event = _event;
	}

	@Override
	public void run() {
		try {

			boolean isInternal = false;
			rspEvent = KQHttpManager.doPostEvent(event, isInternal);
			if (rspEvent != null && rspEvent.isValidResult()) {
				postOperationResult(true);
			} else {
				// A second attempt is made when the first response is null or invalid; if the
				// first response set isUnknownHost, the retry passes true instead of false.
				if (rspEvent != null) {
					isInternal = rspEvent.isUnknownHost;
				}
				rspEvent = KQHttpManager.doPostEvent(event, isInternal);
				if (rspEvent != null && rspEvent.isValidResult()) {
					postOperationResult(true);
				} else {
					postOperationResult(false);
				}
			}
		} catch (Exception e) {
			// Any exception from either attempt is reported as a failure, carrying whatever
			// rspEvent was last assigned.
			postOperationResult(false);
		}
	}

	private void postOperationResult(boolean isSucc) {
		Message m = new Message();
		m.what = event.getCmdType();
		m.obj = rspEvent;

		if (isSucc) {
			m.arg1 = SUCC_OPERATE;
		} else {
			m.arg1 = FAIL_OPERATE;
		}
		if (mHandler != null && !postresult) {
			mHandler.sendMessage(m);
		}

	}

}
