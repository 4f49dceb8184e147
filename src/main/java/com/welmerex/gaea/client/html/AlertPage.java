/*
 * Turns an XHTML alert document into a pop-up page. loadXhtml walks down to body and then alert,
 * and reads the icon type, title, message text, nextaction and cancelnextaction links and hidden
 * inputs into the fields. It then either launches AlertActivity through create or, when there is
 * no message to show, runs executeNextActions at once. That method either posts the hidden inputs
 * as a form to the data manager module or opens each next-action link. The fields filled while
 * parsing are read later, so loadXhtml must run before create or executeNextActions, and release
 * empties the collections afterwards.
 */
package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.activity.AlertActivity;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * alert页
 */
public class AlertPage extends HtmlPage{
	/**
	 * Set from the value attribute of the first child of the last msg element; loadXhtml stops and
	 * returns false when it is empty.
	 */
	public String 				msg_;
	public String 				title_;
	/**
	 * Stays null until the first hidden input is parsed; a repeated name keeps the later value.
	 */
	public HashMap<String, String> data_ = null;
	/**
	 * Remains ALERT_INFO for an empty or unrecognised icontype.
	 */
	public UIbase.AlertType		iType_ = UIbase.AlertType.ALERT_INFO;
	public int 					target_ = 1; //0: _self; 1: _blank
	public boolean		 		isLicenseShow_;
	/**
	 * Method of the last nextaction element, lower-cased, or empty if that element had none.
	 */
	public String				method_;
	public String				cancelNextAction_;
	/**
	 * Filled in document order; the link branch opens every entry, but a form submission uses only
	 * the last one's href and target.
	 */
	public ArrayList<AttributeLink> nextActions_;
	public JsCallBack 			callBackInfo_;
	public ArrayList<AttributeLink> cancelActions_;
	
	public AlertPage()
	{
		super();
		isSysPop_ = true;
		isPopPage_ = true;		
		isLicenseShow_ = false;		
		pageType_ = ""; 
		appid_ = "";
		pageid_ = "";
		pageLocation_ = "";
		
		method_ = "";
		pushidentifier_ = "";
		cancelNextAction_ = "";
		nextActions_ = new ArrayList<AttributeLink>(0);
		callBackInfo_ = null;
		cancelActions_ = new ArrayList<AttributeLink>(0);
		
		// The identifier is appid_ followed by unpadded hour, minute and second; appid_ is empty
		// here, so at 09:05:07 it is just "957".
		Calendar time = Calendar.getInstance();
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		int second = time.get(Calendar.SECOND);
		uniqueIdentifier_ = appid_ + hour + minute + second;
	}
	public AlertPage(String appid, String pageid, String pagelocation, int target)
	{
		super();
		target_ = target;
		isSysPop_ = true;
		isPopPage_ = true;		
		isLicenseShow_ = false;
		pageType_ = ""; 
		// Null arguments become empty strings, so appid_, pageid_ and pageLocation_ are never null
		// after construction.
		if (appid != null && appid.length() > 0){
			appid_ = appid;
		} else {
			appid_ = "";
		}
		if (pageid != null){
			pageid_ = pageid;
		} else {
			pageid_ = "";
		}
		if (pagelocation != null){			
			pageLocation_ = pagelocation;
		} else {
			pageLocation_ = "";
		}

		pWindow_ = null;

		pushidentifier_ = "";
		method_ = "";
		cancelNextAction_ = "";
		nextActions_ = new ArrayList<AttributeLink>(0);
		callBackInfo_ = null;
		cancelActions_ = new ArrayList<AttributeLink>(0);

		// With appid "mail" at 14:30:05 the identifier is "mail14305".
		Calendar time = Calendar.getInstance();
		int hour = time.get(Calendar.HOUR_OF_DAY);
		int minute = time.get(Calendar.MINUTE);
		int second = time.get(Calendar.SECOND);
		uniqueIdentifier_ = appid_ + hour + minute + second;
	}
	/**
	 * Parses the raw text into a document bound to this page and delegates; the isUnLoadJs
	 * argument is not passed on, false is used instead.
	 */
	@Override
	public boolean loadXhtml(String xhtml, boolean isUnLoadJs, Context context)
	{
		HtmlDocument doc = new HtmlDocument(this);
		doc.loadXHtml(xhtml);
		return loadXhtml(doc, false, context);
	}

	/**
	 * Returns true only when an alert with a non-empty message was found and create was called; a
	 * missing root, body or alert returns false without running any action.
	 */
	@Override
	public boolean loadXhtml(HtmlDocument doc, boolean isUnLoadJs,Context context)
	{
		String iconType = null;
		Element pRootElem = doc.getRootElement();
		if(pRootElem == null)
			return false;
		doc.setPage(this);

		// Only direct children are searched at each level: body under the root, then alert under
		// body.
		Element bodyEl = getElementByName(pRootElem,"body");
		if (bodyEl == null)
			return false;
		Element alertEl = getElementByName(bodyEl, "alert");
		if (alertEl == null)
			return false;
		iconType = alertEl.getAttributes().getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_ICONTYPE),"");
		iType_ = getAlertType(iconType,context);
		title_ = alertEl.getAttributes().getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_TITLE),"");
		int cnt = alertEl.getElementCount();

		int i;
		Element msgEl = null;
		// Children are matched by exact, case-sensitive name; unknown and nameless children are
		// skipped, and a later msg replaces an earlier one.
		for(i=0; i<cnt; i++){
			Element el = alertEl.getElement(i);
			if( el == null || el.getName() == null)
				continue;
			if(el.getName().equals("msg"))
				msgEl = el;
			else if (el.getName().equals("nextaction"))
			{
				AttributeLink link = new AttributeLink();
				String href = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF),"");
				link.href_ = href.trim();
				String target = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),"");
				link.target_ = Utils.linkTargetType(target);
				
				// method_ and charset_ are overwritten by each nextaction, so the last one decides
				// the submission values; here "get" maps to "1" and any other non-empty method to
				// "2".
				method_ = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_METHOD),"");
				if (method_.length() > 0) {
					method_ = method_.toLowerCase();
					link.method_ = "get".equals(method_) ? "1" : "2";
				}
				charset_ = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CHARSET),"");
				nextActions_.add(link);
			}
			else if (el.getName().equals("cancelnextaction"))
			{
				AttributeLink link = new AttributeLink();
				String href = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF),"");
				link.href_ = href.trim();
				String target = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),"");
				link.target_ = Utils.linkTargetType(target);
				
				// A local variable is used, so cancel links leave method_ and charset_ untouched.
				String method = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_METHOD),"");
				if (method.length() > 0) {
					method = method.toLowerCase();
					link.method_ = "get".equals(method) ? "1" : "2";
				}
				cancelActions_.add(link);
			}else if(el.getName().equals("input"))
			{
				String Type = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE),"");
				// Only hidden inputs are collected; the type test ignores case.
				if(Type.equalsIgnoreCase("hidden"))
				{
					if (data_ == null)
						data_ = new HashMap<String, String>(0);
					String name = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME),"");
					String value = el.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
					data_.put(name, value);
				}
			}
		}
		Element textEl;
		// Without a msg child holding a value, no alert is shown and the next actions run with the
		// redirect flag set.
		if (msgEl != null && msgEl.getElementCount() > 0)
			textEl = msgEl.getElement(0);
		else
		{
			executeNextActions(true,context);
			return false;
		}
		msg_ = textEl.getAttributes().getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
		if(msg_.length() <= 0){
			executeNextActions(true,context);
			return false;
		}
		else if (!Global.getOaSetInfo().isShowTimeout&&msg_.contains("会话超时"))
		{
			executeNextActions(true,context);
			return false;
		}// 会话超时且不显示提示时，直接执行后续动作
		else if(msg_.contains("会话超时"))
		{
			msg_ = StringUtil.getResourceString("res_msg_sessiontimeout", context);
		}// 会话超时提示语替换为资源中的提示语
		create(context);
		return true;
	}
	/**
	 * Does nothing when context is null; otherwise context must be an Activity, since it is cast
	 * for the parent check and for ParamStack.
	 */
	public void create(Context context)
	{
		if (context != null)
		{
			Intent it = new Intent(context, AlertActivity.class);
			// For _self, if the page just below the active one has no live activity (active index
			// 2 checks page 1), BaseActivity is started for that index before the alert opens.
			if (target_ == 0)
			{
				com.welmerex.gaea.client.core.event.Module mod = EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
				if (mod != null)
				{
					Window win = ((WinManagerModule) mod).getActiveWindow();
					if (win != null)
					{
						if (win.getActivePageIndex() > 0) {
							HtmlPage parentPage_ = win.getHtmlPages().get(win.getActivePageIndex() - 1);
							int index = win.getActivePageIndex() - 1;
							// 父页面不存在或已结束时重新打开父页面
							if (parentPage_.context == null || ((Activity)parentPage_.context).isFinishing())
							{
								Intent it1 = new Intent(context, BaseActivity.class);
								it1.putExtra("pageIndex", index);
								it1.putExtra("isfirstLoad", false);
								context.startActivity(it1);
							}
						}
					}
				}
				it.putExtra("target", "self");
			}
			// The page and the calling activity are pushed before startActivity, so both are on
			// ParamStack when AlertActivity is launched.
			ParamStack.pushAlertPage(this);
			ParamStack.push((Activity)context);
			context.startActivity(it);
		}
	}
	/**
	 * Case-insensitive match on the icontype value; empty or unknown values fall back to
	 * ALERT_INFO, and context is not used.
	 */
	private UIbase.AlertType getAlertType(String alertType,Context context)
	{
		return alertType.equalsIgnoreCase("alert") ? UIbase.AlertType.ALERT_INFO :
			alertType.equalsIgnoreCase("alarm") ? UIbase.AlertType.ALERT_ALARM :
				alertType.equalsIgnoreCase("error") ? UIbase.AlertType.ALERT_ERROR:
					alertType.equalsIgnoreCase("ask") ? UIbase.AlertType.ALERT_ASK :
						UIbase.AlertType.ALERT_INFO;
	}
	/**
	 * Returns the first direct child with exactly this name, or null; grandchildren are never
	 * searched.
	 */
	private Element getElementByName(Element el, String name)
	{
		int i=0;
		int cnt = el.getElementCount();
		for(i=0; i<cnt; i++){
			Element child = el.getElement(i);
			if( child == null || child.getName() == null)
				continue;
			if(child != null && child.getName().equals(name)){
				return child;
			}
		}
		return null;
	}
	/**概述：执行后续action
	 * @param isRedirectAlert_  是否为重定向alert页发起的
	 */
	private void executeNextActions(boolean isRedirectAlert_,Context pContext) {
		// With hidden inputs the alert becomes a form submission; without them each next-action
		// link is opened. The flag is used only in the link branch.
		if(data_ != null)
		{
			EventManager eventMgr = EventManager.getInstance();
			SubmitFormEvent event = new SubmitFormEvent();
			event.url_ = "";
			event.enctype_ ="";
			event.charset_ = charset_;
			event.method_ = method_;
			
			if (appid_ != null && appid_.length() > 0) {
				event.appId_ = appid_;
			} else {
				event.appId_ = "";
			}

			// Only the last link's href and target survive this loop; with no links the url stays
			// empty and no url entry is added.
			for (int i=0; i<nextActions_.size(); i++) {
				AttributeLink link = nextActions_.get(i);
				event.url_ = link.href_.trim();// 地址不能有空格
				event.target_ = link.target_.shortValue();
			}
			
			// When appid_ is empty nothing is posted and data_ is kept.
			if (event.appId_.length() > 0) {
				if (event.url_.length() > 0) {
					event.formData_.add("url", event.url_);// 提交表单 url
				}

				// enctype_ was just set to "", so this always adds "1".
				if (event.enctype_.length() <= 0) {
					// 普通提交方式
					event.formData_.add("enctype", "1");
				}else if (event.enctype_.equalsIgnoreCase("multipart/form-data")) {
					// 文件提交方式
					event.formData_.add("enctype", "2");
				} else {
					// 普通表单提交方式
					event.formData_.add("enctype", "1");
				}
				event.formData_.add("charset", "".equals(event.charset_)? "GB2312" :event.charset_);

				// Only post gives "2"; an empty or any other method, get included, gives "1".
				if (event.method_.length() <= 0) {
					event.formData_.add("method", "1");
				} else if (event.method_.equalsIgnoreCase("post")) {
					event.formData_.add("method", "2");
				} else {
					event.formData_.add("method", "1");
				}
				Iterator<String> data_keyIt = data_.keySet().iterator();
				while (data_keyIt.hasNext()) {
					String key = data_keyIt.next();
					String value = data_.get(key);
					StringBuffer keydata = new StringBuffer();
					keydata.append('#').append(key);
					// 判断数据是否是文件地址
					if (value != null && value.startsWith("tempfilepath:")) {
						// 13 is the length of the tempfilepath: prefix. For key photo and
						// tempfilepath:/sdcard/a.jpg of 2048 bytes, this adds @photo.filename with
						// the short name and @photo.data=2048 with the path; a missing file adds
						// nothing for that key.
						String strvaluedata = value.substring(13);
						File fi = new File(strvaluedata);
						// 是否真实存文件
						if (fi.exists()) {
							// 文件名称
							keydata.delete(0, keydata.length());
							keydata.append('@');
							keydata.append(key);
							keydata.append(".filename");
							String FileName = FileUtil.getFileShortName(strvaluedata) ;
							event.specialFormData_.add(keydata.toString(),FileName);

							// 文件数据：键带文件长度，值为文件路径
							keydata.delete(0, keydata.length());
							keydata.append('@');
							keydata.append(key);
							keydata.append(".data=");
							keydata.append(fi.length());
							event.specialFormData_.add(keydata.toString(),strvaluedata);
						}
					} else {
						event.formData_.add(keydata.toString(), value);
					}
				}
				// The map is emptied and dropped before posting, so a second call takes the link
				// branch.
				data_.clear();
				data_ = null;
				eventMgr.postEvent(Module.MODULE_DATAMANAGER, event,pContext);
			}
			
		}else
		for (int i=0; i<nextActions_.size(); i++) {
			AttributeLink link = nextActions_.get(i);
			// Links with an empty href are skipped; others are resolved with getUrlPath, rewritten
			// in place and opened, which needs pContext to be an Activity.
			if(link.href_.length() > 0){
				link.href_  = getUrlPath(link.href_);
				//openlink
				link.isRedirectAlert_ = isRedirectAlert_;
				handleLinkOpen(link, null, false,(Activity)pContext);
			}
		}
	}
	/**
	 * Clears and nulls both action lists and the hidden data, then runs the superclass release;
	 * loadXhtml and executeNextActions must not be called on this page afterwards.
	 */
	@Override
	public void release() {
		if (nextActions_ != null) {
			nextActions_.clear();
			nextActions_ = null;
		}
		if (cancelActions_ != null) {
			cancelActions_.clear();
			cancelActions_ = null;
		}
		if(data_!=null){
			data_.clear();
			data_ = null;
		}
		super.release();
	}
}
