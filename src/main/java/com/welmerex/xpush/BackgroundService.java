/*
 * Drives the push polling cycle from alarms and start intents. onCreate takes a wake lock and
 * fills the static Services fields from shared preferences. It then checks the database, the SD
 * card and the network; if any check fails, it sets a two-minute retry alarm aimed at
 * EventBroadcastReceiver and stops. When the checks pass, it either asks WizardSubscribePage to
 * start subscribing or, in poll mode, swaps the retry alarm for the repeating poll alarm. onStart
 * runs a sync for each repeating intent and handles release requests by pruning stale progress
 * entries. onDestroy re-arms polling, frees the lock and exits the process.
 */
package com.welmerex.xpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.xpush.framework.store.Database;
import com.welmerex.xpush.framework.util.LogPush;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.EventMng;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.PushProgressInfo;

public class BackgroundService extends Service {
	private static final String TAG = "xpush ";

	private PowerManager.WakeLock wakeLock = null;

	public static Context context;
	/**
	 * Set when onCreate switches to repeating poll mode.
	 */
	private boolean isstartpush = false;

	public class LocalBinder extends Binder {
		public BackgroundService getService() {
			return BackgroundService.this;
		}
	}

	@Override
	public void onCreate() {

		acquireWakeLock();

		context = this;

		// init runs before the checks below, so the static context and the Services fields are in
		// place when they run.
		init();

		super.onCreate();
		Database db = new Database();
		// Each failed precondition follows the same pattern: set the retry alarm, stopSelf, then
		// return so nothing further runs.
		if (!db.avaible()) {
			toStartAlarm(this.getApplicationContext());
			LogPush.debugMessagePush("数据库不可用，重新开始");
			this.stopSelf();
			return;
		}

		boolean _isSDcardAvaile = Services.envMng.isSdcardAvaible();
		if (!_isSDcardAvaile) {
			// 开启延时
			// 在一定时间继续执行
			toStartAlarm(this.getApplicationContext());
			this.stopSelf();
			return;
		}
		
		//判断手机是否可以上网
		if(!NetworkUtil.isNetworkAvailable(context.getApplicationContext())){
			toStartAlarm(this.getApplicationContext());
			LogPush.debugMessagePush("没有可用网络");
			this.stopSelf();
			return;
		}

		WizardSubscribePage obainChannels = new WizardSubscribePage(context);
		if(!NetworkUtil.isNetworkAvailable(context.getApplicationContext())){
			LogPush.debugMessagePush("网络不可用");
		}
		

		// Outside poll mode, subscription handling is left to WizardSubscribePage. In poll mode,
		// the retry alarm is cancelled before the poll alarm is set, because the two alarms use
		// different actions and would otherwise both stay active.
		boolean repeatpush_ = isrepeatpush();
		if (!repeatpush_) {
			// 获取已经订阅的频道
			obainChannels.isStartPush();
		} else {
			toStopAlarm(this.getApplicationContext());
			torepeatStartAlarm(this.getApplicationContext());
			isstartpush = true;
		}
	}

	void init() {
		AppConstant.getProjectName(context);
		LogPush.debugMessagePush("BackgroundService.onCreate");
		Services.context = context;
		Services.configMng = new ConfigMng(context);
		Services.initEventHandle();

		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		// The null check keeps any value already in memory. After the first load the version is at
		// least an empty string, so later calls skip the read.
		if (Services.pushServerVersion == null) {
			Services.pushServerVersion = settings.getString(
					"pushServerVersion", "");
			Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
			Services.pushSubscribed = settings.getBoolean("pushSubscribed",
					false);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {

		// Applies the same lazy preference load as init before the intent is handled.
		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		if (Services.pushServerVersion == null) {
			Services.pushServerVersion = settings.getString(
					"pushServerVersion", "");
			Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
			Services.pushSubscribed = settings.getBoolean("pushSubscribed",
					false);
		}

		if (intent != null) {
			boolean repeating_ = intent.getBooleanExtra("repeating", false);
			// A sync pass runs only for an intent marked repeating while poll mode is on. Network
			// and SD card are checked again here because they may have changed since onCreate.
			if (isrepeatpush() && repeating_) {
				//判断手机是否可以上网
				if(!NetworkUtil.isNetworkAvailable(context.getApplicationContext())){
					LogPush.debugMessagePush("网络不可用");
					this.stopSelf();
					return;
				}
				//判断当前的sdcard可用不可用
				boolean sdcardavaible_ = Services.envMng.isSdcardAvaible();
				if (!sdcardavaible_) {
					LogPush.debugMessagePush("sdcard不可用");
					this.stopSelf();
					return;
				}
				// 获取已经订阅的频道
				Services.ajaxMng.cancelAll();
				LogPush.debugMessagePush("xpush ============> poll挂载");
				Services.eventMng.startSync();
			} else {

				// Any other intent is treated as a possible request to end the current polling
				// pass.
				boolean relesseWakeLock_ = intent.getBooleanExtra(
						"relesseWakeLock", false);

				if (relesseWakeLock_) {
					LogPush.debugMessagePush("xpush relesseWakeLock="
							+ relesseWakeLock_);

					// 移除超过10分钟的进度，统计仍在进行的数量
					int count = 0;
					// Entries older than ten minutes (600000 ms) are removed. i is decremented
					// after each removal because later items shift left. For example, with [stale,
					// fresh], the stale item at 0 is removed, index 0 is checked again, and fresh
					// is counted, giving count 1.
					for (int i = 0; Services.progressinfolist != null
							&& i < Services.progressinfolist.size(); i++) {

						PushProgressInfo progressinfo = Services.progressinfolist
								.get(i);
						long endtime = System.currentTimeMillis();
						if (endtime
								- Services.progressinfolist.get(i).starttime > 10 * 60 * 1000) {
							Services.progressinfolist.remove(i);
							i--;
						} else {
							count++;
						}

					}

					// The service stops only when no entry is still in progress; otherwise the
					// pass and its wake lock stay alive.
					if (count == 0) {
						LogPush.debugMessagePush("正式关闭本次轮询");
						this.stopSelf();
					} else {
						LogPush.debugMessagePush("xpush ============> BackgroundService.NotRelesseWakeLock");
					}

				}
			}
		} else {
			// With no intent, the poll alarm is simply armed again when poll mode is on.
			boolean repeatpush_ = isrepeatpush();
			if (repeatpush_) {
				torepeatStartAlarm(this.getApplicationContext());
			}
		}

		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
	}

	@Override
	public void onDestroy() {
		LogPush.debugMessagePush("xpush =服务关闭");

		super.onDestroy();
		Services.ajaxMng.cancelAll();

		// In poll mode, the retry alarm is replaced by the poll alarm so the next pass fires after
		// one poll interval. The wake lock is then released before System.exit ends the process.
		boolean repeatpush_ = isrepeatpush();
		if (repeatpush_) {
			toStopAlarm(this.getApplicationContext());
			torepeatStartAlarm(this.getApplicationContext());
		}
		relesseWakeLock();
		System.exit(0);
	}

	/**
	 * 判断是否轮询推送
	 */
	private boolean isrepeatpush() {
		// Besides returning the result, this refreshes Services.pushPNSUrl and sets
		// Services.isUdppoll and EventMng.isstartpoll for UDP or POLL push types. These flags are
		// only ever set here, never cleared, so an earlier true value survives. The result is true
		// only with a non-empty URL and isstartpoll set.
		boolean _isrepeatpush = true;
		SharedPreferences settings = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		Services.pushPNSUrl = settings.getString("pushPNSUrl", "");

		String pushtype = settings.getString("pushtype", "");
		if ("UDP".equals(pushtype) || "POLL".equals(pushtype)) {
			if ("UDP".equals(pushtype)) {
				Services.isUdppoll = true;
			}
			EventMng.isstartpoll = true;
		}
		if (Services.pushPNSUrl == null || Services.pushPNSUrl.length() <= 0
				|| !EventMng.isstartpoll) {
			_isrepeatpush = false;
		}
		return _isrepeatpush;
	}

	private void relesseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private void acquireWakeLock() {
		try {
			// Releasing any earlier lock first keeps at most one lock held by this service.
			this.relesseWakeLock();
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (pm != null) {
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						BackgroundService.class.getName());
			}
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		} catch (Exception e) {
			LogPush.debugMessagePush("电源申请失败！");
			toStartAlarm(this);
			this.stopSelf();
		}
	}

	// ///////////////////定时开启服务//////////////////////////////

	private void toStartAlarm(Context alramcontext) {
			// Aimed explicitly at EventBroadcastReceiver; toStopAlarm builds the matching intent
			// so it can cancel this alarm.
			Intent intent = new Intent(alramcontext, EventBroadcastReceiver.class);
			intent.setAction(alramcontext.getPackageName()
					+ ".com.welmerex.xpush.startBackgroundService");

			PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0, intent, 0);

			// 首次触发时间
			long firstime = System.currentTimeMillis();

			 // A fixed retry interval of 120000 ms, i.e. two minutes.
			 long delaytime = 1 * 2 * 60 * 1000;

			AlarmManager am = (AlarmManager) alramcontext
					.getSystemService(Context.ALARM_SERVICE);
			am.setRepeating(AlarmManager.RTC_WAKEUP, firstime + delaytime,
					delaytime, sender);
	}

	private void toStopAlarm(Context alramcontext) {
		// 反复触发EventBroadcastReceiver
		Intent intent = new Intent(context, EventBroadcastReceiver.class);
		intent.setAction(alramcontext.getPackageName()
				+ ".com.welmerex.xpush.startBackgroundService");

		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);

		AlarmManager alrm = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);
		alrm.cancel(sender);
	}

	private void torepeatStartAlarm(Context alramcontext) {
		// 反复触发的轮询广播
		Intent intent = new Intent();
		// Uses an implicit broadcast with the repeating action, distinct from the retry action, so
		// this alarm and the retry alarm are separate PendingIntents.
		intent.setAction(alramcontext.getPackageName()
				+ ".com.welmerex.xpush.repeating");
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);

		// 首次触发时间
		long firstime = System.currentTimeMillis();

		Global.getGlobal();
		if (!Global.isInited)
			Global.getGlobal().init(context, 0, true);
		Global.getGlobal();
		long delaytime = Global.getOaSetInfo().pushFrequency_ * 1000L;
		// Intervals under one second, including 0, fall back to two minutes.
		if (delaytime < 1000L) {
			delaytime = 1 * 2 * 60 * 1000;
		}

		AlarmManager am = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstime + delaytime,
				delaytime, sender);
	}

	private void torepeatStopAlarm(Context alramcontext) {
		// 反复触发的轮询广播
		Intent intent = new Intent();
		// Rebuilds the same action and request code as torepeatStartAlarm so cancel matches the
		// repeating poll alarm.
		intent.setAction(alramcontext.getPackageName()
				+ ".com.welmerex.xpush.repeating");

		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);

		AlarmManager alrm = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);
		alrm.cancel(sender);
		LogPush.debugMessagePush("停止服务运行轮询");
	}
}
