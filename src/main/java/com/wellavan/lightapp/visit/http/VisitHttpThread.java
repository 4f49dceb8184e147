/*
 * Runs one request event on a background thread, posting it through VisitHttpManager.doPostEvent
 * and reporting the result to a Handler. The first attempt passes false; if its response is null
 * or not valid, one more attempt follows. A valid response from either attempt means success, and
 * an exception means failure.
 */
package com.wellavan.lightapp.visit.http;

import android.os.Handler;
import android.os.Message;

public class VisitHttpThread extends Thread {

	public static final int SUCC_OPERATE = 2001;
	public static final int FAIL_OPERATE = 2002;
	private Handler mHandler;
	private VisitReqEvent event;
	private VisitRspEvent rspEvent;
	private Boolean postresult = false;

	public VisitHttpThread(Handler handler, VisitReqEvent event) {
		this.mHandler = handler;
		this.event = event;
	}

	@Override
	public void run() {
		try {
			rspEvent = VisitHttpManager.doPostEvent(event, false);
			if (rspEvent != null && rspEvent.isValidResult()) {
				postOperationResult(true);
			}else {
				// Retry once, telling the manager whether the first attempt hit an unknown host
				rspEvent = VisitHttpManager.doPostEvent(event, rspEvent != null ? rspEvent.isUnknownHost : false);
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
		// The message carries the response in obj, which can be null when both attempts returned
		// nothing or an exception was thrown.
		Message msg = new Message();
		// The request's command type goes in what, so a handler can switch on the VISIT_REQ_*
		// values and read SUCC_OPERATE or FAIL_OPERATE from arg1.
		msg.what = event.getCmdType();
		msg.obj = rspEvent;
		
		if (success) {
			msg.arg1 = SUCC_OPERATE;
		} else {
			msg.arg1 = FAIL_OPERATE;
		}

		if (this.mHandler != null && !postresult) {
			this.mHandler.sendMessage(msg);
		}
	}
}
