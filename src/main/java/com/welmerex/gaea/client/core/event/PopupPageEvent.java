/*
 * Describes a popup page: its XHTML, target area, the control that opened it, and flags for menu,
 * system, input-method and background use.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.Rect;

public class PopupPageEvent extends EventObj {

	public String xhtml;		/**	<xhtml内容>	*/
	public int target;			/**	<要显示在哪个目标上>	*/
	public boolean isNewWindow = false;	/**	<是否新开窗口>	*/
	public Object clickModule_ = null;		/**	<触发事件的控件>	*/	
	public boolean isMenuBar_ = false;	/**	<是否是菜单编辑>	*/	
	public boolean isSys_ = false;		/**	<是否为系统弹出页面>	*/
	public boolean isInputMethod_ = false; /**	<是否为输入法弹出页面>	*/
	public Rect client;			/**	<弹出窗口的区域>	*/	
	public String pageLocation_ = ""; /**	<moreaction,菜单实点顺序>	*/	
	public String pageid_ = "";		 /**	<当前弹出窗的页面id>	*/
	public String appid_ = "";		 /**	<当前弹出窗的应用id>	*/
	public boolean isNeedBg_ = true; /**	<是否需要弹出窗的背景>	*/
	/**
	 * False by default, so a popup starts with its normal placement.
	 */
	public boolean isUseFreeStyleLocation_ = false;
	
	/**
	 * Fields with no initializer stay null or 0, so callers must set xhtml, target and client.
	 */
	public PopupPageEvent() {
		super(13);
	}
}
