/*
 * Update counters held as strings that default to empty.
 */
package com.welmerex.dailyreport.model;

public class UpdateStatus {
	public String home = "";
	
	/** mentionnum */
	public String mention = "";
	
	/** 未读评论数 */
	public String comment = "";
}
