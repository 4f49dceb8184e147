package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Plain holder for one call-log entry, with script class "CallRecord" and objName "callrecord".
 * Util.getCallRecords fills it from CallRecordUtil; each field stays null until set.
 */
public class JSCallRecordValue extends ScriptableObject {

	private static final long serialVersionUID = 3270531873490381512L;
	private String phoneNumber;
	private String name;
	private String startTime;
	private String endTime;
	private String callType;

	public String jsGet_phoneNumber() {
		return phoneNumber;
	}

	public void jsSet_phoneNumber(String phoneNumber_) {
		this.phoneNumber = phoneNumber_;
	}

	public String jsGet_name() {
		return name;
	}

	public void jsSet_name(String name_) {
		this.name = name_;
	}

	public String jsGet_startTime() {
		return startTime;
	}

	public void jsSet_startTime(String startTime_) {
		this.startTime = startTime_;
	}

	public String jsGet_endTime() {
		return endTime;
	}

	public void jsSet_endTime(String endTime_) {
		this.endTime = endTime_;
	}

	public String jsGet_callType() {
		return callType;
	}

	public void jsSet_callType(String callType_) {
		this.callType = callType_;
	}

	public String getClassName() {
		return "CallRecord";
	}

	public String jsGet_objName() {
		return "callrecord";
	}
}
