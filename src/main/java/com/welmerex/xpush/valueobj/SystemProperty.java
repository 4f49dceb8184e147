package com.welmerex.xpush.valueobj;

/**
 * Device identity sent in the push headers.
 */
public class SystemProperty {
	public static String imsi;
	public static String esn;
}
