/*
 * Hosts a pop-up HtmlPage in its own activity: onCreate builds a PoppageViewAdapter, initialises
 * its view, and creates bitmap and drawable caches and a touch component bound to that adapter.
 * Lifecycle, key, result and touch callbacks are forwarded to the adapter or to its current page,
 * which may be null. On a configuration change the pop-up size is swapped to fit the new
 * orientation using the static screen size in Global. When a page is present, its views and the
 * window are then resized and the global screen size is restored.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.base.engine.cache.Cache;
import com.welmerex.gaea.client.base.engine.cache.CacheFactory;
import com.welmerex.gaea.client.base.engine.system.SystemEventComponentFactory;
import com.welmerex.gaea.client.base.engine.system.TouchEventComponent;
import com.welmerex.gaea.client.base.engine.view.PoppageViewAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.view.WidgetItem;

public class PopPageActivity extends Activity{

	/**
	 * Image caches are created in onCreate with capacities 50 and 20 and are recreated after a
	 * configuration change.
	 */
	private Cache bitmapCache;
	private Cache drawableCache;
	/**
	 * The callbacks below use the adapter without a null check, so it must be set in onCreate
	 * before they run.
	 */
	private PoppageViewAdapter pageAdapter;
	private TouchEventComponent touchEventComponent;
	public static WidgetItem currentWidgetItem;

	public Cache getBitmapCache() {
		return bitmapCache;
	}
	
	public void setBitmapCache(Cache bitmapCache) {
		this.bitmapCache = bitmapCache;
	}
	
	public Cache getDrawableCache() {
		return drawableCache;
	}
	
	public void setDrawableCache(Cache drawableCache) {
		this.drawableCache = drawableCache;
	}

	public PoppageViewAdapter getPageAdapter() {
		return pageAdapter;
	}

	public void setPageAdapter(PoppageViewAdapter pageAdapter) {
		this.pageAdapter = pageAdapter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The touch component created at the end of onCreate is built around this same adapter
		// instance.
		PoppageViewAdapter manager = new PoppageViewAdapter(this);
		setPageAdapter(manager);
		getPageAdapter().initView();
		bitmapCache = CacheFactory.getBitmapCache(50);
		drawableCache = CacheFactory.getDrawableCache(20);
		touchEventComponent = SystemEventComponentFactory.getPopPageTouchEventComponent(manager);
	}

	@Override
	protected void onStart() {
		super.onStart();
		HtmlPage page = getPageAdapter().getPage();
		if(page != null)
		    page.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return getPageAdapter().onKeyDown(keyCode, event);
	}
	
    
	@Override
	protected void onResume() {
		// Clears the page's lastLink before resuming; if the window-manager module is no longer
		// registered, the app is reloaded.
		HtmlPage page = getPageAdapter().getPage();
		if(page != null)
		    page.lastLink = null;
		
		super.onResume();
		if (EventManager.getInstance().getModule(Module.MODULE_WINMANAGER) == null) {
			CusloginUtil.reloadApp(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		HtmlPage page = getPageAdapter().getPage();
		if(page != null)
			page.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getPageAdapter().clean();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		getPageAdapter().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The touch component sees every event first; its result is ignored and normal dispatch
		// still decides the return value.
		touchEventComponent.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Size size =  pageAdapter.getSize();
		super.onConfigurationChanged(newConfig);
		Global global = Global.getGlobal();
		global.getDisplayInfo(PopPageActivity.this);
	    // The global screen size is saved here so it can be put back after the views are resized,
	    // keeping the pop-up's resolution switch local to this method.
	    int widthBak = Global.screenWidth_;
	    int heightBak = Global.screenHeight_;
		global.changeResolution(true, size.width_, size.height_ ,PopPageActivity.this);
		// With a global screen of 600x400, portrait sets the size to 400 wide and 600 high, and
		// landscape sets it to 600 wide and 400 high; any other orientation leaves it unchanged.
		int min = Math.min(Global.screenWidth_, Global.screenHeight_);
		int max = Math.max(Global.screenWidth_, Global.screenHeight_);
		int mCurrentOrientation = PopPageActivity.this.getResources().getConfiguration().orientation;
		if(mCurrentOrientation  == Configuration.ORIENTATION_PORTRAIT){
			Log.i("portrait scape ||||||||||||||||||");
			global.isLandscape = false;
			Global.screenWidth_ = min;
			size.width_ = min;
			Global.screenHeight_ = max;
			size.height_ = max;
		}else if(mCurrentOrientation  == Configuration.ORIENTATION_LANDSCAPE){
			Log.i("landscape scape ------------------");
			global.isLandscape = true;
			Global.screenWidth_ = max;
			size.width_ = max;
			Global.screenHeight_ = min;
			size.height_ = min;
		}
		HtmlPage page = getPageAdapter().getPage();
		if(page != null){
			BlockView block = (BlockView)page.rootView_;
			block.setVisableSize(new Size(size.width_, size.height_), this);
			page.rootView_.setSize(size.width_, size.height_ ,PopPageActivity.this);
			pageAdapter.refreshAllPopView();
			global.changeResolution(true, widthBak, heightBak ,PopPageActivity.this);
			
			// The caches are rebuilt and the window is given the new size before the page is told
			// to resize.
			bitmapCache = CacheFactory.getBitmapCache(50); // 加载图片实例化
			drawableCache = CacheFactory.getDrawableCache(20);
			getWindow().getAttributes().width = size.width_;
			getWindow().getAttributes().height = size.height_;
			getWindow().setAttributes(getWindow().getAttributes());
			if (page != null) {
				page.onResize();
			}
		}
		
		
	}
	
	

}
