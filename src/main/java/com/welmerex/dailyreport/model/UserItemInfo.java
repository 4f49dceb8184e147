/*
 * User list entry; equals matches two entries by id alone.
 */
package com.welmerex.dailyreport.model;

public class UserItemInfo {
	/** 用户id */
	public String id = "";
	
	/** 用户姓名 */
	public String username = "";
	
	/** 用户头像 */
	public String picture_path = "";
	
	/** 用户缩略图 */
	public String small_picture_path = "";
	
	public boolean equals(Object o) {
		if(o instanceof UserItemInfo)
		{
			UserItemInfo u = (UserItemInfo) o;			
			return id.equals(u.id);
		}else {
			// Any other type falls back to identity comparison.
			return super.equals(o);
		}
	}	
	
}
