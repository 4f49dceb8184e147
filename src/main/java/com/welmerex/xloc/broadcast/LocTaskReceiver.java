package com.welmerex.xloc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.xloc.location.LocLog;

/**
 * The location task alarm (action &lt;package&gt;com.welmerex.xloc.location) starts
 * LocalService, which takes a fix when one is due and arms the next alarm.
 */
public class LocTaskReceiver extends BroadcastReceiver {
	public static final String ACTION_SUFFIX = "com.welmerex.xloc.location";

	@Override
	public void onReceive(Context context, Intent intent) {
		AppConstant.getProjectName(context);
		LocLog.debugMessage("定位任务闹钟:" + intent.getAction());
		Intent it = new Intent("android.intent.action.RUN");
		it.setClass(context, LocalService.class);
		context.startService(it);
	}
}
