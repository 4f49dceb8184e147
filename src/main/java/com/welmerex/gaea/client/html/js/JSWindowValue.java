/*
 * Gives page scripts a browser-like window object: properties such as self, window, document,
 * name, id and an opener, plus alert and confirm dialogs, page opening and closing, timers,
 * per-window session values and scrolling. Each instance is bound to one HtmlPage through
 * setHtmlPage, after jsConstructor has stored the scope that the document object and the name
 * property are created in. Most script functions come in two forms: a jsFunction_ form that takes
 * the window as thisObj, and a plain static form that reads the scope's "window" property and
 * delegates to it. When the bound page is gone or its Activity is finishing, dialogs, open and
 * close fall back to another page, which comes from Utils.getPageButAlertPage or from the active
 * page of the active window. Timers use one java.util.Timer each, are recorded in static maps
 * shared by every window, and post their script runs to Utils.openPageHander; onDestroyed cancels
 * the timers this page set.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Rhino turns jsGet_/jsSet_ methods into script properties, jsFunction_ methods into script
 * functions and jsConstructor into the constructor when the class is registered through
 * ScriptableObject.defineClass.
 */
public class JSWindowValue extends ScriptableObject {
	private static final long serialVersionUID = 10000000001L;

	/**
	 * Created and published by setHtmlPage when it is asked to create a document; release drops
	 * it.
	 */
	public JSDocumentValue document;
	private String defaultStatus;
	/**
	 * The page this window belongs to; the page-bound getters, setters and preference calls use it
	 * without a null check, so setHtmlPage must run first.
	 */
	private HtmlPage page_;
	/**
	 * The scope handed to the constructor; setHtmlPage creates the document in it and defines
	 * document, Document and name on it.
	 */
	private Scriptable global;

	/**
	 * Shared id counter for setInterval and setTimeout, pre-incremented on each call, so the first
	 * timer gets id 101 and ids never repeat within the process.
	 */
	private static int timerId = 100;
	/**
	 * Timer id to Timer, for both intervals and timeouts, so clearInterval can stop a timeout id
	 * and clearTimeout an interval id.
	 */
	private static HashMap<Integer, Timer> hashMapTime_ = new HashMap<Integer, Timer>();
	// The page that set each timer.
	private static HashMap<Integer, HtmlPage> timerPages_ = new HashMap<Integer, HtmlPage>();
	
	/**
	 * onDestroyed only cancels timers while this flag is true.
	 */
	public static boolean isClearTimer = true;

	/**
	 * Called by Rhino when the object is constructed; the scope it stores must be set before
	 * setHtmlPage is asked to create a document.
	 */
	public void jsConstructor(Scriptable global) {
		this.global = global;
	}
	
	/**
	 * Exposes the live shared map, not a copy, so callers see and change the same timers.
	 */
	public static HashMap<Integer, Timer> getTimerMap(){
		return hashMapTime_;
	}

	public JSWindowValue jsGet_self() {
		return this;
	}
	
	/**
	 * 获取父窗口
	 * 
	 * @return
	 */
	public JSWindowValue jsGet_openner() {
		// parentGlob_ on this page's script caches the opener found by an earlier call; it is
		// checked below before being reused.
		JSWindowValue parentObj = getWindow().getJS().parentGlob_;

		JSWindowValue value = null;
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(Module.MODULE_WINMANAGER);
		Window win = wmm.getActiveWindow();
		
		Utils.getPageButAlertPage();
		
		// A cached opener is kept only if some page still in the active window has it as its
		// script's global object; the scan runs from the top page down.
		if (parentObj != null) {
			boolean isFind = false;
			ArrayList<HtmlPage> pages = win.getHtmlPages();
			int iSize = pages.size();
			for (int i = iSize - 1; i >= 0; i--) {
				HtmlPage page = pages.get(i);
				if (page.getJS() != null&&page.getJS().getGlobalObj()== parentObj) {
					isFind = true;
					break;
				}
			}

			// The cached page has left the window, so the cache is cleared and the opener is
			// looked up again below.
			if (!isFind) {
				parentObj = null;
				getWindow().getJS().parentGlob_ = null;
			}
		}
		if (parentObj == null) {
			Scriptable scriptable = null;
			// The opener is the page one below this one: this page's own pageIndex_ when it has
			// one, otherwise the active page index. For pages [A, B, C] with C active and
			// pageIndex_ -1, activeIndex is 2 and the opener is B's window.
			int activeIndex = win.getActivePageIndex();
			if (page_.pageIndex_>=0&&page_.pageIndex_!=activeIndex){
				activeIndex = page_.pageIndex_;
			}
			// The bottom page, at index 0, has no opener, so the result stays null.
			if (activeIndex != 0) {
				HtmlPage parentHtmlPage = win.getHtmlPages()
						.get(activeIndex - 1);
				if (parentHtmlPage != null) {
					// The page with appid "home_gaea@welmerex" is never returned as an opener.
					if (!"home_gaea@welmerex".equals(parentHtmlPage.appid_)) {
						// Records the parent's index so that a later lookup from that page starts
						// from the right place.
						parentHtmlPage.pageIndex_ = activeIndex-1;
						if (parentHtmlPage.getJS() != null) {
							scriptable = parentHtmlPage.getJS()
									.getWindowValue();
							// Caches the found opener so the next call can take the faster path
							// above.
							getWindow().getJS().parentGlob_ = (JSWindowValue) scriptable;
							parentObj = (JSWindowValue)scriptable;
						}
					}
				}
			}
			
		}
		value = parentObj;
		return value;
	}

	public String jsGet_name() {
		return page_.getName();
	}

	public void jsSet_name(String name) {
		page_.setName(name);
	}

	public String jsGet_id() {
		return page_.pageUniqueIdentifier_;
	}

	public void jsSet_id(String id) {
		page_.pageUniqueIdentifier_ = id;
	}

	public String jsGet_defaultStatus() {
		return defaultStatus;
	}

	public void jsSet_defaultStatus(String defaultStatus) {
		this.defaultStatus = defaultStatus;
	}

	public JSDocumentValue jsGet_document() {
		return document;
	}

	public JSWindowValue jsGet_window() {
		return this;
	}
	
	public String jsGet_objName(){
		return "window";
	}

	/**
	 * Needs a current Rhino Context, since the document is made with
	 * Context.getCurrentContext().newObject; with isCreateDoc false only the page is rebound and
	 * document is left as it was.
	 */
	public void setHtmlPage(HtmlPage page, boolean isCreateDoc) {
		page_ = page;

		if (isCreateDoc) {
			document = (JSDocumentValue) Context.getCurrentContext().newObject(
					global, "JSDocumentValue", new Object[0]);
			document.setDocument(page_.document_, global);
			// Installed as constant properties, so scripts cannot reassign document or Document on
			// the scope.
			ScriptableObject.putConstProperty(global, "document", document);
			ScriptableObject.putConstProperty(global, "Document", document);

			// Defines name on the global scope as a non-enumerable property backed by the static
			// getName and setName below, so reading or writing name goes through the page rather
			// than a plain field.
			try {
				Method gmethod = this.getClass().getMethod("getName",
						Scriptable.class);
				Method smethod = this.getClass().getMethod("setName",
						Scriptable.class, String.class);

				((ScriptableObject) global).defineProperty("name",
						page_.getName(), gmethod, smethod,
						ScriptableObject.DONTENUM);

			} catch (SecurityException e) {
				// A missing accessor is only logged; the page still loads, just without the name
				// property.
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置window的name属性
	 * 
	 * @param thisObj
	 * @param name
	 */
	public static void setName(Scriptable thisObj, String name) {
		((JSWindowValue) thisObj).getWindow().setName(name);
	}

	/**
	 * 获取window的name属性
	 * 
	 * @param thisObj
	 */
	public static String getName(Scriptable thisObj) {
		// Both accessors cast thisObj to JSWindowValue and go to its page, so they work only when
		// Rhino passes a window object as thisObj.
		return ((JSWindowValue) thisObj).getWindow().getName();
	}
	
	//显示alert提示框
	public static void win_alert(android.content.Context context, String msg){
		
		// Shows an information alert with the tip title from resources and no callback; context is
		// used both for the resource lookup and as the dialog's host.
		String title = StringUtil.getResourceString("res_msg_tip", context);
		Utils.showAlert(UIbase.AlertType.ALERT_INFO,
				title, msg, "", context, null);
	}
	
	/**
	 * alert()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void alert(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		// Reads the scope's window property and delegates; the cast fails if that property does
		// not hold a JSWindowValue.
		JSWindowValue window = (JSWindowValue) (thisObj.get("window", thisObj));
		jsFunction_alert(cx, window, args, funObj);
	}

	
	/**
	 * alert()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_alert(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage htmlPage = window.getWindow();
		
		// Falls back to another page when this one is gone, has no context, or its Activity is
		// finishing, so the dialog appears on a live screen; the context must be an Activity for
		// the cast to work.
		if (htmlPage == null
				|| htmlPage.context == null 
				|| ((Activity) htmlPage.context).isFinishing()){
			htmlPage = Utils.getPageButAlertPage();
		}
		// Windows line breaks become "\n" for the dialog; with no arguments the message is "" but
		// the default branch shows an argument error instead.
		String msg = args.length > 0 ? ScriptRuntime.toString(args[0]).replaceAll("\r\n", "\n") : "";
		Function fn = null;
		JsCallBack callBackInfo;
		String title;
		// One argument shows a plain alert; two arguments with a function register it as the OK
		// callback, run against the page's script; any other count shows an argument error.
		switch (args.length) {
		case 1:
			win_alert(htmlPage.context, msg);
			break;
		case 2:
			if(args[1] instanceof Function){
				fn = (Function) args[1];
	            callBackInfo = new JsCallBack();
	            callBackInfo.okCallBackFun_ = fn;
	            callBackInfo.jsScript_ = htmlPage.getJS();
	            
	    		title = StringUtil.getResourceString("res_msg_tip", htmlPage.context);
	    		Utils.showAlert(UIbase.AlertType.ALERT_INFO,
	    				title, msg, "", htmlPage.context,
						callBackInfo);
	            
			}else{
				// A non-function second argument is ignored and the first argument is shown as
				// text, without the line-break conversion used above.
				win_alert(htmlPage.context,ScriptRuntime.toString(args[0]));
			}
			
			break;
		default:
			win_alert(htmlPage.context, "alert方法请求参数不正确");
			break;
		}
	}

	/**
	 * confirm()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void confirm(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		JSWindowValue window = (JSWindowValue) (thisObj.get("window", thisObj));
		jsFunction_confirm(cx, window, args, funObj);
	}

	/**
	 * confirm()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_confirm(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage htmlPage = window.getWindow();
		// Unlike alert, the fallback here is the active page of the active window.
		if (htmlPage == null || htmlPage.context == null
				|| ((Activity) htmlPage.context).isFinishing()) {
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
					.getModule(Module.MODULE_WINMANAGER);
			Window win = wmm.getActiveWindow();
			htmlPage = win.getActivePage();
		}
		
		Function fn = null;
		// Reads args[0] before the count is checked, so confirm needs at least one argument.
		String msg = ScriptRuntime.toString(args[0]).replaceAll("\r\n", "\n");
		switch (args.length) {
		case 1:
			// With one argument there are no callbacks, so only an information alert is shown, not
			// a question dialog.
			win_alert(htmlPage.context, msg);
			break;
		case 2:
			// The second and third arguments are cast to Function; any other value makes the cast
			// throw.
			fn = (Function) args[1];
			JsCallBack callBackInfo = new JsCallBack();
			callBackInfo.okCallBackFun_ = fn;
			callBackInfo.jsScript_ = htmlPage.js_;
			
			String title = StringUtil.getResourceString("res_msg_tip",htmlPage.context);
			
			// A question dialog whose OK button runs fn; nothing is registered for cancel in the
			// two-argument form.
			Utils.showAlert(UIbase.AlertType.ALERT_ASK,
					title, msg, "", htmlPage.context,
					callBackInfo);

			break;
		case 3:
			fn = (Function) args[1];
			Function fn1 = (Function) args[2];
			// The three-argument form also registers the third argument as the cancel callback.
			callBackInfo = new JsCallBack();
			callBackInfo.okCallBackFun_ = fn;
			callBackInfo.cancelCallBackFun_ = fn1;
			callBackInfo.jsScript_ = htmlPage.js_;
			
		    title = StringUtil.getResourceString("res_msg_tip", htmlPage.context);

			Utils.showAlert(UIbase.AlertType.ALERT_ASK,
					title, msg, "", htmlPage.context,
					callBackInfo);
			break;
		default:
			win_alert(htmlPage.context, "confirm方法请求参数不正确");
			break;
		}
	}

	/**
	 * close()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_close(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage htmlPage = window.getWindow();
		if (htmlPage == null
				|| htmlPage.context == null || 
				((Activity) htmlPage.context).isFinishing()) {
			htmlPage = Utils.getPageButAlertPage();
		}
		// Closes the page that was resolved above, which after the fallback may not be this
		// window's page.
		htmlPage.closeWindow(htmlPage.context);
	}

	/**
	 * close()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void close(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		JSWindowValue window = (JSWindowValue) (thisObj.get("window", thisObj));
		jsFunction_close(cx, window, args, funObj);
	}


	/**
	 * open(url, isNewWindow, isPop, style, param)
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_open(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// Defaults: open in a new window, not as a popup, empty style and parameters.
		String url = "";
		boolean isNewWindowS = true;
		boolean isPop = false; // 是否弹出框打开
		String style = "";
		String param = "";
		
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage htmlPage = window.getWindow();
		if (htmlPage == null
				|| htmlPage.context == null || 
				((Activity) htmlPage.context).isFinishing()) {
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
					.getModule(Module.MODULE_WINMANAGER);
			Window win = wmm.getActiveWindow();
			htmlPage = win.getActivePage();
		}
		
		// Flags are compared as text: only a value that converts to the string "false" turns them
		// off, so 0, "" or undefined ("undefined") all count as true.
		switch (args.length) {
		case 1:
			url = ScriptRuntime.toString(args[0]);
			break;
		case 2:
			url = ScriptRuntime.toString(args[0]);
			String bParam = ScriptRuntime.toString(args[1]);
			if (bParam.equals("false")) {
				isNewWindowS = false;
			} else{
				isNewWindowS = true;
			}
			break;
		case 3:
			url = ScriptRuntime.toString(args[0]);
			String bParam1 = ScriptRuntime.toString(args[1]);
			if (bParam1.equals("false")) {
				isNewWindowS = false;
			} else{
				isNewWindowS = true;
			}

			String bParam2 = ScriptRuntime.toString(args[2]);
			if (bParam2.equals("false")) {
				isPop = false;
			} else{
				isPop = true;
			}
			break;
		case 4:
			url = ScriptRuntime.toString(args[0]);
			String bParam3 = ScriptRuntime.toString(args[1]);
			if (bParam3.equals("false")) {
				isNewWindowS = false;
			} else {
				isNewWindowS = true;
			}

			String bParam4 = ScriptRuntime.toString(args[2]);
			if (bParam4.equals("false")) {
				isPop = false;
			} else {
				isPop = true;
			}

			style = ScriptRuntime.toString(args[3]);
			break;
		case 5:
			url = ScriptRuntime.toString(args[0]);
			String bParam5 = ScriptRuntime.toString(args[1]);
			if (bParam5.equals("false")) {
				isNewWindowS = false;
			} else {
				isNewWindowS = true;
			}

			String bParam6 = ScriptRuntime.toString(args[2]);
			if (bParam6.equals("false")) {
				isPop = false;
			} else{
				isPop = true;
			}

			style = ScriptRuntime.toString(args[3]);

			param = ScriptRuntime.toString(args[4]);
			// The fifth argument becomes a query string: "a=1" gives "?a=1", while "?a=1" and ""
			// are left as they are.
			if (!param.equals("") && !param.startsWith("?")) {
				param = "?".concat(param);
			}
			break;
		default:
			// A bad argument count shows an error but execution goes on with the empty url, which
			// then takes the local-page path below.
			win_alert(htmlPage.context, "openData方法请求参数不正确");
		}

		// Any url beginning with "http", https included, is fetched by the data manager rather
		// than read from local files, and the method returns after posting the request.
		if (url.startsWith("http")) {
			// 联网请求
			ConnentURLEvent request = new ConnentURLEvent(htmlPage.appid_, 6);
			request.isNewWindow_ = false;
			request.htmlPage_ = htmlPage;
			request.isHttpPage_ = true;
			request.isPreview_ = true;
			request.htmlPageUniqueIdentifier_ = htmlPage.uniqueIdentifier_;
			request.srcModule_ = 0; 
			
			// target_ carries the new-window choice, 1 for a new window and 0 for the same one,
			// while isNewWindow_ stays false.
			if(isNewWindowS){
				request.target_ = 1;
			}
			else{
				request.target_ = 0;
			}
			
			if(isPop){
				request.winType_ = "pop";
				request.popupStyle_ = style;
			}
			
			request.appId_ = htmlPage.appid_;
			request.pageLocation_ = Utils.getpageLocation(url);
			request.pushidentifier_ = htmlPage.pushidentifier_;
			request.formData_.add("url", url);
			String charEncoding = "";
			// Pages with no charset are requested as GB2312.
			if ("".equals(htmlPage.charset_)) {
				charEncoding = "GB2312";
			} else {
				charEncoding = htmlPage.charset_;
			}
			request.formData_.add("charset", charEncoding);
			request.postParam_.add("appid", request.appId_);
			EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER,
					request, htmlPage.context);
			return;
		}

		// Popups are read straight from the file the url resolves to, parsed as XHTML and sent to
		// the window manager as markup rather than as a link.
		if(isPop){	
			StringBuffer sb = new StringBuffer();
			OpenPageEvent event = new OpenPageEvent();	
			String path = htmlPage.getUrlPath(url);
			Utils.readTxtFile(path, sb);
			String data = sb.toString();
			
			HtmlDocument doc = new HtmlDocument(null);
			doc.loadXHtml(data);
			
			Element pRootElem = doc.getRootElement();
			if (pRootElem != null) {
				String type = pRootElem.getAttributes().getAttribute_Str("type", "");
				// Both branches set the same style, so the root's type attribute does not change
				// the result; a null root leaves popupStyle unset.
				if (type.equalsIgnoreCase("pop")) {			
					event.popupStyle = style;
				} else {
					event.popupStyle = style;
				}
			}
			event.xhtml_ = data;
			if(!param.equals("")){
					// The "?name=value" parameters are parsed into the event's page parameters for
					// the popup to read.
					Utils.getPageParameter(param, event.pageParameters_);
			}
			event.isNewWindow_ = false;
			if(isNewWindowS){
				event.target_ = 1;
			}else{
				event.target_ = 0;
			}
			event.winType_ = "pop";
			EventManager.getInstance().postEvent(Module.MODULE_WINMANAGER, event, htmlPage.context);
		}else{		
			// For a normal page the query string is appended before the url is resolved against
			// the page, then opened as a blank-target or self-target link.
			if(!param.equals("")){
				url = url.concat(param);
			}
			url = htmlPage.getUrlPath(url);
			AttributeLink link;
			if (isNewWindowS) {
				link = new AttributeLink(url, AttributeLink.TARGET_BLANK);
			} else {
				link = new AttributeLink(url, AttributeLink.TARGET_SELF);
			}
	
			if (url != null) {
				link.appID_ = htmlPage.appid_;
				link.id_ = htmlPage.pageid_;
				htmlPage.handleLinkOpen(link, null, false,(Activity) htmlPage.context);
			}
		
		}
	}
	
	public static void open(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		JSWindowValue window = (JSWindowValue) (thisObj.get("window", thisObj));
	    jsFunction_open(cx, window, args, funObj);
	}

	/**
	 * setInterval()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static int jsFunction_setInterval(Context cx, final Scriptable thisObj, Object[] args,
			Function funObj) {
		// Each interval gets its own Timer, and so its own thread, which runs until the timer is
		// cancelled.
		final Timer timer_ = new Timer();
		JSWindowValue window = (JSWindowValue) thisObj;
		final HtmlPage htmlPage = window.getWindow();
		
		// The script may be a code string, evaluated in the page's global scope, or a function.
		// The delay is truncated to int, e.g. 1500.7 becomes 1500, and raised to at least 1 ms,
		// the shortest period Timer takes, so setInterval(fn, 0) ticks as often as it can.
		final Object javaScript = args[0];
		int millseconds = Math.max(1, (int) Context.toNumber(args[1]));
		
			TimerTask tt = new TimerTask() {
			
			public void run(){
				try {
					// The timer thread only posts a tick; the script itself runs in
					// IntervalRunnable on the handler, so a slow script does not stall the timer.
					Utils.openPageHander.post(new IntervalRunnable(javaScript,thisObj,this));
					
				} catch (Exception e) {
					win_alert(htmlPage.context, e.getMessage());
					e.printStackTrace();
					// A failure to post cancels only this task; the Timer stays in the map until
					// it is cleared.
					cancel();
				}
			}
		};
		if(hashMapTime_ == null){
			hashMapTime_ = new HashMap<Integer, Timer>();
		}
	    // The id and the owning page are recorded before scheduling, so onDestroyed and
	    // clearInterval can find the timer as soon as it exists.
	    hashMapTime_.put(++timerId, timer_ );
	    timerPages_.put(timerId, htmlPage);
		timer_.schedule(tt,millseconds,millseconds);
		return timerId;
	}
   
	/**
	 * clearInterval()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_clearInterval(Context cx, Scriptable thisObj, Object[] args,
			Function funObj){
		JSWindowValue window = (JSWindowValue) thisObj;
		if(args.length>0){
	        if(hashMapTime_ != null){
	        	// The argument is truncated to int, so 101.9 clears timer 101; an unknown or
	        	// already cleared id does nothing.
	        	int timerid = (int) Context.toNumber(args[0]);
	        	Timer tt = hashMapTime_.get(timerid);
	        	if(tt != null){
				     hashMapTime_.remove(timerid);
				     timerPages_.remove(timerid);
				     tt.cancel();
	        	}
	        }
		}else{
			win_alert(window.page_.context, "clearInterval参数无效");
		}
	}
	
	/**
	 * Runs one interval tick on the handler thread with its own Rhino Context; the TimerTask is
	 * kept so a failing tick can stop later ticks.
	 */
	static final class IntervalRunnable implements Runnable{
		Object javaScript;
		Scriptable so;
		TimerTask tt;
		 
		public IntervalRunnable(Object javaScript,Scriptable so,TimerTask tt){
			this.javaScript = javaScript;
			this.so        = so;
			this.tt        = tt;
		}
		
		public void run() {
			Context cx = Context.enter();
			JSWindowValue window = (JSWindowValue)so;
			HtmlPage htmlPage = window.getWindow();
			// A tick for a window that no longer has a page runs nothing.
			if(htmlPage != null){
				try {
					Scriptable threadScope = cx.newObject(so.getParentScope());
					threadScope.setPrototype(so.getParentScope());
					threadScope.setParentScope(null);
					// Code strings run in the page's global scope, while functions are called with
					// the window's parent scope as both scope and this.
					if (javaScript instanceof String) {
						cx.evaluateString(htmlPage.js_.glob_,
								(String) javaScript, "javaScript", 1, null);
					} else if (javaScript instanceof Function) {
						((Function) javaScript).call(cx,
								so.getParentScope(), so.getParentScope(), new Object[0]);
					} else {
						// An argument that is neither a string nor a function is reported once and
						// stops the interval.
						win_alert(htmlPage.context, "setInterval参数无效");
						tt.cancel();
					}
					
				} catch (Exception e) {
					win_alert(htmlPage.context, e.getMessage());
					e.printStackTrace();
					tt.cancel();
				}finally{
					Context.exit();
				}
			}
		}
		
	}

	/**
	 * setTimeout()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static int jsFunction_setTimeout(Context cx, final Scriptable thisObj, Object[] args,
			Function funObj) {
		final Timer timer_ = new Timer();
		JSWindowValue window = (JSWindowValue) thisObj;
		final HtmlPage htmlPage = window.getWindow();
		
		final Object javaScript = args[0];
		// The delay is truncated to int and must not be negative, since Timer.schedule rejects
		// negative delays; 0 runs as soon as the timer thread gets to it.
		int millseconds = (int) Context.toNumber(args[1]);
		
			// Single-shot: the task runs once. The Timer stays in the map until clearTimeout or
			// onDestroyed removes it, and its thread is stopped once the task has run.
			TimerTask tt = new TimerTask() {
			
			public void run(){
				timer_.cancel();
				// The script runs on Utils.openPageHander, each run inside its own Context.enter
				// and Context.exit.
				Utils.openPageHander.post(new Runnable(){
					public void run(){
						Context cx = Context.enter();
						try {
							Scriptable threadScope = cx.newObject(thisObj.getParentScope());
							threadScope.setPrototype(thisObj.getParentScope());
							threadScope.setParentScope(null);
							if(javaScript instanceof String){
								cx.evaluateString(htmlPage.js_.glob_, (String) javaScript, "javaScript", 1, null);
							}else if(javaScript instanceof Function){
								((Function)javaScript).call(cx, thisObj.getParentScope(), thisObj.getParentScope(), new Object[0]);
							}else{
								win_alert(htmlPage.context, "setTimeout参数无效");
							}
							
						} catch (Exception e) {
							// Errors are shown and logged; as the task runs only once, there is
							// nothing to cancel.
							win_alert(htmlPage.context, e.getMessage());
							e.printStackTrace();
						}finally{
							Context.exit();
						}
					}
				});
			}
		};
		if(hashMapTime_ == null){
			hashMapTime_ = new HashMap<Integer, Timer>();
		}
	    hashMapTime_.put(++timerId, timer_);
	    timerPages_.put(timerId, htmlPage);
		// A single run after the delay, unlike setInterval's repeating schedule.
		timer_.schedule(tt,millseconds);
		return timerId;
	}

	/**
	 * clearTimeout()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_clearTimeout(Context cx, Scriptable thisObj, Object[] args,
			Function funObj){
        if(hashMapTime_ != null){
        	// Reads args[0] with no count check, so clearTimeout needs one argument; the id is
        	// truncated to int like clearInterval's.
        	int timerid = (int) Context.toNumber(args[0]);
        	Timer tt = hashMapTime_.get(timerid);
        	if(tt != null){
			     hashMapTime_.remove(timerid);
			     timerPages_.remove(timerid);
			     tt.cancel();
        	}
        }
	}

	/**
	 * openData()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void openData(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		// Same argument rules as open, but the first argument is the page's XHTML itself unless it
		// begins with "http".
		String uslS = "";
		boolean isNewWindowS = true;
		boolean isPop = false; // 是否弹出框打开
		String style = "";
		String param = "";
		
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage htmlPage = window.getWindow();
		if (htmlPage == null || htmlPage.context == null 
				|| ((Activity) htmlPage.context).isFinishing()) {
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
					.getModule(Module.MODULE_WINMANAGER);
			Window win = wmm.getActiveWindow();
			htmlPage = win.getActivePage();
		}
		
		switch (args.length) {
		case 1:
			uslS = ScriptRuntime.toString(args[0]);
			break;
		case 2:
			uslS = ScriptRuntime.toString(args[0]);
			String bParam = ScriptRuntime.toString(args[1]);
			if (bParam.equals("false")) {
				isNewWindowS = false;
			} else {
				isNewWindowS = true;
			}

			break;
		case 3:
			uslS = ScriptRuntime.toString(args[0]);
			String bParam1 = ScriptRuntime.toString(args[1]);
			if (bParam1.equals("false")) {
				isNewWindowS = false;
			} else{
				isNewWindowS = true;
			}

			String bParam2 = ScriptRuntime.toString(args[2]);
			if (bParam2.equals("false")) {
				isPop = false;
			} else {
				isPop = true;
			}

			break;
		case 4:
			uslS = ScriptRuntime.toString(args[0]);
			String bParam3 = ScriptRuntime.toString(args[1]);
			if (bParam3.equals("false")) {
				isNewWindowS = false;
			} else {
				isNewWindowS = true;
			}

			String bParam4 = ScriptRuntime.toString(args[2]);
			if (bParam4.equals("false")) {
				isPop = false;
			} else {
				isPop = true;
			}

			style = ScriptRuntime.toString(args[3]);
			break;
		case 5:
			uslS = ScriptRuntime.toString(args[0]);
			String bParam5 = ScriptRuntime.toString(args[1]);
			if (bParam5.equals("false")) {
				isNewWindowS = false;
			} else {
				isNewWindowS = true;
			}

			String bParam6 = ScriptRuntime.toString(args[2]);
			if (bParam6.equals("false")) {
				isPop = false;
			} else {
				isPop = true;
			}

			style = ScriptRuntime.toString(args[3]);

			param = ScriptRuntime.toString(args[4]);
			if (!param.equals("") && !param.startsWith("?")) {
				param = "?".concat(param);
			}
			break;
		default:
			win_alert(htmlPage.context, "openData方法请求参数不正确");
		}

		if (uslS.startsWith("http")) {
			// 联网请求
			ConnentURLEvent request = new ConnentURLEvent(htmlPage.appid_, 6);
			request.isNewWindow_ = false;
			request.htmlPage_ = htmlPage;
			request.isHttpPage_ = true;
			request.isPreview_ = true;
			request.htmlPageUniqueIdentifier_ = htmlPage.uniqueIdentifier_;
			request.srcModule_ = 0; 
			
			if(isNewWindowS){
				request.target_ = 1;
			}
			else{
				request.target_ = 0;
			}
			
			if(isPop){
				request.winType_ = "pop";
				request.popupStyle_ = style;
			}
			
			request.appId_ = htmlPage.appid_;
			// Unlike open, the request takes the calling page's location, not one derived from the
			// url.
			request.pageLocation_ = htmlPage.pageLocation_;
			request.pushidentifier_ = htmlPage.pushidentifier_;
			request.formData_.add("url", uslS);
			String charEncoding = "";
			if ("".equals(htmlPage.charset_)) {
				charEncoding = "GB2312";
			} else {
				charEncoding = htmlPage.charset_;
			}
			request.formData_.add("charset", charEncoding);
			request.postParam_.add("appid", request.appId_);
			EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER,
					request, htmlPage.context);
			return;
		}else if( isPop){	
			OpenPageEvent event = new OpenPageEvent();
			String data = uslS;
			HtmlDocument doc = new HtmlDocument(null);
			doc.loadXHtml(data);
			
			Element pRootElem = doc.getRootElement();
			if (pRootElem != null) {
				event.popupStyle = style;
			}
			event.xhtml_ = data;
			if(!param.equals("")){
				Utils.getPageParameter(param,event.pageParameters_);
			}
			event.isNewWindow_ = false;
			if(isNewWindowS){
				event.target_ = 1;
			}
			else{
				event.target_ = 0;
			}
			
			event.winType_ = isPop?"pop":"";
			EventManager.getInstance().postEvent(Module.MODULE_WINMANAGER, event, htmlPage.context);
		}else{
			// A non-popup page gets the same event, plus the caller's location and app id so the
			// new page resolves resources like its opener.
			OpenPageEvent event = new OpenPageEvent();
			String data = uslS;
			HtmlDocument doc = new HtmlDocument(null);
			doc.loadXHtml(data);
			
			Element pRootElem = doc.getRootElement();
			if (pRootElem != null) {
				event.popupStyle = style;
			}
			event.xhtml_ = data;
			if(!param.equals("")){
				Utils.getPageParameter(param,event.pageParameters_);
			}
			event.isNewWindow_ = false;
			if(isNewWindowS){
				event.target_ = 1;
			}
			else{
				event.target_ = 0;
			}
			
			event.winType_ = isPop?"pop":"";
			event.pageLocation_ = htmlPage.pageLocation_;
			event.appId = htmlPage.appid_;
			EventManager.getInstance().postEvent(Module.MODULE_WINMANAGER, event, htmlPage.context);
		}
	}

	public static void jsFunction_openData(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		openData(cx, thisObj, args, funObj);
	}

	/**
	 * setInterval()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static int setInterval(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		JSWindowValue window = (JSWindowValue) (thisObj.get("window", thisObj));
		return jsFunction_setInterval(cx, window, args, funObj);
	}
   
	/**
	 * clearInterval()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void clearInterval(Context cx, Scriptable thisObj, Object[] args,
			Function funObj){
		JSWindowValue window = (JSWindowValue) (thisObj.get("window", thisObj));
		jsFunction_clearInterval(cx, window, args, funObj);
	}
	
	/**
	 * setTimeout()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static int setTimeout(Context cx, Scriptable thisObj, Object[] args,
			Function funObj) {
		JSWindowValue window = (JSWindowValue) (thisObj.get("window", thisObj));
		return jsFunction_setTimeout(cx, window, args, funObj);
	}

	/**
	 * clearTimeout()
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void clearTimeout(Context cx, Scriptable thisObj, Object[] args,
			Function funObj){
		JSWindowValue window = (JSWindowValue) (thisObj.get("window", thisObj));
		jsFunction_clearTimeout(cx, window, args, funObj);
	}

	/**
	 * getParameter(name)
	 * 
	 * @args arg[0]:name
	 */
	public static Object jsFunction_getParameter(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// The name uses Java's toString of the script value; a missing parameter, or no page at
		// all, gives "".
		String dataS = args[0].toString();
		String value = "";
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage htmlPage = window.getWindow();
		if (htmlPage == null || htmlPage.context == null 
				|| ((Activity) htmlPage.context).isFinishing()) {
			htmlPage = Utils.getPageButAlertPage();
		}
		if (htmlPage != null && htmlPage.pageParameters_ != null) {
			value = htmlPage.pageParameters_.get(dataS);
			if (value == null)value = "";
		}
		return value;
	}

	/**
	 * callFunction(function)
	 * 
	 * @args arg[0]:function
	 */
	public static Object jsFunction_callFunction(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) thisObj;
		HtmlPage htmlPage = window.getWindow();
		if (htmlPage == null 
				|| htmlPage.context == null 
				|| ((Activity) htmlPage.context).isFinishing()) {
			WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
					.getModule(Module.MODULE_WINMANAGER);
			Window win = wmm.getActiveWindow();
			htmlPage = win.getActivePage();
		}
		Object result = null;
		// A bare name gets "()" added: "refresh" runs "refresh()", while "refresh(1)" is evaluated
		// unchanged; the value of the expression is returned to the script.
		String functionStr = args[0].toString();
		if (!functionStr.endsWith(")")) {
			functionStr = functionStr.concat("()");
		}
		result = htmlPage.js_.getContext().evaluateString(
                htmlPage.js_.glob_, functionStr, "callFunction", 1,
                null);
		return result;
	}

	/**
	 * set页面字符串变量值
	 * 
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void setStringSession(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) (thisObj.get("window", thisObj));
		jsFunction_setStringSession(cx, window, args, funObj);
	}

	public static void jsFunction_setStringSession(Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(Module.MODULE_WINMANAGER);
		Window win = wmm.getActiveWindow();
		// Values are stored on the active window, not the page, so every page in that window sees
		// them; the value is stored as a string.
		win.stringSession_.put(args[0].toString(), ScriptRuntime.toString(args[1]));
	}

	/**
	 * get页面字符串变量值
	 * 
	 * @param thisObj
	 * @param args
	 * @param funObj
	 * @return
	 */
	public static String getStringSession(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) (thisObj.get("window", thisObj));
		return jsFunction_getStringSession(cx, window, args, funObj);
	}

	public static String jsFunction_getStringSession(Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(Module.MODULE_WINMANAGER);
		Window win = wmm.getActiveWindow();
		String strValue = win.stringSession_.get(args[0].toString());
		// A missing key or an empty stored value both read back as "".
		if (strValue == null || strValue.length() <= 0) {
			strValue = "";
		}
		return strValue;
	}

	/**
	 * set页面字符串数组的值
	 * 
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void setArraySession(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) (thisObj.get("window", thisObj));
		jsFunction_setArraySession(cx, window, args, funObj);
	}

	/**
	 * get页面字符串数组的值
	 * 
	 * @param thisObj
	 * @param args
	 * @param funObj
	 * @return
	 */
	public static Object getArraySession(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSWindowValue window = (JSWindowValue) (thisObj.get("window", thisObj));
		return jsFunction_getArraySession(cx, window, args, funObj);
	}

	public static void jsFunction_setArraySession(Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(Module.MODULE_WINMANAGER);
		Window win = wmm.getActiveWindow();
		// Arrays are stored as Rhino's string form, which joins elements with commas, so ["a","b"]
		// is stored as "a,b".
		win.arraySession_.put(args[0].toString(), ScriptRuntime.toString(args[1]));
	}

	public static Object jsFunction_getArraySession(Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(Module.MODULE_WINMANAGER);
		Window win = wmm.getActiveWindow();
		Scriptable scriptable=null;
		String arrayValue = win.arraySession_.get(args[0].toString());
		// Splits the stored text on ',' and returns a new script array of strings, so [1,2] comes
		// back as ["1","2"] and an element holding a comma comes back as two; an unknown key
		// returns null.
		if(arrayValue!=null){
			ArrayList<String> result = new ArrayList<String>();
			Utils.splitStr(arrayValue,',',result);
			scriptable = JScript.js_context_.newArray(JScript.js_global,result.toArray());
			return scriptable;
		}
		return scriptable;
	}

	/**
	 * 滚动到指定的上下文top/bottom/middle
	 */
	public static void jsFunction_scrollTo(Context cx, Scriptable thisObj, Object[] args, Function funObj) {

		// Prefers the page from Utils.getPageButAlertPage and only falls back to this window's
		// page when that is null.
		HtmlPage page = Utils.getPageButAlertPage();
		String dis = ScriptRuntime.toString(args[0]);
		if(page == null){
			JSWindowValue window = (JSWindowValue) thisObj;
			page = window.getWindow();
		}
		
		if(page != null && page.pageSv != null && dis != null && dis.length() > 0){
		    int locationY = 0;
		    
			if(dis.equalsIgnoreCase("top")){
				locationY = 0;
			}
			else if(dis.equalsIgnoreCase("middle")){
				// Centres the body in the view: with WholeBodyH 2000 and a view 800 high, the
				// scroll goes to 600.
				locationY = (page.WholeBodyH - page.pageSv.getHeight())/2;
			}
			else if(dis.equalsIgnoreCase("bottom")){
				locationY = page.WholeBodyH;
			}
			else{
				// Any other text is read as a pixel offset, and unparsable text scrolls to 0.
				locationY = Utils.parseToInt(dis, 0);				
			}
			final HtmlPage fPage = page;
			final int flocationY = locationY;
			// The scroll is posted to the handler, but lastLink is cleared right away.
			Utils.openPageHander.post(new Runnable(){
				public void run(){
					fPage.pageSv.scrollTo(0, flocationY);
				}
			});
			
			page.lastLink = null;
		}
	}
	
	/**
	 * 按指定距离滚动
	 */
	public static void jsFunction_scrollBy(Context cx, Scriptable thisObj, Object[] args, Function funObj) {

		HtmlPage page = Utils.getPageButAlertPage();
		String dis = ScriptRuntime.toString(args[0]);
		// Unlike scrollTo, this scrolls immediately on the calling thread; unparsable text gives 0
		// and so no movement.
		int scrollHeight = Utils.parseToInt(dis, 0);
		if(page == null){
			JSWindowValue window = (JSWindowValue) thisObj;
			page = window.getWindow();
		}
		
		if(page != null && page.pageSv != null && dis != null && dis.length() > 0){
			page.pageSv.scrollBy(0, scrollHeight);
			page.lastLink = null;
		}
	}
	
	/**
	 * 滚动到指定的id控件位置
	 */
	public static void jsFunction_scrollToCtrl(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
		
		// Uses only the page from Utils.getPageButAlertPage; when it is null nothing happens and
		// no adapter is looked up.
		final HtmlPage page = Utils.getPageButAlertPage();
		String ctrlId = ScriptRuntime.toString(args[0]);
         
		final HtmlPageViewAdapter adapter = page != null ? EngineUtils.getPageAdapter(page.context) : null;
		
		if(page != null && page.pageSv != null && page.context != null && ctrlId != null && ctrlId.length() > 0){
			final String fctrlId = ctrlId;
			Utils.openPageHander.post(new Runnable(){
				public void run(){
					android.view.View w = null;
					
					// Maps the page's element id to its Android view through the view id; if
					// either is missing the posted task does nothing.
					View pageView = page.getElementById(fctrlId);		
					if(pageView != null){
						w = ((Activity)page.context).findViewById(pageView.getViewId());
					}
					if(w != null){
						int ctrLocationY = 0;
						
						int[] location = new int[2];
						w.getLocationOnScreen(location);
						
						int titleH = adapter.getAreaHeight(2);
						int headerH = adapter.getAreaHeight(0);
						int statusH = Global.screenHeight_ - Global.screenDrawH;
						
						// Turns the control's screen y into a y inside the content by removing the
						// status bar (screen height minus drawable height) and the title and
						// header areas. With y 900, status 50, title 100 and header 80 it is 670.
						ctrLocationY = location[1] - (statusH + titleH + headerH);
						int ctrLocationEndY = ctrLocationY+pageView.size.height_;
						// The visible area ends at the scroll view's bottom minus the title and
						// header. With bottom 600 that is 420, so a 40-high control at 670 ends at
						// 710 and is scrolled by 290.
						int visiBottomY = page.pageSv.getBottom() - (titleH + headerH);
						if((ctrLocationY - 0)  < 0 || ctrLocationEndY > visiBottomY){//控件不在可视区域内
							// A control above the top is scrolled up by its offset plus a margin
							// from Utils.getScreenWidthNum(2); one below is scrolled just enough
							// to show its end.
							if((ctrLocationY - 0) < 0){
								
								page.pageSv.scrollBy(0, ctrLocationY - Utils.getScreenWidthNum(2));
							}
							else if(ctrLocationEndY > visiBottomY){
								page.pageSv.scrollBy(0, ctrLocationEndY - visiBottomY);
							}
						}
					}
				}
			});
			
			page.lastLink = null;
		}

	}
	
	/**
	 * Both preference calls only forward to the bound page; they are meant to be called as a
	 * begin/end pair.
	 */
	public void jsFunction_beignPreferenceChange() {
		page_.beignPreferenceChange();
	}

	public void jsFunction_endPreferenceChange() {
		page_.endPreferenceChange();
	}


	public HtmlPage getWindow() {
		return page_;
	}

	/**
	 * The script class name; Rhino registers and looks up the prototype by it, just as setHtmlPage
	 * creates the document by the name "JSDocumentValue".
	 */
	public String getClassName() {
		return "JSWindowValue";
	}

	/**
	 * The map is shared, so this cancels and removes only the timers this page set; the timers
	 * of other pages, such as the one that opened it, keep running.
	 */
	public void onDestroyed() {
		if(hashMapTime_ != null&&isClearTimer){
			// Removes through the iterator so the map can be changed while it is walked without a
			// ConcurrentModificationException.
			Iterator<Integer> iter = hashMapTime_.keySet().iterator();
			while(iter.hasNext()){
				Integer id = iter.next();
				if(timerPages_.get(id) == page_){
					hashMapTime_.get(id).cancel();
					timerPages_.remove(id);
					iter.remove();
				}
			}
			isClearTimer = true;
		}
	}
	
    public String toString() {
        return "[Object window]";   
    }

	/**
	 * Releases the document's resources and drops the reference; the window can then no longer
	 * give scripts a document.
	 */
	public void release() {
		if (document != null) {
			document.release();
		}
		document = null;
	}
}
