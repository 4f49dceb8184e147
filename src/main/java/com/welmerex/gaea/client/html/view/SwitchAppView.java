/*
 * Picks which window the window manager treats as active, by scanning its window list for an app
 * id and storing the matching position as the active index.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.model.Element;

import java.util.ArrayList;

public class SwitchAppView extends View {
	
	public SwitchAppView(Element elem) {
		super(elem);
	}
	
	public void loadAppData(Context context) {
		
	}
	
	public void switchPage(int selectpage, Context context) {
		
	}
	
	public void setAppRc(int selectindex) {

	}
	
	public void switchMenu() {
		
	}
	
	public void setNewAppInMenu() {

	}
	
	public void setMenuCellRc() {

	}
	
	public AppView getAppView(int index) {
		return null;
	}
	
	public void refresh(Context context) {
		
	}

	public void close() {
	
	}
	
	/**
	 * Looks up the window manager module on each call, so it reads the current window list; if no
	 * window matches, the active index is left unchanged.
	 */
	public void setActiveWindow(String id){
		// module 0 is the window manager
		WinManagerModule wmg	=  (WinManagerModule)EventManager.getInstance().getModule(Module.MODULE_WINMANAGER); 
		ArrayList<Window> windows = wmg.getWindows();
		for(int i=0; i<windows.size(); i++) {
			Window win = windows.get(i);
			// Home windows are skipped even when their app id matches, and a compareTo result of
			// zero means an exact string match.
			if(!win.isHome() && win.appId_.compareTo(id)==0) {
				wmg.activeWindowIndex_ = i;
				// Stopping here keeps the first match when several windows share the id.
				break;
			}
		}
	}
	
	public void closeApp(String appid){
		
	}
}
