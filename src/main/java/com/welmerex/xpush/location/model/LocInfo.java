package com.welmerex.xpush.location.model;

/**
 * A position found by GpsLocation or BaiduLocation.
 */
public class LocInfo {
	public double latitude;
	public double longitude;
	public String address = "";
	/** fix time, milliseconds */
	public long time;
}
