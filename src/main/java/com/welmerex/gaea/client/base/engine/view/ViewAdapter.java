/*
 * Contract between an Activity and its page adapter covering page state, key and configuration
 * events, result callbacks, title display and area heights.
 */
package com.welmerex.gaea.client.base.engine.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * 适配器视图
 */
public interface ViewAdapter
{
	/**
	 * Area indexes for getAreaHeight; PoppageViewAdapter passes the raw numbers 0 to 5 instead of
	 * these names.
	 */
	short HEADER = 0;
	short FOOTER = 1;
	short TITLE = 2;
	short MENUBAR = 3;
	short TOOLBAR = 4;
	short BODY = 5;
	
	
	//Page的状态
	public boolean isState(short page_status);
	public void setState(short page_status);
	
	/**Activity响应键盘点击事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event);
	
	/**清空
	 */
	public void clean();
	
	/**获取区域高度
	 */
	public int getAreaHeight(int area);
	
	/**设置桌面或最近应用的顶部菜单栏数据
	 */
	public void setDeskTopTaskBarData();
	
	
	public void onConfigurationChanged(Configuration newConfig) ;
	
	/**Activity响应完startActivityForResult予以回调
	 */
	public void onActivityResult(int requestCode, int resultCode,Intent data);
	
	/**重新刷新所有的View
	 */
	public void refreshAllView();
	
	public void setTitleAndBar(boolean isShow);
}
