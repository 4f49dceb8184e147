package com.welmerex.gaea.client.util.location;

/**
 * One access point seen in a Wi-Fi scan.
 */
public class WifiInfo {

	public String mac = "";

	public String ssid = "";

	public int level = 0;

	@Override
	public String toString() {
		return "mac:" + mac + "  ssid:" + ssid + "  level:" + level;
	}
}
