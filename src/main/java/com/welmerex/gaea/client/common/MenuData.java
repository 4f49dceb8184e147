/*
 * Plain holder for one menu entry's name, icons, link and target, plus a nested App record of an
 * application's details. App is an inner class, so creating one needs a MenuData instance.
 */
package com.welmerex.gaea.client.common;

/**
 * 保存菜单配置信息
 * 
 *
 */
public class MenuData {

	public String name_;
	public String iconPath_;

	public String icon_;
	public String icon_s;

	public String selectedIconPath_;
	public String href_;
	public short target_;
	
	public class App {
		public String name_;
		public String icon_;
		public String id_;
		public String date_;
		public String version_;
		public String description_;
		public String homeUrl_;
		public String centerImg_;
		public String selecticon_;
		public String titleIcon_;
		public boolean isOwnerDraw_ = false;
		
	}
}
