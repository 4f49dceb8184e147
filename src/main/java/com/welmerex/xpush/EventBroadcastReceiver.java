/*
 * Routes the app's push broadcasts to the actions they ask for. Boot, unlock, timer, restart and
 * storage broadcasts start, restart or stop BackgroundService, and some of them set or cancel the
 * AlarmManager alarms that keep it alive. Message broadcasts post or cancel the single push
 * notification, or open a document, a message page or the app itself. Two more broadcasts show and
 * dismiss one shared wait dialog. Opening pages goes through EventManager events posted to
 * whatever activity AppActivityManager reports on top, so most paths depend on that top activity
 * existing.
 */
package com.welmerex.xpush;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.logic.SrvManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.framework.util.LogPush;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class EventBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Static because each broadcast may get a new receiver instance; the show and dismiss
	 * broadcasts must reach the same dialog.
	 */
	static ProgressDialog wait;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Alias of context that the anonymous handler and thread below capture.
			Context serviceContext = context;
			
			AppConstant.getProjectName(context);
			
			// A broadcast without an action throws here; the catch at the end absorbs it, as it
			// does every other failure in the branches.
			if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
				LogPush.debugMessagePush("开始启动Push服务(手机重启开机)");
				SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
				SharedPreferences.Editor editor = settings.edit();
				// Clears the repeat flag stored before the reboot so the service starts fresh.
				editor.remove("startpushrepeat");
				editor.commit();
				
				Services.context = context.getApplicationContext();
				
				init(context);
				
				android.app.AlarmManager am = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				new Intent(context, EventBroadcastReceiver.class);
				//修改org.client.TAH为项目的packagename
				intent.setAction(context.getApplicationInfo().packageName+".com.welmerex.xpush.startBackgroundService");

				// The alarm first fires 120000 ms (two minutes) after boot and then every two
				// minutes.
				int offset = 120000;
				long firsttime = System.currentTimeMillis();
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0); 
				
				am.setRepeating(android.app.AlarmManager.RTC_WAKEUP, firsttime + offset, offset, sender );		
			} else if ("android.intent.action.USER_PRESENT".equalsIgnoreCase(intent.getAction())) {
				LogPush.debugMessagePush("检测到锁屏消息,启动服务");
				SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
				// The PNS url is stored under "pushPNSUrl"; a non-empty value tells the service to
				// start in repeating mode.
				String startpushrepeat = settings.getString("pushPNSUrl", null);
				
				Intent i = new Intent(Intent.ACTION_RUN);
				i.setClass(context, BackgroundService.class);
				i.setAction("osboot");
				if (startpushrepeat != null && startpushrepeat.length() > 0) {
					i.putExtra("repeating", true);
				}
	        	context.startService(i);
			} else if ((context.getApplicationInfo().packageName+".com.welmerex.xpush.startBackgroundService").endsWith(intent.getAction())) {
				//定时器处理
				LogPush.debugMessagePush("检测到服务检测消息：" + intent.getAction());
				Services.context = context.getApplicationContext();
				init(context);
				
				Intent i = new Intent(Intent.ACTION_RUN);
				i.setClass(serviceContext, BackgroundService.class);
				i.setAction("osboot");
				serviceContext.startService(i);
			} else if ((context.getApplicationInfo().packageName+".com.welmerex.xpush.repeating").endsWith(intent.getAction())) {
				//定时器处理
				LogPush.debugMessagePush("检测到定时服务启动消息：" + intent.getAction());
				
				// Converts the 12-hour clock to 24-hour: 3 PM gives HOUR 3, not AM, so 15. Only
				// hours 7 through 22 pass, so 23:xx and 6:xx do not start the service.
				Calendar nowtime = Calendar.getInstance();
				int hour = nowtime.get(Calendar.HOUR);
				if (nowtime.get(Calendar.AM_PM) != Calendar.AM)
					hour = hour + 12;

				if (hour < 23 && hour > 6) {
					Intent i = new Intent(Intent.ACTION_RUN);
					i.putExtra("repeating", true);
					i.setClass(context, BackgroundService.class);
					i.setAction("osboot");
	        		context.startService(i);
				}
			} else if ((context.getApplicationInfo().packageName+".restartpusherver").endsWith(intent.getAction())) {
				LogPush.debugMessagePush("检测到消息：" + intent.getAction());
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    		// Looks at no more than 100 running services.
	    		List<ActivityManager.RunningServiceInfo> sv = am.getRunningServices(100);
	    		int sz = sv.size();
	    		for (int i = 0; i < sz; i++)
	    		{
					ActivityManager.RunningServiceInfo rs = sv.get(i);
					// The push service is recognised by its class name in the component string
					// plus its process name, the package with ":remote".
					if (rs.service.toString().indexOf("com.welmerex.xpush.BackgroundService") > 0
							&& (context.getApplicationInfo().packageName+":remote").equals(rs.process))
					{
						Intent in = new Intent(Intent.ACTION_RUN);
						in.setClass(context, BackgroundService.class);
						in.setAction("osboot");
						context.stopService(in);
						 
						// Stopping is not enough on its own, so the remote process is also killed
						// by pid.
						android.os.Process.killProcess(rs.pid);
						break;
					}
	    		}
				
				// Removes every stored push setting so the next start registers from scratch.
				SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), 0).edit();
	        	editor.remove("pushServerVersion");
	        	editor.remove("pushPNSUrl");
	        	editor.remove("pushSubscribed");
	        	editor.remove("startpushrepeat");
	        	editor.remove("pushtype");
	        	editor.commit();
				
	    		Intent intent1 = new Intent();
				intent1.setAction(context.getPackageName()+".com.welmerex.xpush.repeating");
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent1, 0);
				AlarmManager alrm=  (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
				// AlarmManager.cancel only removes an alarm whose PendingIntent matches by action,
				// component, data and categories. Both intents here are rebuilt with the same
				// actions used when the alarms were set.
				alrm.cancel(sender);
				
				Intent intent2 = new Intent(context, EventBroadcastReceiver.class);
				intent2.setAction(context.getPackageName()+".com.welmerex.xpush.startBackgroundService");
				PendingIntent sender2 = PendingIntent.getBroadcast(context, 0, intent2, 0);			
				AlarmManager alrm2=  (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
				alrm2.cancel(sender2);
			} else if ((context.getApplicationInfo().packageName+"com.fh.xpush.openmessage").endsWith(intent.getAction())) {
				// Three cases, checked in order: a document id opens that document, a message id
				// opens its page, and neither opens the app or the push list.
				Long docid = intent.getLongExtra("docid", -1);
				int maxid = intent.getIntExtra("maxid", -1);
				
				if (docid > -1) {
					DocInfo docInfo = new DocInfo();
					docInfo.title = intent.getStringExtra("title");
			        docInfo.channelId = intent.getStringExtra("channel");
			        docInfo.docId = intent.getLongExtra("docid", -1);
			        Services.docShow.openGaeaFormDoc(docInfo,serviceContext.getApplicationContext());
				} else if (maxid > -1) {
					cancelNotification(intent.getExtras(), serviceContext);
					
					final Intent to = intent;
					// The page opens 100 ms later from a handler instead of directly inside
					// onReceive.
					Handler lHandler = new Handler() {
						
						@Override
						public void handleMessage(Message msg) {
							openPage(to.getIntExtra("maxid", -1), to.getStringExtra("cookie"));
						}
					};
				    lHandler.sendEmptyMessageDelayed(1, 100);
				} else {
					cancelNotification(intent.getExtras(), serviceContext);
						
					// With no activity alive, the launcher splash starts with "showpushlist" set.
					// Otherwise the existing task is brought forward.
					if (AppActivityManager.getTopActivity() == null) {
						Intent it = new Intent("android.intent.action.MAIN");
					    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					    		|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					    it.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					    it.addCategory("android.intent.category.LAUNCHER");
					    it.setClass(context.getApplicationContext(), com.welmerex.custom.login.LoginSplashActivity.class);
					    it.putExtra("showpushlist", true);
					    context.startActivity(it);
					    
					} else {
						openPage(serviceContext);
					}
				}
			} else if ((context.getApplicationInfo().packageName+"com.fh.xpush.openmessage.deleteall").equals(intent.getAction())) {
				final Intent del = intent;
				// Deletion runs on a worker thread so database work does not block onReceive.
				new Thread(new Runnable() {
					public void run() {
						cancelNotification(del.getExtras(), serviceContext);
						Long docid = del.getLongExtra("docid", -1);
						// An absent "docid" reads as -1, so a delete-all broadcast without a
						// document id clears every message.
						if (docid < 0) {
							Services.docMng.deleteAllMessage();
						}
					}
				}).start();
			} else if ((context.getApplicationInfo().packageName+"com.fh.xpush.tonotification").equals(intent.getAction())) {
				Bundle data = intent.getExtras();
				showNotification(data, context);
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				// Stopping and then starting with the same intent restarts the service once
				// storage is mounted.
				Intent i = new Intent(Intent.ACTION_RUN);
				i.setClass(context, BackgroundService.class);
				i.setAction("osboot");
				context.stopService(i);
				
				i.setClass(context, BackgroundService.class); 
				i.setAction("osboot");
				context.startService(i);	
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				Intent i = new Intent(Intent.ACTION_RUN);
				i.setClass(context, BackgroundService.class); 
				i.setAction("osboot");
				context.stopService(i);	
			} else if ((context.getApplicationInfo().packageName+"com.fh.xpush.toshowdialog").equals(intent.getAction())) {
				// A new dialog is built when none exists or when the existing one belongs to an
				// activity that is no longer on top. The old one is dismissed first.
				if (wait == null || !wait.getContext().equals(AppActivityManager.getTopActivity())) {
					if (wait != null) {
						wait.dismiss();
						wait = null;
					}
					// Falls back to the receiver context when no activity is on top. In that case
					// the dialog is built but not shown.
					wait = new ProgressDialog(AppActivityManager.getTopActivity() != null
							? AppActivityManager.getTopActivity() : context);
					wait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					wait.setCancelable(false);
					wait.setMessage("请稍等...");
				}
				
				if (AppActivityManager.getTopActivity() != null) {
					if (!wait.isShowing()) 
						wait.show(); 
				}
			} else if ((context.getApplicationInfo().packageName+"com.fh.xpush.todismissdialog").equals(intent.getAction())) {
				if (wait != null) {
					try {
						wait.dismiss();
					} catch (IllegalArgumentException e) {
						e.getMessage();
					} finally {
						wait = null;
					}
				}
			}
		} catch (Exception e) {
	    	e.printStackTrace();
		}
	}
	
	/**
	 * Every push notification is posted with the id R.drawable.xpush_logo, so this removes
	 * whichever one is showing. The bundle is not read.
	 */
	public void cancelNotification(Bundle data, Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		mNotificationManager.cancel(R.drawable.xpush_logo);		
	}
	
	/**
	 * Document pushes are not shown in the status bar. Instead they are re-broadcast as
	 * open-message requests, which go through the docid branch of onReceive.
	 */
	public void showNotification(Bundle data, Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		if (data != null) {
			Long docid = data.getLong("docid", -1);
			int maxid = data.getInt("maxid", -1);
			
			if (docid > -1) {
				String dstPath = Global.getGlobal().getFileRootPath() + "xpush/docs/"+docid+"/metainfo.xml";
				
				File f_servicexml = new File(dstPath);
				// A document counts as downloaded only if its metainfo.xml exists and is not
				// empty. Otherwise its record is deleted and nothing is opened.
				if (f_servicexml.exists() && f_servicexml.length() > 0) {
					Intent notificationIntent = new Intent(context.getApplicationInfo().packageName+"com.fh.xpush.openmessage");
					notificationIntent.replaceExtras(data);
					context.sendBroadcast(notificationIntent);
				} else {
			        Services.docMng.deleteDoc(docid);
				}
			} else {
		    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		
				int icon = R.drawable.xpush_logo;
				CharSequence tickerText = context.getString(R.string.NoticificationMessage);
				long when = System.currentTimeMillis();	
				Calendar calerdar = Calendar.getInstance();
				
				CharSequence contentTitle = new String();
				contentTitle = data.getCharSequence("title");
				// A non-empty title replaces the default ticker text.
				if (contentTitle != null && contentTitle.length() > 0)
					tickerText = contentTitle;

				Notification notification = new Notification(icon, tickerText, when);
				RemoteViews c = new RemoteViews(context.getPackageName(), R.layout.xpushnotification);
				notification.contentView = c;
				
				Intent notificationIntent = new Intent(context.getApplicationInfo().packageName+"com.fh.xpush.openmessage");
				// When a message id is present it is removed from the forwarded extras but is
				// still used as the request code below.
				if (maxid > -1) {
					data.remove("maxid");
				}
				notificationIntent.replaceExtras(data);
				// Different request codes keep separate PendingIntents per message. For example,
				// maxid 42 gives code 42, and without maxid the code is docid.intValue().
				PendingIntent contentIntent = PendingIntent.getBroadcast(context, maxid > -1 ? maxid : docid.intValue(), notificationIntent, 0);
				
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.contentIntent = contentIntent;
				notification.ledOnMS = 5000;
				notification.ledARGB = 1;
				
		    	// The settings that hold the notification style may not be loaded yet when this
		    	// runs from a cold broadcast, so init loads them first.
		    	if(Global.getOaSetInfo()==null){
		    		init(context);
		    	}
		    	// Style "0" vibrates and every other number plays the default sound. A non-numeric
		    	// style throws NumberFormatException, which the caller's catch absorbs.
		    	switch (Integer.parseInt(Global.getOaSetInfo().xpushNotificationStyle_)){
				case 0:
					notification.defaults = Notification.DEFAULT_VIBRATE;
					break;
				case 1:
					notification.defaults = Notification.DEFAULT_SOUND;
					break;
				default:
					notification.defaults = Notification.DEFAULT_SOUND;
					break;
				}
					
				int[] list = Services.docMng.seletenoreadedMessageId();
				
				CharSequence secondtitle = new String();
				// With no unread list, or with one unread message, the text is the generic
				// new-message line. With 3 unread it shows the count, 3.
				if (list == null || list.length <= 1) {
					secondtitle = "您有新消息";
				} else {
					secondtitle = "您有"+list.length+"条新消息";
				}
				
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String nowtime = sdf.format(calerdar.getTime());

				c.setTextViewText(R.id.notificatinmessagetitle, contentTitle);
				c.setTextViewText(R.id.notificatinmessageapp, secondtitle);
				c.setTextViewText(R.id.notificatintime, nowtime);
				
				// Reusing the fixed id replaces any earlier push notification instead of adding
				// another.
				mNotificationManager.notify(R.drawable.xpush_logo, notification);
				freshPushCount(context);
			}
		}
	}

	private void freshPushCount(final Context context) {
		try {
			// The "PUSH_MESSAGE" broadcast tells listeners to refresh their unread counts. Any
			// failure is ignored.
			Intent mIntent = new Intent("PUSH_MESSAGE");
			context.sendBroadcast(mIntent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Registers the event handlers before the global initialisation. Both are needed when the
	 * process was started only by a broadcast.
	 */
	private void init(Context context)
	{
		Services.initEventHandle();
		
		Global.getGlobal().init(context, 0, true);
	}
	
	/**
	 * Retries every 100 ms until an activity is on top and no login splash is among the tracked
	 * activities. Then it relaunches the top activity's class into its task.
	 */
	void openPage(final Context context) {
		Handler lHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				if (AppActivityManager.getTopActivity() == null || AppActivityManager.getTopActivity() instanceof com.welmerex.custom.login.LoginSplashActivity) {
					this.sendEmptyMessageDelayed(0, 100);
				} else {
					
					// wait until the login splash is gone before bringing the top activity forward
					for (Activity acti : AppActivityManager.getActivitys()) {
						if (acti instanceof com.welmerex.custom.login.LoginSplashActivity) {
							this.sendEmptyMessageDelayed(0, 100);
							return;
						}
					}
					Intent it = new Intent(android.content.Intent.ACTION_VIEW,null, AppActivityManager.getTopActivity(), AppActivityManager.getTopActivity().getClass());
		    		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    		
		    		context.startActivity(it);
					
				}
			}
		};
	    // The first check runs after 10 ms.
	    lHandler.sendEmptyMessageDelayed(0, 10);
	}
	
	
	void openPage(int pageid, String cookie) {
		// The message record is read as an array: element 0 is the app id and element 1 is the
		// page markup.
		String[] result = Services.docMng.seleteMessage(pageid);

		// the page opens from the screen in front; with none left (the app was left meanwhile) it is not opened
		if (result != null && AppActivityManager.getTopActivity() != null) {
			OpenPageEvent gaeaEvent = new OpenPageEvent();
			gaeaEvent.appId = result[0];
			gaeaEvent.xhtml_ = result[1];
			gaeaEvent.isNewWindow_ = false;
			gaeaEvent.target_ = 1;
			// The event is posted first, and BaseActivity is then started on top so the page
			// becomes visible.
			EventManager.getInstance().postEvent( 0, gaeaEvent, AppActivityManager.getTopActivity());
			
    		Intent it = new Intent(android.content.Intent.ACTION_VIEW,null, AppActivityManager.getTopActivity(), BaseActivity.class);
    		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    		AppActivityManager.getTopActivity().startActivity(it);
		}
	}
	
	/**
	 * Returns true only when appid matches an installed local service, ignoring case. A null or
	 * blank appid returns false. An unmatched appid is also unsubscribed through the wizard page
	 * before false is returned.
	 */
	boolean isHasApp(String appid, Context context) {
		ArrayList<WidgetItem> installedAppList = new ArrayList<WidgetItem>();
		installedAppList = SrvManager.pushgetLocalServiceList();
		
		if (appid == null || appid.trim().length() == 0) {
			return false;
		}
		
		for (int i = 0; i < installedAppList.size(); i++) {
			if (appid.equalsIgnoreCase(installedAppList.get(i).id)) {
				return true;
			}
		}

		WizardSubscribePage page = new WizardSubscribePage(AppActivityManager.getTopActivity());
		page.aotoUnSubscribes(AppActivityManager.getTopActivity(), appid);
		
		return false;
	}
	
	/**
	 * For each local service that has a push list, it first looks for an already open page that
	 * handles arriving push data. It scans windows newest first and each window's pages last
	 * first. A hit shows an alert and returns true.
	 */
	boolean istoConsumerList(boolean openlist, Context context) {
		ArrayList<WidgetItem> installedAppList = new ArrayList<WidgetItem>();
		boolean isConsumer = false;
		installedAppList = SrvManager.pushgetLocalServiceList();
		if (installedAppList != null) {
			int count = installedAppList.size();
			for(int i = 0; i < count; i++) {
				if(installedAppList.get(i).pushlistUrl != null) {
					String appid = installedAppList.get(i).id;
					int winSize = -1;
					WinManagerModule wmg = (WinManagerModule)EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
					// Without the window manager module winSize stays -1, so the window loop is
					// skipped.
					if(wmg!=null){
						winSize = wmg.getWindowsCount();
					}				
					Window win = null;
					for(int z=winSize-1;z>=0;z--){
						win = (Window) wmg.getWindows().get(z);
						if(win==null){
							continue;
						}
						int pagesize = win.getHtmlPages().size();
						for (int j = pagesize-1; j >=0; j--) {
							HtmlPage page = (HtmlPage)win.getHtmlPages().get(j);
							if (page.onpushdataarrival_ != null && page.onpushdataarrival_.trim().length() > 0) {
								Utils.showAlert(UIbase.AlertType.ALERT_INFO, "提示", "信息列表已更新！", "", AppActivityManager.getTopActivity(), null);
								
								return true;
							}
						}
					}
					
					// The push list opens only when openlist is set and the service is the
					// globally specified app. Its markup is read from the pushlistUrl file.
					if (openlist && appid.equalsIgnoreCase(Global.getGlobal().specifiedAppid_)) {
						OpenPageEvent gaeaEvent = new OpenPageEvent();
						gaeaEvent.appId = installedAppList.get(i).id;
						gaeaEvent.xhtml_ = FileUtil.readTxtFile(installedAppList.get(i).pushlistUrl, new  HashMap<String, String>(), context);
						gaeaEvent.isNewWindow_ = false;
						gaeaEvent.target_ = 1;
						gaeaEvent.winType_ = "pushlist";
						EventManager.getInstance().postEvent( 0, gaeaEvent, AppActivityManager.getTopActivity());
						
						return true;
					}
				}
			}
		}
		
		// Reached when no open page handles push data and no list was opened, and then it is
		// false.
		return isConsumer;
	}
}
