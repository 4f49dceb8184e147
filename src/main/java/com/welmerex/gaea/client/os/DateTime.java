/*
 * Wraps a Calendar, fixed at GMT+8 by most constructors, and exposes 1-based month getters,
 * second-based arithmetic, plain and pattern-driven string forms, and static parsers that build
 * instances from scanned number lists. Every add method ends in addSeconds, which moves the stored
 * instant in place, so the change shows through any shared reference. The static helpers read
 * current epoch time from Date.
 */
package com.welmerex.gaea.client.os;

import com.welmerex.gaea.client.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class DateTime {
	
	/**
	 * This is the only state. Getters read fields in its own time zone, so one instant gives
	 * different hours once localTimeToGMTTime switches the zone.
	 */
	private Calendar calendar;
	
	public DateTime() {
		this.calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
	}

	public DateTime(long millis) {
		this.calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		Date date = new Date(millis);
		this.calendar.setTime(date);
	}
	
	public DateTime(Date date) {
		this.calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		this.calendar.setTime(date);
	}
	
	/**
	 * Month is 1-based here and shifted to Calendar's 0-based field. Milliseconds are never set,
	 * so they keep the value of the moment the instance was created.
	 */
	public DateTime(int year, int month, int day, int hour, int minute, int second) {
		this.calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		this.calendar.set(Calendar.YEAR, year);
		this.calendar.set(Calendar.MONTH, month - 1);
		this.calendar.set(Calendar.DAY_OF_MONTH, day);
		this.calendar.set(Calendar.HOUR_OF_DAY, hour);
		this.calendar.set(Calendar.MINUTE, minute);
		this.calendar.set(Calendar.SECOND, second);
	}
	
	/**
	 * Copies both the source's zone and its instant, so a copy of a GMT instance stays in GMT
	 * rather than GMT+8.
	 */
	public DateTime(DateTime dt) {
		this.calendar = Calendar.getInstance();
		this.calendar.setTimeZone(dt.calendar.getTimeZone());
		this.calendar.setTime(dt.getDate());
	}
	
	public int getYear() {
		return this.calendar.get(Calendar.YEAR);
	}
	
	public int getDay() {
		return this.calendar.get(Calendar.DATE);
	}
	
	public int getDayOfWeek(){
		return this.calendar.get(Calendar.DAY_OF_WEEK);
	}

	public int getHour() {
		return this.calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinute() {
		return this.calendar.get(Calendar.MINUTE);
	}
	
	/**
	 * Adds 1 to undo Calendar's 0-based month, matching the month the constructor accepts.
	 */
	public int getMonth() {
		return this.calendar.get(Calendar.MONTH) + 1;
	}
	
	public int getSecond() {
		return this.calendar.get(Calendar.SECOND);
	}
	
	public int getMilliSecond() {
		return this.calendar.get(Calendar.MILLISECOND);
	}
	
	public Date getDate() {
		return this.calendar.getTime();
	}
	
	public long getMilliSeconds(){
		return getDate().getTime();
	}
	
	/**
	 * Integer division truncates, so 1999 ms gives 1 second.
	 */
	public int getSeconds() {
		return (int)(getDate().getTime()/1000);
	}
	
	/**
	 * Mutates this instance and returns it so calls can chain; field getters then reflect the new
	 * instant.
	 */
	public DateTime addSeconds(int value) {
		Date tempDate = this.calendar.getTime();
		// value * 1000 is long arithmetic, so any int number of seconds is accepted.
		tempDate.setTime(tempDate.getTime() + value * 1000L);
		this.calendar.setTime(tempDate);
		return this;
	}

	public void addHours(int value) {
		addSeconds(value * 3600);
	}

	/**
	 * Fractional hours become whole seconds by truncation: 1.5 gives 5400 seconds.
	 */
	public void addHours(float value) {
		addSeconds((int)(3600 * value));
	}

	public void addDays(int value) {
		addHours(value * 24);
	}

	/**
	 * Passes the fraction on so truncation happens once, in seconds: 0.5 days is 12.0 hours, then
	 * 43200 seconds.
	 */
	public void addDays(float value) {
		addHours(24 * value);
	}
	
	/**
	 * 按每月30天计算
	 * @param months
	 */
	public void addMonths(int months){	
		// Two months add 2*30*24*3600 = 5184000 seconds, whatever the real month lengths.
		addSeconds(months*30*24*3600);
	}
	
	/**
	 * Returns the millisecond difference, positive when this is later. A null argument acts as
	 * epoch zero, so the result is this instance's own milliseconds.
	 */
	public long compareTo(DateTime value) {
		if (value == null) {
			return getMilliSeconds();
		}
		return getMilliSeconds() - value.getMilliSeconds();
	}
	
	/**
	 * Fields are not zero-padded, so five past nine and three seconds prints as 9:5:3.
	 */
	public String toString(){
		StringBuffer buffer = new StringBuffer(30);
		buffer.append(getYear());
		buffer.append('-');
		buffer.append(getMonth());
		buffer.append('-');
		buffer.append(getDay());
		buffer.append(" ");
		buffer.append(getHour());
		buffer.append(':');
		buffer.append(getMinute());
		buffer.append(':');
		buffer.append(getSecond());
		return buffer.toString();
	}

	/**
	 * 按格式串返回字符串
	 * @param format 格式串，目前只支持"%d"
	 */
	public String toString(String format) {
		StringBuffer sb = new StringBuffer(20);
		// Fields fill in fixed order: year, month, day, hour, minute, second. Each %d takes the
		// next one, so "%d:%d" yields year and month, not hour and minute.
		int[] time = new int[6];
		int index = -1;
		time[++index] = getYear();
		time[++index] = getMonth();
		time[++index] = getDay();
		time[++index] = getHour();
		time[++index] = getMinute();
		time[++index] = getSecond();
		// Reset so the first %d reads time[0].
		index = -1;
		for (int pos = 0; pos < format.length(); pos++) {
			if (format.charAt(pos) == '%') {
				++pos;
				// A lone % at the end of the pattern is emitted as is.
				if (pos >= format.length()) {
					sb.append(format.charAt(pos - 1));
					break;
				}
				if (format.charAt(pos) == 'd') {
					sb.append(time[++index]);
				} else {
					// Steps back so the % itself is appended and the next character is handled on
					// the following pass; "%x" therefore yields "%x".
					--pos;
					sb.append(format.charAt(pos));
				}
			} else {
				sb.append(format.charAt(pos));
			}
		}
		return sb.toString();
	}
	
	public String toDateString() {
		StringBuffer buffer = new StringBuffer(30);
		buffer.append(getYear());
		buffer.append('-');
		buffer.append(getMonth());
		buffer.append('-');
		buffer.append(getDay());
		return buffer.toString();
	}

	public String toTimeString() {
		StringBuffer buffer = new StringBuffer(30);
		buffer.append(getHour());
		buffer.append(':');
		buffer.append(getMinute());
		buffer.append(':');
		buffer.append(getSecond());
		return buffer.toString();
	}
	
	/**
	 * Produces the same text as toDateString.
	 */
	public String getDateString()
	{
		StringBuffer buffer = new StringBuffer(15);
		buffer.append(getYear());
		buffer.append('-');
		buffer.append(getMonth());
		buffer.append('-');
		buffer.append(getDay());
		return buffer.toString();		
	}
	
	public String getTimeString()
	{
		StringBuffer buffer = new StringBuffer(15);
		buffer.append(getHour());
		buffer.append(':');
		buffer.append(getMinute());
		buffer.append(':');
		buffer.append(getSecond());
		return buffer.toString();		
	}

	public static DateTime getNow() {
		return new DateTime();
	}
	
	public static DateTime parseDateTime(String s) {
		Vector<Integer> v = Utils.numericalScanf(s, 6);
		DateTime time;
		// Fewer than three numbers means no full date, so null. Missing hour, minute and second
		// are padded with 0, so exactly three numbers give midnight of that day.
		if (v.size() < 3) {
			time = null;
		} else {
			for (int i = v.size(); i < 6; i++) {
				v.addElement(new Integer(0));
			}
			time = new DateTime(v.elementAt(0).intValue(),
					v.elementAt(1).intValue(), v.elementAt(2).intValue(), v
							.elementAt(3).intValue(),
					v.elementAt(4).intValue(), v.elementAt(5).intValue());
		}
		return time;
	}

	public static DateTime parseDate(String s) {
		Vector<Integer> v = Utils.numericalScanf(s, 3);
		// Only year, month and day are taken; the time is midnight.
		if (v.size() < 3) {
			return null;
		} else {
			return new DateTime(v.elementAt(0).intValue(), v.elementAt(1)
					.intValue(), v.elementAt(2).intValue(), 0, 0, 0);
		}
	}

	public static DateTime parseTime(String s) {
		Vector<Integer> tem = Utils.numericalScanf(s, 3);
		if (tem == null || tem.size() < 3) {
			return null;
		}
		// Takes today's year, month and day in GMT+8 and uses the three scanned numbers as hour,
		// minute and second.
		DateTime now = new DateTime();
		DateTime time = new DateTime(now.getYear(), now.getMonth(), now
				.getDay(), tem.elementAt(0).intValue(), tem.elementAt(1)
				.intValue(), tem.elementAt(2).intValue());
		return time;
	}
	
	public static long getNowGMTTimeMilliSeconds(){
		Date d=new Date();
		return d.getTime();
	}
	/**
	 * 本地时间转换为GMT时间
	 */
	public static DateTime localTimeToGMTTime(DateTime localTime){
		// Keeps the same instant and only switches the zone to GMT, so getHour on the result is 8
		// lower than on a GMT+8 input, wrapping across midnight.
		DateTime gmtTime=new DateTime(localTime);
		gmtTime.calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		return gmtTime;
	}
	
	public static long getCurrentTimeMillis(){
		// Date.getTime is already epoch time, the same in every zone.
		return DateTime.getNowGMTTimeMilliSeconds();
	}
	/**
	 * Integer division drops the sub-second part.
	 */
	public static long getCurrentTimeSeconds(){
		return DateTime.getCurrentTimeMillis()/1000;
	}
}
