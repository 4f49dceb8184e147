/*
 * Wraps an in-memory bitmap with the ids of the HTML pages that have asked for it. getBitmap hands
 * the bitmap out while it is not recycled and records the asking page. checkRefPages tells whether
 * any of those pages is open in the active window.
 */
package com.welmerex.gaea.client.common;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;
import java.util.HashSet;

/*
 * use for cache bitmap. cache source should be only in the memory.
 */
public class CacheBitmap {
	private Bitmap bitmap;
	public HashSet<String> refPages = new HashSet<String>(); //used to remove unused bitmap
	public int refPageCount=0;
	
	public CacheBitmap(Bitmap bitmap2,String pageID ) {
		bitmap = bitmap2;
		refPages.add(pageID);
	}
	
	public Bitmap getBitmap(String pageID){
		if(bitmap != null && !bitmap.isRecycled()){
			if(!refPages.contains(pageID)){
				refPages.add(pageID);
			}
			return bitmap;
		}
		return null;
	}
	
	/**
	 * Returns true at the first page of the active window whose id is recorded, and false
	 * otherwise, including for an empty page list.
	 */
	public boolean checkRefPages(){
		refPageCount=0;
		WinManagerModule wm = (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
		Window currentWindow = wm.getActiveWindow();
		ArrayList<HtmlPage> pageList = currentWindow.getHtmlPages();
		for(HtmlPage page : pageList){
			if(refPages.contains(page.uniqueIdentifier_)){
				return true;
			}
		}
		return false;
	}
	
}
