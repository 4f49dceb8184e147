/*
 * Stores an element's raw attributes as name-to-string pairs and turns them on demand into colors,
 * ints, booleans, strings and alignment percentages. It also carries parsed font, length and link
 * objects that other code sets. After clear the map is null, so every map-based method throws
 * NullPointerException.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.HashMap;

/**
 * 
 * 元素属性集类
 * 
 */
public class AttributeSet {
	// 属性表
	private HashMap<String, String> attributes_;
	private AttributeFont attributeFont;
	private AttributeLength attributeLength;
	public AttributeSet() {
		attributes_ = new HashMap<String, String>(4);
	}

	/**
	 * Uses the given map as it is, without lower-casing its keys, so lookups must match the keys
	 * as they are stored.
	 */
	public AttributeSet(HashMap<String, String> attr) {
		attributes_ = attr;
	}

	public HashMap<String, String> getAttributes_() {
		return attributes_;
	}
	
	// 根据属性名返回该属性的值
	public String getAttribute(String attrname) {
		// The name is not lower-cased here, while setAttribute lower-cases keys, so callers must
		// pass lower-case names to find values stored through setAttribute.
		return attributes_.get(attrname);
	}

	public boolean containsAttribute(String attrname) {
		return attributes_.containsKey(attrname);
	}
	
	public void removeAttribute(String attrname) {
		attributes_.remove(attrname);
	}

	// 属性个数
	public int getAttributeCount() {
		return attributes_.size();
	}

	// 新增一项属性
	public void setAttribute(String attrname, String value) {
		if (value != null) {
			// A null value is dropped rather than stored, and the key is trimmed and lower-cased,
			// so " Width " is stored as "width".
			attributes_.put(attrname.trim().toLowerCase(), value);
		}
	}
	
	/**
	 * 
	 * 处理颜色，设置默认颜色为透明
	 * */
	public static int parseColor(String color) {
	    return  CSSUtil.parseColor(color, UIbase.COLOR_TRANSPARENT, false);
	}
	
	/**
	 * 
	 * 处理水平位置 范围0-100
	 * 
	 * */
	public static int parseAlign(String align){
		// Returns a horizontal position in percent: center gives 50, right gives 100, and left,
		// null, empty or any other value gives 0.
		if(align==null||align.length()==0){
			return 0;
		}
		if(align.equalsIgnoreCase("center")){
			return 50;
		}else if(align.equalsIgnoreCase("right")){
			return 100;
		}
		return 0;
	}
	
	/**
	 * 
	 * 处理垂直位置 范围0-100
	 * 
	 * */
	public static int parseVAlign(String align){
		// Returns a vertical position in percent: top gives 0, bottom gives 100, and null, empty
		// or any other value gives the middle, 50.
		if(align==null||align.length()==0){
			return 50;
		}
		if(align.equalsIgnoreCase("top")){
			return 0;
		}else if(align.equalsIgnoreCase("bottom")){
			return 100;
		}
		return 50;
	}
	
	/**
	 * 
	 * 颜色类型属性
	 * */
	public int getAttribute_Color(String attrname,int defColor) {
		return CSSUtil.parseColor(getAttribute(attrname), defColor, false);        
	}
	
	/**
	 * 
	 * int类型属性
	 * */
	public int getAttribute_Int(String attrname, int defValue) {
		String str = getAttribute(attrname);
		return Utils.parseToInt(str, defValue);
	}

	/** 布尔类型属性 */
	public boolean getAttribute_Bool(String attrname, boolean defValue) {
		String str = getAttribute(attrname);
		if (str != null) {
			// For these flag-like names, the attribute being present means true whatever its
			// value, so disabled="false" still returns true.
			if ("disabled".equals(attrname)
					|| "readonly".equals(attrname)
					|| "checkbox".equals(attrname)
					|| "manual".equals(attrname)
					|| "multiple".equals(attrname)
					|| "selected".equals(attrname) 
					|| "checked".equals(attrname)
					|| "islink".equals(attrname)
					|| "isneededit".equals(attrname)
					|| "hidebutton".equals(attrname)
					|| "isup".equals(attrname)
					|| "hideborder".equals(attrname)
					|| "ishidecaption".equals(attrname)
					|| "hideprocess".equals(attrname)) {

				return true;
			} else {
				// Other names accept only true or false, ignoring case; any other text falls back
				// to defValue.
				if (str.equalsIgnoreCase("true")) {
					return true;
				} else if (str.equalsIgnoreCase("false")) {
					return false;
				} else {
					return defValue;
				}
			}
		} else {
			return defValue;
		}
	}

	/** String类型属性 */
	public String getAttribute_Str(String attrname, String defValue) {
		String str = getAttribute(attrname);
		// An empty string counts as missing and also yields defValue.
		if (str == null || str.length() == 0) {
			str = defValue;
		}
		return str;
	}

	/** Font属性 */
	public AttributeFont getAttribute_Font() {
		return attributeFont;
	}

	/** 设置Font属性 */
	public void setAttribute_Font(AttributeFont font) {
		attributeFont = font;
	}

	/** Length属性 */
	public AttributeLength getAttribute_Length(int defValue) {
		// defValue is not used. When no length was set, a no-arg AttributeLength is created and
		// kept, so later calls return that same object.
		if(attributeLength == null){
			attributeLength = new AttributeLength();
		}
		return attributeLength;
	}

	/** 设置Length属性 */
	public void setAttribute_Length(AttributeLength len) {
		attributeLength = len;
	}

	private AttributeLink attributeLink;
	
	/** Link属性 */
	public AttributeLink getAttribute_Link(int defValue) {
		// defValue is not used; this returns null when no link was set.
		return attributeLink;
	}

	/** 设置Link属性 */
	public void setAttribute_Link(AttributeLink link) {
		attributeLink = link;
	}

	/**
	 * 释放内存
	 */
	public void clear(){
		// Only the map is released; the font, length and link references are kept.
		attributes_.clear();
		attributes_=null;
	}
}
