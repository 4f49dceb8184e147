package com.welmerex.gaea.client.util.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the access points of the last Wi-Fi scan.
 */
public class WifiInfoManager {

	public static ArrayList<WifiInfo> getWifiInfo(Context context) {
		ArrayList<WifiInfo> wifis = new ArrayList<WifiInfo>();
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			return wifis;
		}
		List<ScanResult> results = wm.getScanResults();
		if (results != null) {
			for (ScanResult r : results) {
				WifiInfo info = new WifiInfo();
				info.mac = r.BSSID;
				info.ssid = r.SSID;
				info.level = r.level;
				wifis.add(info);
			}
		}
		return wifis;
	}
}
