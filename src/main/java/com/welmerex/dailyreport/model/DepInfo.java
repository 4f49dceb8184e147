/*
 * Department record whose id, name and parent name default to empty strings.
 */
package com.welmerex.dailyreport.model;

public class DepInfo {
	/** 用户id */
	public String id = "";

	/** 部门名称 */
	public String dep_name = "";
	
	/** 部： */
	public String parent_name = "";
}
