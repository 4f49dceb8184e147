/*
 * One day's entry in weekly statistics: weekday, month/day and count, all as strings.
 */
package com.welmerex.dailyreport.model;

public class WeekInfo {
	
    /** 星期几 */
	public String week = "";
	
	/** 月/日 */
	public String date = "";
	
	/** 次数 */
	public String total = "";
	
}
