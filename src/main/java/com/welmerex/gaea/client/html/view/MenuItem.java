/*
 * Holds one menu entry's text, style, action and icon, plus its child entries; the constructor
 * sets every string to empty and the child list to non-null.
 */
package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

class MenuItem {
	public String strstyle_;
	public ArrayList<MenuItem> childMenuItems_;
	public String value_;
	public String text_;
	public boolean isSelected_;
	public String onClick_;
	public String target_;
	public String method_;
	public String icon_;
	
	public MenuItem(){
		strstyle_ = "";
		value_ = "";
		text_ = "";
		isSelected_ = false;
		onClick_ = "";
		target_ = "";
		method_ = "";
		icon_ = "";
		childMenuItems_ = new ArrayList<MenuItem>();
	}
}
