/*
 * Serializable profile of one user: name, avatar paths and their update time, department, position
 * and phone numbers. Every field starts as an empty string, so display code can use them without
 * null checks.
 */
package com.welmerex.dailyreport.model;

import java.io.Serializable;

public class PersionalDetail implements Serializable {
	
	private static final long serialVersionUID = 5577039871065661844L;

	/** 用户id */
	public String id = "";
	
	/** 用户姓名 */
	public String username = "";
	
	/** 用户头像 */
	public String user_pic_path = "";
	
	/** 用户缩略图 */
	public String small_user_pic_path = "";
	
	/** 头像更新时间 */
	public String user_pic_upd_time = "";
	
	/** 所在部门 */
	public String dept_name = "";
	
	/** 职位 */
	public String position_name = "";
	
	/** 手机号 */
	public String mobile = "";
	
	/** 座机 */
	public String tel = "";
	
}
