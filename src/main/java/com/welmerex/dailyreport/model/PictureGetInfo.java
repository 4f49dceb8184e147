/*
 * Serializable record of one picture attached to a post through info_id; RspPostNewInfoEvt leaves
 * both paths empty when the server omits them.
 */
package com.welmerex.dailyreport.model;

import java.io.Serializable;

public class PictureGetInfo implements Serializable {
	
	private static final long serialVersionUID = 2313326991948209288L;

	/** 图片id */
	public String id = "";
	
	/** 动态id */
	public String info_id = "";
	
	/** 图片路径 */
	public String picture_path = "";
	
	/** 图片缩略图路径 */
	public String small_picture_path = "";
	
	/** 类型 */
	public String cache_type = "";
	
}
