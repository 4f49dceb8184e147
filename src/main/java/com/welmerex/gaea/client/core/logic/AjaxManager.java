/*
 * Bridges script-issued Ajax calls to the event system and routes the replies back to script
 * callbacks. Each request is recorded as an AjaxSession tagged with the current dialog id in the
 * shared mSessions list, then sent as a type-8 GaeaReqEvent through the logic manager module. When
 * a response event arrives, its dlgid_ finds the newest matching session, the reply is written
 * into the request object, the script callback runs, and the session is removed.
 * processAjaxRequest pairs with processAjaxResponse for WebRequestHolder objects; processAjaxReq
 * pairs with processAjaxRsp for JSAjaxValue objects.
 */
package com.welmerex.gaea.client.core.logic;

import android.content.Context;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSAjaxValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.js.WebRequestHolder;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.mozilla.javascript.Function;

/**
 * Ajax请求管理类
 * 
 */
public class AjaxManager {
	/**
	 * Lazily created singleton; getInstance is synchronized, so concurrent first calls still
	 * create one instance.
	 */
	private static AjaxManager instance = null;

	/**
	 * Stored in wParam_ by processAjaxReq to mark the request event as coming from the JSAjaxValue
	 * path.
	 */
	public static final int NEWAJAX = 1;//新的方式
	
	public static synchronized AjaxManager getInstance(){
		if(instance == null){
			instance = new AjaxManager();
		}
		return instance;
	}
	
	// 保存原生ajax中使用的流程信息
	class AjaxSession {
		/**
		 * Matched against the response event's dlgid_ in findSession to link a reply to this
		 * session.
		 */
		public int dlgId = 0;
		/**
		 * Only processAjaxRequest sets this and only processAjaxReq sets ajax, so which one is
		 * non-null decides how the session's response is handled.
		 */
		public WebRequestHolder webRequestHolder = null;
		public JSAjaxValue ajax = null;
		public JSAjaxValue.AjaxValueInfo ajaxInfo = null;//原生ajax时存入JSAjaxValue中的请求信息
		
		public AjaxSession(){
			
		}
	}
	
	/**
	 * Pending sessions in insertion order; if dialog ids repeat, findSession returns the most
	 * recently added one.
	 */
	ArrayList<AjaxSession> mSessions = new ArrayList<AjaxSession>();
	
	// 处理原生ajax中的请求信息
	public void processAjaxRequest(WebRequestHolder pWebRequest) {
		// Obtain the current view
		HtmlPage page = Utils.getPageButAlertPage();
		String appId = page.appid_;
		
		// Create a new session
		AjaxSession session = new AjaxSession();
		session.dlgId = Utils.getDlgId();// 当前流程ID
		// The holder carries the same dialog id as the session, so the response's dlgid_ leads
		// back here.
		pWebRequest.dlgId_ = session.dlgId;// 设置请求流程ID
		pWebRequest.setHtmlPage(page);
		pWebRequest.pushidentifier_ = page.pushidentifier_;
		session.webRequestHolder = pWebRequest;
		// Registered before the event is sent so that a response arriving for it can find the
		// session.
		mSessions.add(session);
		// Send event to the event module
		GaeaReqEvent ajaxtR = new GaeaReqEvent(appId, 8);
		ajaxtR.hashMap_.add("appid", appId);
		ajaxtR.hashMap_.add("timeout", String.valueOf(pWebRequest.soTimeout));

		ajaxtR.formData_.add("url", getUrl(pWebRequest.url_, page));
		// POST is sent as method "2"; anything else as "1".
		ajaxtR.formData_.add("method", pWebRequest.isPost_ ? "2":"1");
		Iterator<String> iterator = pWebRequest.headers_.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			String value =pWebRequest.headers_.get(key);
			// Each preset header becomes a form field prefixed "c_", so header Accept travels as
			// c_Accept.
			ajaxtR.formData_.add("c_"+key, value);
		}
		 
		ajaxtR.appId_ = appId;
		ajaxtR.dlgid_ = pWebRequest.dlgId_;
		ajaxtR.pData_ =pWebRequest.sendData_.toString();
		ajaxtR.isShowProgress_ = pWebRequest.isShowProgress_;
		ajaxtR.pushidentifier_ = page.pushidentifier_;
		// Sent asynchronously with code 3 to the logic manager module; no result is awaited here.
		EventManager.getInstance().getModule(Module.MODULE_LOGICMANAGER).aSend(
				3, ajaxtR,page.context);// 提交数据
	}

	// 处理原生ajax中的请求信息
	public void processAjaxReq(JSAjaxValue ajax) {
		// Create a new session
		if(ajax !=null){			
			AjaxSession session = new AjaxSession();
			// The request info is kept on the session so processAjaxRsp can fill in status and
			// response text directly.
			session.ajaxInfo = ajax.ajaxInfo;
			session.ajax = ajax;
			session.dlgId = Utils.getDlgId();// 当前流程ID
			mSessions.add(session);
			// Send event to the event module
			HtmlPage page = session.ajaxInfo.mPage;// 获取该ajax对象属性mPage
			String appId = page.appid_;
			
			GaeaReqEvent ajaxtR = new GaeaReqEvent(appId, 8);
			ajaxtR.hashMap_.add("appid", appId);
			ajaxtR.hashMap_.add("timeout",
					String.valueOf(session.ajaxInfo.soTimeout));

			ajaxtR.formData_
					.add("url", getUrl(session.ajaxInfo.mUrl, page));
			
			// Compared case-insensitively, and a null method yields "1"; only "post" in any case
			// yields "2".
			ajaxtR.formData_.add("method", "post".equalsIgnoreCase(session.ajaxInfo.mMethod)?"2":"1");
			//把请求预设置的头框信息加入请求事件中
			Iterator<String> iterator = session.ajaxInfo.mRequestHeader.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				String value =(String) session.ajaxInfo.mRequestHeader.get(key);
				ajaxtR.formData_.add("c_"+key, value);
			}
			
			ajaxtR.appId_ = appId;
			ajaxtR.dlgid_ = session.dlgId;
			ajaxtR.pData_ = session.ajaxInfo.mData;
			ajaxtR.isShowProgress_ = session.ajaxInfo.isShowProcess;
			ajaxtR.pushidentifier_ = page.pushidentifier_;
			ajaxtR.wParam_=NEWAJAX;//表明新的ajax方式
			EventManager.getInstance().getModule(Module.MODULE_LOGICMANAGER).aSend(
					3, ajaxtR,page.context);// 提交数据
		}
	}
	/**
	 * A URL starting with "http" (which includes "https") is used as is; otherwise it is resolved
	 * through Utils.getFileFullPath using the page's app id, location and push identifier, with
	 * null app id or location passed as "".
	 */
	public String getUrl(String url,HtmlPage page_){
		//网络请求统一处理
		String urlTemp = "";
		if(url!=null && url.startsWith("http")){
			urlTemp = url;
		}else if(page_!=null){
			urlTemp = Utils.getFileFullPath(page_.appid_==null?"":page_.appid_, url, page_.pageLocation_==null?"":page_.pageLocation_,page_.pushidentifier_);
		}else{
			urlTemp = Utils.getFileFullPath("", url, "",null);
		}
		return urlTemp;
	}
	

	// 处理 ajax的返回的数据，执行回调函数
	public void processAjaxResponse(GaeaRspEvent ajaxTEvent,Context ctx) {
		int mSessionID = ajaxTEvent.dlgid_;
		int index = findSession(mSessionID);
		if (index >= 0) {

			// 获取session信息
			AjaxSession session = mSessions.get(index);
			WebRequestHolder pWebRequest = session.webRequestHolder;

			if (pWebRequest != null) {
				try {
					// 获取返回的数据
					pWebRequest.responseText_ = ajaxTEvent.httpBody;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Update the request state and status from the response.
				pWebRequest.readyState_ = 4;
				pWebRequest.status_ = ajaxTEvent.resultcode_;
				if(ajaxTEvent.resultcode_==-100){
					pWebRequest.readyState_=2;
					pWebRequest.status_=404;
				}
				// Status text comes from string resources for 412, 500, 200 and 404; every other
				// code gets msg_ajax_other.
				if(pWebRequest.status_==412){
					pWebRequest.statusText_ = ctx.getString(R.string.msg_ajax_412);
				}else if(pWebRequest.status_==500){//服务器异常
					pWebRequest.statusText_ = ctx.getString(R.string.msg_ajax_500);
				}else if(pWebRequest.status_==200){
					pWebRequest.statusText_ = ctx.getString(R.string.msg_ajax_200);
				}else if(pWebRequest.status_==404){
					pWebRequest.statusText_ = ctx.getString(R.string.msg_ajax_404);
				}else{
					pWebRequest.statusText_ = ctx.getString(R.string.msg_ajax_other);
				}
				
				// Javascript call back function.
				pWebRequest.callBackFun(pWebRequest);
			}
			// Removed even if the holder was null, so each session is consumed by at most one
			// response.
			mSessions.remove(index);
		}

	}

	//新的ajax请求的结果处理
	public void processAjaxRsp(GaeaRspEvent response, Context context) {
		int mSessionID = response.dlgid_;
		int index = findSession(mSessionID);
		if (index >= 0) {

			// 获取session信息
			AjaxSession session = mSessions.get(index);
			JSAjaxValue ajax_ = session.ajax;
			if (ajax_ != null) {
				JSAjaxValue.AjaxValueInfo ajaxInfo = session.ajaxInfo;
				// Mapping -100 to 404 sends that case down the failure branch below.
				ajaxInfo.mStatus = response.resultcode_;
				if(response.resultcode_==-100){
					ajaxInfo.mStatus = 404;
				}
				try {
					// 获取返回的数据
					ajaxInfo.mResponseText = response.httpBody;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Javascript call back function.
				JScript js = ajaxInfo.mPage.js_;
				if (js != null) {
					// Only status 200 calls the success function; any other status calls the fail
					// function. Either is called with the JSAjaxValue as its argument, and is
					// skipped if it is not a Rhino Function.
					if (ajaxInfo.mStatus==200) {// 成功
						if (ajaxInfo.mSuccessFunction != null
								&& ajaxInfo.mSuccessFunction instanceof Function) {
							js.callJSFunction((Function)ajaxInfo.mSuccessFunction, new Object[]{ajax_});
						}
					} else {// 错误
						if (ajaxInfo.mFailFunction != null
								&& ajaxInfo.mFailFunction instanceof Function) {
							js.callJSFunction((Function)ajaxInfo.mFailFunction, new Object[]{ajax_});
						}
					}
				}
			}
			mSessions.remove(index);
		}

	}
	
	/**
	 * Drops the newest session with this id without invoking any callback.
	 */
	public void deleteWebRequestHolder(int mSessionId) {
		int index = findSession(mSessionId);
		if (index >= 0) {
			mSessions.remove(index);
		}
	}
	
	/* 根据流程id查找 AjaxSession */
	public int findSession(int dlgid) {
		int nCount = mSessions.size();
		// Scans from the end so the latest session with a repeated id is found first.
		for (int i = nCount - 1; i >= 0; --i) {
			AjaxSession as = mSessions.get(i);
			if (as.dlgId == dlgid)
				return i;
		}

		// Callers treat any negative index as no matching session.
		return -1;
	}
	
	public String getSubmitXml(WebRequestHolder pWebRequest) {
		return "";
	}
	
	public int getReqType(WebRequestHolder pWebRequest) {
		int nReqType = -1;
		return nReqType;
	}
}
