package com.welmerex.dailyreport.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 周统计用的日期：本周、上一周、下一周的周一和周日(yyyy-MM-dd)。
 * weekOffset记录当前显示的是相对本周的第几周：getCurrent*归零，
 * getPreviousMonday/getNextMonday各移动一周，随后的Sunday取同一周。
 */
public class CalendarUtil {

	private static int weekOffset = 0;

	private static String format(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** 相对本周offset周的周一 */
	private static Calendar getMonday(int offset) {
		Calendar calendar = Calendar.getInstance();
		// 周日算作一周的最后一天
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int fromMonday = (dayOfWeek + 5) % 7;
		calendar.add(Calendar.DAY_OF_MONTH, -fromMonday + offset * 7);
		return calendar;
	}

	private static String getSunday(int offset) {
		Calendar calendar = getMonday(offset);
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		return format(calendar);
	}

	public static String getCurrentMonday() {
		weekOffset = 0;
		return format(getMonday(weekOffset));
	}

	public static String getCurrentSunday() {
		weekOffset = 0;
		return getSunday(weekOffset);
	}

	public static String getPreviousMonday() {
		weekOffset--;
		return format(getMonday(weekOffset));
	}

	public static String getPreviousSunday() {
		return getSunday(weekOffset);
	}

	public static String getNextMonday() {
		weekOffset++;
		return format(getMonday(weekOffset));
	}

	public static String getNextSunday() {
		return getSunday(weekOffset);
	}
}
