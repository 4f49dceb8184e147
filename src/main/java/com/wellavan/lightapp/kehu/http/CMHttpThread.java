/*
 * Runs one request through CMHttpManager on its own thread, with at most one retry, and reports
 * the outcome to a Handler. The first attempt uses the primary address. If the result is null or
 * invalid, a second attempt is made, using the backup address only when the first failed with an
 * unknown host. The message sets what to the request's cmdType, obj to the last response event,
 * and arg1 to SUCC_OPERATE or FAIL_OPERATE.
 */
package com.wellavan.lightapp.kehu.http;

import android.os.Handler;
import android.os.Message;

/**
 * 客户管理http通信线程类
 */
public class CMHttpThread extends Thread{
	
	//错误
	public static final int FAIL_OPERATE = 2002;
	//成功
    public static final int SUCC_OPERATE = 2001;
    
	//handler
	private Handler mHandler;
	
	//请求 事件
	private CMReqEvent event;
	
	//任务执行结果
	private Boolean postresult = false;
	
	/**
	 * 功能描述：构造器
	 */
	public CMHttpThread(Handler mHandler, CMReqEvent event){
		this.mHandler = mHandler;
		this.event = event;
	}
	
	private CMRspEvent rspEvent;
	 /**
     * 功能描述：运行
     */
	@Override
	public void run() {
	    try {
            // 首次请求不使用备用地址
	        rspEvent = CMHttpManager
                    .doPostEvent(event, false);
            // 首次请求失败时再请求一次，域名错误时使用备用地址
	        if (rspEvent != null && rspEvent.isValidResult()) {
                postOperationResult(true);

	        } else {

	            rspEvent = CMHttpManager
                        .doPostEvent(event,
                                rspEvent!=null?rspEvent.isUnknownHost:false);

	            if (rspEvent != null && rspEvent.isValidResult()) {
                    postOperationResult(true);
	            }else{
	               postOperationResult(false);
	            }
	        }
	    } catch (Exception e) {
	        postOperationResult(false);
	    }
	}
	
	/**
     * 功能描述：通知结果
     */
    private void postOperationResult(boolean success) {
        // obj holds the latest response event and can be null, so receivers should check arg1
        // before reading it.
        Message msg = new Message();
        msg.what = event.getCmdType();
        msg.obj = rspEvent;
        if (success) {
            msg.arg1 = SUCC_OPERATE;
        } else {
            msg.arg1 = FAIL_OPERATE;
        }
        if(mHandler != null){
        	if(!postresult){
        		 mHandler.sendMessage(msg);
        	}
        }  
    }

}
