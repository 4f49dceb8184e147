/*
 * Holds font size and style constants plus a simple size-and-style value. Style values are bit
 * flags (2, 4, 8) combined with OR, so bold-italic is 6 and underline-bold-italic is 14; test a
 * style by masking its bit. The static size fields are computed once, when the class first loads,
 * from Global's font size and Utils screen-width values, so later changes to those do not reach
 * them.
 */
package com.welmerex.gaea.client.os;

import com.welmerex.gaea.client.util.Utils;

/**
 * 字体的字号与样式
 * */
public class Font 
{
	//h1~h6字号类型
	public static final int FONTSIZE_H1 = 30;
	public static final int FONTSIZE_H2 = 28;
	public static final int FONTSIZE_H3 = 26;
	public static final int FONTSIZE_H4 = 24;
	public static final int FONTSIZE_H5 = 22;
	public static final int FONTSIZE_H6 = 20;
	
	public static final int FONTFLAG_NONE = 0;
	public static final int FONTFLAG_SUPERSCRIPT = 12;
	
	public static final int FONTSTYLE_PLAIN 				 = 0;// 普通字体类型 
	public static final int FONTSTYLE_BOLD 		 		 = 2;// 粗体   类型
	public static final int FONTSTYLE_ITALIC 			  	 = 4;//斜体 类型  
	public static final int FONTSTYLE_BOLD_ITALIC 		  	 = FONTSTYLE_BOLD | FONTSTYLE_ITALIC;//粗斜体类型 
	public static final int FONTSTYLE_UNDERLINE 			 = 8;//带下划线字的字体类型
	public static final int FONTSTYLE_UNDERLINE_BOLD 		 = FONTSTYLE_UNDERLINE |FONTSTYLE_BOLD;//粗体带下划线的字体类型 
	public static final int FONTSTYLE_UNDERLINE_ITALIC 		 = FONTSTYLE_UNDERLINE |FONTSTYLE_ITALIC; //斜体带下划线的字体类型
	public static final int FONTSTYLE_UNDERLINE_BOLD_ITALIC  = (FONTSTYLE_UNDERLINE | FONTSTYLE_BOLD | FONTSTYLE_ITALIC); //斜体 带下划线的粗体字的字体类型
	
	/**
	 * FONT_SIZE_DIF is the offset from the 14-point default; for example, a FONT_NORMAL of 18
	 * gives 4.
	 */
	public static int FONT_NORMAL = Global.getGlobal().fontSize_;
	public static int DEFAULT_FONT_SIZE = 14;//手机原始字体大小
	public static int FONT_SIZE_DIF = FONT_NORMAL - DEFAULT_FONT_SIZE;
	public static int FONT_SMALL  = FONT_NORMAL - Utils.getScreenWidthNum(1);
	public static int FONT_LARGE  = FONT_NORMAL + Utils.getScreenWidthNum(4);
	/**
     * Font的高度
     */
	 public int size_;
	 /**
	  * 字体类型
	  */
	 public int style_;
	 
	/**
     * Font有参数构造器
     * @param style     字体类型的style
     * @param size      字体的size
     */
	public Font(int style,int size){
		this.size_ = size;
		this.style_ = style;
	}
}
