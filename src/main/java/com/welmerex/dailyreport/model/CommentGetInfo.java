/*
 * Serializable model of one received comment, with every field defaulting to an empty string so
 * readers need no null checks. Its equals compares its id with a String argument, so contains or
 * remove on a list can be done by passing an id.
 */
package com.welmerex.dailyreport.model;

import java.io.Serializable;

public class CommentGetInfo implements Serializable {
	private static final long serialVersionUID = 784049452022846894L;

	/** 评论ID */
	public String id = "";
	
	/** 动态ID */
	public String info_id = "";
	
	/** 评论人 */
	public String commentators = "";
	
	/** 评论人姓名 */
	public String commentators_name = "";
	
	/** 评论人头像 */
	public String commentators_pic_path = "";	
	
	/** 评论人缩略图 */
	public String small_commentators_pic_path = "";	
	
	/** 评论人头像更新时间 */
	public String commentators_pic_upd_time = "";	
	
	/** 评论人终端类型 */
	public String terminal_type = "";	
	
	/** 评论时间 */
	public String comment_time = "";
	
	/** 评论内容 */
	public String comment_content = "";
	
	/** 被评论人 */
	public String commented = "";
	
	/** 被评论人姓名 */
	public String commented_name = "";
	
	/** 被评论内容 */
	public String commented_content = "";
	
	/** 被评论信息类型//0:我的动态；1：动态；2：邮件；3：日程；4：APP-我的APP；5：任务 */
	public String commented_info_type = "";
	
	/** 类型 */
	public String cache_type = "";	
	
	/**
	 * Another CommentGetInfo with the same id is not equal; hashCode is not overridden.
	 */
	public boolean equals(Object o) {
		if(!(o instanceof String)){
			return false;
		}
		
		String id1 = (String) o;	
		return id.equals(id1);
	}	
}
