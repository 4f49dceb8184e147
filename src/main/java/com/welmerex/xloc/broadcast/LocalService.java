package com.welmerex.xloc.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.welmerex.gaea.client.html.js.JSLocTask;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xloc.dbase.XLocDbManager;
import com.welmerex.xloc.location.LocLog;
import com.welmerex.xloc.model.LocItemDetail;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.TaskInfo;
import com.welmerex.xloc.model.XLocConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Runs the location task: while the task is in force it takes a fix every locfrequence minutes,
 * stores it in the location database, uploads the stored fixes every reportfrequence minutes, and
 * arms the alarm that starts it again. Started with JSLocTask.EXTRA_UPLOAD_NOW it uploads the
 * stored fixes at once.
 *
 * Upload: POST http://&lt;XLocConfig.ip, else the login server&gt;/services/xLocService with the
 * headers cmd=UPLOADLOC, key=base64("imsi|esn|-1|-1|-1") and auth-code; the body holds one fix a
 * line, its fields joined by "#" (updatetime, longitude, latitude, accuracy, type, ltype,
 * address, reportid, gpsopen, netopen, battery). A reply holding &lt;resultcode&gt;0 removes
 * them.
 */
public class LocalService extends Service {
	private static final int LOC_TIMEOUT = 30 * 1000;

	private WqLocationClient client;
	private boolean running = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppConstant.getProjectName(this);
		if (running) {
			return START_NOT_STICKY;
		}
		LocTaskInfo.getGlobal(this);
		if (intent != null && intent.getBooleanExtra(JSLocTask.EXTRA_UPLOAD_NOW, false)) {
			running = true;
			new Thread() {
				public void run() {
					try {
						uploadNow(XLocConfig.loadSetting(LocalService.this));
					} finally {
						running = false;
						stopSelf();
					}
				}
			}.start();
			return START_NOT_STICKY;
		}
		XLocConfig config = XLocConfig.loadSetting(this);
		TaskInfo task = config.appinfo;
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (task == null || task.startdate == null || task.startdate.length() == 0) {
			LocLog.debugMessage("没有定位任务，关闭定位服务");
			stopSelf();
			return START_NOT_STICKY;
		}
		if (task.enddate != null && task.enddate.length() > 0 && today.compareTo(task.enddate) > 0) {
			LocLog.debugMessage("定位任务已过期，关闭定位服务");
			stopSelf();
			return START_NOT_STICKY;
		}
		long locInterval = minutes(task.locfrequence);
		if (today.compareTo(task.startdate) < 0) {
			LocLog.debugMessage("定位任务尚未开始");
			setNextAlarm(locInterval);
			stopSelf();
			return START_NOT_STICKY;
		}
		long lastLoc = parseLong(FileUtil.readFile(LocTaskInfo.xlocPath + "loctime", this));
		long now = System.currentTimeMillis();
		setNextAlarm(locInterval);
		if (now - lastLoc < locInterval - 5000) {
			LocLog.d("未到定位时间");
			stopSelf();
			return START_NOT_STICKY;
		}
		running = true;
		startLocation(task);
		return START_NOT_STICKY;
	}

	private void startLocation(final TaskInfo task) {
		client = new WqLocationClient(new WqLocationListener() {
			public void OnReceivedLocation(WqLocation wqLocation) {
				onFix(task, wqLocation);
			}

			public void onTimeOut() {
				onFix(task, null);
			}
		});
		client.setTimeout(LOC_TIMEOUT);
		client.init(getApplicationContext());
		client.start();
	}

	private synchronized void onFix(final TaskInfo task, final WqLocation location) {
		if (client == null) {
			return;
		}
		client.stop();
		client = null;
		new Thread() {
			public void run() {
				try {
					if (location != null) {
						saveLocation(task, location);
					} else {
						LocLog.debugMessage("定位失败");
					}
					FileUtil.writeFile(LocTaskInfo.xlocPath + "loctime", Long.toString(System.currentTimeMillis()));
					upload(task);
				} catch (Exception e) {
					LocLog.debugMessage("定位任务异常:" + e.getMessage());
				} finally {
					running = false;
					stopSelf();
				}
			}
		}.start();
	}

	private void saveLocation(TaskInfo task, WqLocation location) {
		LocItemDetail item = new LocItemDetail();
		item.applicationid = AppConstant.packageName;
		item.type = location.getLocSource() == WqLocation.LOC_SOURCE_BAIDU_GPS
				|| location.getLocSource() == WqLocation.LOC_SOURCE_GAODE_GPS ? "gps" : "net";
		item.reportid = task.taskid;
		item.longitude = Double.toString(location.getLongitude());
		item.latitude = Double.toString(location.getLatitude());
		item.address = location.getAddress() == null ? "" : location.getAddress();
		item.updatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		item.accuracy = Double.toString(location.getRadius());
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		item.gpsopen = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0";
		item.netopen = lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? "1" : "0";
		item.ltype = Integer.toString(location.getLocType());
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			item.battery = level < 0 || scale <= 0 ? "-1" : Integer.toString(level * 100 / scale);
		}
		item.startuptime = Long.toString(SystemClock.elapsedRealtime() / 1000);
		boolean ok = XLocDbManager.getInstance(this).insertLOCItem2(item, item.type);
		LocLog.debugMessage("定位成功:" + item.toString() + " 保存" + (ok ? "成功" : "失败"));
	}

	/**
	 * Uploads the stored fixes when reportfrequence minutes have passed since the last upload.
	 */
	private void upload(TaskInfo task) {
		XLocConfig config = XLocConfig.loadSetting(this);
		long now = System.currentTimeMillis();
		if (now - config.uploadtime < minutes(task.reportfrequence) - 5000) {
			return;
		}
		LocLog.debugMessage("周期上传定位数据");
		uploadNow(config);
		config.uploadtime = now;
		config.saveSetting();
	}

	/**
	 * Sends all stored fixes to the location server and deletes them once it accepts them.
	 */
	private void uploadNow(XLocConfig config) {
		XLocDbManager db = XLocDbManager.getInstance(this);
		ArrayList<LocItemDetail> items = db.queryLOCItem2(null);
		if (items == null || items.isEmpty()) {
			LocLog.debugMessage("没有需要上传的定位数据");
			return;
		}
		String host = config.ip;
		if (host == null || host.length() == 0) {
			host = Global.getOaSetInfo().newIp + ":" + Global.getOaSetInfo().newPort;
		}
		StringBuilder body = new StringBuilder();
		for (LocItemDetail item : items) {
			body.append(item.updatetime).append('#').append(item.longitude).append('#').append(item.latitude)
					.append('#').append(item.accuracy).append('#').append(item.type).append('#').append(item.ltype)
					.append('#').append(item.address).append('#').append(item.reportid).append('#').append(item.gpsopen)
					.append('#').append(item.netopen).append('#').append(item.battery).append("\n");
		}
		try {
			String rsp = post("http://" + host + "/services/xLocService", body.toString());
			if (rsp == null && config.backip != null && config.backip.length() > 0) {
				rsp = post("http://" + config.backip + "/services/xLocService", body.toString());
			}
			if (rsp != null && rsp.replaceAll("\\s", "").contains("<resultcode>0</resultcode>")) {
				db.deleteByUploadList(items);
				LocLog.debugMessage("上传定位数据成功:" + items.size() + "条");
			} else {
				LocLog.debugMessage("上传定位数据失败:" + rsp);
			}
		} catch (Exception e) {
			LocLog.debugMessage("上传定位数据异常:" + e.getMessage());
		}
	}

	private String post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("cmd", "UPLOADLOC");
			conn.setRequestProperty("key", Utils.base64Encode(Global.getGlobal().getIMSI() + "|"
					+ Global.getGlobal().getIMEI() + "|-1|-1|-1"));
			conn.setRequestProperty("auth-code", ActivityUtil.getPreference(this, "_token", ""));
			conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream is = conn.getInputStream();
			java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (java.io.IOException e) {
			LocLog.debugMessage("连接定位服务器失败:" + url + " " + e.getMessage());
			return null;
		} finally {
			conn.disconnect();
		}
	}

	private void setNextAlarm(long delay) {
		Intent intent = new Intent(getApplicationInfo().packageName + LocTaskReceiver.ACTION_SUFFIX);
		intent.setClass(this, LocTaskReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, sender);
	}

	private static long minutes(String value) {
		long m = parseLong(value);
		return (m <= 0 ? 5 : m) * 60 * 1000L;
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void onDestroy() {
		if (client != null) {
			client.stop();
			client = null;
		}
		super.onDestroy();
	}
}
