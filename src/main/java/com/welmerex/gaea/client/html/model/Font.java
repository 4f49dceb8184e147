/*
 * Defines constants for font styles, flags and heading sizes, plus sizes derived from the global
 * font setting, along with a simple style/size pair. The derived statics are computed once, when
 * the class loads.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

/**
 * 
 * 字体类
 * 
 */
public class Font {

	// 默认字体
	public static int FONT_NORMAL = Global.getGlobal().fontSize_;

	/**
	 * FONT_SIZE_DIF is FONT_NORMAL minus this value; with a global size of 16 it is 2.
	 */
	public static int DEFAULT_FONT_SIZE = 14;
	// 设置的字体与默认字体的差
	public static int FONT_SIZE_DIF = FONT_NORMAL - DEFAULT_FONT_SIZE;
	
	// 较小字体
	public static int FONT_SMALL = FONT_NORMAL
			- Utils.getScreenWidthNum(1);

	// 较大字体
	public static int FONT_LARGE = FONT_NORMAL + Utils.getScreenWidthNum(4);

	/** 普通字体 */
	public final static int FONTSTYLE_PLAIN = 0;

	/** 粗体 */
	public final static int FONTSTYLE_BOLD = 2;

	/** 斜体 */
	public final static int FONTSTYLE_ITALIC = 4;

	/** 粗体斜体混合 */
	public final static int FONTSTYLE_BOLD_ITALIC = 6;

	/** 下划线 */
	public final static int FONTSTYLE_UNDERLINE = 8;

	/** 下划线粗体 */
	public final static int FONTSTYLE_UNDERLINE_BOLD = 10;

	/** 下划线斜体 */
	public final static int FONTSTYLE_UNDERLINE_ITALIC = 12;

	/** 下划线粗体斜体 */
	public final static int FONTSTYLE_UNDERLINE_BOLD_ITALIC = 14;
	
	public int size_;
	/**
	 * Takes the FONTSTYLE values, which combine as bits: bold 2 plus italic 4 gives 6, and adding
	 * underline 8 gives 14.
	 */
	public int style_;

	/** 字体标签 */
	public final static int FONTFLAG_NONE = 0;
	public final static int FONTFLAG_SUPERSCRIPT = 12;

	/** 标题字体大小 **/
	public static final int FONTSIZE_H1 = 30;
	/**
	 * Heading sizes fall by 2 at each level, from 30 for h1 to 20 for h6.
	 */
	public static final int FONTSIZE_H2 = 28;
	public static final int FONTSIZE_H3 = 26;
	public static final int FONTSIZE_H4 = 24;
	public static final int FONTSIZE_H5 = 22;
	public static final int FONTSIZE_H6 = 20;

	public Font(int style, int size) {
		size_ = size;
		style_ = style;
	}

}
