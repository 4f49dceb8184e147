/*
 * Detail view of one post: status, the post, its comments and deleted comment ids, all
 * pre-initialised to non-null values.
 */
package com.welmerex.dailyreport.model;

import java.util.ArrayList;

public class DetailInfo {
	/** 状态 */
	public String status = "";
	
	/** 动态详情 */
	public MainListItemInfo maininfo = new MainListItemInfo();
	
	/** 评论列表*/
	public ArrayList<CommentGetInfo> commentGetlist = new ArrayList<CommentGetInfo>(1);
	
	/** 已删除的评论Id列表*/
	public ArrayList<String> delCommentidList = new ArrayList<String>(1);
}
