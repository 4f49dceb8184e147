/*
 * Serializable model of one post in the main list, filled by response parsers such as
 * RspPostNewInfoEvt. Text fields default to empty strings and the picture list to an empty list.
 * score and super_code are the exception and stay null when the server omits them.
 */
package com.welmerex.dailyreport.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description 主页面listview的item数据自定义类
 *
 */
public class MainListItemInfo implements Serializable {
	private static final long serialVersionUID = 6976671255069275561L;

	/** 主键id */
	public String id = "";
	
	/** 发表人 */
	public String promulgator = "";
	
	/** 发表人姓名 */
	public String promu_name = "";
	
	/** 发表人头像 */
	public String promu_pic_path = "";
	
	/** 发表人头像缩略图 */
	public String small_promu_pic_path = "";
	
	/** 发表人头像更新时间 */
	public String promu_pic_upd_time = "";
	
	/** 发表时间 */
	public String published_time = "";
	
	/** 终端类型 */
	public String terminal_type = "";
	
	/** 内容 */
	public String content = "";
	
	/** 动态信息类型 */
	public String info_type = "";
	
	/** 位置信息 */
	public String location_a = "";
	
	/** 评论次数 */
	public String comment_times = "";
	
	/** 类型 */
	public String cache_type = "";
	
	/** 图片信息list */
	public ArrayList<PictureGetInfo> pictureinfoList = new ArrayList<PictureGetInfo>(1);
	
	/** 打分 */
	public String score;
	
	/** 模块来源 */
	public String super_code;
	
	/**
	 * As in CommentGetInfo, equality is against a String id, so another MainListItemInfo never
	 * compares equal.
	 */
	public boolean equals(Object o) {
		if(!(o instanceof String)){
			return false;
		}
		
		String id1 = (String) o;	
		return id.equals(id1);
	}	
}
