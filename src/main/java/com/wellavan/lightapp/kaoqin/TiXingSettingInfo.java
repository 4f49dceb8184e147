/*
 * Holds a user's check-in and check-out reminder settings and turns them into today's alarm times.
 * Every field is saved to and restored from the private SharedPreferences file named by
 * PREFS_NAME, one key per field under the field's own name. readFromPerference builds a fresh
 * instance, so changes only last once the caller writes them back with writeToPerference. The two
 * notification-time methods combine the enable flags, the seven weekday flags and up to three
 * "HH:mm:ss" times per direction into millisecond timestamps that are still ahead of now. getMins,
 * getMinsInfo and getIndexSelectMins map the same checktype value to a lead time, its label and a
 * list index.
 */
package com.wellavan.lightapp.kaoqin;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TiXingSettingInfo {
	public boolean checkin = false;
	public boolean checkout = false;
	public boolean sound = true;
	public boolean viberate = true;
	/**
	 * Lead-time codes stored in checktype; getMins maps 1, 2 and 3 to 5, 10 and 15 minutes, and
	 * any other value is treated as 5.
	 */
	public static int CHECK_5M = 1;
	public static int CHECK_10M = 2;
	public static int CHECK_15M = 3;
	public int checktype = CHECK_5M;
	/**
	 * Mode 0 passed with this name is Context.MODE_PRIVATE, so the file is readable only by this
	 * app.
	 */
	private static String PREFS_NAME = "wqtixing";// 配置文件名

	
	/**
	 * Weekday switches from Monday (check1day) to Sunday (check7day), matched against
	 * Calendar.DAY_OF_WEEK 2 to 7 and then 1 in the notification methods.
	 */
	public boolean check1day = false;
	public boolean check2day = false;
	public boolean check3day = false;
	public boolean check4day = false;
	public boolean check5day = false;
	public boolean check6day = false;
	public boolean check7day = false;
	/**
	 * Reminder times, appended to today's date and parsed as "yyyy-MM-dd HH:mm:ss"; an empty
	 * string leaves that slot off, and on a ParseException the trace is printed and the slot stays
	 * -1.
	 */
	public String checkin1 = "";
	public String checkin2 = "";
	public String checkin3 = "";
	public String checkout1 = "";
	public String checkout2 = "";
	public String checkout3 = "";
	

	/**
	 * Persisted and restored alongside the other strings with an empty default; nothing else in
	 * this class reads them.
	 */
	public String checkedin1 = "";
	public String checkedin2 = "";
	public String checkedin3 = "";
	public String checkedout1 = "";
	public String checkedout2 = "";
	public String checkedout3 = "";

	/**
	 * Writes every field under its own name and commits synchronously, so the data has been stored
	 * when the method returns.
	 */
	public void writeToPerference(Context context) {
		// 设置保存数据

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// 保存信息利用Editor接口
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("checkin", checkin);
		editor.putBoolean("checkout", checkout);
		editor.putBoolean("sound", sound);
		editor.putBoolean("viberate", viberate);
		editor.putInt("checktype", checktype);

		editor.putBoolean("check1day", check1day);
		editor.putBoolean("check2day", check2day);
		editor.putBoolean("check3day", check3day);
		editor.putBoolean("check4day", check4day);
		editor.putBoolean("check5day", check5day);
		editor.putBoolean("check6day", check6day);
		editor.putBoolean("check7day", check7day);
		editor.putString("checkin1", checkin1);
		editor.putString("checkin2", checkin2);
		editor.putString("checkin3", checkin3);
		editor.putString("checkout1", checkout1);
		editor.putString("checkout2", checkout2);
		editor.putString("checkout3", checkout3);

		editor.putString("checkedin1", checkedin1);
		editor.putString("checkedin2", checkedin2);
		editor.putString("checkedin3", checkedin3);
		editor.putString("checkedout1", checkedout1);
		editor.putString("checkedout2", checkedout2);
		editor.putString("checkedout3", checkedout3);

		// 提交所有保存的数据
		editor.commit();
	}

	/**
	 * Removes every key, so the next readFromPerference returns the read defaults (both reminders
	 * on, Monday to Friday on) rather than the field initializers.
	 */
	public void clearTiXingInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// 保存信息利用Editor接口
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		// 提交所有保存的数据
		editor.commit();

	}

	/**
	 * The defaults used for absent keys differ from the field initializers: checkin and checkout
	 * default to true here but are false on a new object, and Saturday and Sunday default to off.
	 */
	public static TiXingSettingInfo readFromPerference(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		TiXingSettingInfo tixingInfo = new TiXingSettingInfo();
		tixingInfo.checkin = settings.getBoolean("checkin", true);
		tixingInfo.checkout = settings.getBoolean("checkout", true);
		tixingInfo.sound = settings.getBoolean("sound", true); // 默认声音
		tixingInfo.viberate = settings.getBoolean("viberate", true); // 有震动
		tixingInfo.checktype = settings.getInt("checktype", TiXingSettingInfo.CHECK_5M); // 5分钟以前提醒
		tixingInfo.check1day = settings.getBoolean("check1day", true);
		tixingInfo.check2day = settings.getBoolean("check2day", true);
		tixingInfo.check3day = settings.getBoolean("check3day", true);
		tixingInfo.check4day = settings.getBoolean("check4day", true);
		tixingInfo.check5day = settings.getBoolean("check5day", true);
		tixingInfo.check6day = settings.getBoolean("check6day", false);
		tixingInfo.check7day = settings.getBoolean("check7day", false);
		tixingInfo.checkin1 = settings.getString("checkin1", "");
		tixingInfo.checkin2 = settings.getString("checkin2", "");
		tixingInfo.checkin3 = settings.getString("checkin3", "");
		tixingInfo.checkout1 = settings.getString("checkout1", "");
		tixingInfo.checkout2 = settings.getString("checkout2", "");
		tixingInfo.checkout3 = settings.getString("checkout3", "");

		tixingInfo.checkedin1 = settings.getString("checkedin1", "");
		tixingInfo.checkedin2 = settings.getString("checkedin2", "");
		tixingInfo.checkedin3 = settings.getString("checkedin3", "");
		tixingInfo.checkedout1 = settings.getString("checkedout1", "");
		tixingInfo.checkedout2 = settings.getString("checkedout2", "");
		tixingInfo.checkedout3 = settings.getString("checkedout3", "");
		return tixingInfo;
	}

	//获取上班的闹钟时间
	public long[] getCheckinNotificationTime(){
	 		// Each slot holds an epoch-millisecond alarm time for checkin1..3, or -1 when that
	 		// slot is empty, unparsable or already past; all three stay -1 when check-in reminders
	 		// or today's weekday are disabled.
	 		long[] callTime = {-1,-1,-1};
			if (!checkin)
				return callTime;
 	 	Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so Monday (2) is checked against check1day
		// and Sunday (1) against check7day.
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		if (week == 2 && (!check1day))
			return callTime;
		if (week == 3 && (!check2day))
			return callTime;
		if (week == 4 && (!check3day))
			return callTime;

		if (week == 5 && (!check4day))
			return callTime;
		if (week == 6 && (!check5day))
			return callTime;

		if (week == 7 && (!check6day))
			return callTime;

		if (week == 1 && (!check7day))
			return callTime;
		Date dt = calendar.getTime();
		// Today's date in the default time zone is prefixed to each stored time, so an alarm is
		// only ever computed for today, never tomorrow.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = formatter.format(dt);
		SimpleDateFormat sdformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		long nowTime = calendar.getTimeInMillis();

		if (checkin1 != null && checkin1.length() > 0 ) {
			String checkin1_time = dateStr + " " + checkin1;
			try {
				Date dat = sdformatter.parse(checkin1_time);
				Calendar calendartt = Calendar.getInstance();
				calendartt.setTime(dat);
				long filetime = calendartt.getTimeInMillis();
				// Example: checkin1 "09:00:00" with checktype CHECK_10M gives 08:50:00 today; at
				// 08:55 nowTime is past it and the slot stays -1.
				long betime = filetime - getMins()*60*1000;					
				if(nowTime<=betime){
					callTime[0] = betime;//设置闹钟
				} 					
				 
			} catch (ParseException e2) {
				e2.printStackTrace();
			}			
		} 

		
		// Same steps as the first slot, filling index 1; each slot is handled on its own, so one
		// bad string does not affect the others.
		if (checkin2 != null && checkin2.length() > 0 ) {
			String checkin1_time = dateStr + " " + checkin2;
			try {
				Date dat = sdformatter.parse(checkin1_time);
				Calendar calendartt = Calendar.getInstance();
				calendartt.setTime(dat);
				long filetime = calendartt.getTimeInMillis();
				long betime = filetime - getMins()*60*1000;					
				if(nowTime<=betime){
					callTime[1] = betime ;//设置闹钟
 				} 	
			} catch (ParseException e2) {
				e2.printStackTrace();
			}			
		} 
		if (checkin3 != null && checkin3.length() > 0 ) {
			String checkin1_time = dateStr + " " + checkin3;
			try {
				Date dat = sdformatter.parse(checkin1_time);
				Calendar calendartt = Calendar.getInstance();
				calendartt.setTime(dat);
				long filetime = calendartt.getTimeInMillis();
				long betime = filetime-  getMins()*60*1000;					
				if(nowTime<=betime){
					callTime[2] = betime; //设置闹钟
  				} 	
			} catch (ParseException e2) {
				e2.printStackTrace();
			}			
		} 
		return  callTime;
	}
	public long[] getCheckoutNotificationTime(){
 		
		 
		// Same weekday gating as check-in, but checkout1..3 are used at their exact times with no
		// lead time subtracted.
		long[] callTime = {-1,-1,-1};
	 		
		if (!checkout)
			return callTime;
  	 	Calendar calendar = Calendar.getInstance();
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		if (week == 2 && (!check1day))
			return callTime;
		if (week == 3 && (!check2day))
			return callTime;
		if (week == 4 && (!check3day))
			return callTime;

		if (week == 5 && (!check4day))
			return callTime;
		if (week == 6 && (!check5day))
			return callTime;

		if (week == 7 && (!check6day))
			return callTime;

		if (week == 1 && (!check7day))
			return callTime;
		Date dt = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = formatter.format(dt);
		SimpleDateFormat sdformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
		long nowTime = calendar.getTimeInMillis();

		if (checkout1 != null && checkout1.length() > 0 ) {
			String checkin1_time = dateStr + " " + checkout1;
			try {
				Date dat = sdformatter.parse(checkin1_time);
				Calendar calendartt = Calendar.getInstance();
				calendartt.setTime(dat);
				long filetime = calendartt.getTimeInMillis();
				 					
				// Example: checkout1 "18:00:00" read at 17:30 yields 18:00:00 today; read at 18:05
				// the slot stays -1.
				if(nowTime <= filetime){
					callTime[0] = filetime;//设置闹钟
 				} 	
			} catch (ParseException e2) {
				e2.printStackTrace();
			}			
		} 

		
		if (checkout2 != null && checkout2.length() > 0 ) {
			String checkin1_time = dateStr + " " + checkout2;
			try {
				Date dat = sdformatter.parse(checkin1_time);
				Calendar calendartt = Calendar.getInstance();
				calendartt.setTime(dat);
				long filetime = calendartt.getTimeInMillis();
				 					
				if(nowTime <= filetime){
					callTime[1] = filetime;//设置闹钟
 				} 	
			} catch (ParseException e2) {
				e2.printStackTrace();
			}			
		} 
		if (checkout3 != null && checkout3.length() > 0 ) {
			String checkin1_time = dateStr + " " + checkout3;
			try {
				Date dat = sdformatter.parse(checkin1_time);
				Calendar calendartt = Calendar.getInstance();
				calendartt.setTime(dat);
				long filetime = calendartt.getTimeInMillis();
				 					
				if(nowTime <= filetime){
					callTime[2] = filetime;//设置闹钟
 				} 	
			} catch (ParseException e2) {
				e2.printStackTrace();
			}			
		} 
   	 	return  callTime;
	}
	
	public String getMinsInfo() {
		// Codes other than CHECK_15M and CHECK_10M, including an unknown value read from storage,
		// fall through to the five-minute label.
		if (checktype == CHECK_15M) {
			return "提前15分钟提醒";
		} else if (checktype == CHECK_10M) {
			return "提前10分钟提醒";
		} else {
			return "提前5分钟提醒";
		}
	}

	/**
	 * getCheckinNotificationTime subtracts this many minutes from each check-in time; 15 minutes
	 * is 900000 ms, well within int range.
	 */
	public int getMins() {
		if (checktype == CHECK_15M) {
			return 15;
		} else if (checktype == CHECK_10M) {
			return 10;
		} else {
			return 5;
		}
	}

	/**
	 * Returns a zero-based list position, equal to checktype minus one for the three defined
	 * codes.
	 */
	public int getIndexSelectMins() {
		if (checktype == CHECK_15M) {
			return 2;
		} else if (checktype == CHECK_10M) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Copies the weekday flags into the caller's array, index 0 for Monday through 6 for Sunday;
	 * the array needs at least seven slots or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public void getDaychoice(boolean[] daychoice) {
		if (check1day) {
			daychoice[0] = true;
		} else {
			daychoice[0] = false;
		}
		if (check2day) {
			daychoice[1] = true;
		} else {
			daychoice[1] = false;
		}
		if (check3day) {
			daychoice[2] = true;
		} else {
			daychoice[2] = false;
		}
		if (check4day) {
			daychoice[3] = true;
		} else {
			daychoice[3] = false;
		}
		if (check5day) {
			daychoice[4] = true;
		} else {
			daychoice[4] = false;
		}
		if (check6day) {
			daychoice[5] = true;
		} else {
			daychoice[5] = false;
		}
		if (check7day) {
			daychoice[6] = true;
		} else {
			daychoice[6] = false;
		}
	}

	public String getDaysInfo() {
		StringBuffer buf = new StringBuffer("");
		if (check1day)
			buf.append("周一,");
		if (check2day)
			buf.append("周二,");
		if (check3day)
			buf.append("周三,");
		if (check4day)
			buf.append("周四,");
		if (check5day)
			buf.append("周五,");
		if (check6day)
			buf.append("周六,");
		if (check7day)
			buf.append("周日,");
		// Each appended label is three characters including its comma, so a length above 2 means
		// at least one day was added and the trailing comma is dropped; Monday alone gives "周一",
		// and no days gives an empty string.
		if (buf.length() > 2) {
			buf.deleteCharAt(buf.length() - 1);
		}
		return buf.toString();
	}

}
