/*
 * Schedules and shows the attendance check-in and check-out reminders. setCheckNotication loads
 * the reminder settings from preferences. If either reminder is on, it sets one RTC_WAKEUP alarm
 * for each non-negative time the settings return, and each alarm is a broadcast back to this
 * receiver that carries its slot index. onReceive runs scheduling again on boot completion and on
 * user unlock, and turns the alarm broadcasts into notifications. A notification is skipped for a
 * slot already checked today; tapping one opens KaoQinActivity when a LoginMainActivity is in the
 * activity list, and otherwise relaunches through LoginSplashActivity.
 */
package com.wellavan.lightapp.kaoqin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginSplashActivity;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 闹铃的广播接收器
 * 
 */
public class NotificationReceiver extends BroadcastReceiver {

	/**
	 * Settings snapshot, read again from preferences at the start of each public entry point; the
	 * scheduling and notification methods read it from here.
	 */
	private TiXingSettingInfo setinfo;
	/**
	 * Fetched on the first notification and reused by later calls on the same receiver instance.
	 */
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private Intent updateIntent;
	private PendingIntent pendingIntent;

	/**
	 * Fixed ids, so a new check-in reminder replaces the one already shown instead of stacking,
	 * while check-out reminders use their own id and can be shown next to it.
	 */
	private int notification_id = 1001;
	private int notification_check_id = 1002;

	/**
	 * Separate request codes keep the check-in and check-out tap intents as two distinct
	 * PendingIntents.
	 */
	private int Request_Checkin_Code = 2001;
	private int Request_Checkout_code = 2002;

	public NotificationReceiver(){
		
	}
	
	/**
	 * setinfo must be loaded before isNeedToNotification and the alarm setters run, because all of
	 * them read it.
	 */
	public void setCheckNotication(Context context){
		getSettingInfo(context);
		if(isNeedToNotification()){
			setCheckinAlarmTask(context);
			setCheckoutAlarmTask(context);
		}
	}
	
	public void getSettingInfo(Context context){
		setinfo = TiXingSettingInfo.readFromPerference(context);
	}
	
	/**
	 * Returns false when no settings were loaded or when both reminders are off.
	 */
	public boolean isNeedToNotification(){
		if(setinfo == null) return false;
		if(setinfo.checkin || setinfo.checkout){
			return true;
		}
		return false;
	}
	
	/**
	 * checkin is the slot index 0 to 2 taken from the alarm extra; any other value leaves
	 * checkedtime empty, so the reminder is shown.
	 */
	public void createCheckInNotification(Context context, int checkin) {
		getSettingInfo(context);
		String checkedtime = "";
		if(checkin==0) checkedtime = setinfo.checkedin1;
		else if(checkin==1) checkedtime = setinfo.checkedin2;
		else if(checkin==2) checkedtime = setinfo.checkedin3;
		// When the stored time is missing or fails to parse, the reminder is still shown.
		if(checkedtime!=null && checkedtime.length()!=0){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date dt1 = format.parse(checkedtime);
				Calendar c = Calendar.getInstance();
				// Day key is year*1000 + day of year, so day 33 of year Y gives Y*1000+33. Because
				// day of year never exceeds 366, two different days never share a key.
				int day1 = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
				c.setTime(dt1);
				int day2 = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
				// Year and day of year are compared. When the slot was already checked in today,
				// no reminder is shown.
				if(day1==day2) return;
			} catch (ParseException e) {
			}
		}
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notification = new Notification();
		// Lead time in minutes; it is used only in the message text.
		int mins = setinfo.getMins();
		String mininfo = "还有"+mins+"分钟签到时间就到了!";
		notification.tickerText = mininfo;
		
		// Looks for a LoginMainActivity in the activity list; finding one decides which screen the
		// tap opens.
		boolean isruning = false;
		ArrayList<Activity> acts = AppActivityManager.getActivitys();
		if(acts!=null){
			for(int i=0; i<acts.size(); i++){
				if(acts.get(i) instanceof LoginMainActivity){
					isruning = true;
					break;
				}
			}
		}
		
		if (isruning) {
			updateIntent = new Intent(context, KaoQinActivity.class);
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序不会被启动两次，但是可以被调到onNewIntent
		} else {
			// The app is not running a LoginMainActivity, so a launcher-style intent restarts it
			// through the splash screen with the startkaoqin extra set.
			updateIntent = new Intent(Intent.ACTION_MAIN);
			updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			updateIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			updateIntent.putExtra("startkaoqin", true);
			updateIntent.setClass(context.getApplicationContext(), LoginSplashActivity.class);
		}
		// With flags 0, an existing matching PendingIntent for this request code is returned
		// unchanged, so its extras are not refreshed.
		pendingIntent = PendingIntent.getActivity(context,
				Request_Checkin_Code, updateIntent, 0);
		notification.contentIntent = pendingIntent;
		notification.icon = R.drawable.exmobi;
		// The custom sound is set only when enabled; vibration is added only when enabled, and
		// lights are always added.
		if (setinfo.sound) {
			notification.sound = Uri.parse("android.resource://" + context.getPackageName()
			+ "/2131034112");
		}
		if (setinfo.viberate){
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// Custom layout showing the title, the message and the current time as HH:mm.
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.xpushnotification);
		notification.contentView = remoteView;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String nowtime = sdf.format(Calendar.getInstance().getTime());
		remoteView.setTextViewText(R.id.notificatinmessagetitle, "签到提醒");
		remoteView.setTextViewText(R.id.notificatinmessageapp, mininfo);
		remoteView.setTextViewText(R.id.notificatintime, nowtime);
		notification.contentIntent = pendingIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 设置它可以自动地在用户选择该按钮后消除状态条目(这里指闪动的图标)
		notificationManager.notify(notification_id, notification);
	}
	
	/**
	 * Works like createCheckInNotification for the check-out slots, but with a fixed message, a
	 * different icon, its own request code and its own notification id.
	 */
	public void createCheckOutNotification(Context context, int checkout) {
		getSettingInfo(context);
		String checkedtime = "";
		if(checkout==0) checkedtime = setinfo.checkedout1;
		else if(checkout==1) checkedtime = setinfo.checkedout2;
		else if(checkout==2) checkedtime = setinfo.checkedout3;
		if(checkedtime!=null && checkedtime.length()!=0){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date dt1 = format.parse(checkedtime);
				Calendar c = Calendar.getInstance();
				int day1 = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
				c.setTime(dt1);
				int day2 = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
				if(day1==day2) return;
			} catch (ParseException e) {
			}
		}
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notification = new Notification();
		String mininfo = "签退时间到了,快去签退吧!";
		notification.tickerText = mininfo;
		
		boolean isruning = false;
		ArrayList<Activity> acts = AppActivityManager.getActivitys();
		if(acts!=null){
			for(int i=0; i<acts.size(); i++){
				if(acts.get(i) instanceof LoginMainActivity){
					isruning = true;
					break;
				}
			}
		}
		System.out.println("CheckOut isruning ="+isruning);
		
		if (isruning) {
			updateIntent = new Intent(context, KaoQinActivity.class);
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序不会被启动两次，但是可以被调到onNewIntent
		} else {
			updateIntent = new Intent(Intent.ACTION_MAIN);
			updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			
			updateIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			updateIntent.putExtra("startkaoqin", true);
			updateIntent.setClass(context.getApplicationContext(), LoginSplashActivity.class);
		}
		pendingIntent = PendingIntent.getActivity(context, Request_Checkout_code,
				updateIntent, 0);
		notification.contentIntent = pendingIntent;
		notification.icon = R.drawable.xpush_logo;
		if (setinfo.sound) {
			notification.sound = Uri.parse("android.resource://" + context.getPackageName()
				+ "/2131034112");
		}
		if (setinfo.viberate){
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.xpushnotification);
		notification.contentView = remoteView;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String nowtime = sdf.format(Calendar.getInstance().getTime());
		remoteView.setTextViewText(R.id.notificatinmessagetitle, "签退提醒");
		remoteView.setTextViewText(R.id.notificatinmessageapp, mininfo);
		remoteView.setTextViewText(R.id.notificatintime, nowtime);
		notification.contentIntent = pendingIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 设置它可以自动地在用户选择该按钮后消除状态条目(这里指闪动的图标)
		notificationManager.notify(notification_check_id, notification);
	}
	
	/**
	 * One Intent is reused across the loop. Request code i keeps each slot's PendingIntent
	 * separate, and FLAG_UPDATE_CURRENT writes the current slot index into it, so each alarm
	 * delivers its own checkin_type.
	 */
	private void setCheckinAlarmTask(Context context) {
		if( setinfo==null || !setinfo.checkin) return;
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.setAction(context.getApplicationInfo().packageName
				+ "com.waiqin.lightapp.kaoqin.checkin");
		long[] when = setinfo.getCheckinNotificationTime();
		for(int i=0; i<when.length; i++){
			// Negative times mark slots with no alarm and are skipped.
			if(when[i]>=0){
				Date dt = new Date();
				dt.setTime(when[i]);
				Log.i("设置签到提醒时间："+dt.toLocaleString());
				intent.putExtra("checkin_type", i);
				PendingIntent sender = PendingIntent.getBroadcast(context, i, intent, 
						PendingIntent.FLAG_UPDATE_CURRENT);
				// Setting an alarm with an equal PendingIntent replaces the earlier one, so
				// rescheduling on every unlock does not add duplicate alarms. Check-out alarms use
				// the same request codes but a different action, so they stay separate.
				am.set(AlarmManager.RTC_WAKEUP, when[i], sender);
			}
		}
	}
	
	/**
	 * Same scheme as setCheckinAlarmTask, with the checkout action and the checkout_type extra.
	 */
	private void setCheckoutAlarmTask(Context context) {
		if( setinfo==null || !setinfo.checkout) return;
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.setAction(context.getApplicationInfo().packageName
				+ "com.waiqin.lightapp.kaoqin.checkout");
		long[] when = setinfo.getCheckoutNotificationTime();
		for(int i=0; i<when.length; i++){
			if(when[i]>=0){
				Date dt = new Date();
				dt.setTime(when[i]);
				Log.i("设置签退提醒时间："+dt.toLocaleString());
				intent.putExtra("checkout_type", i);
				PendingIntent sender = PendingIntent.getBroadcast(context, i, intent, 
						PendingIntent.FLAG_UPDATE_CURRENT);
				am.set(AlarmManager.RTC_WAKEUP, when[i], sender);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppConstant.getProjectName(context);
		// Boot and unlock both arm the alarms again, because scheduled alarms do not survive a
		// reboot.
		if (intent.getAction().equalsIgnoreCase(
				"android.intent.action.BOOT_COMPLETED")) { // 开机启动完成后
			setCheckNotication(context);
		}else if (intent.getAction().equalsIgnoreCase(
				"android.intent.action.USER_PRESENT")) { // 锁屏后重开屏
			setCheckNotication(context);
		}else if(context!=null && 
				(context.getApplicationInfo().packageName
				+ "com.waiqin.lightapp.kaoqin.checkin").endsWith(intent.getAction())){
			// A missing extra falls back to slot 0.
			int checktype = intent.getIntExtra("checkin_type", 0);
			createCheckInNotification(context, checktype);
		}else if(context!=null && 
				(context.getApplicationInfo().packageName
				+ "com.waiqin.lightapp.kaoqin.checkout").endsWith(intent.getAction())){
			int checktype = intent.getIntExtra("checkout_type", 0);
			createCheckOutNotification(context, checktype);
		}
	}

}
