/*
 * Keeps an ordered list of Window objects and routes page-level events to them. Each Window holds
 * the HtmlPage stack of one app, and activeWindowIndex_ picks the window that receives refresh,
 * alert, image and most open or popup events. handleEvent dispatches on the event type.
 * MEVENT_INIT puts the home window at index 0. New windows are appended at the end and become
 * active, and closing a window's last page removes it and lowers the index by one. Closing an app
 * also sends a close message to the HTTP connect module and deletes the app's switch-app data
 * through FileUtil.
 */
package com.welmerex.gaea.client.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.CloseAllApplicationEvent;
import com.welmerex.gaea.client.core.event.ClosePushidentifierEvent;
import com.welmerex.gaea.client.core.event.ConnectStateEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.GetImageRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.core.event.SendCloseAppMsgEvent;
import com.welmerex.gaea.client.core.event.SendExitClientMsgEvent;
import com.welmerex.gaea.client.core.logic.UrlUtil;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.manager.SwitchAppManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.WidgetItem;

import java.io.File;
import java.util.ArrayList;

public class WinManagerModule extends com.welmerex.gaea.client.core.event.Module
{
	public ArrayList<Window> windows_;	// 窗口的数组
	/**
	 * A value of -1 means no active window. Every reader checks it against windows_.size() before
	 * indexing, so all such paths do nothing until a window exists.
	 */
	public int activeWindowIndex_;			// 活动窗口的索引
	public boolean isInitHome_;					// 是否显示首页
	public int showView_;					// 显示的视图
	public boolean isOpenFile_ = false;		// 是否正在打开文件

	public WinManagerModule()
	{
		isInitHome_ = false;
		activeWindowIndex_ = -1;
		showView_ = 0;
		isOpenFile_ = false;
		
		windows_ = new ArrayList<Window>(0);
	}

	/**
	 * Returns true for most events. It returns false from a refresh the window rejects, from every
	 * image response, and when the close-page scan meets a null window or a context with no page.
	 */
	@Override
	public boolean handleEvent(EventObj msg,Context context)
	{
		int eventType = msg.getEventType();
		switch(eventType)
		{
        case EventObj.MEVENT_REFRESH:
        {
        	// Only the active window is refreshed; with no valid index the event falls through and
        	// the method returns true.
        	if(activeWindowIndex_ >= 0 && windows_.size() > activeWindowIndex_ )
        	{
				Window win = windows_.get(activeWindowIndex_);
				
				return win.handleRefreshEvent((RefreshEvent) msg,context);
        	}
	  		break;
        }
	case EventObj.MEVENT_ALERT_SHOW:
			AlertShowEvent smeven = (AlertShowEvent)msg;
			// Alerts raised through events pass no JsCallBack, so only the script strings carry
			// the follow-up actions.
			showAlert(smeven.itype_, smeven.title_, smeven.msg_, smeven.script_, context, null, smeven.cancelNextAction_);
			break;
	case EventObj.MEVENT_CONNECTSTATE:
			processHttpStateEvent((ConnectStateEvent)msg);
			break;
        case EventObj.MEVENT_OPENPAGE:
        {
			handleOpenPage((OpenPageEvent)msg,context);
			break;
        }	
        case EventObj.MEVENT_CLOSEPAGE:
        {
        	// The page being closed is the one held by the adapter of the given context, not one
        	// named in the event. After the scan, that context's Activity is finished whether or
        	// not any window matched.
        	if (context != null)
        	{
        		for (int i = 0; i < windows_.size(); i++)
        		{
        			Window win = windows_.get(i);
        			if (win == null)
        			{
        				// A null window stops the whole close early, before the calling Activity
        				// is finished.
        				return false;
        			}
        			HtmlPage page = EngineUtils.getPageAdapter(context).getPage();
        			if (page == null)
        			{
        				return false;
        			}
        			if (win.appId_ != null && page.appid_ != null && win.appId_.equalsIgnoreCase(page.appid_))
        			{
        				for (int m = win.getHtmlPages().size() - 1; m >= 0; m--)
        				{
        					if (win.getHtmlPages().get(m).appid_.equalsIgnoreCase(page.appid_))
        					{
        						// 将该窗口移到末尾
        						windows_.remove(win);
        						windows_.add(win);
        						activeWindowIndex_ = windows_.size() - 1;
        						ArrayList<HtmlPage> htmlPages = win.getHtmlPages();
        						// The position is read before the page is removed so that the
        						// previous page can still be found by index - 1.
        						int index = htmlPages.indexOf(page);
        						if (index >= 0)
        						{
        							closeActiveWindowAndPage(win, page, context);
        							if (page.context != null && EngineUtils.getPageAdapter(page.context) != null)
        							{
        								EngineUtils.getPageAdapter(page.context).setState((short) 1);
        							}
        							// 上一个页面的Activity已结束时重新打开
        							if (index > 0)
        							{
        								int prevIndex = index - 1;
        								HtmlPage tPage = htmlPages.get(prevIndex);
        								if (tPage.context == null || ((Activity) tPage.context).isFinishing())
        								{
        									if (tPage.context instanceof PopPageActivity)
        									{
        										Intent it = new Intent(context, PopPageActivity.class);
        										it.putExtra("pageIndex", prevIndex);
        										context.startActivity(it);
        									}
        									else if (tPage.context instanceof BaseActivity)
        									{
        										Intent it = new Intent(context, BaseActivity.class);
        										it.putExtra("pageIndex", prevIndex);
        										it.putExtra("isfirstLoad", false);
        										context.startActivity(it);
        									}
        								}
        							}
        						}
        					}
        				}
        			}
        		}
        		((Activity) context).finish();
        		return true;
        	}
        	return true;
        }
        case EventObj.MEVENT_POPUP_PAGE:
		{
        	PopupPageEvent popEvent = (PopupPageEvent) msg;
        	handlePopPage(popEvent, context);
        	break;
		}
		case EventObj.MEVENT_GETIMAGERSP:
			return handleGetImageRsp((GetImageRspEvent)msg);
		case EventObj.MEVENT_INIT:
		{
			showView_ = 0;
			
			// The home window is built with the home flag set and becomes the first and active
			// entry.
			Window home = new Window(EventObj.HOMEAPPID, true);
			
			activeWindowIndex_ = 0;
			
			windows_.add(home);
			
			initialMap(context);
  			break;
		}
		case EventObj.MEVENT_EXECUTESCRIPT:
		{
			ExecuteScriptEvent request = (ExecuteScriptEvent) msg;
			StringBuffer param = new StringBuffer();
			UrlUtil.parseUrl(request.script_, param);
			if (request.script_.startsWith("script:"))
			{
			}
			break;
		}
		case EventObj.MEVENT_CLOSEPUSHIDENTIFIEREVENT:
		{
			ClosePushidentifierEvent event = (ClosePushidentifierEvent)msg;
			closePushidentifierEvent(event);
			break;
		}
		case EventObj.MEVENT_CLOSEALLAPPLICATIONEVENT:
		{
			CloseAllApplicationEvent event = (CloseAllApplicationEvent)msg;
			closeAllApplication(event.isExitClient_,event.isExitApp_,event.setList_,context);
			break;
		}
		case EventObj.MEVENT_EXIT:
		{
			AppActivityManager.doExit();
			break;
		}
		}
		return true;
	}

	/**
	 * @param setlist 设置的不需要删除的文件或文件夹
	 */
	private void closeAllApplication(boolean isExitClient,boolean isExitApp,ArrayList<String> setlist,Context context)
	{
	    // The countdown stops at 1, so the window at index 0 (the home window from MEVENT_INIT) is
	    // never visited.
	    int windowSize = windows_.size();
	    if (EngineUtils.getPageAdapter(context) == null)
	    {
	    	// With no page adapter for the context, the process is killed at once and no exit
	    	// messages are sent.
	    	android.os.Process.killProcess(android.os.Process.myPid());
	    	System.exit(0);
	    }
	    else
	    {
	    HtmlPage htmlPage = EngineUtils.getPageAdapter(context).getPage();
	    for (; windowSize > 1; windowSize--)
		{
	    	Window window = windows_.get(windowSize-1);
			// Windows with the listed setting and register ids and the home id are kept. Nothing
			// is closed when the calling page is null or opened its app's default source.
			if(!"home_gaea_setting@welmerex".equals(window.appId_)
			&& !"home_gaea_setting_pad@welmerex".equals(window.appId_)
			&& !"home_gaea_register@welmerex".equals(window.appId_)
			&& !EventObj.HOMEAPPID.equals(window.appId_)
			&& htmlPage != null && !htmlPage.isOpenAppDefaultSrc_)
			{
		    if(isExitApp)
		    {
		    	SendCloseAppMsgEvent event = new SendCloseAppMsgEvent(window.appId_);
				event.setList_ = setlist;
				aSend(Module.MODULE_HTTPCONNECT, event, context);
		    }
			for (int i=window.getHtmlPages().size()-1 ; i>=0 ; i--)
			{
				// A page whose context is null or not an Activity throws here; the exception is
				// printed and the remaining pages are still finished.
				try
				{
					((Activity) window.getHtmlPages().get(i).context).finish();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			window.release();
			windows_.remove(window);

			// The index drops by one per removed window. For example, [home, A, B] with the active
			// index at 2 ends as [home] with the active index at 0 once A and B are closed.
			activeWindowIndex_--;
			FileUtil.deletSwichAppData(window);
			resetCurrentWidgetItem();
			}
		}
		
		// 正常退出,回收空间
		if (isExitClient&&Global.getGlobal().setCookie_ != null && Global.getGlobal().setCookie_.length() > 0)
		{					
			// The exit message is sent only for a client exit while a non-empty cookie is held; it
			// carries the list of files to keep.
			SendExitClientMsgEvent event = new SendExitClientMsgEvent();
			event.setList_ = setlist;
			aSend(Module.MODULE_HTTPCONNECT, event, context);
		}
	    }
	}
	
	/**
	 * Delivers a loaded image only if the requesting page is still in the active window, matching
	 * both its uniqueIdentifier_ and the same object. The bytes go to the control view and the
	 * buffer is dropped. The method always returns false.
	 */
	public boolean handleGetImageRsp(GetImageRspEvent event)
	{		
		if(activeWindowIndex_ >= 0 && windows_.size() > activeWindowIndex_ )
    	{
			Window win = windows_.get(activeWindowIndex_);
			
			int activePageIndex_ = win.getActivePageIndex();
			if(activePageIndex_ >= 0)
			{
				ArrayList<HtmlPage> htmlPages_ = win.getHtmlPages();
				boolean flag = false;
				for(int index_ = htmlPages_.size() - 1;index_ >= 0;index_--)
				{
					HtmlPage Page = htmlPages_.get(index_);
					if(Page == null)
					{
						// A null page in the stack ends the search without delivering the image.
						return false;
					}
					
					if(Page.uniqueIdentifier_ == event.htmlPageUniqueIdentifier_)
					{
						if(Page == event.HtmlPage_)
						{
							flag = true; 
							break;
						}
					}
	        	}
				
				if(flag)
				{
					if(event.ctrlView_ != null)
					{
						event.ctrlView_.setImageBody(event.image_.toByteArray());
						event.image_ = null;
					}
				}
				return false;
			}
    	}
		
		return false;
	}
	/**
	 * Returns the target window's result, or -1 when no window can take the page or a new window
	 * is refused.
	 */
	public int handleOpenPage(OpenPageEvent event,Context context){
		
		if (event.pageLocation_.length() <= 0)
		{
			// 如果url为空,去配置文件找
			event.pageLocation_ = FileUtil.getFilePath("");	// 在后面的函数中会真正获取src属性的值
		}
		// The existing-app search runs only for a non-empty appId that the home id does not end
		// with and that was not already sent to a new window.
		if (event.appId != null && !EventObj.HOMEAPPID.endsWith(event.appId)
				&& event.isNewWindow_ == false && event.appId.length() > 0)
		{

			boolean isFindApp = false;
			// Any page of the requested app in any window counts as a match, and so does a push
			// page of any window. When there is no match the page is forced into a new window.
			for (int i = windows_.size()-1; i >=0 ; i--)
			{
				Window win = windows_.get(i);

				for (int j = win.getHtmlPages().size() - 1; j >= 0; j--)
				{
					HtmlPage page = win.getHtmlPages().get(j);
					if (page.appid_ != null && page.appid_.length() > 0
							&& page.appid_.equalsIgnoreCase(event.appId))
					{
						isFindApp = true;
						break;
					}
					if("home_gaea_push@welmerex".equalsIgnoreCase(page.appid_))
					{
						isFindApp = true;
						break;
					}
				}
			}

			if (!isFindApp)
			{
				event.isNewWindow_ = true;
			}
		}
		if (event.isNewWindow_)
		{
			// Open types 1 and 2 are never allowed to create a window.
			if(event.openType_ == 1 || event.openType_ ==2){
				return -1;
			}
			Window newWindow = new Window(event.appId,false);
			newWindow.appId_ = event.appId;
			int ret = newWindow.handleOpenPageEvent(event,context);
			// The window is kept and made active only when its first page opened; a failed open
			// leaves windows_ unchanged.
			if(ret!=-1){
				windows_.add(newWindow);
				if(windows_.size()>0)
					activeWindowIndex_ = windows_.size()-1;
			}
		}
		else
		{
			// A match found in another window still opens into the active window. In the home
			// window an empty appId is replaced with the home id.
			if(activeWindowIndex_ >= 0 && windows_.size() > activeWindowIndex_ )
	    	{
				Window win = windows_.get(activeWindowIndex_);
				if (win.isHome())
				{
					if (event.appId.length() == 0)
					{
						event.appId = EventObj.HOMEAPPID;
					}
				}
				
				return win.handleOpenPageEvent(event,context);
	    	}			
		} 

		return -1;
	}
	
	public ArrayList<Window> getWindows()
	{
		return windows_;
	}
	
	public Window getActiveWindow()
	{
		// Returns null rather than throwing when the index is out of range.
		return (activeWindowIndex_ >= 0 && windows_.size() > activeWindowIndex_) ? windows_.get(activeWindowIndex_) : null;
	}

	
	public int getWindowsCount()
	{
		return windows_.size();
	}
	
	public Window getHomeWindow()
	{
		// Returns null while there is no active index, even if windows exist. Otherwise returns
		// the first window whose id equals the home id, ignoring case.
		if (activeWindowIndex_ >= 0)
		{
			for (int i = 0; i < windows_.size(); i++)
			{
				Window window = windows_.get(i);
				if (window.appId_.equalsIgnoreCase(EventObj.HOMEAPPID))
				{
					return window;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * An open window for the app answers from its isUseNetWork_ flag. Otherwise the app's
	 * config.xml is read and the access element's network attribute must equal "true", ignoring
	 * case. A missing or empty file gives false.
	 */
	public boolean isAppUseNetWork(String appid,Context context)
	{
		boolean outvalue = false;
		
		for (int i = 0; i < windows_.size(); i++)
		{
			Window win = windows_.get(i);

			if (win.appId_.equalsIgnoreCase(appid))
			{
				return win.isUseNetWork_;
			}
		}
		
		if (false == outvalue)
		{
			String path = Utils.getFileFullPath(appid, "config.xml", "", null);
			File fi = new File(path);
			
			if (fi.exists() && fi.length() > 0)
			{
				DomElement appDomElement = DomParser.parseXmlFile(path,context);
				if (appDomElement != null)
				{
					DomElement AccessDom = appDomElement.selectChildNode("access");
					if (AccessDom != null)
					{
						outvalue = AccessDom.getAttribute("network").equalsIgnoreCase("true");
					}

				}
			}
		}
		
		return outvalue;
	}
	
	public void processHttpStateEvent(ConnectStateEvent state)
	{
		return;
	}
	
	public void closeActiveWindowAndPage(Window win,HtmlPage page,Context context)
	{	
		// The active page index is read before removal. Only when it was 0 is the window released
		// and removed, together with its switch-app data.
		int winActiveIndex = win.getActivePageIndex();
		win.removePage(page);
		if(winActiveIndex == 0)
		{
			win.release();
			// The close-app message is skipped for pages carrying a push identifier, except pages
			// whose type is pagepushlist.
			if(page.pushidentifier_ == null || page.pushidentifier_.length() == 0 || page.pageType_.equalsIgnoreCase("pagepushlist"))
			{
				
				SendCloseAppMsgEvent event = new SendCloseAppMsgEvent(win.appId_);
				aSend(Module.MODULE_HTTPCONNECT, event, context);
			}
			if (activeWindowIndex_ >= 0 && windows_.size() > activeWindowIndex_)
			{
				// This removes the entry at the active index, not win itself, so the caller must
				// first make win the active window, as the close-page path does.
				windows_.remove(activeWindowIndex_);
			}

			activeWindowIndex_--;
			FileUtil.deletSwichAppData(win);
			resetCurrentWidgetItem();
		}		
	}
	
	//赋值该APP的包名appid
	public void resetCurrentWidgetItem()
	{
		// Copies the gallery entry whose id equals the active window's app id into AppDesktop,
		// searching from the end. With no match it falls back to the home id and a null item; with
		// no valid index it changes nothing.
		if (activeWindowIndex_ >= 0 && windows_.size() > activeWindowIndex_)
		{
			String id = windows_.get(activeWindowIndex_).appId_;
			ArrayList<WidgetItem> wilist = SwitchAppManager.getInstance().getGalleryApp();
			for (int i = wilist.size() - 1; i >= 0; i--)
			{
				WidgetItem it = wilist.get(i);
				if (it.id.equals(id))
				{
					AppDesktop.currentWidgetItem = it;
					AppDesktop.appid = it.id;
					return;
				}
			}
			AppDesktop.appid = EventObj.HOMEAPPID;
			AppDesktop.currentWidgetItem = null;
		}
	}
	public void closeActivePage(Window win,HtmlPage page)
	{
		win.removePage(page);
	}

	/**
	 * Sends the close message first, then finishes and removes pages from the top down, and
	 * finally drops the window and lowers the active index. isNeed decides whether the app's data
	 * is deleted and the desktop item reset.
	 */
	public void closeAllActivePage(Window win,boolean isNeed,Context context)
	{
		SendCloseAppMsgEvent event = new SendCloseAppMsgEvent(win.appId_);
		aSend(Module.MODULE_HTTPCONNECT, event, context);

		for (int i = win.htmlPages_.size()-1; i >= 0; i--)
		{
			Context ct = win.htmlPages_.get(i).context;
			if(ct != null){
				EngineUtils.getPageAdapter(ct).setState((short) 1);
				((Activity) ct).finish();
			}
			win.removePage(win.htmlPages_.get(i));
		}
		
		win.release();
		
		windows_.remove(win);

		activeWindowIndex_--;
		if(isNeed){
			FileUtil.deletSwichAppData(win);
			resetCurrentWidgetItem();
		}
		win.release();
	}
	
	/**
	 * Keeps the topmost page that is not an AlertPage and returns it, or null for an empty window.
	 * Each alert on top lowers initI, so the page under it becomes the kept one. For example, [P0,
	 * P1, Alert] removes Alert, keeps P1 and finishes P0.
	 */
	public HtmlPage closeAllActivePageButTopPage(Window win,Context context)
	{
		HtmlPage lastHtmlPage = null;
		int i = win.htmlPages_.size()-1;
		int initI = win.htmlPages_.size()-1;
		for (; i >= 0; i--)
		{
			HtmlPage parentPage = win.htmlPages_.get(i);
			Context ct = parentPage.context;
			if(parentPage instanceof AlertPage){
				initI--;
				win.removePage(parentPage);
			}else if(ct != null && i != initI){
				HtmlPageViewAdapter manager = EngineUtils.getPageAdapter(ct);
				if(manager != null){
					manager.setState((short) 1);
					((Activity) ct).finish();
				}
				
				win.removePage(parentPage);
			}else if(i == initI){
				lastHtmlPage = win.htmlPages_.get(initI);
			}
		}
		
		return lastHtmlPage;
	}
	
	public void closeAllActivePageWithOutTopPage(Window win,Context context)
	{
		
		// The loop stops above index 0, so only the bottom page of the stack survives.
		for (int i = win.htmlPages_.size() - 1; i > 0; i--)
		{
			Context ct = win.htmlPages_.get(i).context;
			HtmlPageViewAdapter manager = EngineUtils.getPageAdapter(ct);
			if(manager != null){
				manager.setState((short) 1);
				((Activity) ct).finish();
			}else if(ct != null){
				((Activity) ct).finish();
			}
			win.removePage(win.htmlPages_.get(i));
		}
	}

	public void closePushidentifierEvent(ClosePushidentifierEvent event)
	{	
		// Backward loops let pages and windows be removed without skipping entries. Every page
		// whose push identifier matches, ignoring case, is finished and removed.
		for (int i = windows_.size() - 1; i >= 0; i--)
		{
			Window win = windows_.get(i);
			ArrayList<HtmlPage> htmlpages = win.getHtmlPages();
			for (int j = htmlpages.size() - 1; j >= 0; j--)
			{
				HtmlPage page = htmlpages.get(j);
				if (page.pushidentifier_ == null || 
						!page.pushidentifier_.equalsIgnoreCase(event.pushidentifier_))
					continue;
				
				Context ct = page.context;
				HtmlPageViewAdapter manager = EngineUtils.getPageAdapter(ct);
				if(manager != null)
				{
					manager.setState((short) 1);
					((Activity) ct).finish();
				}
				else if (ct != null)
				{
					((Activity) ct).finish();
				}
				
				win.removePage(page);

				// A window is dropped only when removal leaves it with no active page, and the
				// active index then falls by one.
				if(win.getActivePageIndex() >= 0)
				{
					continue;
				}
				
				win.release();
				
				windows_.remove(win);

				activeWindowIndex_--;
			}			
		}
	}
	
	/**
	 * A new window is appended and made active before and whatever its popup result, and the
	 * method then returns 0. Otherwise it returns the active window's result, or 0 when there is
	 * none.
	 */
	public int handlePopPage(PopupPageEvent event,Context context)
	{
		if(event.isNewWindow)
		{
			Window newWindow = new Window(event.appid_,false);
			windows_.add(newWindow);
			newWindow.handlePopPageEvent(event,context);
			// The newly appended window becomes the active one.
			activeWindowIndex_ = windows_.size() - 1;
			return 0;
		}
		else
		{
			if(activeWindowIndex_ >= 0 && windows_.size() > activeWindowIndex_ )
			{
				Window win = windows_.get(activeWindowIndex_);
				return win.handlePopPageEvent(event,context);
			}
		}
		return 0;
	}
	
	public void initialMap(Context context)
	{
	}
	
	public void drawChooseFolder(String xml)
	{
	}

	public int showAlert(UIbase.AlertType itype, String title, String msg,
			String nextAction, Context context, JsCallBack callBack,
			String cancelNextAction)
	{
		// Returns 0 without showing anything when the context is null or there is no active
		// window.
		int outvalue = 0;
		if(context != null)
		{
			if(activeWindowIndex_ >= 0 && windows_.size() > activeWindowIndex_)
			{
				Window win = windows_.get(activeWindowIndex_);
				if(win!=null)
				{
					outvalue = win.showAlert(itype, title, msg, nextAction,context,callBack,cancelNextAction);
				}
			}
		}
		return outvalue;
	}

	public void refreshHomeView(){
		
	}
	
}
