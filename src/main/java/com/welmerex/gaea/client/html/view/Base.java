/*
 * Shared layout constants: default bounds, popup item count and screen-scaled sizes, axis indexes,
 * alignment values 0, 50 and 100, side codes, break weights, and a size-requirements record.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.util.Utils;

public class Base {
	public static final int MAX_WIDTH=1000;  //用于默认值
	public static final int MAX_HEIGHT=10000;
	
	public static final int DEFAULT_POPUPITEM_NUMBER = 5;
	/**
	 * Computed once when Base loads, using the screen metrics known at that moment.
	 */
	public static final int DEFAULT_POPUPITEM_WIDTH = Utils.getScreenWidthNum(190);
	public static final int DEFAULT_POPUPITEM_HEIGHT = Utils.getScreenHeightNum(35);
	
	public static final int X_AXIS=0, Y_AXIS=1;  //x and y axis directions
	public static final int LAYOUT_NEAR=0, LAYOUT_CENTER=50, LAYOUT_FAR=100;  //alignment 
	public static final int SIDE_TOP=1, SIDE_LEFT=2, SIDE_BOTTOM=3, SIDE_RIGHT=4;
	
	/**
	 * break weight
	 */
	public enum BreakWeight
	{
		BadBreakWeight, GoodBreakWeight, ExcellentBreakWeight, ForcedBreakWeight
	};
	
	class SizeRequirements
	{
		int minimum_;
		int preferred_;
		int maximum_;
	    int alignment_;
	}
}
