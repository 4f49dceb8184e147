/*
 * Name and time of a picture to upload, both empty by default.
 */
package com.welmerex.dailyreport.model;

public class PicturePostInfo {
    
	/** 图片名称 */
	public String picture_name = "";
	
	/** 图片时间 */
	public String picture_time = "";
}
