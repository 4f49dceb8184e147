/*
 * Parameters for requesting a post's comments; all four fields start as null, not empty strings.
 */
package com.welmerex.dailyreport.model;

public class CommentReqInfo {
	/** 动态信息id */
	public String info_id;
	
	/** 动态信息类型//0:我的动态；1：动态；2：邮件；3：日程；4：APP-我的APP；5：任务 */
	public String info_type;
	
	/** 请求的最新评论的时间 */
	public String latest_time;
	
	/** 打分，可选内容，有该评分动态2是首页评论评分，否则为详情页面评论评分 */
	public String score;
}
