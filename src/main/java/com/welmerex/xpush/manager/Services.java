/*
 * Static hub holding the manager singletons, shared state and the Handler that delivers every
 * module event. Messages use arg1 as an index into modules, whose order matches MODULE_CONFIG,
 * MODULE_EVENT and MODULE_AJAX. initEventHandle creates the Handler once; delay queues a callback
 * on it. Any message whose arg1 is not below modules.length is dropped.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welmerex.xpush.valueobj.PushProgressInfo;
import com.welmerex.xpush.valueobj.WebResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Services {
	public static final int MODULE_CONFIG = 0;
	public static final int MODULE_EVENT = 1;
	public static final int MODULE_AJAX = 2;

	public static String pushPNSUrl = ""; //存放推送中心url
	public static boolean pushSubscribed = false;	//存放UDP轮询订阅结果
	public static boolean isUdppoll = false;	//存放UPD是否获得数据

	public static boolean isBackgroundService = true;

	public static ConfigMng configMng = new ConfigMng(Services.context);
	public static ChannelMng channelMng = new ChannelMng();
	public static DocMng docMng = new DocMng();
	public static EventMng eventMng = new EventMng();
	public static AjaxMng ajaxMng = new AjaxMng();
	public static EnvMng envMng = new EnvMng();
	public static DocShow docShow = new DocShow();
	
	public static HashMap<String, Object> sessionData = new HashMap<String, Object>();
	public static boolean needConneted = true;

	public static String pushServerVersion;

	/**
	 * Index positions must match the MODULE_ constants, because the handler uses msg.arg1 directly
	 * as the index.
	 */
	public static Module[] modules = new Module[] {
			configMng,
			eventMng,
			ajaxMng
	};

	public static Handler eventHandler;
	public static Context context;

	public static List<PushProgressInfo> progressinfolist = new ArrayList<PushProgressInfo>(); //记录所有任务进度状况

	/**
	 * This uses eventHandler without creating it, so initEventHandle must already have run. arg1
	 * is 0, so the message passes the range check, and the callback runs on the handler's thread
	 * after delay milliseconds.
	 */
	public static void delay(int delay, Callback callback, int arg1, int arg2, Object param) {
		Message m = new Message();
		m.what = Module.EVENT_DELAY;
		m.arg1 = 0;
		m.arg2 = 0;
		Module.DelayEvent event = new Module.DelayEvent();
		event.callback = callback;
		event.arg1 = arg1;
		event.arg2 = arg2;
		event.param = param;
		m.obj = event;
		eventHandler.sendMessageDelayed(m, delay);
	}

	public static void initEventHandle() {
		
		if (eventHandler == null)
			eventHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					int user = msg.arg1;

					if (msg.obj instanceof Module.DelayEvent) {
						Module.DelayEvent e = (Module.DelayEvent)msg.obj;
						
						if (e.param instanceof WebResponse) {
							WebResponse rsp = (WebResponse)e.param;
							if (rsp.body.indexOf("doc")>0) {
							}
						}
						
					}

					if (user < modules.length) {
						if (msg.what == Module.EVENT_DELAY) {
							Module.DelayEvent e = (Module.DelayEvent) msg.obj;
							try {
								// Exceptions from callbacks and module handlers are logged and
								// swallowed, so one failure does not stop later messages.
								e.callback.run(e.arg1, e.arg2, e.param, context);
							} catch(Exception ex) {
								Log.e("Services", "delay callback fail", ex);
							}
						} else {
							try {
								modules[user].handleEvent(msg.arg2, msg.what,
										msg.obj, context);
							} catch (Exception e) {
								Log.e("xpush", "Services ----module process event fail", e);
							}
							
						}
					}
					
				}
			};
		
	}
}
