/*
 * Registers the device for push, fetches channel lists and subscribes or unsubscribes channels for
 * script pages. Entry points such as init, jstoRegister, jstoSubscribes, jstoUnSubscribes and
 * jstoUnRegister store the caller's Rhino callback and progress flag in fields, then build a
 * request or hand off to ExMobiMessageManager. Responses come back through Callback objects given
 * to Services.ajaxMng. These update SharedPreferences named after the package, the static caches
 * in Services and EventMng, the AlarmManager alarms, and the BackgroundService running in the
 * package's ":remote" process. Channel lists arrive as a zip that onGetChannelsRsp unpacks,
 * parses, stores in channelMng and swaps in as the live channels folder. The public boolean fields
 * mark requests in flight, and the stored callbacks run when a response ends a request.
 */
package com.welmerex.xpush.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.manager.ExMobiMessageManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.framework.util.IOUtil;
import com.welmerex.xpush.framework.util.LogPush;
import com.welmerex.xpush.framework.util.XmlUtil;
import com.welmerex.xpush.framework.util.ZipUtil;
import com.welmerex.xpush.manager.Callback;
import com.welmerex.xpush.manager.ChannelMng;
import com.welmerex.xpush.manager.Common;
import com.welmerex.xpush.manager.EventMng;
import com.welmerex.xpush.manager.Module;
import com.welmerex.xpush.manager.RepRegpushServerEvt;
import com.welmerex.xpush.manager.RspRegPushEvt;
import com.welmerex.xpush.manager.RspUnregPushEvt;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.ConfigInfo;
import com.welmerex.xpush.valueobj.PushTypeInfo;
import com.welmerex.xpush.valueobj.ResultMsg;
import com.welmerex.xpush.valueobj.SubscribeInfo;
import com.welmerex.xpush.valueobj.WebResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Function;

/**
 *  页面向导处理
 */
public class WizardSubscribePage {
	
	/**
	 * 频道信息集合
	 */
	public List<ChannelInfo> channelinfos = null;
	/**
	 * 是否正在获取频道信息
	 */
	public boolean isGetChannelling;
	/**
	 * 是否正在订阅
	 */
	public boolean isSubscribeing;
	/**
	 * 是否正在取消订阅
	 */
	public boolean isUnSubscribeing;
	/**
	 * 获取订阅频道信息的回调
	 */
	public Function onGetChannelCallback;
	/**
	 * 是否正在注销
	 */
	public boolean isUnRegistereing;
	
	/**
	 * 订阅的回调
	 */
	public Function onSubscribeCallback;
	/**
	 * 取消订阅的回调
	 */
	public Function onUnSubscribeCallback;
	/**
	 * 获取频道信息是否显示进度条
	 */
	private boolean isGetChannelShowProgress;
	/**
	 * 是否订阅显示进度条
	 */
	private boolean isSubscribeShowProgress;
	/**
	 * 是否取消订阅显示进度条
	 */
	private boolean isUnSubscribeShowProgress;
	
	/**
	 * Set only by the constructor. Used for preferences, system services, alarms and service
	 * intents wherever a callback does not supply its own context.
	 */
	private Context context;
	/**
	 * Handed to Common.setCommonHeader when the subscribe and unsubscribe requests build their
	 * headers.
	 */
	private Activity activity;
	/**
	 * Set true by jstoRegister and toPushServerRegister. The register callback clears it as soon
	 * as a response arrives, before reading the status.
	 */
	public boolean isRegistering;
	/**
	 * 推送类型
	 */
	public int pushtype;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public WizardSubscribePage(Context context) {
		// Only the context is kept. Every other field stays at its default until one of the script
		// entry points sets it.
		this.context = context;
	}
	
	/**
	 * 已订阅时注册推送服务，否则停止后台服务
	 */
	public void isStartPush() {
		// Every method here uses the preferences file named after the package, opened with mode 0
		// (private), so they all share these keys.
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
		SharedPreferences.Editor editor = null;
		editor = settings.edit();
		
		// The version is written before the lazy load below, so a first load in this process reads
		// "4.0" instead of the empty default.
		editor.putString("pushServerVersion", "4.0");
		editor.commit();
		// A null Services.pushServerVersion means the three cached values have not been loaded in
		// this process yet. init, channelsSubscribe, jstoSubscribes and jstoUnSubscribes repeat
		// the same check.
		if (Services.pushServerVersion == null) {
			Services.pushServerVersion = settings.getString("pushServerVersion", "");
			Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
			Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
		}
		// A stored subscription re-registers over UDP with no callback and no progress bar.
		// Otherwise toStopAlarm cancels the start alarm and kills any running background process.
		if(Services.pushSubscribed){
			toPushServerRegister("UDP", null, false);
		}
		else{
			toStopAlarm(context);
		}
	}
	
	/**
	 * 推送服务注册
	 * @param polltype
	 * @param onRegisterCallback
	 * @param isRegisterShowProgress
	 */
	protected void toPushServerRegister(final String polltype,final Function onRegisterCallback, final boolean isRegisterShowProgress){
		// If the config cannot be read, the method returns without posting, after clearing
		// isRegistering, closing the progress bar and calling the callback.
		isRegistering = true;
		
		// The config is read here only as a check, and its value is not kept.
		try {
			Services.configMng.getConfig(context);
		} catch (Exception e1) {
			isRegistering = false;
			if(isRegisterShowProgress)
				Utils.updatedProgressBar(5,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():context);
			if(onRegisterCallback != null){
				HtmlPage page = Utils.getPageButAlertPage();
				onRegisterCallback.call(page.js_.getContext(), page.js_.glob_, page.js_.glob_, new Object[0]);
			}
			return;
		}
		// An empty in-memory URL falls back to the stored one. A URL set just before, as
		// jstoRegister does, therefore takes precedence over preferences for this request.
		if(Services.pushPNSUrl == null || Services.pushPNSUrl.length() <= 0)
			Services.pushPNSUrl = context.getSharedPreferences(context.getPackageName(), 0).getString("pushPNSUrl", "");
		// A base URL B is posted to as B/services/register.
		String url = Services.pushPNSUrl + "/services/register";
		LogPush.debugMessagePush(Services.pushPNSUrl + "======" + url);
		final LinkedHashMap<String,String>headers = new LinkedHashMap<String,String>();
		Common.setCommonHeader(headers);
		RepRegpushServerEvt reqevt = new RepRegpushServerEvt();
		// A null or empty polltype is sent as UDP.
		reqevt.pushtype = (polltype == null || polltype.length() <= 0)?"UDP":polltype;
		String msisDn = Global.getOaSetInfo().userPhoneNum_;
		// When no user phone number is configured and the lowercased phone model contains "sdk", a
		// fixed literal is sent as msisdn instead.
		if((msisDn == null || msisDn.length() == 0) && Global.getGlobal().getPhoneModel().toLowerCase().contains("sdk"))
			reqevt.msisdn = "13000000004";
		else
			reqevt.msisdn = msisDn;
		reqevt.esn = Global.getGlobal().getIMEI();
		
		// Posted with false as the boolean argument and 30000 as the timeout argument. The
		// callback receives the WebResponse as param and updates state from it.
		Services.ajaxMng.post(url, headers, reqevt.getEventXML(), false, new Callback() {
			@Override
			public void run(int arg1, int arg2, Object param,Context con) {
				WebResponse rsp = (WebResponse)param;
				// Code 5 closes the progress bar that the entry points open with code 16, so it is
				// called on every response when a bar was requested.
				if(isRegisterShowProgress)
					Utils.updatedProgressBar(5,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():context);
				isRegistering = false;
				// Only HTTP 200 is parsed. Any other status stops BackgroundService, with the
				// relesseWakeLock extra and action osboot, and logs the status and body.
				if(rsp.statusCode == 200) {
					RspRegPushEvt rspregevt = new RspRegPushEvt();
					rspregevt.parserResponse(rsp.body);
					// Result code "0" means registered. pushPNSUrl and pushSubscribed=true are
					// queued in the editor before the push type is examined.
					if ("0".equals(rspregevt.resultcode)) {
						SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("pushPNSUrl", Services.pushPNSUrl);
						editor.putBoolean("pushSubscribed", true);
						// UDP and POLL are taken from the parsed defaulttype, while SMS and C2DM
						// are read from the push-type response header. They set pushtype to 1, 1,
						// 0 and 4 respectively.
						if("UDP".equals(rspregevt.defaulttype) || 
						"POLL".equals(rspregevt.defaulttype)){
							pushtype = 1;
							editor.putString("pushtype", rspregevt.defaulttype);
							// EventMng.isstartpoll is set for both UDP and POLL.
							// Services.isUdppoll is set only for UDP.
							EventMng.isstartpoll = true;
							if("UDP".equals(rspregevt.defaulttype)){
								Services.isUdppoll = true;
							}
							editor.putBoolean("startpushrepeat", true);
							// This commit writes every queued key, startpushrepeat included. Only
							// when it reports success are the service and the repeating alarm
							// started.
							boolean setting = editor.commit();
							LogPush.debugMessagePush("commit set startpushrepeat");
							if(setting == false){
								isRegistering = true;
							}
							else{
								// The service is started with the repeating extra and action
								// osboot. The alarm is scheduled through the application context
								// rather than this page's context.
								Intent i = new Intent("android.intent.action.RUN");
								i.putExtra("repeating", true);
								i.setClass(context, BackgroundService.class);
								i.setAction("osboot");
								context.startService(i);
								torepeatStartAlarm(context.getApplicationContext());
							}
						} else if("SMS".equals(rsp.headers.get("push-type"))){
							pushtype = 0;
							editor.putString("pushtype", rspregevt.defaulttype);
							editor.commit();
						} else if ("C2DM".equals(rsp.headers.get("push-type"))) {
							pushtype = 4;
							editor.putString("pushtype", rspregevt.defaulttype);
							editor.commit();
						}
						// This last commit stores pushPNSUrl and pushSubscribed even when neither
						// the defaulttype nor the header matched a known push type.
						editor.commit();
					} else if ("1".equals(rspregevt.resultcode)) {
						// Result code "1" registers again with the server's trimmed defaulttype,
						// but only when that type is not blank and init has not recorded a channel
						// callback. The retry can repeat for as long as the server keeps answering
						// 1.
						if(rspregevt.defaulttype != null && rspregevt.defaulttype.trim().length() > 0 && onGetChannelCallback == null)
							toPushServerRegister(rspregevt.defaulttype.trim(), null, false);
					}
				} else {
					Intent i = new Intent("android.intent.action.RUN");
					i.putExtra("relesseWakeLock", true);
					i.setClass(context, BackgroundService.class);
					i.setAction("osboot");
					context.stopService(i);
					LogPush.debugMessagePush("register error = " + rsp.statusCode + "====" + rsp.body);
				}
				// The callback runs after every response, whether it succeeded, failed or started
				// a retry.
				if(onRegisterCallback != null){
					HtmlPage page = Utils.getPageButAlertPage();
					onRegisterCallback.call(page.js_.getContext(), page.js_.glob_, page.js_.glob_, new Object[0]);	
				}
			}
		}, 30000);
	}
	
	/**
	 * 注销推送服务
	 * @param onRegisterCallback
	 * @param isRegisterShowProgress
	 * @param url 推送服务地址
	 */
	protected void toPushServerUnRegister(final Function onRegisterCallback, final boolean isRegisterShowProgress, final String url){
		
		// The same config check as registration. On failure the progress bar is closed and the
		// callback runs, while isUnRegistereing keeps the value jstoUnRegister gave it.
		try {
			Services.configMng.getConfig(context);
		} catch (Exception e1) {
			if(isRegisterShowProgress)
				Utils.updatedProgressBar(5,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():context);
			if(onRegisterCallback != null){
				HtmlPage page = Utils.getPageButAlertPage();
				onRegisterCallback.call(page.js_.getContext(), page.js_.glob_, page.js_.glob_, new Object[0]);
			}
			return;
		}
		// The same fallback as registration: an empty in-memory URL is reloaded from preferences.
		if(Services.pushPNSUrl == null || Services.pushPNSUrl.length() <= 0)
			Services.pushPNSUrl = context.getSharedPreferences(context.getPackageName(), 0).getString("pushPNSUrl", "");
		String s;
		// An explicit url gets "/services/unRegister" appended. Otherwise the stored pushPNSUrl is
		// used with the same suffix.
		if(url != null && url.length() > 0){
			// A base URL B becomes B/services/unRegister.
			s = url + "/services/unRegister";
		}
		else{
			s = Services.pushPNSUrl + "/services/unRegister";
		}
		final LinkedHashMap<String,String>headers = new LinkedHashMap<String,String>();
		Common.setCommonHeader(headers);
		final RspUnregPushEvt rspregevt = new RspUnregPushEvt();
		String msisDn = Global.getOaSetInfo().userPhoneNum_;
		if((msisDn == null || msisDn.length() == 0) && Global.getGlobal().getPhoneModel().toLowerCase().contains("sdk")) {
		}
		try {
			// A GET with the common headers and timeout argument 30000. If issuing it throws
			// IOException, the trace is printed and no callback runs.
			Services.ajaxMng.get(s, headers, false, new Callback() {
				@Override
				public void run(int arg1, int arg2, Object param,Context con) {
					WebResponse rsp = (WebResponse)param;
					if(isRegisterShowProgress)
						Utils.updatedProgressBar(5,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():context);
					// A non-200 status or a result code other than "0" changes no stored state.
					// Only the callback below runs.
					if(rsp.statusCode == 200) {
						RspUnregPushEvt rspregevt = new RspUnregPushEvt();
						rspregevt.parserResponse(rsp.body);
						// On success the three stored keys are removed and the static cache is
						// reset. A later jsIsSubscribed therefore re-reads preferences and returns
						// false.
						if ("0".equals(rspregevt.resultcode)) {
							isUnRegistereing = false;
							SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
							SharedPreferences.Editor editor = settings.edit();
							editor.remove("pushPNSUrl");
							editor.remove("pushSubscribed");
							editor.remove("startpushrepeat");
							editor.commit();
							Services.pushPNSUrl = "";
							Services.pushSubscribed = false;
							
							// Each alarm is cancelled by rebuilding a broadcast PendingIntent with
							// the same action, request code 0 and flags 0. AlarmManager.cancel
							// removes alarms whose intent matches. The repeating one is the alarm
							// torepeatStartAlarm schedules.
							Intent intent = new Intent();
							intent.setAction(context.getPackageName() + ".com.welmerex.xpush.repeating");
							PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
							AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
							am.cancel(sender);
							
							Intent intent2 = new Intent();
							intent2.setAction(context.getPackageName() + ".com.welmerex.xpush.startBackgroundService");
							PendingIntent sender2 = PendingIntent.getBroadcast(context, 0, intent2, 0);
							AlarmManager alrm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
							alrm.cancel(sender2);
							LogPush.debugMessagePush("xpush============> toStopAlarm");
							
							// The service is stopped before the scan below kills any process that
							// is still running.
							Intent i = new Intent("android.intent.action.RUN");
							i.putExtra("relesseWakeLock", true);
							i.setClass(context, BackgroundService.class);
							i.setAction("osboot");
							context.stopService(i);
					        // Each pass asks for up to 100 running services and kills the pid of
					        // every BackgroundService entry whose process is "<package>:remote".
					        // Passes repeat until one finds none, so this callback does not return
					        // while such a process remains listed.
					        boolean service;
				        	do{
					            ActivityManager amg = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
					            List<RunningServiceInfo> sv = amg.getRunningServices(100);
					            
					            int sz = sv.size();  
					            service = false;
					            for(int j=0; j<sz; j++)
					            {  
					            	RunningServiceInfo rs = sv.get(j);
					            	// ComponentName.toString has the form
					            	// ComponentInfo{package/class}. A match at an index above 0
					            	// therefore finds the class name anywhere after the opening
					            	// text.
					            	if(rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService") > 0 
					            			&& (context.getApplicationInfo().packageName+":remote").equals(rs.process)){
					            		service = true;
						            	android.os.Process.killProcess(rs.pid); 
					            	}
					            }  
					        	}while(service == true);
							LogPush.debugMessagePush("xpush----" + rsp.statusCode);
						} else if ("1".equals(rspregevt.resultcode)) {
							
						}
					}
					// The callback runs for every response outcome, including non-200 statuses.
					if(onRegisterCallback != null){
						HtmlPage page = Utils.getPageButAlertPage();
						onRegisterCallback.call(page.js_.getContext(), page.js_.glob_, page.js_.glob_, new Object[0]);	
					}
				}
			}, 30000);		
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}		
	}
	
	/**
	 * 订阅的初始化方法(JS调用)
	 * @param onGetChannelCallbackl 订阅的回调
	 * @param isGetChannelShowProgressl 是否显示进度条
	 */
	public void init(final Function onGetChannelCallbackl, final boolean isGetChannelShowProgressl){
		// Loads the three cached push values from preferences the first time any entry point runs
		// in this process.
		if(Services.pushServerVersion==null)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
			Services.pushServerVersion = settings.getString("pushServerVersion", "");
			Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
			Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
		}
		// Marks the channel fetch as running before the config check, so a config failure returns
		// with the flag still set.
		isGetChannelling = true;
		// A non-null onGetChannelCallback also stops toPushServerRegister from re-registering when
		// the server answers result code 1.
		this.onGetChannelCallback = onGetChannelCallbackl;
		this.isGetChannelShowProgress = isGetChannelShowProgressl;
		
		// On a config failure the method returns before the progress bar opens, and the callback
		// is not called.
		try {
			Services.configMng.getConfig(context);
		} catch (Exception e1) {
			return;
		}
		if(isGetChannelShowProgress)
			Utils.updatedProgressBar(16,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():context);		
		// 获取频道列表结束后回调并关闭进度条
		 final Handler handlerShowProgress = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(onGetChannelCallback != null){
					HtmlPage page = Utils.getPageButAlertPage();
					onGetChannelCallback.call(page.js_.getContext(), page.js_.glob_, page.js_.glob_, new Object[0]);	
				}
				// The close decision uses init's own argument rather than the field, so a later
				// init cannot change it for this request.
				if(isGetChannelShowProgressl)
					Utils.updatedProgressBar(5,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():context);		
			}
		 };
		 final WizardSubscribePage page = this; 
		 // The list is fetched on a new thread. At that moment the top activity must be a
		 // BaseActivity, because its page supplies the appid.
		 Thread server = new Thread(){
				@Override
				public void run() {
					String appid = ((BaseActivity)AppActivityManager.getTopActivity()).getPageAdapter().getPage().appid_;
					// channelinfos takes whatever getChannelList returns, including null. Message
					// 0 is then sent, which runs the handler above.
					channelinfos = (new ExMobiMessageManager()).getChannelList(page,context, onGetChannelCallbackl,isGetChannelShowProgressl, appid);
					handlerShowProgress.sendEmptyMessage(0);
				}
			};
			server.start();
	}
	
	/**
	 * 获取频道方法
	 * @param url
	 * @param headers
	 */
	private void getChannelmenth(String url, final LinkedHashMap<String, String> headers){
		// A GET with true as the boolean argument, where registration passes false, and timeout
		// argument 30000. The response is processed on a separate thread.
		try {
			Services.ajaxMng.get(url, headers, true, new Callback() {
				@Override
				public void run(int arg1, int arg2, Object param,Context con) {
					final Context lcontext = con;
					new Thread(){

						@Override
						public void run() {
							WebResponse rsp = (WebResponse)param;
							// A non-200 status starts BackgroundService with the relesseWakeLock
							// extra and then only closes the progress bar.
							if(rsp.statusCode == 200) {
								ResultMsg result = Common.parseResultMsg(rsp.body);
								// A missing or non-zero result is treated as an error only when
								// the body contains "msg" after its first character, and that case
								// does nothing. Every other 200 response is handled as a channel
								// list.
								if ((result == null || result.resultCode != 0) && rsp.body != null && rsp.body.indexOf("msg")>0) {
									
								}else{
									final  WizardSubscribePage page = WizardSubscribePage.this;
									isGetChannelling = false;
									channelinfos = new ArrayList<ChannelInfo>();
									// The zip saved at rsp.bodyFilepath is unpacked and applied by
									// onGetChannelsRsp. Any failure there leaves channelinfos
									// null.
									channelinfos = page.onGetChannelsRsp(rsp.bodyFilepath);
									// The subscriptions read here are the ones onGetChannelsRsp
									// has just reset from the server's subscribe flags.
									List<SubscribeInfo> hassub = Services.channelMng.getSubscribedChannels();
									if(hassub != null && hassub.size() > 0){
										// A POLL header keeps polling on with pushtype 1 and
										// leaves the service alone. Any other header sets pushtype
										// 0 for SMS, 4 for C2DM, or leaves it unchanged, then
										// turns polling off, cancels the "repeating" alarm and
										// kills the remote process.
										if("POLL".equals(rsp.headers.get("push-type"))){
											pushtype = 1;
											if(!EventMng.isstartpoll)
											{
												EventMng.isstartpoll = true;
											}
										} else {
											if("SMS".equals(rsp.headers.get("push-type"))){
												pushtype = 0;
											}else if("C2DM".equals(rsp.headers.get("push-type"))){
												pushtype = 4;
											}
											EventMng.isstartpoll = false;
											Intent ient = new Intent();
											ient.setAction("repeating");
											PendingIntent sender = PendingIntent.getBroadcast(lcontext, 0, ient, 0);
											AlarmManager alrm = (AlarmManager)lcontext.getSystemService(Context.ALARM_SERVICE);
											alrm.cancel(sender);
									        boolean service;
								        	do{
									            ActivityManager am = (ActivityManager)lcontext.getSystemService(Context.ACTIVITY_SERVICE);  
									            List<RunningServiceInfo> sv = am.getRunningServices(100);
									            int sz = sv.size();  
									            service = false;
									            for(int i=0; i<sz; i++)
									            {  
									            	RunningServiceInfo rs = sv.get(i);
									            	if(rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService") > 0 && (lcontext.getApplicationInfo().packageName+":remote").equals(rs.process))
									            	{
									            		service = true;
									            		Intent intent1 = new Intent("android.intent.action.RUN");
														intent1.setClass(lcontext, BackgroundService.class);
														intent1.setAction("osboot");
														lcontext.stopService(intent1);
										            	android.os.Process.killProcess(rs.pid); 
									            	}
									            }  
								        	}while(service == true);
										}
									}else{
										// With no subscriptions left, toStopAlarm cancels the
										// start alarm and kills the remote process, and the same
										// scan then runs again using the callback's context.
										toStopAlarm(lcontext);
											EventMng.isstartpoll = false;
									        boolean service;
								        	do{
									            ActivityManager am = (ActivityManager)lcontext.getSystemService(Context.ACTIVITY_SERVICE);  
									            List<RunningServiceInfo> sv = am.getRunningServices(100);
									            int sz = sv.size();  
									            service = false;
									            for(int i=0; i<sz; i++)
									            {  
									            	RunningServiceInfo rs = sv.get(i);
									            	if(rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService") > 0 && (lcontext.getApplicationInfo().packageName+":remote").equals(rs.process))
									            	{
									            		service = true;
									            		Intent intent = new Intent("android.intent.action.RUN");
														intent.setClass(lcontext, BackgroundService.class);
														intent.setAction("osboot");
														lcontext.stopService(intent);
										            	android.os.Process.killProcess(rs.pid); 
									            	}
									            }  
								        	}while(service == true);
									}
								}
							} else {
								Intent i = new Intent("android.intent.action.RUN");
								i.putExtra("relesseWakeLock", true);
								i.setClass(context, BackgroundService.class);
								i.setAction("osboot");
								context.startService(i);
							}
							// The close uses the field value set by the most recent init.
							if(isGetChannelShowProgress)
								Utils.updatedProgressBar(5,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():lcontext);
						}}.start();
				}
			}, 30000);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * 应用被取消是关闭后台服务
	 * @param alramcontext
	 */
		private void toStopAlarm(final Context alramcontext){
			// Cancels the alarm whose action is the package name followed by
			// .com.welmerex.xpush.startBackgroundService. It then clears EventMng.isstartpoll, and
			// stops and kills every remote BackgroundService process until a scan finds none.
			Intent intent = new Intent();
			intent.setAction(alramcontext.getPackageName() + ".com.welmerex.xpush.startBackgroundService");
			PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0, intent, 0);
			AlarmManager alrm = (AlarmManager)alramcontext.getSystemService(Context.ALARM_SERVICE);
			alrm.cancel(sender);	
			EventMng.isstartpoll = false;
	        boolean service;
        	do{
	            // The scan and the stop intents use the context field, while the alarm is
	            // cancelled through alramcontext.
	            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
	            List<RunningServiceInfo> sv = am.getRunningServices(100);
	            int sz = sv.size();  
	            service = false;
	            for(int i=0; i<sz; i++)
	            {  
	            	RunningServiceInfo rs = sv.get(i);
	            	if(rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService") > 0 && (context.getApplicationInfo().packageName+":remote").equals(rs.process))
	            	{
	            		service = true;
	            		Intent intents = new Intent("android.intent.action.RUN");
	            		intents.setClass(context, BackgroundService.class);
	            		intents.setAction("osboot");
	            		context.stopService(intents);
		            	android.os.Process.killProcess(rs.pid); 
	            	}
	            }  
        	}while(service == true);	
		}
	/**
	 * 获取频道方法
	 * @param url
	 * @param headers
	 */
	private void postChannelmenth(String url, LinkedHashMap<String, String> headers){
		try {
			// Posts with a null body, true as the boolean argument and timeout argument 30000. Any
			// exception thrown while issuing the request is only printed.
			Services.ajaxMng.post(url, headers, null, true, new Callback() {
				@Override
				public void run(int arg1, int arg2, Object param,Context con) {
					final Context lcontext = con;
					// Built inside the ajax callback, so it posts to that thread's Looper. An
					// exception thrown by the script callback is printed rather than passed on.
					final Handler handler_tmp = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if(onGetChannelCallback != null){
								try {
									HtmlPage page = Utils.getPageButAlertPage();
									onGetChannelCallback.call(page.js_.getContext(), page.js_.glob_, page.js_.glob_, new Object[0]);	
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					 };
					new Thread(){

						@Override
						public void run() {
							WebResponse rsp = (WebResponse)param;
							// A non-200 status skips list handling and goes straight to the
							// progress close and callback below.
							if(rsp.statusCode == 200) {
								ResultMsg result = Common.parseResultMsg(rsp.body);
								if ((result == null || result.resultCode != 0) && rsp.body != null && rsp.body.indexOf("msg")>0) {
									
								}else{
									final  WizardSubscribePage page = WizardSubscribePage.this;
									isGetChannelling = false;
									channelinfos = new ArrayList<ChannelInfo>();
									channelinfos = page.onGetChannelsRsp(rsp.bodyFilepath);
									List<SubscribeInfo> hassub = Services.channelMng.getSubscribedChannels();
									if(hassub != null && hassub.size() > 0){
										// The first POLL that switches polling on also calls
										// Services.eventMng.startSync, which getChannelmenth does
										// not do. SMS and C2DM only set pushtype.
										if("POLL".equals(rsp.headers.get("push-type"))){
											pushtype = 1;
											if(!EventMng.isstartpoll)
											{
												EventMng.isstartpoll = true;
												Services.eventMng.startSync();
											}
										} else if("SMS".equals(rsp.headers.get("push-type"))){
											pushtype = 0;
										}else if("C2DM".equals(rsp.headers.get("push-type"))){
											pushtype = 4;
										}
									}else{
											// With no subscriptions, polling is turned off and the
											// remote process is killed. Unlike getChannelmenth, no
											// alarm is cancelled on this path.
											EventMng.isstartpoll = false;
									        boolean service;
								        	do{
									            ActivityManager am = (ActivityManager)lcontext.getSystemService(Context.ACTIVITY_SERVICE);  
									            List<RunningServiceInfo> sv = am.getRunningServices(100);
									            int sz = sv.size();  
									            service = false;
									            for(int i=0; i<sz; i++)
									            {  
									            	RunningServiceInfo rs = sv.get(i);
									            	if(rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService") > 0 && (lcontext.getApplicationInfo().packageName+":remote").equals(rs.process))
									            	{
									            		service = true;
									            		Intent intent = new Intent("android.intent.action.RUN");
														intent.setClass(lcontext, BackgroundService.class);
														intent.setAction("osboot");
														lcontext.stopService(intent);
										            	android.os.Process.killProcess(rs.pid); 
									            	}
									            }  
								        	}while(service == true);
									}		
								}
							}
							if(isGetChannelShowProgress)
								Utils.updatedProgressBar(5,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():lcontext);
							// The callback message is sent only while some activity is on top.
							// Otherwise the handler is never triggered.
							if(AppActivityManager.getTopActivity() != null){
								handler_tmp.sendEmptyMessage(0);
							}
							
						}}.start();
				}
			}, 30000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取频道信息
	 * @param zipFilepath 频道信息zip包下载后的本地路径
	 * @return ChannelInfo频道信息集合
	 */
	public List<ChannelInfo> onGetChannelsRsp(String zipFilepath)
	{
		// Returns null for a null, empty or missing path and on each failure below. The parsed
		// list is returned only after every step succeeds.
		List<ChannelInfo> channels = null;
		
		if (zipFilepath==null || zipFilepath.length()==0)
		{
			channels = null;
		}
		else
		{
			File file = new File(zipFilepath);
			if (!file.exists())
			{
				channels = null;
			}
			else
			{
				// Unpacking goes to channels_tmp under the file root. An existing folder is
				// emptied first, so files from an earlier download cannot mix with the new ones.
				String channelFolder = Global.getGlobal().getFileRootPath()+"xpush/channels_tmp";
				File f = new File(channelFolder);
				if(!f.exists())
					f.mkdirs();
				else
					//首先清空既有文件
					IOUtil.cleanFolder(f);
				try{
					ZipUtil.unZipFile(file, channelFolder);
				}catch(IOException e){
					LogPush.debugMessagePush("xpush----从服务器下载频道列表失败，内容格式不正确，请联系客服人员解决问题。");
					return null;
				}
				String listXml = null;
				try{
					// list.xml at the zip's top level is the required index. A missing or empty
					// file ends the method with null.
					listXml = IOUtil.readTextFile(Global.getGlobal().getFileRootPath()+"xpush/channels_tmp/list.xml");
				}catch(Exception e){
					LogPush.debugMessagePush("xpush----从服务器下载频道列表失败，内容格式不正确，请联系客服人员解决问题。");
					return null;
				}
				if(listXml == null || listXml.length() == 0){
					LogPush.debugMessagePush("xpush----从服务器下载频道列表失败，缺少正确的频道信息文件。");
					return null;
				}
				try
				{
					// The text is parsed as UTF-8 bytes, and a null or empty result also returns
					// null.
					channels = ChannelMng.parseChannelInfos(listXml.getBytes("UTF-8"));
				}
				catch (Exception e)
				{
					Log.e("channel","parse channel xml fail",e);
					LogPush.debugMessagePush("xpush----从服务器下载频道列表失败，频道信息文件格式不正确。");
					return null;
				}
				if(channels == null || channels.size() == 0){
					LogPush.debugMessagePush("xpush----服务器上没有任何频道信息，您暂时还不能订阅。");
					return null;
				}
				try
				{
					// Channel info is saved before any subscription changes. A save failure
					// therefore returns with the current subscriptions untouched.
					Services.channelMng.updateChannelInfo(channels);
				}
				catch(Exception e)
				{
					Log.e("channel","Save channel info fail",e);
					return null;
				}
				
				//取消所有订阅
				Services.channelMng.unsubscribeAll();
				//订阅
				for (int i=0; channels!=null && i<channels.size(); i++)
				{
					ChannelInfo channel = channels.get(i);
					// The server's list decides subscriptions: after everything is unsubscribed,
					// each channel whose subscribe field is exactly "true" is subscribed with null
					// params. For example, channels A("true"), B("false") and C(null) leave only A
					// subscribed.
					if (channel.subscribe!=null && channel.subscribe.equals("true"))
						Services.channelMng.setSubscribed(channel.id, null);
				}
				
				// The live channels folder is deleted and the temp folder is renamed into its
				// place. If either step fails the method returns null, although channel info and
				// subscriptions have already been updated.
				File folder = new File(Global.getGlobal().getFileRootPath()+"xpush/channels");
				if(!IOUtil.deleteFolder(folder))
					return null;
				File folderTmp = new File(Global.getGlobal().getFileRootPath()+"xpush/channels_tmp");
				if(!folderTmp.renameTo(new File(Global.getGlobal().getFileRootPath()+"xpush/channels"))){//修改临时文件名为正式频道文件名
					return null;
				}
			}

		}
		
		return channels;
	}
	/**
	 * 订阅请求
	 * @param channelList 要订阅的频道集合
	 * @param appid 需要取消订阅的appid
	 */
	public void channelsSubscribe(List<ChannelInfo> channelList, boolean istoSubscribe, String appid) {
		// Each channel is copied into a SubscribeInfo whose subParams holds a fresh map per entry
		// of channel.params.
		List<SubscribeInfo> subscribeInfos = new ArrayList<SubscribeInfo>();
		
		for (ChannelInfo channel : channelList)
		{
			SubscribeInfo subscribeInfo = new SubscribeInfo();
			subscribeInfo.channelId = channel.id;
			subscribeInfo.name = channel.name;
			subscribeInfo.logofile = channel.logofile;
			subscribeInfo.channelParams = channel.params;
			subscribeInfo.subParams = new ArrayList<LinkedHashMap<String, String>>();
			// channel.params must be non-null for every channel in the list, because its size is
			// read here.
			for (int i=0; i<channel.params.size(); i++)
			{
				LinkedHashMap<String,String> param = new LinkedHashMap<String,String>();
				Iterator<Map.Entry<String, String>> iter = channel.params.get(i).entrySet().iterator();
				 while (iter.hasNext()) {
					 Map.Entry entry = iter.next();
					 // Keys and values are copied with toString, so a null key or value in any
					 // params map throws.
					 param.put(entry.getKey().toString(), entry.getValue().toString());
				 }
				subscribeInfo.subParams.add(param);
			}
			subscribeInfos.add(subscribeInfo);
		}
		// After the lazy load, ExMobiMessageManager.Subscribe receives this page, the appid, no
		// callback and no progress bar. When istoSubscribe is false it receives null in place of
		// the channel list.
		if(Services.pushServerVersion==null)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
			Services.pushServerVersion = settings.getString("pushServerVersion", "");
			Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
			Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
		}
		(new ExMobiMessageManager()).Subscribe(istoSubscribe?channelList:null, context, null,false, appid, this);
			
	}
	/**
	 * 订阅推送频道消息
	 * @param subscribeInfos订阅的频道信息集合
	 */
	public void subscribesReqServer(List<SubscribeInfo> subscribeInfos) {
		ConfigInfo config;
		try {
			// A config failure is logged and the method returns, with no flag change and no
			// callback.
			config = Services.configMng.getConfig(context);
		} catch (Exception e1) {
			LogPush.debugMessagePush("xpush----读取配置信息失败，请检查您的存储卡是否可用。");
			return;
		}
		// Every pending ajax request is cancelled before the subscribe post is issued.
		Services.ajaxMng.cancelAll();
		
		String url = String.format("http://%s:%d/xpush/subscribe", config.serverIp, config.serverPort);		
		LinkedHashMap<String,String>headers = new LinkedHashMap<String,String>();
		Common.setCommonHeader(headers,activity);
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<subscribe><channels>");
		SubscribeInfo subscribeInfoparm = new SubscribeInfo();
		for (SubscribeInfo subscribeInfo : subscribeInfos)
		{
			// Each channel id is listed, but only one channel's params are sent: the channel with
			// the most subParams, with ties going to the earlier one. For example, sizes 2, 3 and
			// 3 pick the second channel.
			sb.append("<channel>"+subscribeInfo.channelId+"</channel>");
			// 取参数最多的频道参数
			if(subscribeInfoparm.subParams != null && (subscribeInfo.subParams == null || subscribeInfo.subParams.size() <= subscribeInfoparm.subParams.size()))
				continue;
			subscribeInfoparm.subParams = subscribeInfo.subParams;
		}
		sb.append("</channels><params>");
		if(subscribeInfoparm.subParams != null && subscribeInfoparm.subParams.size() > 0){
			for(int i = 0; i < subscribeInfoparm.subParams.size(); i++){
				sb.append("<param ");
				Iterator<Map.Entry<String, String>> iter = subscribeInfoparm.subParams.get(i).entrySet().iterator();
				String s;
				while (iter.hasNext()) {
				    Map.Entry entry = iter.next();
				    // Keys other than key and name become a key="k" value="v" pair. A key entry is
				    // written as key="v", and a name entry is renamed to value="v". For example,
				    // {key:a, name:b} gives <param key="a" value="b" />.
				    if(!((String) entry.getKey()).equals("key") && !((String) entry.getKey()).equals("name")){
				    	s=String.format("key=\"%s\" ",XmlUtil.toXmlText((String) entry.getKey()));
				    	s=s+" "+String.format("value=\"%s\" ",XmlUtil.toXmlText((String) entry.getValue()));
						sb.append(s);
					}
					else{
						String key = (String) entry.getKey();
						if("name".equals(key))
							key = "value";
						s=String.format("%s=\"%s\" ",key, XmlUtil.toXmlText((String) entry.getValue()));
						sb.append(s);
					}
				}
				sb.append("/>");
			}
		}
		sb.append("</params></subscribe>");
		
		String reqXml = sb.toString();
		// Marks the request as running and opens the progress bar when the caller asked for one.
		isSubscribeing = true;
		if(isSubscribeShowProgress)
			Utils.updatedProgressBar(16,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():context);
		Services.ajaxMng.post(url, headers, reqXml, false, new Callback() {
			@Override
			public void run(int arg1, int arg2, Object param,Context lcontext) {
				WebResponse rsp = (WebResponse)param;
				Toast toast = new Toast(lcontext);
				if(rsp.statusCode == 200) {
					ResultMsg result = Common.parseResultMsg(rsp.body);
					
					// A missing or non-zero result shows the server's msg, or a default text when
					// the msg is empty. isSubscribeing stays true on this path.
					if (result == null || result.resultCode != 0 ) {
						if(result == null || result.msg.length() == 0)
							Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示", "订阅频道失败!", "", AppActivityManager.getTopActivity(), null);
						else
							Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示", result.msg, "", AppActivityManager.getTopActivity(), null);
					}else{
						isSubscribeing = false;
						// The success alert appears only when no script callback is waiting to
						// report the result.
						if(onSubscribeCallback == null) {
							Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示", "订阅频道成功!", "", AppActivityManager.getTopActivity(), null);
						}
						final Context cont = lcontext;
						// Local bookkeeping runs on a new thread. The remote BackgroundService
						// process is killed, each channel is marked subscribed and linked to the
						// active window's appid, a timer event is sent, and the service is started
						// again.
						new Thread(){
							@Override
							public void run() {
						        boolean service;
					        	do{
						            ActivityManager am = (ActivityManager)cont.getSystemService(Context.ACTIVITY_SERVICE);  
						            List<RunningServiceInfo> sv = am.getRunningServices(100);
						            int sz = sv.size();  
						            service = false;
						            for(int i=0; i<sz; i++)
						            {  
						            	RunningServiceInfo rs = sv.get(i);
						            	if(rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService") > 0 && (cont.getApplicationInfo().packageName+":remote").equals(rs.process))
						            	{
						            		service = true;
						            		Intent intent = new Intent("android.intent.action.RUN");
											intent.setClass(cont, BackgroundService.class);
											intent.setAction("osboot");
											cont.stopService(intent);
							            	android.os.Process.killProcess(rs.pid); 
						            	}
						            }  
						       }while(service == true);
							   // appid stays an empty string when no activity is on top, and
							   // channels are then linked to that empty id.
							   String appid = new String();
							   if(AppActivityManager.getTopActivity() != null){
								   WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule(com.welmerex.gaea.client.core.event.Module.MODULE_WINMANAGER);
								   appid = wmg.getActiveWindow().appId_;
							   } 
								for (SubscribeInfo subscribeInfo : subscribeInfos)
								{
									Services.channelMng.setSubscribed(subscribeInfo.channelId, subscribeInfo.subParams);
									Services.channelMng.addAppToChannel(appid, subscribeInfo.channelId);
								} 
								Services.eventMng.asend(Services.MODULE_EVENT, Module.EVENT_TIMER, null);
								Intent i = new Intent("android.intent.action.RUN");
							    i.setClass(cont, BackgroundService.class);
								i.setAction("osboot");
								cont.startService(i);
							}
						}.start();
					}
				} else if (rsp.statusCode == 1002) {
					// Status 1002 is logged as cancelled by the user, separately from the other
					// failure statuses.
					LogPush.debugMessagePush("xpush----被用户取消。");
				} else {
					LogPush.debugMessagePush("xpush----连接服务器失败，服务器可能繁忙，请稍后再试。");
				}
				// The callback runs after every outcome, but only while some activity is on top.
				if(AppActivityManager.getTopActivity() != null && onSubscribeCallback != null){
					HtmlPage page = Utils.getPageButAlertPage();
					onSubscribeCallback.call(page.js_.getContext(), page.js_.glob_, page.js_.glob_, new Object[0]);
				}
				if(isSubscribeShowProgress)
					Utils.updatedProgressBar(5,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():lcontext);
			}
		}, 30000);	
	}
	/**
	 * 取消订阅
	 * @param subscribeInfos 要取消订阅的频道信息
	 */
	private void doUnSubscribes(List<SubscribeInfo> subscribeInfos) {
		ConfigInfo config;
		try {
			// A config failure returns silently, with no flag change and no callback.
			config = Services.configMng.getConfig(context);
		} catch (Exception e1) {
			return;
		}

		Services.ajaxMng.cancelAll();
		
		// Built the same way as the subscribe URL, but with the /xpush/unsubscribe path.
		String url = String.format("http://%s:%d/xpush/unsubscribe", config.serverIp, config.serverPort);
		LinkedHashMap<String,String>headers = new LinkedHashMap<String,String>();
		Common.setCommonHeader(headers,activity);
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<unsubscribe><channels>");
		SubscribeInfo subscribeInfoparm = new SubscribeInfo();
		for (SubscribeInfo subscribeInfo : subscribeInfos)
		{
			// Only channel ids are sent, and no params element is written.
			sb.append("<channel>"+subscribeInfo.channelId+"</channel>");	
		}
		sb.append("</channels></unsubscribe>");
		
		String reqXml = sb.toString();
		isUnSubscribeing = true;
		if(isUnSubscribeShowProgress)
			Utils.updatedProgressBar(16,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():context);
		// This request uses timeout argument 50000, while the other requests use 30000.
		Services.ajaxMng.post(url, headers, reqXml, false, new Callback() {
			@Override
			public void run(int arg1, int arg2, Object param,Context lcontext) {
				WebResponse rsp = (WebResponse)param;
				if(rsp.statusCode == 200) {
					ResultMsg result = Common.parseResultMsg(rsp.body);
					
					if (result == null || result.resultCode != 0 ) {
						if(result == null || result.msg.length() == 0)
							Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示", "取消订阅失败，请稍后再试", "", AppActivityManager.getTopActivity(), null);
						else
							Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示", result.msg, "", AppActivityManager.getTopActivity(), null);
					}else{
						isUnSubscribeing = false;
						if(onUnSubscribeCallback == null) {
							Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示", "取消订阅成功!", "", AppActivityManager.getTopActivity(), null);
						}
						final Context cont = lcontext;
						new Thread(){
							@Override
							public void run() {
								// Channels are processed in order: each is unsubscribed and
								// unlinked from its apps. While unsubscribe returns a count above
								// 0 the loop continues. At the first count of 0 or less, the
								// remote process is killed and the loop stops, so later channels
								// in the list are left as they are.
								for (SubscribeInfo subscribeInfo : subscribeInfos)
								{
									int count = Services.channelMng.unsubscribe(subscribeInfo.channelId);
									Services.channelMng.deleteAppToChannel(subscribeInfo.channelId);
									if(count > 0)
										continue;
									
									// 频道已无订阅时停止后台服务进程
									boolean service;
						        	do{
							            ActivityManager am = (ActivityManager)cont.getSystemService(Context.ACTIVITY_SERVICE);  
							            List<RunningServiceInfo> sv = am.getRunningServices(100);
							            int sz = sv.size();  
							            service = false;
							            for(int i=0; i<sz; i++)
							            {  
							            	RunningServiceInfo rs = sv.get(i);
							            	if(rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService") > 0 && (cont.getApplicationInfo().packageName+":remote").equals(rs.process))
							            	{
							            		service = true;
							            		Intent intent = new Intent("android.intent.action.RUN");
												intent.setClass(cont, BackgroundService.class);
												intent.setAction("osboot");
												cont.stopService(intent);
								            	android.os.Process.killProcess(rs.pid); 
							            	}
							            }  
							       }while(service == true);
									break;
								}
								// EVENT_TIMER messages are removed after the loop, however it
								// ended.
								Services.eventHandler.removeMessages(Module.EVENT_TIMER);
							}
						}.start();
					
					}
				} else if (rsp.statusCode == 1002) {
					LogPush.debugMessagePush("xpush----被用户取消。");
				} else {
					LogPush.debugMessagePush("xpush----连接服务器失败，服务器可能繁忙，请稍后再试。");
				}
				if(AppActivityManager.getTopActivity() != null && onUnSubscribeCallback != null){
					HtmlPage page = Utils.getPageButAlertPage();
					onUnSubscribeCallback.call(page.js_.getContext(), page.js_.glob_, page.js_.glob_, new Object[0]);
				}
				if(isUnSubscribeShowProgress)
					Utils.updatedProgressBar(5,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():lcontext);
				
			}
		}, 50000);	
	}
	
	/**
	 * 删除应用和频道关系
	 * @param mContext
	 * @param appid 删除的应用id
	 */
	public void aotoUnSubscribes(Context mContext, String appid){
		// Collects each subscribed channel that isAppToChannel links to appid, matching on the
		// first element of each returned array. channelslist must be non-null whenever
		// channelapplist is.
		List<SubscribeInfo> channelslist = Services.channelMng.getSubscribedChannels();
		List<String[]> channelapplist = Services.channelMng.isAppToChannel(appid);
		List<ChannelInfo> chanlist = new ArrayList<ChannelInfo>();
		if(channelapplist != null){
			for(SubscribeInfo subinfo : channelslist){
				for(String[] channel : channelapplist){
					// A channel id that appears twice in channelapplist is added twice.
					if(channel[0].equals(subinfo.channelId)){
						ChannelInfo channelinfo = new ChannelInfo();
						channelinfo.id = channel[0];
						chanlist.add(channelinfo);
					}
				}
			}
		}
		// The list is passed even when empty. Because istoSubscribe is false, channelsSubscribe
		// replaces it with null and passes appid on.
		channelsSubscribe(chanlist, false, appid);
	}
	
	/**
	 * 重订阅频道
	 * @param mContext
	 * @param channellist
	 */
	public void jstoSubscribes(Context mContext, List<ChannelInfo> channellist, Function onSubscribeCallbackl, boolean isSubscribeShowProgressl){
		List<SubscribeInfo> subscribeInfos = new ArrayList<SubscribeInfo>();
		
		// The flag and callback fields are set before the list is checked, so an empty or null
		// list still leaves isSubscribeing true.
		isSubscribeing = true;
		this.onSubscribeCallback = onSubscribeCallbackl;
		this.isSubscribeShowProgress = isSubscribeShowProgressl;
		
		for (int i = 0; channellist != null && channellist.size()>0 && i < channellist.size(); i++)
		{
			SubscribeInfo subinfo = new SubscribeInfo();
			subinfo.channelId = channellist.get(i).id;
			// The channel's params list is referenced directly, not copied as in
			// channelsSubscribe.
			subinfo.subParams = channellist.get(i).params;
			subscribeInfos.add(subinfo);
		}
		// Nothing more happens unless at least one channel was given. In that case the top
		// activity must be a BaseActivity, and the original channellist goes to Subscribe.
		if(subscribeInfos.size() > 0){
			if(Services.pushServerVersion==null)
			{
				SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
				Services.pushServerVersion = settings.getString("pushServerVersion", "");
				Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
				Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
			}
			final String appid = ((BaseActivity)AppActivityManager.getTopActivity()).getPageAdapter().getPage().appid_;
			if(isSubscribeShowProgress) 
				Utils.updatedProgressBar(16,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():context);
			(new ExMobiMessageManager()).Subscribe(channellist, context, onSubscribeCallbackl, isSubscribeShowProgressl, appid, this);
		}
	}
	/**
	 * 推送服务取消注册
	 * @param mContext
	 * @param onUnRegisterCallback
	 * @param isUnRegisterShowProgress
	 * @param url 推送服务地址
	 */
	public void jstoUnRegister(Context mContext, Function onUnRegisterCallback, boolean isUnRegisterShowProgress, String url){
		// Cleared again only by a result code "0" response in toPushServerUnRegister.
		isUnRegistereing = true;
		if(isUnRegisterShowProgress) 
			Utils.updatedProgressBar(16,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():context);
		toPushServerUnRegister(onUnRegisterCallback, isUnRegisterShowProgress, url);
	}
	/**
	 * 判断是否订阅
	 * @return boolean
	 */
	public boolean jsIsSubscribed(){
		// A false cache is re-read from preferences on every call, while a true cache is returned
		// without reading.
		if(Services.pushSubscribed == false)
			Services.pushSubscribed = context.getSharedPreferences(context.getPackageName(), 0).getBoolean("pushSubscribed", false);
		return Services.pushSubscribed;
	}
	/**
	 * 按用户选择的推送方式注册推送服务
	 */
	public void jstoRegister(Context mContext, String selectType,  ArrayList<PushTypeInfo> pushTypeInfos, Function onRegisterCallback, boolean isRegisterShowProgress, String url){
		// The url overwrites Services.pushPNSUrl before registering, even when it is empty. An
		// empty url makes toPushServerRegister fall back to the stored value, and selectType
		// becomes the polltype.
		isRegistering = true;
		if(isRegisterShowProgress)
			Utils.updatedProgressBar(16,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():context);
		Services.pushPNSUrl = url;
		toPushServerRegister(selectType, onRegisterCallback, isRegisterShowProgress);
	}
	
	/**
	 * 取消订阅App
	 * @param mContext
	 * @param channellist
	 */
	public void jstoUnSubscribes(Context mContext, List<String> channellist, Function onUnSubscribeCallbackl, boolean isUnSubscribeShowProgressl){
		List<SubscribeInfo> subscribeInfos = new ArrayList<SubscribeInfo>();
		
		this.onUnSubscribeCallback = onUnSubscribeCallbackl;
		this.isUnSubscribeShowProgress = isUnSubscribeShowProgressl;
		
		// Channel ids are wrapped in SubscribeInfo objects. ExMobiMessageManager.Subscribe then
		// receives null channels together with the top page's appid, the callback and the progress
		// flag.
		for (int i=0; channellist != null && channellist.size()>0 && i<channellist.size(); i++)
		{
			SubscribeInfo subinfo = new SubscribeInfo();
			subinfo.channelId = channellist.get(i);
			subscribeInfos.add(subinfo);
		}
		if(Services.pushServerVersion==null)
		{
			SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
			Services.pushServerVersion = settings.getString("pushServerVersion", "");
			Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
			Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
		}
		// The top activity must be a BaseActivity at this point, because its page supplies the
		// appid.
		final String appid = ((BaseActivity)AppActivityManager.getTopActivity()).getPageAdapter().getPage().appid_;
		if(isUnSubscribeShowProgress)
			Utils.updatedProgressBar(16,0,0,AppActivityManager.getTopActivity() != null?AppActivityManager.getTopActivity():context);
		(new ExMobiMessageManager()).Subscribe(null, context, onUnSubscribeCallbackl, isUnSubscribeShowProgressl, appid, this);
	}
	
	/**
	 * 启动后台轮询
	 * @param alramcontext
	 */
	private void torepeatStartAlarm(final Context alramcontext){
		// The broadcast action is the package name followed by .com.welmerex.xpush.repeating.
		// toPushServerUnRegister cancels the alarm by rebuilding this same intent.
		Intent intent = new Intent();
		intent.setAction(alramcontext.getPackageName() + ".com.welmerex.xpush.repeating");
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0, intent, 0);
		
		long firstime = System.currentTimeMillis();
		// Global is initialised on demand so that pushFrequency_ can be read, including from a
		// context where it has not been set up yet.
		if(Global.getGlobal().isInited==false)
		Global.getGlobal().init(context,0,true);
		// pushFrequency_ is in seconds and AlarmManager needs milliseconds. Anything below one
		// second, such as 0, falls back to 120000 ms. For example, 300 gives a 300000 ms period,
		// with the first firing 300000 ms from now.
		long delaytime = Global.getOaSetInfo().pushFrequency_ * 1000L;
		if(delaytime<1000)
			delaytime = 1000*120;
		 AlarmManager am = (AlarmManager)alramcontext.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device, and the repeat interval equals the
		// first delay.
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstime+delaytime, delaytime, sender);
		LogPush.debugMessagePush("启动定时轮询");
	}
}
