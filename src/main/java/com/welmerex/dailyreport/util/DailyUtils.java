/*
 * Shared helpers and constants: key strings, result codes and a static list of activities.
 * gzipDecode decompresses GZIP byte arrays, and format turns a past time into a relative Chinese
 * label.
 */
package com.welmerex.dailyreport.util;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

public class DailyUtils {
	public static String LOGOIN_USERID = "login_userid";
	public static String HOME_LATEST_TIME = "home_latest_time";
	public static String HOME_OLDEST_TIME = "home_oldest_time";
	public static String ATMEINFO_LATEST_TIME = "atmeinfo_latest_time";
	public static String ATMEINFO_OLDEST_TIME = "atmeinfo_oldest_time";
	public static String COMMENT_LATEST_TIME = "comment_latest_time";
	public static String COMMENT_OLDEST_TIME = "comment_oldest_time";
	
	public static final int RESULT_AT = 20;
	public static final int RESULT_NEWINFO = 30;
	public static final int HEADUPDATE = 1000;
	
	public static ArrayList<Activity> actList = new ArrayList<Activity>(1);
	
	/**
	 * Returns the inflated bytes, or null if reading fails, e.g. on input that is not GZIP; the
	 * streams are closed either way.
	 */
	public static byte[] gzipDecode(byte[] bytes) {

		ByteArrayInputStream bis = null;
		GZIPInputStream gzis = null;
		ByteArrayOutputStream baos = null;
		byte[] decodeBytes = null;
		try {
			bis = new ByteArrayInputStream(bytes);
			gzis = new GZIPInputStream(bis);
			baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// i starts at 0, so the first pass writes nothing and then reads; the loop ends when
			// read returns -1.
			for (int i = 0;; i = gzis.read(buf, 0, buf.length)) {
				if (i == -1) {
					break;
				}
				baos.write(buf, 0, i);
			}
			decodeBytes = baos.toByteArray();
		} catch (IOException ex) {
			LogDaily.e("Utils: GZIP decode exception");
		}

		try {
			if (bis != null) {
				bis.close();
			}
			if (gzis != null) {
				gzis.close();
			}
			if (baos != null) {
				baos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return decodeBytes;
	}

	
	/**
	 * 格式化日期时间
	 * 
	 * @param nowCalendar 当前日历
	 * @param calendar 要格式化的日历
	 * @return 格式化后的日期
	 */
	public static String format(Calendar nowCalendar, Calendar calendar) {

		// delta is now minus the given time, so a future time is negative and is labelled as just
		// now.
		long delta = nowCalendar.getTimeInMillis() - calendar.getTimeInMillis();

		if (delta < ONE_MINUTE) {
			return ONE_SECOND_AGO;
		}

		if (delta < ONE_HOUR) {
			long minutes = toMinutes(delta);
			// E.g. a delta of 150000 ms is 2 whole minutes, giving "2分钟前".
			return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
		}

		if (delta < ONE_DAY) {
			long hours = toHours(delta);
			// E.g. 5400000 ms, or 90 minutes, floors to 1 hour.
			return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
		}

		// Only a day-of-month difference of exactly 1 counts as yesterday, so the 1st against the
		// previous month's 31st gives -30 and falls through to the date formats.
		if (delta < ONE_DAY * 2 && nowCalendar.get(Calendar.DATE) - calendar.get(Calendar.DATE) == 1) {
			return YESTERDAY_AGO;
		}

		// The year is printed only when nowCalendar's year is later than the given one.
		if (nowCalendar.get(Calendar.YEAR) - calendar.get(Calendar.YEAR) > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return sdf.format(calendar.getTime());
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			return sdf.format(calendar.getTime());
		}
	}

	private static long toSeconds(long date) {
		return date / 1000L;
	}

	private static long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}

	private static long toHours(long date) {
		return toMinutes(date) / 60L;
	}


	/** 刚刚 */
	private static final String ONE_SECOND_AGO = "刚刚";
	
	/** 分钟 */
	private static final String ONE_MINUTE_AGO = "分钟前";
	
	/** 小时 */
	private static final String ONE_HOUR_AGO = "小时前";
	
	/** 昨天 */
	private static final String YESTERDAY_AGO = "昨天";
	
	
	/** 分钟 */
	private static final long ONE_MINUTE = 60 * 1000L;

	/** 小时 */
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	
	/** 天 */
	private static final long ONE_DAY = 24 * ONE_HOUR;
	
	
}
