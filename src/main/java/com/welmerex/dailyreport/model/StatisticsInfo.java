/*
 * One user's report counts: a total as text and a list of per-day WeekInfo entries.
 */
package com.welmerex.dailyreport.model;

import java.util.ArrayList;

public class StatisticsInfo {
	/** 用户id */
	public String user_id = "";
	
	/** 用户姓名 */
	public String username = "";
	
	/** 用户总报工次数 */
	public String total = "";
	
	/** 本周报工次数 */
	public ArrayList<WeekInfo> weeklist = new ArrayList<WeekInfo>(1);
}
