/*
 * Reads the system call log through the content resolver of the current top activity and returns
 * its rows as CallRecord objects. getCallRecord takes a code from 0 to 4 and narrows the query by
 * call type. It then recodes each row's type and applies a duration test for codes 1 and 2, since
 * the log uses one outgoing type for both answered and unanswered calls. Start and end times are
 * formatted as text from the stored date and duration.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import com.welmerex.gaea.client.base.AppActivityManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallRecordUtil {
	/**
	 * One formatted call-log row; callType is "1" to "4" for outgoing, incoming and missed calls,
	 * while other log types keep their raw value.
	 */
	public static class CallRecord {
		public String phoneNumber; 
		public String name; 
		public String startTime; //yyyy-MM-dd kk:mm:ss
		public String endTime; //yyyy-MM-dd kk:mm:ss
		public String callType; //1已拨未接，2已拨已接，3来电，4未接来电
	}
	
	/**
	 * The query fetches all columns, and these names are looked up in each row through
	 * getColumnIndex.
	 */
	private static final String[] CallRecord_INFO = {"number",  //取得电话号码
		"name",  //取得联系人名称
		"date",  //取得拨打时间
		"type",  //取得通话类别 来电，已拨，未接
		"duration"}; //取得通话时长
	
	public static ArrayList<CallRecord> getCallRecord(int calltype){
		String selection = null;
	    String order = CallLog.Calls.DEFAULT_SORT_ORDER;
	    
	    if( calltype == 0){ //所有通话记录
	    	selection = null;
	    }else if( calltype == 1){ //已拨未接
	    	selection = "type = " + CallLog.Calls.OUTGOING_TYPE;
	    }else if( calltype == 2){ //已拨已接
	    	selection = "type = " + CallLog.Calls.OUTGOING_TYPE;
	    }else if( calltype == 3){ //来电
	    	selection = "type = " + CallLog.Calls.INCOMING_TYPE;
	    }else if( calltype == 4){ //未接来电
	    	selection = "type = " + CallLog.Calls.MISSED_TYPE;
	    }else{
	    	// Unknown codes are treated as 0, which also turns off the duration filter below.
	    	calltype = 0;
	    	selection = null;
	    }
	    
		
		ArrayList<CallRecord> call = new ArrayList<CallRecord>(0);
		// Any exception in this block, such as a null top activity or a non-numeric type or date,
		// is swallowed and the records collected so far are returned.
		Activity activity = AppActivityManager.getTopActivity();
		Cursor cursor = null;
		try{
			ContentResolver cr =activity.getContentResolver();
		    cursor = cr.query(CallLog.Calls.CONTENT_URI, null, selection, null, order);
		    int Count = cursor.getCount();
		    for( int i = 0; i < Count; i++){
		    	cursor.moveToPosition(i);
		    	CallRecord record = new CallRecord();
		    	
		    	String phoneNumber = cursor.getString(cursor.getColumnIndex(CallRecord_INFO[0]));
		    	String name = cursor.getString(cursor.getColumnIndex(CallRecord_INFO[1]));
		    	String startTime = cursor.getString(cursor.getColumnIndex(CallRecord_INFO[2]));
			    String callType = cursor.getString(cursor.getColumnIndex(CallRecord_INFO[3]));
			    String duration = cursor.getString(cursor.getColumnIndex(CallRecord_INFO[4]));
			    long dur = 0;
			    
		    	try{
		    		// Duration is in seconds; a missing or non-numeric value counts as 0, which
		    		// makes an outgoing call count as unanswered.
		    		dur= Long.parseLong(duration);
		    	}catch(Exception e){
		    		dur= 0;
		    	}
			    
			    //获取到的通话类型为
			    //1--来电
			    //2--已拨(包括已接和未接)
			    //3--未接来电
			    //统一处理一下
			    //1--已拨未接
			    //2--已拨已接
			    //3--来电
			    //4--未接来电
			    int type = Integer.parseInt(callType);
			    if (CallLog.Calls.INCOMING_TYPE == type) {
			    	//来电
			    	callType = "3";
			    }else if (CallLog.Calls.OUTGOING_TYPE == type) {
			    	//呼出方
			    	if (dur > 0) {
			    		//已接通
			    		callType = "2";
			    	}else {
			    		//未接
			    		callType = "1";
			    	}
			    }else if (CallLog.Calls.MISSED_TYPE == type) {
			    	//未接来电
			    	callType = "4";
				}
	 		   
		    	long callTime = Long.parseLong(startTime);
		        // kk is the 1–24 hour field, and the time is formatted in the default time zone.
		        SimpleDateFormat sdfTimeb = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		        startTime = sdfTimeb.format(new Date(callTime));
		        // An outgoing call started at 10:00:00 that lasted 65 seconds ends at 10:01:05 and
		        // is recoded as "2".
		        long callendTime = callTime + (dur*1000);
		        String endTime = sdfTimeb.format(new Date(callendTime));
		        
		        record.phoneNumber = phoneNumber;
		        record.name = name;
		        record.startTime = startTime;
		        record.endTime = endTime;
		        record.callType = callType;
		        
		        // Codes 1 and 2 share the same outgoing query, so this duration check is what
		        // separates them.
		        if (calltype == 1) { //已拨未接
		        	if (dur == 0) {
		        		//通话时长是0，说明是未接
		        		call.add(record);
		        	}
		        }else if (calltype == 2) {//已拨已接
		        	if (dur > 0) {
		        		call.add(record);
		        	}
		        }else {
		        	call.add(record);
		        }
		    }
		}catch( Exception ex){
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return call;
	}
}
