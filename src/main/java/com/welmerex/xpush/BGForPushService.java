/*
 * Runs one push sync pass in the background while holding a partial wake lock, then arranges the
 * next pass. onCreate starts EventMng's sync only when the SD card is available and
 * EventMng.isstartpoll is already set; otherwise it stops itself at once. onDestroy cancels
 * pending Services.ajaxMng requests and releases the lock. If a sync was started, it also
 * schedules a repeating broadcast whose interval comes from Global's push frequency setting. The
 * static context field is set in onCreate and read later when Global has to be initialised.
 */
package com.welmerex.xpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.framework.util.LogPush;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.EventMng;
import com.welmerex.xpush.manager.Services;

public class BGForPushService extends Service {
	public static Context context;

	private static final String TAG = "xpush";

	PowerManager.WakeLock wakeLock = null;
	
	/**
	 * Set only when onCreate starts a sync, and read by onDestroy, so a service that stopped
	 * itself early schedules no follow-up alarm.
	 */
	private boolean isstartpush = false;

	public class LocalBinder extends Binder {
		public BGForPushService getService() {
			return BGForPushService.this;
		}
	}

	@Override
	public void onCreate() {
		try {
			// The lock is taken before any sync work so the CPU stays awake. A failure here is
			// only logged, and the service carries on without a lock.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (pm != null) {
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						BGForPushService.class.getName());
			}
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		} catch (Exception e) {
			LogPush.debugMessagePush("xpush--LocalService_onCreate_Exception "
					+ e.getMessage());

		}

		super.onCreate();

		context = this;

		// If either condition fails, stopSelf leads to onDestroy with isstartpush still false.
		if (Services.envMng.isSdcardAvaible() && EventMng.isstartpoll) {
			// 获取已经订阅的频道
			Services.ajaxMng.cancelAll();
			isstartpush = true;
			LogPush.debugMessagePush("xpush============> BGForPushService.startSync");
			Services.eventMng.startSync();
		} else {
			this.stopSelf();
		}

	}

	void init() {

		Services.context = context;
		Services.configMng = new ConfigMng(context);
		Services.initEventHandle();
	}

	@Override
	public void onStart(Intent intent, int startId) {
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
		super.onDestroy();
		Services.ajaxMng.cancelAll();
		relesseWakeLock();
		if (isstartpush) {
			toStartAlarm(this);
		}
	}

	private void relesseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	// ///////////////////定时开启服务//////////////////////////////

	private void toStartAlarm(Context alramcontext) {
		// 反复触发的轮询广播
		Intent intent = new Intent();
		// Built with request code 0 and the same action as toStopAlarm, so both resolve to the
		// same PendingIntent and cancel can match the alarm set here.
		intent.setAction(alramcontext.getPackageName()
				+ ".com.welmerex.xpush.repeating");
		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);

		// 首次触发时间
		long firstime = System.currentTimeMillis();

		Global.getGlobal();
		// Global must be initialised before its settings can be read; the static context from
		// onCreate is used for this.
		if (!Global.isInited)
			Global.getGlobal().init(context, 0, true);
		Global.getGlobal();
		// pushFrequency_ is in seconds; for example 30 becomes 30000 ms. Any value under one
		// second, such as 0, falls back to 120000 ms (two minutes).
		long delaytime = Global.getOaSetInfo().pushFrequency_ * 1000L;
		if (delaytime < 1000L) {
			delaytime = 120000L;
		}

		AlarmManager am = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);
		// The first broadcast fires one interval from now and then repeats every interval, waking
		// the device if it is asleep.
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstime + delaytime,
				delaytime, sender);
	}

	private void toStopAlarm(Context alramcontext) {
		// 反复触发的轮询广播
		Intent intent = new Intent();
		intent.setAction(alramcontext.getPackageName()
				+ ".com.welmerex.xpush.repeating");

		PendingIntent sender = PendingIntent.getBroadcast(alramcontext, 0,
				intent, 0);

		AlarmManager alrm = (AlarmManager) alramcontext
				.getSystemService(Context.ALARM_SERVICE);
		alrm.cancel(sender);
	}

}
