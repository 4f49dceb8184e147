/*
 * Runs one customer request on a background thread and reports the outcome to a Handler. run posts
 * once and, if the response is null or invalid, posts again with the first response's unknown-host
 * flag. It then sends one Message whose what is the cmdType, whose obj is the last response and
 * whose arg1 is SUCC_OPERATE or FAIL_OPERATE.
 */
package com.welmerex.customerselect.http;

import android.os.Handler;
import android.os.Message;

public class CustomerHttpThread extends Thread {
	
	private ReqCustomerEvent event;
	private Handler mHandler;
	/**
	 * postOperationResult sends only while this is false.
	 */
	private Boolean postresult = false;
	private RspCustomerEvent rspEvent; 

	/**
	 * 请求成功
	 */
	public final static int SUCC_OPERATE = 2001;

	/**
	 * 请求失败
	 */
	public final static int FAIL_OPERATE = 2002;
	
	public CustomerHttpThread(Handler handler, ReqCustomerEvent event) {
		mHandler = handler;
		this.event = event;
	}
	
	public void run() {
		
		try {
			rspEvent = CustomerHttpManager.doPostEvent(event, false);
			if (rspEvent != null && rspEvent.isValidResult()) {
				// 成功
				postOperationResult(true);
			} else {
				
				boolean isUnKnow = false;
				if( rspEvent != null){
					isUnKnow = rspEvent.isUnknownHost;
				}
				rspEvent = CustomerHttpManager.doPostEvent(event,
						isUnKnow);

				if (rspEvent != null && rspEvent.isValidResult()) {
					// 成功
					postOperationResult(true);
				} else {
					// 失败
					postOperationResult(false);
				}
			}

		} catch (Exception e) {

			// The message then carries whatever rspEvent holds at that point, which can be null or
			// the first attempt's response.
			postOperationResult(false);
		}
	}
	private void postOperationResult(boolean success) {
		
		Message msg = new Message();
		msg.what  = event.getCmdType();
		// obj can be null when the failure happened before a response object was built.
		msg.obj = rspEvent;
		if (success)
			msg.arg1 = SUCC_OPERATE;
		else
			msg.arg1 = FAIL_OPERATE;

		if (mHandler != null) {
			if (!postresult) {
				mHandler.sendMessage(msg);
			}
		}
	}	
	
}
