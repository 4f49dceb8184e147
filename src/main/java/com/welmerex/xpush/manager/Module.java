/*
 * Base class for modules that talk through the single Services.eventHandler. Each message carries
 * the event number in what, the destination module in arg1 and the sender in arg2. Services routes
 * it to modules[arg1].handleEvent. Each send method creates the handler on first use from
 * BackgroundService.context. setTimer sends EVENT_TIMER back to the same module, but only while
 * EventMng.isstartpoll is true.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.framework.util.LogPush;

public abstract class Module {
	/**
	 * Services runs the callback of an EVENT_DELAY message instead of passing it to a module.
	 */
	public static final int EVENT_DELAY = 1001;
	public static final int EVENT_TIMER = 1000;
	public static final int EVENT_SYNCNOW = 2001;
	public static final int EVENT_AJAXMNG_FINISH = 1002;

	/**
	 * Built by Services.delay; the handler calls callback.run with arg1, arg2 and param.
	 */
	public static class DelayEvent {
		public int arg1;
		public int arg2;
		public Callback callback;
		public Object param;
	}

	public abstract int getModuleId();

	/**
	 * The default ignores every event; subclasses override it to react.
	 */
	public void handleEvent(int srcModule, int eventNo, Object event, Context context) {
	}

	public void asend(int dstModule, int eventNo, Object event) {
		Message m = new Message();
		m.what = eventNo;
		m.arg1 = dstModule;
		m.arg2 = getModuleId();
		m.obj = event;
		
		// If no handler exists yet, one is created here, on the thread that sends first.
		if (Services.eventHandler == null) {
			Services.context = BackgroundService.context;
			Services.initEventHandle();
		}
		Services.eventHandler.sendMessage(m);
	}

	public void asendDelay(int dstModule, int eventNo, Object event, int delay) {
		Message m = new Message();
		m.what = eventNo;
		m.arg1 = dstModule;
		m.arg2 = getModuleId();
		m.obj = event;
		
		if (Services.eventHandler == null) {
			Services.context = BackgroundService.context;
			Services.initEventHandle();
		}
		// The delay is in milliseconds.
		Services.eventHandler.sendMessageDelayed(m, delay);
	}

	public static class TimerEvent {
		public int timerId;
		public Object param;
	}

	public void setTimer(int timerId, Object param, int delay) {
		Message m = new Message();
		m.what = EVENT_TIMER;
		m.arg1 = getModuleId();
		m.arg2 = getModuleId();
		
		TimerEvent event = new TimerEvent();
		event.timerId = timerId;
		event.param = param;
		
		m.obj = event;
		
		if (Services.eventHandler == null) {
			Services.context = BackgroundService.context;
			Services.initEventHandle();
		}
		
		// no poll timer while the push server is starting
		if (param instanceof AjaxMng.WebRequestSession)
		{
			if (Utils.IsPushServerStartting(Services.context, false))
				if (((AjaxMng.WebRequestSession)param).url.endsWith("/poll"))
					return;
		}
		// Timers for every module depend on this flag, not only the poll timer.
		if(EventMng.isstartpoll){
		LogPush.i("setTimer------");
		Services.eventHandler.sendMessageDelayed(m, delay);
		}
	}

}
