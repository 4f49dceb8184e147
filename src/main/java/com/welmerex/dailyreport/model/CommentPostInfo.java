/*
 * Request data for posting a comment; every field but score starts empty, while score stays null
 * unless set.
 */
package com.welmerex.dailyreport.model;

public class CommentPostInfo {
	/** 被评论信息ID */
	public String commented_info_id = "";
	
	/** 被评论内容 */
	public String commented_content = "";
	
	/** 终端类型//1：b；2：i ；3：a；4：w */
	public String terminal_type = "";
	
	/** 被评论信息类型////0:我的动态；1：动态；2：邮件；3：日程；4：APP-我的APP；5：任务 */
	public String commented_info_type = "";	
	
	/** 打分，可选内容，有该评分动态2是首页评论评分，否则为详情页面评论评分 */
	public String score;
	
}
