/*
 * Keeps one app's ordered stack of HtmlPage objects and the index of the page on screen, and turns
 * open, popup, refresh and alert requests into changes to that stack. Each handler builds a page,
 * places it by the event's target code, moves activePageIndex_ to it, and for ordinary opens
 * starts the Activity that shows it. The constructor reads the app's config.xml through
 * getAppInfo, then sets up session maps, a per-app database and a bitmap cache. release must come
 * last, because it sets htmlPages_ to null.
 */
package com.welmerex.gaea.client.core.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.engine.cache.CacheFactory;
import com.welmerex.gaea.client.base.engine.cache.PageBasedCache;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PushMessageListActivity;
import com.welmerex.gaea.client.html.js.JSAudioPlayerHolder;
import com.welmerex.gaea.client.html.js.JSAudioPlayerValue;
import com.welmerex.gaea.client.html.js.JSRecordWindowValue;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.os.db.CacheDataBase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.upload.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Window {
	public boolean supportLand = true;
	/**
	 * -1 means the window holds no page yet; every insertion path sets it to the slot of the page
	 * it just placed.
	 */
	private int activePageIndex_ = -1;
	/**
	 * Slots are chosen by target codes, so a page can overwrite another instead of being pushed on
	 * top; getHtmlPages hands out this same list.
	 */
	public ArrayList<HtmlPage> htmlPages_ = new ArrayList<HtmlPage>(0);
	private boolean isHome_;
	
	public String appId_;

	/**
	 * These four flags start false in the constructor and are then overwritten from the access
	 * element of config.xml; a home window forces network to true afterwards.
	 */
	public Boolean isUseNetWork_;
	
	public Boolean isUseGps_;
	
	public Boolean isUseCamera_;
	
	public Boolean isUseCertificate_;
	
	public boolean isGpsPrompted_;
	
	public String version_;
	
	public String date_;
	
	/**
	 * Both session maps exist only for non-built-in app ids, and release clears them and sets them
	 * to null.
	 */
	public HashMap<String,String> stringSession_;
	
	public HashMap<String,String> arraySession_;
	
	public BasicDataBase appDateBase_;
	
	/**
	 * Stays null when the constructor returns early because a PushMessageListActivity is alive;
	 * release clears it only when it is set.
	 */
	private PageBasedCache cache; //保存的bitmap数据
	
	public PageBasedCache getCache() {
		return cache;
	}

	public void setCache(PageBasedCache cache) {
		this.cache = cache;
	}

	public boolean isHome()
	{
		return isHome_;
	}
	
	public int getActivePageIndex()
	{
		return activePageIndex_;
	}
	
	/**
	 * Has three paths: the "home_default_xml" placeholder, alert documents placed at once, and
	 * every other document built later on openPageHander. Returns -1 only for a parse failure, a
	 * root that is not html, or a failed alert load; 0 on the posted path does not mean the page
	 * loaded.
	 */
	public int handleOpenPageEvent(OpenPageEvent event, final Context context)
	{
		long l = System.currentTimeMillis();
		// The placeholder page is added only to an empty window; otherwise nothing changes and 0
		// is returned.
		if ("home_default_xml".equals(event.xhtml_))
		{
			if(activePageIndex_<0){
				HtmlPage page = new HtmlPage(event.appId,event.pageId_,event.pageLocation_);
				page.pWindow_ = this;
				htmlPages_.add(page);
				if(activePageIndex_<0)
					activePageIndex_=0;
			}
			
		}
		else
		{
			
			HtmlDocument doc = new HtmlDocument(null);
			doc.loadXHtml(event.xhtml_);
			
			Element pRootElem = doc.getRootElement();
			
			if(pRootElem == null) { 
				Logger.debugMessageUpload("xml error"+":pRootElem 为空");
				Utils.showAlert(UIbase.AlertType.ALERT_ERROR, context.getText(R.string.error).toString(), 
						context.getText(R.string.add_xml_error).toString(), "", context, null);
				return -1;
			}
			
			// The root name is trimmed and compared case-sensitively, so "HTML" is rejected.
			if(!pRootElem.getName().trim().equals("html"))
			{
				Utils.showAlert(UIbase.AlertType.ALERT_ERROR, context.getText(R.string.error).toString(), 
						context.getText(R.string.html_format_error).toString(), "", context, null);
				return -1;
			}
			
			// The root's type attribute defaults to "", which selects the normal or popup path
			// below.
			String type = pRootElem.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE),"");
			
			if ("alert".equalsIgnoreCase(type))
			{
				AlertPage alertPage = new AlertPage(event.appId,event.pageId_,event.pageLocation_,event.target_);
				alertPage.pWindow_ = this;
				if(!alertPage.loadXhtml(doc,false,context))
				{
					return -1;
				}
				alertPage.pageType_ = "pagealert";
				// The event's own push identifier wins; otherwise a fresh one is taken from Utils
				// only when winPush_ is non-empty.
				if(event.pushidentifier_ != null && event.pushidentifier_.length() > 0) {
					alertPage.pushidentifier_ = event.pushidentifier_;
				}else if(event.winPush_.length() > 0){
					alertPage.pushidentifier_ = Utils.getPushidentifier();
				}
				
				if(activePageIndex_<0)
				{
					htmlPages_.add(alertPage);
					activePageIndex_=0;
				}
				else
				{
					
					// Target codes: 0 replaces the active slot, 1 takes the slot after it, 2 the
					// slot before it (0 when active is 0), 3 appends, and any other value replaces
					// the active slot. With 3 pages and active 1, target 1 gives 2 and overwrites
					// the last page, while target 3 gives 3 and appends.
					int newIndex=activePageIndex_;
					switch(event.target_)
					{
					case 0:
						{
							newIndex=activePageIndex_;
							break;
						}
					case 1:
						{
							newIndex=activePageIndex_+1;
							break;
						}
					case 2:
						{
							newIndex=activePageIndex_<1?0:activePageIndex_-1;
							break;
						}
					case 3:
					{
						newIndex=htmlPages_.size();
						break;
					}
					default:
						break;
					}
					
					// An index equal to the size appends; a smaller one overwrites that slot and
					// keeps the pages after it.
					if(newIndex>=htmlPages_.size())
					{
						htmlPages_.add(alertPage);
					}
					else
					{
						htmlPages_.set(newIndex,alertPage);
					}
					activePageIndex_=newIndex;
				}
				return 0;
			}
				// Copied into a final local so the Runnable can read it.
				final String fType = type;
				// Everything below runs later on openPageHander, so this method returns 0 before
				// the page is built or added. A page whose loadXhtml fails gets an error
				// alert and is neither inserted nor started.
				Utils.openPageHander.post(new Runnable(){
					@Override
					public void run() {
				
				boolean loadPage;
				HtmlPage page;
				// winType_ is rewritten to "pop" so startNewActivity below also sees a popup when
				// only the root type asked for one.
				if ("pop".equalsIgnoreCase(fType) || "pop".equalsIgnoreCase(event.winType_)){
					event.winType_ = "pop";
					page = new HtmlPage(event.appId,event.pageId_,event.pageLocation_);		
					
					String style = pRootElem.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE),"");
					if(style == null || style.length() == 0) {
						style = event.popupStyle;
					}
					if(style == null || style.length() == 0) {
						style = "";
					}
					// A style dimension of zero or less falls back to three quarters of the
					// screen, and any value is capped at the screen. On a 1080x1920 screen, width
					// 0 and height 2500 become 810x1920.
					Size size = new Size(0,0);
					int ScreenW = Global.screenWidth_;
					int ScreenH = Global.screenHeight_;
					
					size = Utils.getWidthAndHeightByStyle(style, ScreenW, ScreenH);
					if(size.width_ <=0){
						size.width_ = ScreenW*3/4;
					}
					if(size.width_ > ScreenW){
						size.width_ = ScreenW;
					}
					if(size.height_ <= 0){
						size.height_ = ScreenH*3/4;
					}
					if(size.height_ > ScreenH){
						size.height_ = ScreenH;
					}
					
					// The real screen size is saved here so it can be restored after the load,
					// whether or not the load succeeds.
					int width = Global.screenWidth_;
					int height = Global.screenHeight_;			
					
					Global.getGlobal().changeResolution(true, size.width_, size.height_, context);	//临时改变分辨率
					
					loadPage = page.loadXhtml(doc,false, context);
					if(loadPage == false){
						Logger.debugMessageUpload("xml error"+":poppage loadXhtml false &&&"+event.xhtml_);
						Utils.showAlert(UIbase.AlertType.ALERT_ERROR, context.getText(R.string.error).toString(), context.getText(R.string.add_xml_error).toString(), "", context, null);
					}
					
					page.pageType_ = "pagepop";
					
					Global.getGlobal().changeResolution(true, width, height, context);	//还原分辨率
				}else{
					page = new HtmlPage(event.appId,event.pageId_,event.pageLocation_);
					
					// The preview image bytes are copied into a new stream owned by the page; an
					// IOException is only printed and the page still loads.
					if(event.previewImgData_.size()>0){
						page.previewImgdata_ = new ByteArrayOutputStream();
						try {
							event.previewImgData_.writeTo(page.previewImgdata_);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The report view is handed over only when a report type is set, with -1
					// meaning none.
					if(event.reportType_ != -1 && event.reportView_!=null){
						page.reportView_ = event.reportView_;
					}
					loadPage = page.loadXhtml(doc,false,context);
					if(loadPage == false){
						Logger.debugMessageUpload("xml error"+":normal page loadXhtml false &&&"+event.xhtml_);
						Utils.showAlert(UIbase.AlertType.ALERT_ERROR, context.getText(R.string.error).toString(), 
								context.getText(R.string.add_xml_error).toString(), "", context, null);
					}
					page.pageType_ = "pagenormal";
					if("pushlist".equalsIgnoreCase(event.winType_)){
						page.pageType_ = "pagepushlist";
					}
				}
				if(!loadPage){
					return;
				}
				// The root's id and keyboard attributes are copied onto the page, each defaulting
				// to "".
				String pageId = pRootElem.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID),"");
				page.pageUniqueIdentifier_ = pageId;
				
				String keyBoard = pRootElem.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_KEYBOARD),"");
				page.keyBoardType = keyBoard;
				
				if(event.pageParameters_ != null) {
					page.pageParameters_ = event.pageParameters_;
				}
				if(event.pushidentifier_ != null && event.pushidentifier_.length() > 0) {
					page.pushidentifier_ = event.pushidentifier_;
				}else if(event.winPush_.length() > 0){
					page.pushidentifier_ = Utils.getPushidentifier();
				}
				if(event.isOpenAppDefaultSrc_){
					page.isOpenAppDefaultSrc_ = true;
				}
				page.pWindow_=Window.this;
				
				if(activePageIndex_<0)
				{
					htmlPages_.add(page);
					activePageIndex_=0;
				}
				else
				{
					
					int newIndex = activePageIndex_;
					switch(event.target_)
					{
					case 0:
						{
							newIndex=activePageIndex_;
							break;
						}
					case 1:
						{
							newIndex=activePageIndex_+1;
							break;
						}
					case 2:
						{
							newIndex=activePageIndex_<1?0:activePageIndex_-1;
							break;
						}
					case 3:
					{
						newIndex=htmlPages_.size();
						break;
					}
					default:
						break;
					}
					
					// Same slot rules as the alert path; remove followed by add at the same index
					// has the same effect as set.
					if(newIndex>=htmlPages_.size())
					{
						htmlPages_.add(page);
					}
					else
					{
						htmlPages_.remove(newIndex);
						htmlPages_.add(newIndex,page);
					}
					activePageIndex_=newIndex;
				}
				// A preview-image page gets the image Activity, a page naming its own Activity
				// class gets that class, and all others get the generic Activity with window type
				// and popup style; the index passed lets the Activity find its page.
				if(page.previewimage) {
					ActivityUtil.startImageActivity(context, event.target_, activePageIndex_);
				} else if(page.initActivityClass != null) {	
					ActivityUtil.startActivity(context, event.target_, activePageIndex_, page.initActivityClass);
				} else {
					ActivityUtil.startNewActivity(context, activePageIndex_, event.target_, event.winType_, event.popupStyle);
				}
				
				long l1 = System.currentTimeMillis();
			}
				});
		}
		return 0;
	} 
	
	/**
	 * Runs synchronously, unlike ordinary opens, and starts no Activity. isPopPage_ marks the page
	 * so handleRefreshEvent drops it; a failed load returns -1 and leaves the stack unchanged.
	 */
	public int handlePopPageEvent(PopupPageEvent event, Context context)
	{
		int ret = 0;
		
		HtmlPage page = new HtmlPage(event.appid_, event.pageid_, event.pageLocation_);
		page.isPopPage_ = true;
		if(event.isSys_) {
			page.isSysPop_ = true;
		} else {
			page.isSysPop_ = false;
		}
		page.clickModule_ = (View) event.clickModule_;
		// Loads from the event's xhtml with the same call the open paths use, then applies the
		// same target-code placement.
		if(!page.loadXhtml(event.xhtml, false, context))
		{
			ret = -1;
		}
		else 
		{
			if(activePageIndex_<0)
			{
				htmlPages_.add(page);
				activePageIndex_=0;
			}
			else 
			{
				int newIndex=activePageIndex_;
				switch(event.target)
				{
				case 0:
					{
						newIndex=activePageIndex_;
						break;
					}
				case 1:
					{
						newIndex=activePageIndex_+1;
						break;
					}
				case 2:
					{
						newIndex=activePageIndex_<1?0:activePageIndex_-1;
						break;
					}
				case 3:
					{
						newIndex=htmlPages_.size();
						break;
					}
				default:
					break;
				}
				
				if(newIndex>=htmlPages_.size())
				{
					htmlPages_.add(page);
				}
				else 
				{
					 htmlPages_.set(newIndex,page);
				}
				activePageIndex_=newIndex;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns -1 when no page is active or msg is null; otherwise always places the alert in the
	 * slot after the active page.
	 */
	public int showAlert(UIbase.AlertType itype, String title, String msg, String nextAction, Context context, JsCallBack callBackInfo_, String cancelNextAction) 
	{
		if(activePageIndex_ < 0 || msg == null || msg.length()<0)
		{
			return -1;
		}
		
		AlertPage alertPage = new AlertPage();
		alertPage.iType_=itype;
		alertPage.title_=title;
		alertPage.msg_=msg;
		alertPage.pageType_ = "pagealert";
		if(cancelNextAction!=null&&cancelNextAction.length()>0)
			alertPage.cancelNextAction_=cancelNextAction;
		
		// "showlicense" in any case turns on the license view instead of adding a link; any other
		// non-null action becomes a blank-target link, and null adds none.
		if(nextAction != null && "showlicense".equalsIgnoreCase(nextAction)){
			alertPage.isLicenseShow_ = true;
		}else{
			if(nextAction!=null&&!"showlicense".equalsIgnoreCase(nextAction)){
				AttributeLink attributeLink=new AttributeLink(nextAction, AttributeLink.TARGET_BLANK);
				alertPage.nextActions_.add(attributeLink);
			}
		}	
		
		alertPage.callBackInfo_ = callBackInfo_;
		alertPage.create(context);
		
		if(activePageIndex_<0)
		{
			htmlPages_.add(alertPage);
			activePageIndex_=0;
		}
		else
		{
			// With active 0 and 3 pages the alert overwrites slot 1; with active 2 and 3 pages it
			// is appended as slot 3.
			int newIndex=activePageIndex_;
			newIndex=activePageIndex_+1;
			
			if(newIndex>=htmlPages_.size())
			{
				htmlPages_.add(alertPage);
			}
			else
			{
				htmlPages_.set(newIndex,alertPage);
			}
			activePageIndex_=newIndex;
		}
		
		return 0;
	}
	
	public HtmlPage getActivePage()
	{
		return activePageIndex_==-1?null:htmlPages_.get(activePageIndex_);
	}
	
	public HtmlPage getFirstPage()
	{
		// Throws IndexOutOfBoundsException when the window has no pages.
		return htmlPages_.get(0);
	}
	
	/**
	 * The page is removed but not released, and the active index drops by one wherever the page
	 * sat. Removing C from [A,B,C] with active 2 leaves active 1.
	 */
	public void removePage(HtmlPage htmlPage)
	{
		if(htmlPage !=null && htmlPages_.size() > 0){
			int pageSize = htmlPages_.indexOf(htmlPage);
			if(pageSize >= 0){
				htmlPages_.remove(htmlPage);
				activePageIndex_-=1;
			}
		}
	}
	
	/**
	 * Returns false when the window is empty, when removing a popup empties it, or when the page
	 * declines the refresh; true only after the Activity has been refreshed.
	 */
	public boolean handleRefreshEvent(RefreshEvent event, Context context)
	{
		if(activePageIndex_<0)
			return false;
		
		HtmlPage activePage = htmlPages_.get(activePageIndex_);
		if(activePage != null)
		{
			// A popup on top is discarded and released, so the refresh goes to the page beneath
			// it.
			if(activePage.isPopPage_){
				htmlPages_.remove(activePage);
				activePage.release();
				activePageIndex_--;
				if(activePageIndex_<0){
					return false;
				}
			}
			// Read again because the step above may have moved the active index.
			activePage = htmlPages_.get(activePageIndex_);
			if(activePage.handleRefreshEvent(event,context))
			{
				Utils.refreshActivity(context, activePageIndex_);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The id is recorded before getAppInfo so the config path uses the caller's id; a home window
	 * then takes HOMEAPPID and network access, which overrides what config.xml said.
	 */
	public Window(String appId,boolean isHome)
	{
		this.isHome_ = isHome;
		this.appId_ = appId;
		this.isUseNetWork_ = false;
		this.isUseGps_ = false;
		this.isUseCamera_ = false;
		this.isUseCertificate_ = false;
		this.isGpsPrompted_ = false;
		this.version_ = "";
		this.date_ = "";
		getAppInfo();
		if(isHome){
			this.appId_ = EventObj.HOMEAPPID;
			this.isUseNetWork_ = true;
		}
		// Ids starting with "home_gaea" take landscape support from Global, replacing the config
		// value.
		if(appId_.startsWith("home_gaea")){
			supportLand = Global.getGlobal().supportLandscape;
		}
		// built-in home apps get no session maps or database of their own
		if(appId_ != null && appId_.length() > 0 && !appId_.equalsIgnoreCase("home_gaea@welmerex")
				&& !appId_.equalsIgnoreCase("home_gaea_about@welmerex")
				&& !appId_.equalsIgnoreCase("home_gaea_help@welmerex")
				&& !appId_.equalsIgnoreCase("home_gaea_setting@welmerex")
				&& !appId_.equalsIgnoreCase("home_gaea_push@welmerex")) {
			// While a push message list Activity is open, the constructor returns with no session
			// maps, database or cache.
			for(Activity a : AppActivityManager.getActivitys()) {
				if(a instanceof PushMessageListActivity) {
					return;
				}
			}
			this.stringSession_ = new HashMap<String,String>(0);
			this.arraySession_ = new HashMap<String,String>(0);
			this.appDateBase_ = new BasicDataBase();
			// Each app gets its own database file named after its id with a ".db3" suffix.
			this.appDateBase_.open(appId_+".db3",true,"","");
			cache = CacheFactory.getBitmapCache(50);
			return;
		}
		
		// Built-in home ids reach this line and get only the bitmap cache.
		cache = CacheFactory.getBitmapCache(50);
	}
	
	public ArrayList<HtmlPage> getHtmlPages()
	{
		return htmlPages_;
	}
	
	/**
	 * Reads "apps\<appId>\config.xml", resolved through Utils.getSysFilePath; a missing or empty
	 * file leaves every field as it was.
	 */
	public void getAppInfo(){
		if(appId_ == null || appId_.length() == 0){
			return;
		}
		StringBuffer bufPath =  new StringBuffer(30);
		bufPath.append("apps").append("\\").append(appId_).append("\\").append("config.xml");
		String configXmlFilePath = Utils.getSysFilePath(bufPath.toString());
		File f_servicexml =new File(configXmlFilePath); 
		// Missing version, date or access children keep the values set before the call.
		if(f_servicexml.exists()&&f_servicexml.length()>0){
				DomElement appDomElement = DomParser.parseXmlFile(configXmlFilePath, null);
				if(appDomElement != null){
					DomElement DomVerSion = appDomElement.selectChildNode("version");
					if(DomVerSion != null){
						this.version_ = DomVerSion.getText();
					}
					DomElement DomDate = appDomElement.selectChildNode("date");
					if(DomDate != null){
						this.date_ = DomDate.getText();
					}
					
					// Each access attribute becomes true only when it equals "true" ignoring case;
					// any other text gives false.
					DomElement AccessDom = appDomElement.selectChildNode("access");
					if(AccessDom != null){
						isUseNetWork_ = AccessDom.getAttribute("network").equalsIgnoreCase("true") ? true : false;
						isUseGps_ = AccessDom.getAttribute("gps").equalsIgnoreCase("true")  ? true : false;
						isUseCamera_ = AccessDom.getAttribute("camera").equalsIgnoreCase("true")  ? true : false;
						isUseCertificate_ = AccessDom.getAttribute("certificate").equalsIgnoreCase("true")  ? true : false;
						supportLand = AccessDom.getAttribute("land").equalsIgnoreCase("true")  ? true : false;
					}
					
					appDomElement.release();
				}
		}
	}
	
	/**
	 * Also stops the recorder and audio player held in static fields of the JS value classes, and
	 * closes the shared CacheDataBase.
	 */
	public void release()
	{
		CacheDataBase.closeDB();
		// 如果存在录音器，停止录音并释放
		if (JSRecordWindowValue.recordwindowholder != null) {
			if (JSRecordWindowValue.recordwindowholder.isRecord()) {
				JSRecordWindowValue.recordwindowholder.stopRecord();
			}
			JSRecordWindowValue.recordwindowholder = null;
		}
		// 如果存在音频播放器，停止播放并释放
		if (JSAudioPlayerValue.audioplayerholder != null) {
		    // The player is stopped and released only while running or paused; in any other state
		    // the reference is just dropped.
		    if(JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_RUNNING ||
		    						JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_PAUSED){
		    	JSAudioPlayerValue.audioplayerholder.stop();
		    	JSAudioPlayerValue.audioplayerholder.release();
		    }
		    JSAudioPlayerValue.audioplayerholder = null;
		}
		
		if(this.appDateBase_ != null){
			this.appDateBase_.close();
		}
		
		if(stringSession_ != null){
			stringSession_.clear();
			stringSession_ = null;
		}
		
		if(arraySession_ != null){
			arraySession_.clear();
			arraySession_ = null;
		}
		
		// isGpsPrompted_ is reset only inside this block, so a second release call leaves it as it
		// is.
		if(htmlPages_!=null)
		{
			
			if(cache!=null) cache.clearAll();
			
			// Removing through the iterator empties the list while it is being walked; each
			// non-null page is released first.
			Iterator<HtmlPage> it= htmlPages_.iterator();
			for(;it.hasNext();)
			{
				HtmlPage p = it.next();
				if(p!=null)
					p.release();
				it.remove();
			}
			htmlPages_ = null;
			isGpsPrompted_ = false;
		}
	}
}
