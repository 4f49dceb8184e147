/*
 * Holds UI constants: alert types and line styles as both enums and matching int codes, text
 * alignment codes, and colour ints built with android.graphics.Color.
 */
package com.welmerex.gaea.client.os;

import android.graphics.Color;

public class UIbase {
	// 警告提示框类型
	public enum AlertType{ ALERT_INFO, ALERT_ALARM, ALERT_ERROR, ALERT_ASK };
	/**
	 * The int codes follow each enum's declaration order, so AlertType.ALERT_INFO.ordinal() is 0
	 * like ALERT_INFO; keep the two in step if either changes.
	 */
	public static final int ALERT_INFO = 0;	// 提示
	public static final int ALERT_ALARM = 1;
	public static final int ALERT_ERROR = 2;	// 警告
	public static final int ALERT_ASK = 3;

	// 线条样式
	public enum LineStyle{ LINE_DOTTED, LINE_SOLID };
	public static final int LINE_DOTTED = 0;	// 点线
	public static final int LINE_SOLID = 1;	// 实线
	
	//文本显示
	public static final int TEXTDRAW_LEFT = 0x0000; //左靠
	/**
	 * Horizontal and vertical codes share one run from 0 to 5 instead of separate bits, so they
	 * cannot be combined with OR: RIGHT | CENTER gives 3, which is TOP.
	 */
	public static final int TEXTDRAW_RIGHT = 0x0001; //右靠
	public static final int TEXTDRAW_CENTER = 0x0002;//中间对齐
	public static final int TEXTDRAW_TOP = 0x0003;
	public static final int TEXTDRAW_VCENTER = 0x0004;
	public static final int TEXTDRAW_BOTTOM = 0x0005;

	// 无效色彩	
	public static final int INVALID_COLOR = 0x66666666;
	/**
	 * Color.rgb always sets full alpha, and Color.BLACK and Color.GREEN are opaque too, so every
	 * colour from here down is opaque, COLOR_TRANSPARENT included.
	 */
	public static final int COLOR_BGCOLOR = Color.rgb(24,24,24);
	public static final int COLOR_Red = Color.rgb(255,0,0);
	public static final int HOMEVIEW_DEFAULTFONTCOLOR=Color.rgb(8, 8, 8);
	public static final int COLOR_Black = Color.BLACK;
	public static final int COLOR_White = Color.rgb(255,255,255);
	public static final int COLOR_Gray = Color.rgb(100, 100, 100);
	public static final int COLOR_Blue = Color.rgb(0, 0, 255);
	public static final int COLOR_LightBlue = Color.rgb(0x87, 0xB0, 0xC5);
	public static final int COLOR_DarkGray = Color.rgb(64, 64, 64);
	public static final int COLOR_LightGray = Color.rgb(192, 192, 192);
	public static final int COLOR_Green = Color.GREEN;
	public static final int COLOR_LightGreen = Color.rgb(0, 127, 0);
	public static final int COLOR_LightDark		=Color.rgb(211, 211, 211);
	public static final int COLOR_TRANSPARENT = Color.rgb(23, 45, 76);
	public static final int COLOR_YellowGreen = Color.rgb(153,204,50);
	public static final int COLOR_DarkBlue=Color.rgb(8, 77, 123);
	public static final int COLOR_DarkYellow=Color.rgb(199, 68, 5);
	public static final int COLOR_LightYellow=Color.rgb(253, 234, 2);
	public static final int COLOR_OrangeYellow=Color.rgb(255, 110, 0);
	public static final int RGB_BUTTON_DARK = Color.rgb(10, 10, 10);
	public static final int COLOR_DISABLED_FONT = Color.rgb(177, 175, 176);
	/**
	 * Same rgb value as COLOR_LightGray, so the two compare equal.
	 */
	public static final int COLOR_SILVER = Color.rgb(192, 192, 192);

}
