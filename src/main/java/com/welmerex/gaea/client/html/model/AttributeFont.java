/*
 * Holds the style, size, flag, color, CSS id/class/style strings and text-decoration list for a
 * run of text. The copy constructor copies every scalar and string field but gives the copy a
 * fresh, empty decoration list.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.os.UIbase;

import java.util.ArrayList;

/**
 * 
 * 字体、颜色值类
 * 
 */
public class AttributeFont {

	public int style_ = Font.FONTSTYLE_PLAIN;
	/**
	 * Marks an explicit size, so a size_ of 0 can be told apart from "not set".
	 */
	public boolean issizeset_ = false;//是否设置字体大小
	public int size_ = 0;
	public int flag_ = Font.FONTFLAG_NONE;
	public int color_ = UIbase.COLOR_White;
	public boolean setAttrColor;//是否设置了COLOR属性
	public String cssStyle_ = "";
	public String landStyle;
	public String cssId_ = "";
	public String cssClass_ = "";
	public String cssLandClass_;

	public ArrayList<Integer> textDecorateArr_ = new ArrayList<Integer>(0);

	public AttributeFont() {
		landStyle = "";
		cssLandClass_ = "";
	}

	public AttributeFont(AttributeFont afont) {
		style_ = afont.style_;
		issizeset_ = afont.issizeset_;
		size_ = afont.size_;
		flag_ = afont.flag_;
		color_ = afont.color_;
		cssStyle_ = afont.cssStyle_;
		cssId_ = afont.cssId_;
		cssClass_ = afont.cssClass_;
		setAttrColor = afont.setAttrColor;
		landStyle = afont.landStyle;
		cssLandClass_ = afont.cssLandClass_;
		// Decorations are not copied, so each copy starts with its own empty list.
		textDecorateArr_ = new ArrayList<Integer>(0);
	}

}
