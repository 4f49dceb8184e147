/*
 * Polls the push server on a timer and turns each poll reply into a document sync or a request to
 * BackgroundService. startSync posts timer 1 through Module.setTimer; handleEvent takes that
 * timer, sets Ajax.isPollConnetted and calls processPollCheck. processPollCheck throttles by
 * pollInterval and sends a GET to Services.pushPNSUrl + "/poll" through ajaxMng. Its callback
 * hands a 200 body to processPollRsp, which parses it with PollMessageMng and either starts
 * BackgroundService or calls docMng.syncDoc. The static isstartpoll flag is shared with
 * Module.setTimer and decides whether any timer gets posted at all.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.framework.network.Ajax;
import com.welmerex.xpush.framework.util.LogPush;
import com.welmerex.xpush.valueobj.ConfigInfo;
import com.welmerex.xpush.valueobj.WebResponse;

import java.io.IOException;
import java.util.LinkedHashMap;

public class EventMng extends Module {
	private static final int POLL_TIMEOUT = 60 * 1000;

	EventMng() {
	}

	/**
	 * Module.setTimer posts timers only while this is true, and the poll callback clears it on
	 * status 404 or 1001, so those replies stop further timer scheduling.
	 */
	public static boolean isstartpoll = false;

	public int getModuleId() {
		return Services.MODULE_EVENT;
	}

	public void startSync() {
		// Id 1 is the only timer id handleEvent acts on, and setTimer passes the delay straight to
		// sendMessageDelayed, so 5 * 60 means a 300 millisecond wait.
		setTimer(1, null, 5 * 60);
	}

	public void handleEvent(int srcModule, int eventNo, Object event, Context context) {
		switch (eventNo) {
		case EVENT_TIMER: {
			TimerEvent ev = (TimerEvent) event;
			if (ev != null && ev.timerId == 1) {
				try {
					// only one poll request at a time
					if (!Ajax.isPollConnetted) {
						synchronized (this) {
							// The flag is set before the request goes out, so later timer events
							// skip polling for as long as it stays true.
							Ajax.isPollConnetted = true;
							processPollCheck(context);
						}
					}
				} catch (Exception e) {
					Log.e("EventMng", "process poll check fail " + e);
				}
			}
			break;
		}
		case EVENT_SYNCNOW:
			// While ajaxMng is busy, another EVENT_SYNCNOW is scheduled 5000 ms later, and the
			// fixed "newdoc" reply below is still processed right away.
			if (Services.ajaxMng.isBusy()) {
				asendDelay(getModuleId(), EVENT_SYNCNOW, null, 5000);
			}
			try {
				processPollRsp("newdoc", context);
			} catch (IOException e) {
				Intent intent = new Intent("android.intent.action.RUN");
				intent.putExtra("relesseWakeLock", true);
				LogPush.debugMessagePush("xpush=====to BackgroundService=======>relesseWakeLock----EventMng.handleEvent");
				intent.setClass(context, BackgroundService.class);
				// setAction replaces the action given to the constructor, so the service receives
				// "osboot" with the relesseWakeLock extra.
				intent.setAction("osboot");
				context.startService(intent);
			}
			break;
		default:
			Log.e("EventMng", "Unexpected event " + eventNo);
			break;
		}
	}
	/**
	 * This starts at 0, so the first check always passes the interval test.
	 */
	private long lastCheckTimestamp;

	private void processPollCheck(Context context) {
		ConfigInfo config;
		try {
			config = Services.configMng.getConfig(context);
		} catch (Exception e) {
			return;

		}
		if (!config.enablePoll)
			return;

		if (!Services.envMng.isSdcardAvaible())
			return;

		// The timestamp is updated on skipped checks as well, so a poll only runs when the gap
		// since the previous check reaches the interval. For example, with pollInterval 5 the
		// limit is 300000 ms, and checks made every 2 minutes keep pushing the window forward and
		// never poll.
		if (System.currentTimeMillis() - lastCheckTimestamp < config.pollInterval * 60 * 1000) {
			lastCheckTimestamp = System.currentTimeMillis();
		} else
		{
			lastCheckTimestamp = System.currentTimeMillis();
			// When the network is down, the service is told to release its wake lock, but the poll
			// below is still sent.
			if (!NetworkUtil.isNetworkAvailable(context.getApplicationContext())) {
				Intent intent = new Intent("android.intent.action.RUN");
				intent.putExtra("relesseWakeLock", true);
				intent.setClass(context, BackgroundService.class);
				intent.setAction("osboot");
				context.startService(intent);
			}
			
			// Pending ajax requests are cancelled before the new poll is queued.
			Services.ajaxMng.cancelAll();
			String url = String.format("http://%s:%d/xpush/poll", config.serverIp, config.serverPort);

			if (Services.pushServerVersion!=null && Services.pushServerVersion.length()>0) {
				if (Integer.parseInt(Services.pushServerVersion.substring(0,1))>3) {
				}
			}
			// The request goes to the push center address in Services.pushPNSUrl.
			url = Services.pushPNSUrl + "/poll";

			LinkedHashMap<String,String> headers = new LinkedHashMap<String, String>();
			Common.setCommonHeader(headers);
			
			try {
				Services.ajaxMng.get(
						url,
						headers,
						false,
						new Callback() {
							public void run(int arg1, int arg2, Object param, Context context) {
								
								WebResponse rsp = (WebResponse) param;
								// Every non-200 status leads to the service start below; 404 and
								// 1001 also clear isstartpoll.
								if (rsp.statusCode != 200) {
									if (rsp.statusCode == 404) {
										isstartpoll = false;
									}
									else if (rsp.statusCode == 1001)
										isstartpoll = false;

									Intent intent = new Intent("android.intent.action.RUN");
									intent.putExtra("relesseWakeLock", true);
									LogPush.debugMessagePush("xpush=====to BackgroundService=======>relesseWakeLock----EventMng.processPollCheck---run");
									intent.setClass(context, BackgroundService.class);
									intent.setAction("osboot");
									context.startService(intent);

								}
								
								else if (rsp.bodyLength > 0)
									try {
										processPollRsp(rsp.body, context);
									} catch (IOException e) {
										Intent intent = new Intent("android.intent.action.RUN");
										intent.putExtra("relesseWakeLock", true);
										LogPush.debugMessagePush("xpush=====to BackgroundService=======>relesseWakeLock----EventMng.processPollCheck---processPollRsp");
										intent.setClass(context, BackgroundService.class);
										intent.setAction("osboot");
										context.startService(intent);
									}

							}
						},
						300
					);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	private void processPollRsp(String rspXml, Context context) throws IOException{
		if (Services.pushServerVersion!=null && Services.pushServerVersion.length()>0) {
			if (Integer.parseInt(Services.pushServerVersion.substring(0,1))>3) {
			}
		}

		PollMessageMng pollMessage = new PollMessageMng();
		// Services.isUdppoll tells the parser to read message fields even when resultcode is not
		// "0".
		pollMessage.parserResponse(rspXml,Services.isUdppoll);

		//判断是否成功
		if (!"0".equals(pollMessage.resultcode) && !Services.isUdppoll) {
			Intent intent = new Intent("android.intent.action.RUN");
			intent.putExtra("relesseWakeLock", true);
			intent.setClass(context, BackgroundService.class);
			intent.setAction("osboot");
			context.startService(intent);

			//让程序重启
			if (pollMessage.msg != null && pollMessage.msg.contains("应用未注册")) {
				Intent tonoticfication = new Intent(context.getApplicationInfo().packageName + ".restartpusherver");
				tonoticfication.setPackage(context.getApplicationInfo().packageName);
				context.sendBroadcast(tonoticfication);
			}
		}
		//返回数据正确
		else if (pollMessage.msgid == null || pollMessage.msgid.length()<=0) {
			if (Services.context!=null && !NetworkUtil.isNetworkAvailable(Services.context.getApplicationContext())) {
			}
			
			Services.docMng.syncDoc();
		}
		
	}
}
