package com.welmerex.xpush.location.loc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welmerex.xpush.location.model.LocInfo;
import com.welmerex.xpush.location.util.LogUtil;

import java.util.Locale;

/**
 * One Baidu network fix. The handler gets what=100 with a LocInfo, or what=101 on failure or
 * when nothing comes within 30 seconds.
 */
public class BaiduLocation {
	public static final int MSG_SUCCESS = 100;
	public static final int MSG_FAIL = 101;
	private static final int TIMEOUT = 30 * 1000;

	private final Context context;
	private final Handler handler;
	private final Handler timer = new Handler(Looper.getMainLooper());
	private LocationClient client;
	private boolean done = false;

	private final BDLocationListener listener = new BDLocationListener() {
		public void onReceiveLocation(BDLocation location) {
			if (!finish()) {
				return;
			}
			if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation)) {
				LocInfo info = new LocInfo();
				info.latitude = location.getLatitude();
				info.longitude = location.getLongitude();
				info.time = System.currentTimeMillis();
				if (location.hasAddr() && location.getAddrStr() != null) {
					info.address = location.getAddrStr();
				} else {
					info.address = String.format(Locale.US, "%.6f,%.6f", info.latitude, info.longitude);
				}
				handler.obtainMessage(MSG_SUCCESS, info).sendToTarget();
			} else {
				LogUtil.debugMessage("BaiduLocation: 定位失败");
				handler.sendEmptyMessage(MSG_FAIL);
			}
		}
	};

	private final Runnable onTimeout = new Runnable() {
		public void run() {
			if (finish()) {
				LogUtil.debugMessage("BaiduLocation: 定位超时");
				handler.sendEmptyMessage(MSG_FAIL);
			}
		}
	};

	public BaiduLocation(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void StartPosition() {
		done = false;
		client = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		option.setCoorType("gcj02");
		option.setScanSpan(2000);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(listener);
		client.start();
		timer.postDelayed(onTimeout, TIMEOUT);
	}

	public void stopUpdateLocation() {
		finish();
	}

	private synchronized boolean finish() {
		if (done) {
			return false;
		}
		done = true;
		timer.removeCallbacks(onTimeout);
		if (client != null) {
			client.stop();
		}
		return true;
	}
}
