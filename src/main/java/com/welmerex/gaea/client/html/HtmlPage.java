/*
 * Turns an XHTML document tree into a page of native views and routes the page's link clicks,
 * script hooks and image requests. The loadXhtml overloads parse the markup into an HtmlDocument,
 * then run appendMenuBar and appendBody on the root element before ViewFactory builds rootView_.
 * handleLinkOpen picks an event type from the link's URL type and posts it through EventManager,
 * usually via aSend. The id, name and tag maps shared by the lookup methods are filled outside
 * this class: refresh replaces them and release nulls them. Lifecycle methods run body event
 * attributes in the JScript engine created during loading.
 */
package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.conn.HttpConnectModule;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.GetAllVersionEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.QueryLatestAppEvent;
import com.welmerex.gaea.client.core.event.RefreshEvent;
import com.welmerex.gaea.client.core.logic.UrlUtil;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.HDivView;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.bi.ColumnchartView;
import com.welmerex.gaea.client.html.view.bi.CurveChartView;
import com.welmerex.gaea.client.html.view.bi.PieChartView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.upload.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * One instance per displayed page. Most state is public and written directly by views, events and
 * the window manager, so field values are not guarded by any method here.
 */
public class HtmlPage {

	/**
	 * Collects head script text (external file contents plus inline bodies, each followed by CRLF)
	 * during appendMenuBar; the text is only appended here, not parsed.
	 */
	public StringBuffer script=new StringBuffer();

	public boolean previewimage = false;

	public String ondestroy_;

	public String onload_;

	public String onstart_;

	public String onstop_;

	public String onresize;

	public Class initActivityClass = null;

    /**
     * Cleared by appendMenuBar when the body holds a full-screen view and no menubar is inserted.
     */
    public boolean showMenubar = true;// 是否显示头部

    public boolean isGridView = false;

	public String title_ = "";

	public int pageIndex_ = -1;

	public boolean isTitleShow = true;

	public boolean isShowScrollBar_ = true;

	public boolean isSwitchScreen_ = false;

	public boolean isPopPage_ = false;

	public boolean isSysPop_ = false;

	/**
	 * Snapshot of the global screen size taken when the object is created; later screen changes do
	 * not update it.
	 */
	public Rect pageRect_ = new Rect(0, 0, Global.screenWidth_, Global.screenHeight_);

	public boolean isFullScreenState_ = false;// 是否是全屏状态

	public boolean isNormalScreenState_ = true;// 是否是普通状态

	/**
	 * Set by loadXhtml before the append steps run. When true, a JScript engine is created only if
	 * the head actually contains script text.
	 */
	public boolean isUnLoadJs_;

	public boolean pageLock = true;

	/**
	 * Each key maps to a list, because several views can share an id; getElementById returns the
	 * last entry of the list.
	 */
	public HashMap<String, ArrayList<View>> idMap_ = new HashMap<String, ArrayList<View>>();

	public HashMap<String, ArrayList<View>> nameMap_ = new HashMap<String, ArrayList<View>>();

	public HashMap<String, ArrayList<View>> tagMap_ = new HashMap<String, ArrayList<View>>();

	public JScript js_;

	public MyStyle css_;

	public HtmlDocument document_;

	public String appid_;

	public String pageid_;

	public String pageLocation_;

	public View rootView_;

	public View pFocusView_;

	public Window pWindow_;

	public View reportView_;

	public String uniqueIdentifier_;

	public View inputFileView_;

	/**
	 * Empty string means no charset. Same-window HTTP links then send GB2312, while other requests
	 * leave the charset out.
	 */
	public String charset_;

	public String pushidentifier_;

	public String pageUniqueIdentifier_;

	public boolean beignPreferenceChange = false;

	public boolean setDisplay = false;

	public  Context context;

	public String pageType_; //页面类型

	public boolean isOpenAppDefaultSrc_;

	public WindowManager.LayoutParams popPageLp;

	public String keyBoardType;

	public ArrayList<EditText> editViewList_ = new ArrayList<EditText>(0);

	public JSDecodeHolder jsDecodeHolder;

	public JSCameraWindowHolder jsCameraWindowHolder;

	/**
	 * For a popup page, the view whose owning page receives this page's link clicks instead.
	 */
	public  View clickModule_;

	public String target_;

	/**
	 * Remembers the link being handled so that a repeated equal link is refused by handleLinkOpen.
	 * It is cleared on most exit paths so the same link can be opened again.
	 */
	public AttributeLink lastLink;

	public ByteArrayOutputStream previewImgdata_;

	public int WholeBodyH = 0;//表示整个body的高度

	public View bindMenuKeyView_;

	public View bindBackKeyView_;
	/**
	 * 构造函数
	 *
	 */
	public HtmlPage() {
		// The no-argument constructor takes appid_ from the active window when the window manager
		// and window exist; otherwise appid_ stays null. It never creates pageParameters_.
		css_ = new MyStyle();
		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
		Window win = null;
		if (wmg != null) {
			win = wmg.getActiveWindow();
		}
		if (win != null && win.appId_ != null) {
			appid_ = win.appId_;
		}
		pageid_ = "";
		pageLocation_ = "";
		pWindow_ = null;

		Calendar time = Calendar.getInstance();
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		int second = time.get(Calendar.SECOND);
		// Hour, minute and second are concatenated without padding: app "a1" at 9:05:07 gives
		// "a1957".
		uniqueIdentifier_ = appid_ + hour + minute + second;

		inputFileView_ = null;

		charset_ = "";

		pushidentifier_ = "";

		pageUniqueIdentifier_ = "";

		pageType_ = "";

		isOpenAppDefaultSrc_ = false;

		popPageLp = null;

		keyBoardType = "";
	}

	/**
	 * 构造函数
	 *
	 */
	public HtmlPage(String appid, String pageid, String pageLocation)
	{
        // An empty or null appid is replaced by the active window's id. If no window is active,
        // appid_ is still null here and the following check assigns the argument itself.
        if ((appid == null) || (appid.length() == 0))
        {
            WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
            Window win = wmg.getActiveWindow();
            if (win != null)
                appid_ = win.appId_;
        }
        // Reached directly when appid was non-empty, because appid_ has not been assigned before
        // this point.
        if (appid_ == null)
            appid_ = appid;

		css_ = new MyStyle();

		Calendar time = Calendar.getInstance();
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		int second = time.get(Calendar.SECOND);
		uniqueIdentifier_ = appid_ + hour + minute + second;

		pageid_ = pageid;
		pageLocation_ = pageLocation;
		pWindow_ = null;

		target_ = "";
		inputFileView_ = null;
		charset_ = "";
		pushidentifier_ = "";
		pageUniqueIdentifier_ = "";

		pageType_ = "";

		isOpenAppDefaultSrc_ = false;

		popPageLp = null;

		keyBoardType = "";

		// Only this constructor creates the parameter map; pages built with the no-argument
		// constructor keep it null.
		pageParameters_ = new HashMap<String, String>();

		editViewList_ = new ArrayList<EditText>(0);
	}

	/**
	 * 加载xhtml文档
	 * @param xml
	 * @return
	 */
	public boolean loadXhtml(DomElement xml,Context context) {
		Log.i("start to loadxhml="+System.currentTimeMillis());
		// Serializes the DOM back to text and parses it again as XHTML, always with scripts
		// enabled; the inner return value is ignored, so this overload reports true even when
		// loading fails.
		this.loadXhtml(xml.toXml(), false,context);
		Log.i("end   to loadxhml="+System.currentTimeMillis());
		return true;
	}

	/**
	 * @param xml
	 * @return
	 */
	public boolean loadXhtml(String xml, boolean isUnLoadJs,Context context) {
		HtmlDocument doc = new HtmlDocument(this);
		// The parse result is not checked here; a document without a root element makes the next
		// call return false, which this overload ignores.
		doc.loadXHtml(xml);
		Log.i("start to loadxhml="+System.currentTimeMillis());
		this.loadXhtml(doc, isUnLoadJs,context);
		Log.i("end   to loadxhml="+System.currentTimeMillis());
		return true;
	}

	/**
	 * @param doc
	 * @return
	 */
	public boolean loadXhtml(HtmlDocument doc, boolean isUnLoadJs,Context context) {
		Log.i("start to loadxhml="+System.currentTimeMillis());
		// Only the id map is cleared here. The name and tag maps keep their entries unless
		// handleRefreshEvent or release replaces them.
		if (idMap_ != null) {
			idMap_.clear();
		}
		isUnLoadJs_ = isUnLoadJs;
		// Returns false before any state besides isUnLoadJs_ is touched when the document has no
		// root element.
		Element pRootElem = doc.getRootElement();
		if (pRootElem == null) {
			Logger.debugMessageUpload("xml error:loadXhtml pRootElem is null");
			return false;
		}
		doc.setPage(this);
		// document_ must be set before the two append steps, because both read the root element
		// through it. The menubar step runs first, so a menubar it adds goes to the end of the
		// root children before the body is positioned.
		document_ = doc;

		// 在一级标签<htmlpage>下面添加<menubar>和<body>
		appendMenuBar(context);// 解析菜单
		appendBody(context);// 解析标签
		// 当窗口为非弹出窗口，且处于全屏的情况下，在所有子节点前添加节点
		if (Global.getGlobal().isFullScreen_ && !isPopPage_) {
			// The taskbar element goes to index 0 so it comes before every other root child when
			// the views are created.
			Element el = new Element(this.document_, pRootElem, 0, 0);
			el.tagId = HtmlConst.TAG_TASKBAR;
			pRootElem.childElements.add(0, el);
		}
		// The screen-state flags are copied from globals after the taskbar decision, so they
		// describe the mode the view tree was built for.
		isFullScreenState_ = Global.getGlobal().isFullScreen_;
		isNormalScreenState_ = Global.getGlobal().isNormalScreen_;
		// 生成页面全部view
		this.rootView_ = ViewFactory.create(pRootElem);
		// A failed view build returns false but leaves document_ and the appended elements in
		// place.
		if (this.rootView_ == null) {
			Logger.debugMessageUpload("xml error:loadXhtml rootView_ is null");
			return false;
		}
		this.rootView_.setParent(null);
		Log.i("endf  to loadxhml="+System.currentTimeMillis());
		return true;
	}


	/**
	 *
	 * 调整布局
	 *
	 */
	public void reCalSize(){
		// Uses the current global screen size, not pageRect_. Requires rootView_ to be a BlockView
		// and context to have been set through setContext.
		int width = Global.screenWidth_ ;
		int height = Global.screenHeight_;
		((BlockView)rootView_).setVisableSize(new Size(width,height),context);
		rootView_.setSize(width, height,context);
	}
	/**
	 * 处理锚打开
	 *
	 * @param link
	 *            链接
	 * @param pView
	 *            触发链接的view
	 * @param isNewWindow
	 *            是否在新窗口打开
	 */
	public boolean handleLinkOpen(AttributeLink link, View pView, boolean isNewWindow,Activity context) {
		// Duplicate guard: an equal link is refused with false. Otherwise the new link is stored
		// first, so even a null or empty link becomes lastLink before the validity check below.
		if(lastLink != null){
			if(lastLink.equals(link)){
				return false;
			}else{
				lastLink = link;
			}
		}else{
			lastLink = link;
		}
		boolean isOpen = false;
		Log.i("start to handle link open="+System.currentTimeMillis());
		// Null links, null href and empty href return false with nothing sent.
		if ((link == null) || (link.href_ == null)|| (link.href_.length() == 0)) {
			return isOpen;
		}

		View view = clickModule_;
		// Popup pages with a known click view hand the whole link to that view's page and return
		// that page's result.
		if (isPopPage_ && view != null) {
			HtmlPage parentPage = view.getPage();
			isOpen = parentPage.handleLinkOpen(link, pView, isNewWindow,context);
		} else {
			StringBuffer param = new StringBuffer();
			// parseUrl fills param with the part of the href that the script, download, preview
			// and openfile branches below use.
			UrlUtil.URLType urlType = UrlUtil.parseUrl(link.href_, param);
			if ((urlType == UrlUtil.URLType.URL_HTTP) || (urlType == UrlUtil.URLType.URL_FILE)||(urlType==UrlUtil.URLType.URL_LOCALRES)) {
				if (urlType == UrlUtil.URLType.URL_HTTP) {
				    // On the home app, a link carrying its own app id switches the target app both
				    // for this request and in AppDesktop.appid.
				    String appid = appid_;
				    if((appid!=null)&&(appid.equalsIgnoreCase(EventObj.HOMEAPPID)))
                    {
				        if((link.appID_!=null)&&(link.appID_.length()>0))
				        {
				            appid = link.appID_;
				            AppDesktop.appid = link.appID_;
				        }
                    }
					// A plain same-window HTTP link is posted straight to the data manager.
					// New-window, reload-app and user-defined-home links instead go through a
					// latest-version query built from the app's config file.
					if(!isNewWindow && !link.isReLoadApp_ && !link.isStartUserDefinedHome_){
						ConnentURLEvent request = new ConnentURLEvent(appid,6);
						if(Global.getGlobal().isSpecialAppLoading ||link.isRedirectAlert_){//特殊处理后台请求
							request.isBackGroundReq_ = true;
						}
						request.isNewWindow_ = isNewWindow;
						request.htmlPage_ = this;
						request.isHttpPage_ = true;
						request.isPreview_ = true;
						request.htmlPageUniqueIdentifier_ = uniqueIdentifier_;
						request.ctrlView_ = pView;
						request.srcModule_ = 0;
						request.target_ = link.target_.shortValue();
						request.appId_ = appid;
						request.pageLocation_ = Utils.getpageLocation(link.href_);
						request.pushidentifier_ = pushidentifier_;
						request.formData_.add("url", link.href_);
						// An empty charset_ is sent as GB2312 only on this path.
						request.formData_.add("charset","".equals(charset_)?"GB2312":charset_);
                        if(link.method_.length()>0){
                            request.formData_.add("method",link.method_);
                        }
						request.postParam_.add("appid",request.appId_);
						EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER,request,context);
					} else {
						// The app's config.xml must exist and be non-empty; otherwise lastLink is
						// cleared and false is returned without any request.
						StringBuffer path = new StringBuffer();
						path.append("apps").append("/");
						path.append(appid).append("/config.xml");
						String configXmlFilePath = path.toString();
						configXmlFilePath = Utils.getSysFilePath(configXmlFilePath);
						File f_servicexml = new File(configXmlFilePath);
						if(!f_servicexml.exists() || f_servicexml.length() <= 0){
							lastLink = null;
							return false;
						}
						DomElement appDomElement = DomParser.parseXmlFile(configXmlFilePath,context);
						if(appDomElement == null){
							lastLink = null;
							return false;
						}
						// The version read here goes into the QueryLatestAppEvent, and the connect
						// request travels inside it as pEvent_, so the page request is sent only
						// through that query.
						String version = appDomElement.selectChildNode("version").getText();
						QueryLatestAppEvent queryLatestAppevent = new QueryLatestAppEvent(appid,version);
						ConnentURLEvent  request = new ConnentURLEvent(appid,6);
						if(Global.getGlobal().isSpecialAppLoading ||link.isRedirectAlert_){//特殊处理后台请求
							request.isBackGroundReq_ = true;
							queryLatestAppevent.isBackGroundReq_ = true;
						}
						request.isNewWindow_ = isNewWindow;
						request.isHttpPage_ = true;
						request.htmlPage_ = this;
						request.htmlPageUniqueIdentifier_ = uniqueIdentifier_;
						request.ctrlView_ = pView;
						request.srcModule_ = 0;
						request.target_ = link.target_.shortValue();
						request.appId_ = appid;
						request.pushidentifier_ = pushidentifier_;
						request.pageLocation_ = Utils.getpageLocation(link.href_);
						request.formData_.add("url", link.href_);
						request.postParam_.add("appid",request.appId_);
						// Unlike the same-window path, no default charset is added when charset_
						// is blank.
						if(charset_ != null && charset_.trim().length() > 0){
							request.formData_.add("charset",charset_);
						}
						queryLatestAppevent.pEvent_ = request;
						queryLatestAppevent.isHomepageUseNet_ = true;
						// Only the query event is sent; the ConnentURLEvent is carried inside it.
						aSend((short) 1, queryLatestAppevent, context);
					}
				} else {
                    String appid = appid_;
                    if((appid!=null)&&(appid.equalsIgnoreCase(EventObj.HOMEAPPID)))
                    {
                        if((link.appID_!=null)&&(link.appID_.length()>0))
                        {
                            appid = link.appID_;
                            AppDesktop.appid = link.appID_;
                        }
                    }
					String url;
					// Opening in a new window or reloading the app clears pageLocation_ (unless
					// JavaScript opened the app), so the href resolves from the app root rather
					// than from the current page's folder.
					if(isNewWindow || link.isReLoadApp_){
						if(!link.isJsOpenApp_)
							pageLocation_ = "";
						url = Utils.getFileFullPath(appid, link.href_, "",pushidentifier_);
					}else
						url = Utils.getFileFullPath(appid, link.href_, pageLocation_,pushidentifier_);
					HashMap<String, String> map = new HashMap<String, String>();
					// getPageParameter returns the path with its parameters removed and puts those
					// parameters into map, which later travels with the OpenLinkEvent.
					url = Utils.getPageParameter(url, map);
					File fi = null;
					if(url != null && !"".equals(url))
						 fi = new File(url);
					boolean isNetWork_ = false;
					// A missing target file, or one that is a directory, removes the config.xml of
					// the globally specified app (not of appid) and shows an error alert, then
					// returns false.
					if (fi == null || !fi.exists()||fi.isDirectory()) {
						Log.debugMessage("htmlpage:链接文件不存在:"+link.href_);
						StringBuffer  appconfigpath = new StringBuffer();
				        appconfigpath = appconfigpath.append(Global
						.getGlobal().getFileRootPath())
						.append("apps").append("/");

						appconfigpath = appconfigpath.append(
							Global.getGlobal().specifiedAppid_)
							.append("/config.xml");
				        File file = new File(appconfigpath.toString());
					     if(file.exists()){
					    	 // The result of delete is not checked.
					    	 file.delete();
					    }
				        Utils.showAlert(UIbase.AlertType.ALERT_ERROR, "错误", "文件已缺失，请主动退出程序后重启应用。","",context,null);
						lastLink = null;
						return false;
					}
					OpenLinkEvent event = new OpenLinkEvent();
					event.isNetConnect_ = false;
					event.href_ = url;
					event.target_ = link.target_.shortValue();
					event.pageParameters_ = map;
					event.isNewWindow_ = isNewWindow;
					event.pushidentifier_ = pushidentifier_;
					String version = "";
					// Only these link kinds read the target app's config.xml, which gives the
					// version and whether its access element has network="true". Other links reuse
					// appid without reading the file.
					if(isNewWindow || link.isReLoadApp_||link.isStartUserDefinedHome_){
						if((link.appID_!=null)&&(link.appID_.length()>0))
							event.appId = link.appID_;

						String tempAppId = event.appId;
						StringBuffer path = new StringBuffer(30);
						path.append("apps").append("/");
						path.append(tempAppId).append("/config.xml");
						String configXmlFilePath = path.toString();
						configXmlFilePath = Utils.getFileFullPath("", configXmlFilePath, "", pushidentifier_);
						File f_servicexml = new File(configXmlFilePath);
						if(!f_servicexml.exists() || f_servicexml.length() <= 0)
						{
							lastLink = null;
							return false;
						}
						DomElement appDomElement = DomParser.parseXmlFile(configXmlFilePath,context);
						if(appDomElement == null){
							lastLink = null;
							return false;
						}
						// A missing access element or a network value other than "true"
						// (case-insensitive) keeps the open fully local.
						DomElement Domaccess = appDomElement.selectChildNode("access");
						if(Domaccess !=null){
							String Attribute_ = Domaccess.getAttribute("network");
							if(Attribute_!=null&&Attribute_.equalsIgnoreCase("true")){
								isNetWork_ = true;
							}
						}
						version = appDomElement.selectChildNode("version").getText();
					}else{
						if(appid != null){
							event.appId = appid;
						}
					}
					event.pageLocation_  = Utils.getpageLocation(url);
					// Network-enabled apps that are not being reloaded get a version check first,
					// and the OpenLinkEvent rides inside it as pEvent_.
					if(isNetWork_ && !(link.isReLoadApp_)){
						  // GetAllVersionEvent with command 23 is used only when both the
						  // new-process setting and the first-connect flag are set; otherwise a
						  // QueryLatestAppEvent is built.
						  if(Global.getOaSetInfo().isNewProc&&HttpConnectModule.isFirstConnect_){
							  GetAllVersionEvent getAllVersionEvent = new GetAllVersionEvent(event.appId,version);
							  getAllVersionEvent.isHomepageUseNet_ = false;
							  getAllVersionEvent.command_ = 23;
							  getAllVersionEvent.pEvent_ = event;
							  getAllVersionEvent.pushidentifier_ = pushidentifier_;
							  aSend((short) 1, getAllVersionEvent, context);
						  }else{
							  QueryLatestAppEvent queryLatestAppevent = new QueryLatestAppEvent(event.appId,version);
							  if(Global.getGlobal().isSpecialAppLoading){
								  queryLatestAppevent.isBackGroundReq_ = true;
							  }
							  queryLatestAppevent.isHomepageUseNet_ = false;
							  queryLatestAppevent.pEvent_ = event;
							  queryLatestAppevent.pushidentifier_ = pushidentifier_;
							  aSend((short) 1, queryLatestAppevent, context);
						  }

					}else{
						// Local opens with no version check send the OpenLinkEvent directly to
						// module 1.
						aSend((short) 1, event, context);
					}
				}
			} else if (urlType == UrlUtil.URLType.URL_SCRIPT) {
				ExecuteScriptEvent event = new ExecuteScriptEvent();
				event.script_ = link.href_;
				WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
				// When showView_ is 4, only the savefile and cancelsavefile scripts go to module
				// 2; every other script goes to module 0 without form parameters.
				if(wmg.showView_ == 4)
				{
				    if((link.href_.equalsIgnoreCase("script:savefile"))||(link.href_.equalsIgnoreCase("script:cancelsavefile")))
					    aSend((short) 2,event,context);
				    else
					    aSend((short) 0,event,context);
				}
				else
				{
					// Download scripts are sent as they are. Every other script either has its
					// open: target resolved or gets form parameters attached.
					if(!event.script_.startsWith("script:download."))
					{
						if(event.script_.startsWith("open:"))
						{
						    // The open: target is rebuilt from the parsed parameter and resolved
						    // through getUrlPath, so relative paths become app file paths.
						    event.script_ = "open:"+getUrlPath(param.toString());
						}
						else if (isPopPage_) {// 处理弹出窗口提交表单
							// A popup submits the first form of the page just below it in the
							// window's page stack, if that index is in range; otherwise no
							// parameters are attached.
							Window win = wmg.getActiveWindow();
							ArrayList<HtmlPage> pages = win.getHtmlPages();
							if (win.getActivePageIndex() - 1 > -1
									&& (win.getActivePageIndex() - 1 < pages.size())) {
								HtmlPage prePage = pages.get(win.getActivePageIndex() - 1);
								event.postParam = prePage.getPostParams(null);
							}
						} else {
							// getPostParams(null) takes the first form of this page, or returns an
							// empty map when the page has none.
							event.postParam = getPostParams(null);
						}
					}
					aSend((short) 2,event,context);
				}
				lastLink = null;
			} else if (urlType == UrlUtil.URLType.URL_JAVASCRIPT) {
				// The engine is created lazily, so javascript: links work even when loading
				// skipped script setup. The parse result becomes this method's return value.
				if (js_ == null) {
					js_ = new JScript(this);
				}
				boolean scriptRet = js_.parseScript(param.toString(), false);
				lastLink = null;
				return scriptRet;
			} else if (urlType == UrlUtil.URLType.URL_DOWNLOADSCRIPT) {
                // Builds a script command from fixed parts joined by ".@&": app id, charset,
                // "TEMP.DATA" and the parsed parameter. An empty charset leaves an empty field
                // between separators.
                StringBuffer href = new StringBuffer();
                href.append("script:download.").append(appid_).append(".@&").append(charset_).append(".@&")
                        .append("TEMP.DATA").append(".@&").append(param);

                ExecuteScriptEvent event = new ExecuteScriptEvent();
                event.script_ = href.toString();
                aSend((short) 2,event,context);
			} else if (urlType == UrlUtil.URLType.URL_PREVIEWSCRIPT) { //previewscript 点击
		        // The unique identifier lets the response be matched to this page; the charset is
		        // attached only when set.
		        PreviewFileEvent event = new PreviewFileEvent();
		        event.url_ = param.toString();
		        event.appid_ = appid_;
		        event.htmlPageUniqueIdentifier_ = uniqueIdentifier_;
		        if ((charset_ != null) && (charset_.length() > 0)) {
		        	event.charset_ = charset_;
		        }
		        event.target_ = link.target_.shortValue();
		        aSend((short) 1, event, context);
		    }
			 else if (urlType == UrlUtil.URLType.URL_OPENFILE) { //openfile 点击
			        // Same command layout as the download branch, under the openfile prefix.
			        StringBuffer href = new StringBuffer();
			        href.append("script:openfile.").append(appid_).append(".@&").append(charset_).append(".@&")
			                .append("TEMP.DATA").append(".@&").append(param);
			        ExecuteScriptEvent event = new ExecuteScriptEvent();
			        event.script_ = href.toString();
			        aSend((short) 2,event,context);

			    }
		    else if (urlType == UrlUtil.URLType.URL_POPCONTEXTMENU) {// 长按弹出菜单
				// Without a triggering view, nothing is shown and lastLink is left set.
				if (pView != null) {
					pView.popContextmenu(link.href_,context);
					lastLink = null;
				}
			}
			Log.i("end hand link open="+System.currentTimeMillis());
			// Every non-popup path that gets this far reports true, including URL types that match
			// no branch above.
			isOpen = true;
		}

		return isOpen;
	}

	public void aSend(short dstModule, EventObj event,Context context) {
		// Marks the event as sent by a page, as opposed to a module, before it is posted to the
		// given destination module.
		event.srcModule_ = -1;
		EventManager.getInstance().postEvent(dstModule, event,context);
	}

	public void closeWindow(Context context) {
        Utils.closePage(context);
	}

	/**
	 * handle refresh event
	 *
	 * @param event
	 * @return
	 */
	public boolean handleRefreshEvent(RefreshEvent event,Context context) {
		// Reloads from the document's stored text. If that text is null, nothing is reset and
		// false is returned.
		String document = document_.getText();
		if (document != null) {
			boolean ret = false;
			title_ = " ";
			isTitleShow = true;
			clickModule_ = null;
			isSwitchScreen_ = false;
			isPopPage_ = false;

			isFullScreenState_ = false;
			isNormalScreenState_ = true;

			if (idMap_ != null) {
				idMap_.clear();
			}
			// Fresh maps replace the cleared ones, so lists other code kept from the old maps are
			// left empty rather than refilled.
			idMap_ = new HashMap<String, ArrayList<View>>();

			if (nameMap_ != null) {
				nameMap_.clear();
			}
			nameMap_ = new HashMap<String, ArrayList<View>>();

			if (tagMap_ != null) {
				tagMap_.clear();
			}
			tagMap_ = new HashMap<String, ArrayList<View>>();

			css_ = new MyStyle();
			target_ = "";
			inputFileView_ = null;
			charset_ = "";
			// isUnLoadJs_ is forced to false, so a refreshed page always gets a new JScript engine
			// even if the first load skipped scripts.
			ret = loadXhtml(document, false,context);

			return ret;
		}
		return false;

	}

	/**
	 * @return the postParams
	 */
	public LinkeHashMap getPostParams(String formId) {

		// Always returns a map: empty when the page has no form, no form list, or no form with the
		// requested id.
		LinkeHashMap postParams = new LinkeHashMap();
		Object result;
		String tag = "form";
		if ((tagMap_ != null) && (tagMap_.containsKey(tag))) {
			ArrayList<View> list = tagMap_.get(tag);
			if ((list == null) || (list.size() == 0)) {
				return postParams;
			}

			// With no form id, the first registered form is used. The list elements are cast to
			// FormView, so the "form" tag list must hold only form views.
			if ((formId == null) || (formId.equals(""))) {
				FormView formView = (FormView) list.get(0);
				postParams = formView.getPostParams();
				result = postParams;
				return (LinkeHashMap) result;
			}
			int sz = list.size();
			// Returns the first form whose id equals formId exactly; a later form with the same id
			// is never reached.
			for (int i = 0; i < sz; i++) {
				FormView formView = (FormView) list.get(i);
				String id = formView.getID();
				if (id.equals(formId)) {
					postParams = formView.getPostParams();
					result = postParams;
					return (LinkeHashMap) result;
				}
			}
		}
		return postParams;
	}

	/**
	 * 在htmlpage节点下添加body节点，如果有body节点则不添加
	 */
	public void appendBody(Context context) {
		Element pRootElem = this.document_.getRootElement();
		boolean isHasbody = false;
		// Only direct children of the root are checked; a body nested deeper does not count.
		int size = pRootElem.getElementCount();
		for (int i = 0; i < size; i++) {
			Element el = pRootElem.getElement(i);
			if (el.getTagId() == HtmlConst.TAG_BODY) {
				isHasbody = true;
				break;
			}
		}
		// Without a tag-3 child, a new one is inserted after the first tag-42 child, or before
		// it when a tag-43 child comes first. If neither exists, nothing is added.
		if (!isHasbody) {
			for (int i = 0; i < size; i++) {
				Element el = pRootElem.getElement(i);
				if (el.getTagId()==HtmlConst.TAG_HEADER) {
					Element bodyE = new Element(pRootElem.getDocument(),
							pRootElem, 0, 0);
					bodyE.tagId = HtmlConst.TAG_BODY;
					pRootElem.childElements.add(i+1, bodyE);
					break;
				}else if(el.getTagId()==HtmlConst.TAG_FOOTER){
					Element bodyE = new Element(pRootElem.getDocument(),
							pRootElem, 0, 0);
					bodyE.tagId = HtmlConst.TAG_BODY;
					pRootElem.childElements.add(i, bodyE);
					break;
				}

			}

		}

	}

    /**
     * 解析head中的脚本和样式、body中的事件属性，没有menubar节点时按需添加
     *
     */

	public void appendMenuBar(Context context) {
		Element pRootElem = this.document_.getRootElement();

		boolean hasMenu = false;

		int size = pRootElem.getElementCount();
		String js = "";
		StringBuffer sb = new StringBuffer();
		// Scans root children in order and stops at the first menubar, so a head or body that
		// comes after the menubar is not read.
		for (int i = 0; i < size; i++) {
			Element el = pRootElem.getElement(i);
			if (el.getTagId() == HtmlConst.TAG_MENUBAR) {
				hasMenu = true;
				// An empty menubar gets a single menu child so it always has something to build.
				if(el.getElementCount() <= 0) {
					Element elMenu = new Element(el.getDocument(),
							el, 0, 0);
					elMenu.tagId = HtmlConst.TAG_MENU;
					el.childElements.add(elMenu);
				}
				break;
			}else if(el.getTagId() == HtmlConst.TAG_HEAD){
				// Only direct children of head are read. appendJs instead reads the children of
				// head's first child.
				if(el.getElementCount()>0){
				//加载脚本和css
					int headSize = el.getElementCount();
					for (int j = 0; j < headSize; j++) {
						Element headEl = el.getElement(j);
						if (headEl.getTagId() == HtmlConst.TAG_SCRIPT) {
							// A script with src has the resolved file's text read first, then any
							// inline text from the element's first child. Each part ends with
							// CRLF.
							String src = headEl.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC), "");
							if (src.length() > 0) {
								src = getUrlPath(src);
								Utils.readTxtFile(src, sb);
								sb.append("\r\n");
								if (headEl.getElementCount() > 0) {
									js = headEl.getElement(0).attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
									if (js.length() > 0) {
										sb.append(js).append("\r\n");
									}
								}
							} else {
								if (headEl.getElementCount() > 0) {
									js = headEl.getElement(0).attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
									if (js.length() > 0) {
										sb.append(js).append("\r\n");
									}
								}
							}
						}
						// A new CSS buffer is made for every head child and loaded at once, so
						// style and link sheets are applied one at a time in document order;
						// non-style children load an empty string.
						StringBuffer _cssStr = new StringBuffer();
						if (headEl.getTagId() == HtmlConst.TAG_STYLE) {
							if (headEl.childElements != null && headEl.childElements.size() > 0) {
								Element ep = headEl.getElement(0);
								if (ep != null){
									_cssStr.append(ep.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), ""));
                    		}
							}
						}
						if(headEl.getTagId() == HtmlConst.TAG_LINK){
							String cssLinkHref = headEl.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");
							if(cssLinkHref.trim().length()>0){
								String filepath = Utils.getFileFullPath(appid_,cssLinkHref.trim(),pageLocation_,pushidentifier_);
								if(filepath!=null && filepath.length()>0){
									String src = FileUtil.readTxtFile(filepath, context);
									if(src!=null&&!"".equals(src)){
										_cssStr.append(src);
									}
								}
							}
						}
						// Link hrefs resolve against the app and the current page location, the
						// same way getUrlPath resolves relative paths.
						if(css_ != null)
							css_.loadCss(_cssStr.toString());
					}

				}
			}else if(el.getTagId()==HtmlConst.TAG_BODY){
				//获取body中的属性，给注册
				onload_	= el.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONLOAD), "");
				// Missing body attributes become empty strings, which the lifecycle methods treat
				// as "no handler".
				onstart_ = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONSTART), "");
				onstop_ = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONSTOP), "");
				ondestroy_ = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONDESTROY), "");
				onresize = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONRESIZE), "");
				onpushdataarrival_  = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONPUSHDATAARRIVAL), "");


			}
		}

		// With scripts enabled an engine is always created, even with no script text. With scripts
		// disabled, one is created only when script text exists, so js_ may stay null or keep an
		// earlier engine.
		js = sb.toString();
		if (!isUnLoadJs_) {
			js_ = new JScript(this);
			if(js.length()>0){
				script.append(js);
			}
		}  else {
			if(js.length()>0){
				js_ = new JScript(this);
				script.append(js);
			}
		}

		// Popup pages and pages that already have a menubar never get one added.
		if (!hasMenu && !isPopPage_) {
			boolean isFullView = false;
			Element elMenuBar;
			for (int i = 0; i < size; i++) {
				Element el = pRootElem.getElement(i);
				if (el.getTagId() == HtmlConst.TAG_BODY) {
					Element ele;
					int bodySzie = el.childElements.size();
					for (int j = 0; j < bodySzie; j++) {
						ele = el.childElements.get(j);
						// Only the first body child is examined for full-screen content; the
						// search covers each of its children and, through hasFullScreenView, all
						// their descendants.
						if (View.isFullScreenView(ele.getTagId())) {
							isFullView = true;
							break;
						}
						if (hasFullScreenView(ele)) {
							isFullView = true;
						}
						if(isFullView==true){
							break;
						}
					}
					break;
				}
			}
			// A full-screen view anywhere in the body hides the menubar flag and adds no menubar
			// element.
			if (isFullView) {
				showMenubar=false;
				return;
			}
			// Builds menubar > p > menu and appends it as the last root child, after the body.
			elMenuBar = new Element(pRootElem.getDocument(), pRootElem, 0, 0);
			elMenuBar.tagId = HtmlConst.TAG_MENUBAR;
			Element elP = new Element(elMenuBar.getDocument(),elMenuBar,0,0);
			elP.tagId = HtmlConst.TAG_P;
			Element elMenu = new Element(elP.getDocument(),
					elP, 0, 0);
			elMenu.tagId = HtmlConst.TAG_MENU;
			// menubar下多一层p
			elMenuBar.childElements.add(elP);
			elP.childElements.add(elMenu);
			// Since this runs before appendBody, a body inserted later is placed by header or
			// footer position, not by this menubar.
			pRootElem.childElements.add(elMenuBar);
		}

	}


	/**
	 * Depth-first search that returns true as soon as the element or any descendant has a
	 * full-screen tag id; leaf elements end the recursion.
	 */
	private boolean hasFullScreenView(Element el) {
		if (View.isFullScreenView(el.getTagId())) {
			return true;
		}
		for (int k = 0; k < el.childElements.size(); k++) {
			if (hasFullScreenView(el.childElements.get(k))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 解析js
	 */
	public void appendJs(Context context) {
		Element pRootElem = this.document_.getRootElement();
		int size = pRootElem.getElementCount();
		String js = "";
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < size; i++) {
			Element el = pRootElem.getElement(i);
			// Reads the children of head's first child, one level deeper than appendMenuBar.
			// Unlike appendMenuBar, it runs the collected script at once with parseScript instead
			// of buffering it.
			if (el.getTagId() == HtmlConst.TAG_HEAD&&el.getElementCount()>0) {
				Element pElement = el.getElement(0);
				int headSize = pElement.getElementCount();
				for(int j = 0;j<headSize;j++){
					Element headEl = pElement.getElement(j);
					if(headEl.getTagId() == HtmlConst.TAG_SCRIPT){
						String src = headEl.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC), "");
						if(src.length()>0){
							// The external file is read through FileUtil with the context, and its
							// text is appended without checking for a null or empty result.
							sb.append(FileUtil.readTxtFile(getUrlPath(src), context)).append("\r\n");
							if(headEl.getElementCount()>0){
								js = headEl.getElement(0).attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
								if(js.length()>0){
									sb.append(js).append("\r\n");
								}
							}
						}else{
							if(headEl.getElementCount()>0){
								js = headEl.getElement(0).attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
								if(js.length()>0){
									sb.append(js).append("\r\n");
								}
							}
						}
					}
				}
			}else if(el.getTagId() == HtmlConst.TAG_BODY){
				//获取body中的属性，给注册
				onload_	= el.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONLOAD), "");
				onstart_ = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONSTART), "");
				onstop_ = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONSTOP), "");
				ondestroy_ = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONDESTROY), "");
				onresize = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONRESIZE), "");
				onpushdataarrival_  = el.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONPUSHDATAARRIVAL), "");
			}
		}

		js = sb.toString();
		// Same engine rule as appendMenuBar: always a new engine when scripts are enabled,
		// otherwise only when there is script text to parse.
		if (!isUnLoadJs_) {
			js_ = new JScript(this);
			if(js!=null&&js.length()>0){
				js_.parseScript(js, false);
			}
		}  else {
			if(js!=null&&js.length()>0){
				js_ = new JScript(this);
				js_.parseScript(js, false);
			}
		}
	}

	/**
	 * get name
	 *
	 * @return
	 */
	public String getName() {
		return title_;
	}

	public void setName(String name)
	{
		title_ = name;
		// The title bar is refreshed only when a context has been set; without one, only title_
		// changes.
		if(context != null)
		    EngineUtils.getPageAdapter(context).setTitleAndBar(true);
	}
	/**
	 *
	 * get is title show
	 *
	 * @return
	 */
	public boolean getIsTitleShow() {
		return isTitleShow;
	}

	/**
	 * 获取document对象
	 *
	 * @return Document类型
	 */
	public HtmlDocument getDocument() {
		return document_;
	}

	/**
	 * 按id寻找对象
	 *
	 * @param id
	 *            要查找view的id属性值
	 * @return
	 */
	public  View getElementById(String id) {
		ArrayList<View> list = null;
		int index;
		View view= null;
		// A null map, an unknown id or an empty list all return null. A release sets the map to
		// null, and this check covers that case.
		if (idMap_ != null) {
			list = idMap_.get(id);
			if (list != null) {
				if (list.size() > 0) {
					// The last view registered for the id wins.
					index = list.size() - 1;
					view = list.get(index);
				}
			}
		}
		return view;
	}

	/**
	 *
	 * 按name寻找view 对象
	 *
	 * @param name
	 *            要寻找的view 对象的name属性
	 * @return
	 */
	public ArrayList<View> getElementsByName(String name) {
		ArrayList<View> list = null;
		// Returns the stored list itself, so callers that change it also change the page's map.
		list = nameMap_.get(name);
		return list;
	}

	/**
	 * get all page elements by tagname
	 *
	 * @param tagName
	 * @return
	 */
	public ArrayList<View> getElmentsByTagName(String tagName) {
		// Returns null after release or for unknown tags.
		return tagMap_==null?null:tagMap_.get(tagName);
	}

	/**
	 * 获取图片请求
	 *
	 *            page 页面
	 */
	public ArrayList<HttpReqInfo> getImageRequest(HtmlPage page) {
		// Uses the given page's app id, push identifier and charset for every request rather than
		// this page's fields. Returns an empty list when no matching views need loading.
		ArrayList<HttpReqInfo> requests = new ArrayList<HttpReqInfo>(0);

		ArrayList<View> listImg = getElmentsByTagName("img");
		ArrayList<View> listReportImg = getElmentsByTagName("report");
		ArrayList<View> listAlbumImg = getElmentsByTagName("album");
		if (listImg != null && listImg.size() > 0) {
			int imgCount = listImg.size();
			for (int i = 0; i < imgCount; i++) {
				View v = listImg.get(i);
				// Only views whose tag type is the image type count. The GIF check comes first,
				// and local files never produce a request.
				if (v != null&&v.getTagType()==HtmlConst.TAG_IMAGE) {
					if(v instanceof GifImgView){
						if(!(v.isLocalFile())){
							GifImgView gifImgView = (GifImgView) v;
							HttpReqInfo httpReqInfo = new HttpReqInfo();
							httpReqInfo.refreshImg = gifImgView;
							httpReqInfo.dlgid_ = gifImgView.viewId;
							httpReqInfo.command_ = 6;
							httpReqInfo.appid_ = page.appid_;
							httpReqInfo.picUrl = gifImgView.getSrc();
							httpReqInfo.pushidentifier_ = page.pushidentifier_;
							requests.add(httpReqInfo);
						}
					}else if(v instanceof ImgView){
					    if(!v.isLocalFile()){
							ImgView imgView = (ImgView) v;
							HttpReqInfo httpReqInfo = new HttpReqInfo();
							httpReqInfo.refreshImg = imgView;
							httpReqInfo.dlgid_ = imgView.viewId;
							httpReqInfo.command_ = 6;
							httpReqInfo.appid_ = page.appid_;
							httpReqInfo.picUrl = imgView.getSrc();
							httpReqInfo.pushidentifier_ = page.pushidentifier_;
							requests.add(httpReqInfo);
					    }
					}
				}
			}
		}
		// Each album photo is checked for a cached icon at IMG_CACHEDIR plus the md5 of its
		// checked URL.
		if (listAlbumImg != null && listAlbumImg.size() > 0) {
			int imgCount = listAlbumImg.size();
			for (int i = 0; i < imgCount; i++) {
				View v = listAlbumImg.get(i);
				if (v != null && v.getTagType() == HtmlConst.TAG_ALBUM) {
					AlbumView albumView = (AlbumView) v;
					if(v instanceof AlbumView){
						ArrayList<Photo> photoList = albumView.getPhotoList();
						for (int j = 0; j < photoList.size(); j++) {
							Photo p = photoList.get(j);
							String path = EventObj.IMG_CACHEDIR;
							String keyurl = Utils.md5(v.checkUrl(p.photoIcon));
							path =path + keyurl;
							// A cached icon replaces photoIcon with the cache path, so no request
							// is made for it.
							if (new File(path).exists()) {
								p.photoIcon = path;
							} else {
								// Uncached network icons are requested with the photo's list
								// position in index, and the photo's request counter goes up by
								// one for each request built.
								if (p.isIconNetImage) {
									HttpReqInfo httpReqInfo = new HttpReqInfo();
									httpReqInfo.refreshImg = albumView;
									httpReqInfo.index=j;
									httpReqInfo.dlgid_ = albumView.viewId;
									httpReqInfo.command_ = 6;
									httpReqInfo.appid_ = page.appid_;
									httpReqInfo.pushidentifier_ = page.pushidentifier_;
									httpReqInfo.picUrl = p.photoIcon;
									requests.add(httpReqInfo);
									p.reqIconIndex++;
								}
							}
						}
					}
				}
			}
		}

		// Report views whose data comes over HTTP get a request with command 9. Pie, column and
		// curve charts are handled the same way.
		if (listReportImg != null && listReportImg.size() > 0) {
 			int reportCount = listReportImg.size();
 			for (int i = 0; i < reportCount; i++) {
 				View v = listReportImg.get(i);
 				if (v != null && (v.getTagType() ==HtmlConst.TAG_REPORT)) {
 					if(v instanceof PieChartView)
 					{
	 					PieChartView pieChartView = (PieChartView) v;
	 					if(pieChartView.isHttpFile())
	 					{
		 					HttpReqInfo httpReqInfo = new HttpReqInfo();
		 					httpReqInfo.refreshImg = pieChartView;
		 					httpReqInfo.dlgid_ = pieChartView.viewId;
		 					httpReqInfo.command_ = 9;
		 					httpReqInfo.appid_ = page.appid_;
		 					// Assumes the page charset is non-null; the charset entry is added
		 					// only when it is non-empty.
		 					if(page.charset_.length() > 0){
			 					httpReqInfo.hashMap_.add("charset", page.charset_);
		 					}
		 					httpReqInfo.picUrl = pieChartView.getHttpUrl();
		 					httpReqInfo.pushidentifier_ = page.pushidentifier_;
		 					requests.add(httpReqInfo);
	 					}
 					}
 					else  if(v instanceof ColumnchartView)
 					{
	 					ColumnchartView columnChartView = (ColumnchartView) v;
	 					if(columnChartView.isHttpFile())
	 					{
	 						HttpReqInfo httpReqInfo = new HttpReqInfo();
		 					httpReqInfo.refreshImg = columnChartView;
		 					httpReqInfo.dlgid_ = columnChartView.viewId;
		 					httpReqInfo.command_ = 9;
		 					httpReqInfo.appid_ = page.appid_;
		 					if(page.charset_.length() > 0){
			 					httpReqInfo.hashMap_.add("charset", page.charset_);
		 					}
		 					httpReqInfo.picUrl = columnChartView.getHttpUrl();
		 					httpReqInfo.pushidentifier_ = page.pushidentifier_;
		 					requests.add(httpReqInfo);
	 					}
 					} else  if(v instanceof  CurveChartView)
 					{
	 					CurveChartView columnChartView = (CurveChartView) v;
	 					if(columnChartView.isHttpFile())
	 					{
	 						HttpReqInfo httpReqInfo = new HttpReqInfo();
		 					httpReqInfo.refreshImg = columnChartView;
		 					httpReqInfo.dlgid_ = columnChartView.viewId;
		 					httpReqInfo.command_ = 9;
		 					httpReqInfo.appid_ = page.appid_;
		 					if(page.charset_.length() > 0){
			 					httpReqInfo.hashMap_.add("charset", page.charset_);
		 					}
		 					httpReqInfo.picUrl = columnChartView.getHttpUrl();
		 					httpReqInfo.pushidentifier_ = page.pushidentifier_;
		 					requests.add(httpReqInfo);
	 					}
 					}
 				}
 			}
 		}
		return requests;
	}


	public void beignPreferenceChange() {
		beignPreferenceChange = true;
	}

	public void endPreferenceChange() {
		// Requires context to be set; the adapter's views are cleared and rebuilt before the
		// preference flag is turned off.
		HtmlPageViewAdapter va = EngineUtils.getPageAdapter(context);
		va.clearViews();
		va.refreshAllView();
		beignPreferenceChange = false;
	}

  public void onLoad()
  {
  	// Runs the body onload text in the engine's global scope. Errors are only logged here, while
  	// the other lifecycle hooks show them as alerts.
  	if(js_!=null&&onload_!=null&&onload_.length()>0){
	  	try {
	  		js_.getContext().evaluateString(js_.getGlobalObj(), onload_, "window.onload", 1, null);
	  	} catch (Exception e) {
	  		Log.e("js onload error ------"+e.getMessage());
	  	}
  	}
  }

  public void onStart()
  {
  	if(js_!=null&&onstart_!=null&&onstart_.length()>0){
	  	try {
	  		js_.getContext().evaluateString(js_.getGlobalObj(), onstart_, "window.onstart", 1, null);
	  	} catch (Exception e) {
	  		try {
				// The error text goes into a JavaScript alert with parentheses removed and single
				// quotes escaped, so a message like x ('a') becomes alert('x \'a\''). If that
				// alert fails too, its stack trace is printed.
				js_.getContext().evaluateString(js_.getGlobalObj(), "alert('"+e.getMessage().replace("(", "").replace(")", "").replace("'", "\\'")+"')",  "javaScript", 1, null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	  	}
  	}
  }

  public void onDestroy()
  {
  	if(js_!=null&&ondestroy_!=null&&ondestroy_.length()>0){
	  	try {
	  		js_.getContext().evaluateString(js_.getGlobalObj(), ondestroy_, "window.ondestroy", 1, null);
	  	} catch (Exception e)
		{
	  		try {
				js_.getContext().evaluateString(js_.getGlobalObj(), "alert('"+e.getMessage().replace("(", "").replace(")", "").replace("'", "\\'")+"')",  "javaScript", 1, null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	  	}
  	}
  }

	public void onStop()
	{
		if(js_!=null&&onstop_!=null&&onstop_.length()>0){
			try {
				js_.getContext().evaluateString(js_.getGlobalObj(), onstop_, "window.onstop", 1, null);
			} catch (Exception e)
			{
				try {
					js_.getContext().evaluateString(js_.getGlobalObj(), "alert('"+e.getMessage().replace("(", "").replace(")", "").replace("'", "\\'")+"')",  "javaScript", 1, null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	public void onResize()
	{
		if(js_!=null&&onresize!=null&&onresize.length()>0){
			try {
				js_.getContext().evaluateString(js_.getGlobalObj(), onresize, "window.onresize", 1, null);
		  	} catch (Exception e) {
		  		try {
					js_.getContext().evaluateString(js_.getGlobalObj(), "alert('"+e.getMessage().replace("(", "").replace(")", "").replace("'", "\\'")+"')",  "javaScript", 1, null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
		  	}
		}

	}
	/**
	 * Filled from the body's push-data attribute during loading and run by onPushDataArrival; the
	 * context and intent arguments are not passed into the script.
	 */
	public String 	onpushdataarrival_;
	public void onPushDataArrival(Context context,Intent intent)
	{
	  	if(js_!=null&&onpushdataarrival_!=null&&onpushdataarrival_.length()>0){
		  	try {
		  		js_.getContext().evaluateString(js_.getGlobalObj(), onpushdataarrival_, "window.onpushdataarrival", 1, null);
		  	} catch (Exception e)
			{
		  		try {
					js_.getContext().evaluateString(js_.getGlobalObj(), "alert('"+e.getMessage().replace("(", "").replace(")", "").replace("'", "\\'")+"')",  "javaScript", 1, null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
		  	}
	  	}
	}
	/**
	 * converi src path to file path
	 * @param url
	 * @return
	 */
	public  String getUrlPath(String url) {
		// Null or empty input gives an empty string.
		if (url == null || url.length() <= 0) {
			return "";
		}
		// Absolute URLs, scheme-style prefixes, "open:" and anything with "(" and ")" after its
		// first character pass through unchanged, so "foo(1)" is treated as a call, not a path.
		if (url.startsWith("http")
				|| url.startsWith("script:") || url.startsWith("sendsms:")
				|| url.startsWith("tel:") || url.startsWith("cache@")
				|| url.startsWith("imgdata:") || url.startsWith("browser:")
				|| url.startsWith("datasource://") || url.startsWith("download@")
				|| url.startsWith("disk:") || url.startsWith("ftp://")
				|| url.startsWith("sftp://") || (url.indexOf("(") > 0 && url.indexOf(")") > 0)
				|| url.startsWith("open:")) {//处理带参数、js执行方法的情况
			return url;
		} else {
			// "push:" paths resolve through the push file location for this page's push
			// identifier; every other path is resolved against the app and current page location.
			if (url.startsWith("push:")) {
				return Utils
						.getPushFilePath(url, pushidentifier_);
			} else {
				return Utils.getFileFullPath(appid_, url,
						pageLocation_,pushidentifier_);
			}
		}
	}

	public void setContext(Context con) {
		this.context = con;
	}

	/**
	 * @return
	 */
	public View getView() {
		return rootView_;
	}

	/**
	 * on release
	 */
	public void release(){
		// The maps are set to null, not just emptied, so later id and tag lookups return null.
		if(idMap_ != null){
			idMap_.clear();
			idMap_ = null;
		}
		if(nameMap_ != null){
			nameMap_.clear();
			nameMap_ = null;
		}
		if(tagMap_ != null){
			tagMap_.clear();
			tagMap_ = null;
		}
		if(context != null){
			context = null;
		}
		if(css_ != null){
			css_.clear();
			css_ = null;
		}

		if(editViewList_ != null){
			editViewList_.clear();
			editViewList_ = null;
		}
		// Clears the root element's content while document_ itself stays referenced.
		if(document_ != null && document_.getRootElement() != null){
			document_.getRootElement().clear();
		}
		// The engine is told it is being destroyed before the reference is dropped, so lifecycle
		// hooks called after release do nothing.
		if(this.js_ != null){
			js_.onDestroyed();
			js_ = null;
		}
		lastLink = null;
		upHdiv = null;
		downHdiv = null;
		isLoadUpHdiv = false;
		isLoadDownHdiv = false;
		isUpHDivShow = false;
		isDownHDivShow = false;
		WholeBodyH = 0;
		pageSv = null;
		popPageLp = null;

		bindMenuKeyView_ = null;
		bindBackKeyView_ = null;
	}

	public JScript getJS()
	{
		return js_;
	}

	/**
	 * Header and footer scroll-div state, set outside this class and reset by release.
	 */
	public HDivView upHdiv;
	public HDivView downHdiv;

    /**
     * The loaded and shown flags for both divs go back to false in release.
     */
    public boolean isLoadUpHdiv =false;

    public boolean isLoadDownHdiv = false;

    public boolean isUpHDivShow = false;

    public boolean isDownHDivShow = false;

    /**
     * The page's scroll container, dropped by release.
     */
    public ScrollView pageSv = null;

    /**
     * Created only by the three-argument constructor and filled outside this class.
     */
    public   HashMap<String,String> pageParameters_;
}
