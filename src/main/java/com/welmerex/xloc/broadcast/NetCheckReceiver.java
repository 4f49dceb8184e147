package com.welmerex.xloc.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welmerex.gaea.client.html.js.JSLocTask;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.upload.UpLoadService;
import com.welmerex.upload.util.Logger;
import com.welmerex.xloc.location.LocLog;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.TaskInfo;
import com.welmerex.xloc.model.XLocConfig;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.framework.util.LogPush;

/**
 * 接收网络状况变换广播，处理网络变换业务
 * 
 */
public class NetCheckReceiver extends BroadcastReceiver {
	public static final String netACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(netACTION)) {
			AppConstant.getProjectName(context);

			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			LocLog.debugMessage("接收到网络状态改变消息!");
			NetworkInfo mobNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if ((mobNetInfo != null && mobNetInfo.isConnected())
					|| (wifiNetInfo != null && wifiNetInfo.isConnected())) {

				// 网络重连后，启动定位服务→检查定位任务
				try {
					LocLog.debugMessage("网络状态改变，网络已连接，检查任务是否正常");
					Intent it = new Intent("android.intent.action.RUN");
					it.setClass(context, LocalService.class);
					ComponentName cname = context.startService(it);
					if (cname != null) {
						String runningClassName = cname.getClassName();
						LocLog.debugMessage("启动服务时，服务已经运行:"
								+ runningClassName);
					} else {
						LocLog.debugMessage("启动服务时，服务尚未运行，开始启动服务:");
					}
				} catch (Exception e) {
					LocLog.debugMessage("启动定位服务异常=" + e.getMessage());
					e.printStackTrace();
				}

				// 条件成立后，立即上传被动定位数据
				try {
					String configPath = LocTaskInfo.xlocSysPath;
					// A path still starting with "xloc/" is taken as not yet initialized, so load
					// the globals once and read the path again. If it is still relative, the
					// immediate upload is skipped without a log.
					if (configPath.startsWith("xloc/")) {
						LocLog.d("configPath 未被初始化");
						LocTaskInfo.getGlobal(context);
						configPath = LocTaskInfo.xlocSysPath;
					}

					if (!configPath.startsWith("xloc/")) {
						XLocConfig config = XLocConfig.loadSetting(context);
						String curdate = Utils.getCurrentDate();
						// The start date is compared as a string, so both dates must use the same
						// format.
						if (config != null && config.appinfo != null
								&& config.appinfo.startdate.length() != 0
								&& curdate.compareTo(config.appinfo.startdate) >= 0) {

							long uploadTime = Utils.parseToLong(FileUtil
									.readFile(LocTaskInfo.xlocPath
											+ "uploadtime", context), 0L);
							long nowTime = System.currentTimeMillis();
							// This is a 30 minute throttle between immediate uploads. A missing or
							// unparsable uploadtime file counts as 0, so the first upload passes.
							if (nowTime - uploadTime >= 30 * 60 * 1000) {
								TaskInfo appinfo = config.appinfo;
								if (appinfo != null) {
									long reportfrequence = Utils.parseToInt(
											appinfo.reportfrequence, 5) * 60000L;
									// Skip when the next periodic upload is less than a minute
									// away. With the default of 5 minutes (300000 ms) and a last
									// upload at T, the skip window is T+240000 < now < T+300000.
									// An uploadtime of 0 never skips.
									if (config.uploadtime != 0
											&& (nowTime > (config.uploadtime
													+ reportfrequence - 60 * 1000) && nowTime < (config.uploadtime
													+ reportfrequence))) {
										LocLog.debugMessage("距下次周期上传小于1分钟，立即上传取消");
									} else {
										LocLog.debugMessage("距上次周期上传超过30分钟，上传被动定位数据");
										JSLocTask loctask = new JSLocTask();
										loctask.uploadXLocImmediately(context);
										FileUtil.writeFile(LocTaskInfo.xlocPath
												+ "uploadtime", Long
												.toString(System
														.currentTimeMillis()));
									}
								}
							} else {
								LocLog.d("距上次周期上传小于30分钟");
							}
						} else {
							LocLog.debugMessage("定位任务已过期，取消立即上传");
						}
					}
				} catch (Exception e) {
					LocLog.debugMessage("立即上传被动定位数据异常="
							+ e.getMessage());
					e.printStackTrace();
				}

				// 网络重连后，启动拍照数据上传服务→检查拍照定位服务
				try {
					Logger.debugMessageUpload("网络状态改变，网络已连接，启动拍照数据上传服务");
					Intent i = new Intent("android.intent.action.RUN");
					i.setClass(context, UpLoadService.class);
					// Stop before start so the upload service is created again.
					context.stopService(i);
					context.startService(i);
				} catch (Exception e) {
					Logger.debugMessageUpload("上传拍照数据异常=" + e.getMessage());
					e.printStackTrace();
				}

				// 网络重连后，启动push服务
				try {
					LogPush.debugMessagePush("网络状态改变，网络已连接，启动push服务");
					Intent i = new Intent("android.intent.action.RUN");
					i.setClass(context, BackgroundService.class);
					// This replaces the RUN action set above.
					i.setAction("osboot");
					context.startService(i);
				} catch (Exception e) {
					LogPush.debugMessagePush("push启动异常=" + e.getMessage());
					e.printStackTrace();
				}
			} else {
				LocLog.debugMessage("网络状态改变，网络已经断开");
			}
		}
	}
}
