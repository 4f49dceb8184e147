/*
 * Hosts one HtmlPage through an HtmlPageViewAdapter and forwards lifecycle, key, touch, result and
 * configuration callbacks to the adapter or its current page. onCreate must run first: it creates
 * the adapter, image caches, responder and touch component, and registers a receiver that hands
 * push notifications to the current page. Most other callbacks use the adapter without a null
 * check. onDestroy unregisters the receiver and cleans the adapter.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.base.engine.app.AppResponder;
import com.welmerex.gaea.client.base.engine.app.HtmlPageAppResponder;
import com.welmerex.gaea.client.base.engine.cache.Cache;
import com.welmerex.gaea.client.base.engine.cache.CacheFactory;
import com.welmerex.gaea.client.base.engine.system.SystemEventComponentFactory;
import com.welmerex.gaea.client.base.engine.system.TouchEventComponent;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity{
	private HtmlPageViewAdapter pageAdapter;
	private Cache bitmapCache;
	private Cache drawableCache;
	private AppResponder appResponder;
	private BroadcastReceiver notificationReceiver;
	
	private TouchEventComponent touchEventComponent;
	
	/**
	 * Static, so one value is shared by every instance of this activity and its subclasses.
	 */
	public static WidgetItem currentWidgetItem;
	public AppResponder getAppResponder() {
		return appResponder;
	}

	public void setAppResponder(AppResponder appResponder) {
		this.appResponder = appResponder;
	}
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
	
	public HtmlPageViewAdapter getPageAdapter() {
		return pageAdapter;
	}

	public void setPageAdapter(HtmlPageViewAdapter pageAdapter) {
		this.pageAdapter = pageAdapter;
	}
	
	public TouchEventComponent getTouchEventComponent() {
		return touchEventComponent;
	}

	public void setTouchEventComponent(TouchEventComponent touchEventComponent) {
		this.touchEventComponent = touchEventComponent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("start to create activity=" + System.currentTimeMillis());
		super.onCreate(savedInstanceState);

		setPageAdapter(new HtmlPageViewAdapter(this));
		getPageAdapter().initView();
		
		bitmapCache = CacheFactory.getBitmapCache(50);
		drawableCache = CacheFactory.getDrawableCache(20);
		
		setAppResponder(new HtmlPageAppResponder());
		
		// Built from the adapter, so the adapter must already be set.
		touchEventComponent = SystemEventComponentFactory.getHtmlPageTouchEventComponent(getPageAdapter());
		Log.i("end to create activity=" + System.currentTimeMillis());
		notificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Matches when the action is a suffix of the package name plus
				// com.fh.xpush.tonotification: the full action matches, and so do the bare
				// com.fh.xpush.tonotification and any shorter tail.
				if(((context.getApplicationInfo().packageName+"com.fh.xpush.tonotification").endsWith(intent.getAction()))) {
					HtmlPage page = getPageAdapter().getPage();
					if(page != null) {
						page.onPushDataArrival(context, intent);
					}
				}
			}
			
		};
		// The filter uses the same package-prefixed action that onReceive checks.
		IntentFilter notificationFilter = new IntentFilter(getApplicationInfo().packageName+"com.fh.xpush.tonotification");
		// From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
		// limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(notificationReceiver, notificationFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(notificationReceiver, notificationFilter);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Passes results straight to the adapter without calling the superclass.
		this.getPageAdapter().onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
    protected void onStart() {
		super.onStart();
		if(getPageAdapter() != null && getPageAdapter().getPage() != null) {
			getPageAdapter().getPage().onStart();
		}
		
    }
	@Override
	protected void onResume() 
	{
	    // The page's last link is cleared before the superclass resumes.
	    HtmlPage page = getPageAdapter().getPage();
        if(page != null)
        {
        	page.lastLink = null;
        }
        super.onResume();
        MobclickAgent.onResume(this);

		// If the window-manager module is not registered, the app is reloaded through
		// CusloginUtil.
		if(EventManager.getInstance().getModule(Module.MODULE_WINMANAGER) == null) {
	        CusloginUtil.reloadApp(this);
        }

	}
	
	  @Override
	  public void onPause() {
	     super.onPause();
	     MobclickAgent.onPause(this);
      }


	@Override
    protected void onStop() {
        super.onStop();
        if(getPageAdapter() != null && getPageAdapter().getPage() != null) {
			getPageAdapter().getPage().onStop();
		}
        
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Undoes the registration made in onCreate.
		unregisterReceiver(notificationReceiver);
		getPageAdapter().clean();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return getPageAdapter().onKeyDown(keyCode, event);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The touch component sees every event first; its result is ignored and normal dispatch
		// follows.
		touchEventComponent.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final HtmlPage page = getPageAdapter().getPage();
        if(page != null)
        {
        	// Only windows that allow landscape rebuild on rotation. The adapter takes the new
        	// configuration, drops and redraws its views, and the page gets onResize 100 ms later
        	// on Utils.openPageHander.
        	if(page.pWindow_.supportLand)
            {
        		getPageAdapter().onConfigurationChanged(newConfig);
                getPageAdapter().clearViews();
                getPageAdapter().refreshAllView();

                if(page != null)
                {
                	Utils.openPageHander.postDelayed(new Runnable(){
                		public void run()
                		{
                			page.onResize();
                		}
                	}, 100);
                }
            }
        }
    }
}
