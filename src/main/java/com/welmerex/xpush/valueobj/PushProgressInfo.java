package com.welmerex.xpush.valueobj;

/**
 * A push document being fetched or opened; the push service stays up while one is younger than
 * ten minutes.
 */
public class PushProgressInfo {
	/** document id */
	public String id;
	public long starttime;
	/** 1 downloading, 4 opening */
	public int progressclass;
}
