/*
 * A script Ajax request object. The constructor copies the URL, method, body, callbacks, headers
 * and progress flag into an AjaxValueInfo. send hands the whole object to AjaxManager. The
 * response bytes and status kept in ajaxInfo are read back through responseText, status,
 * responseToFile and responseToXml. Separate key maps for string data and array data are filled by
 * the setters and read by the getters.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.logic.AjaxManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class JSAjaxValue extends ScriptableObject {
	private static final long serialVersionUID = -1322813710910679765L;
	/**
	 * Holds all request settings and the response fields; it is created only by the constructor.
	 */
	public AjaxValueInfo ajaxInfo;
	
	public String getClassName() {
		return "Ajax";
	}
    
	public void  jsConstructor( String url, 
							    String method,
							    String data,
							    Object successFunction,
							    Object failFunction, 
							    String requestHeader,
							    String isShowProgress) 
	{
		// A second constructor call on the same object keeps the first settings.
		if( ajaxInfo ==null )
		{
			ajaxInfo = new AjaxValueInfo() ;
			// The parent scope must be a JSWindowValue; its page is kept for resolving paths in
			// responseToFile.
			JSWindowValue window = (JSWindowValue)this.getParentScope();
			HtmlPage page_ = window.getWindow();
			ajaxInfo.mPage = page_;
			ajaxInfo.mUrl = url;
			ajaxInfo.mMethod = method;
			// The body gets the key "content:" in front, so data "a=1" becomes "content:a=1".
			ajaxInfo.mData = "content:"+ data;//增加默认key值
			ajaxInfo.mSuccessFunction =successFunction;
			
			// An undefined fail callback leaves mFailFunction null; the success callback is stored
			// as given.
			if( Context.getUndefinedValue()!=failFunction)
			{
				ajaxInfo.mFailFunction = failFunction;
			}
			
			// An omitted argument reaches this String parameter as "undefined". Otherwise it must
			// be JSON, e.g. {"Accept":"text/xml"} adds one header; malformed JSON is logged and no
			// headers are added.
			if (! "undefined".equals(requestHeader)) {
				try {
					JSONObject jsonData = new JSONObject(requestHeader);
	
					Iterator<String> it = jsonData.keys();
	
					while (it.hasNext()) {
						String key = it.next();
						String value = (String) jsonData.get(key);
						ajaxInfo.mRequestHeader.put(key, value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
			}
			
			if (!"undefined".equals(isShowProgress)) {
				// Any value other than exactly "true" turns progress off, e.g. "TRUE" gives false.
				ajaxInfo.isShowProcess = "true".equals(isShowProgress);
			}
		
		}
	}
	
	public String jsGet_responseText() {
		String xml = "";
		
		if(ajaxInfo.mResponseText != null){
			// Bytes are decoded with the platform default charset.
			xml = new String(ajaxInfo.mResponseText);
		}
		return xml;
	}

	public int jsGet_status() {
		return ajaxInfo.mStatus;
	}

	public String jsGet_objName(){		
		return "exmobiajax";
	}
	
	/**
	 * 设置超时
	 * @param timeout
	 */
	public void  jsFunction_setTimeout(int timeout){
		if(ajaxInfo!=null){
			// Ignored when the constructor has not run.
			ajaxInfo.soTimeout =timeout ;
		}
	}

	public void jsFunction_send() {
		// Passes this whole object, not only ajaxInfo, to the manager.
		AjaxManager.getInstance().processAjaxReq(this);
	}

	public boolean jsFunction_responseToFile(String fileName) {
		boolean ret = false;
		// An absent or empty response returns false without touching the file system.
		if (ajaxInfo.mResponseText != null && ajaxInfo.mResponseText.length > 0) {
			// The path is built from the page's appid, location and push identifier. Doubled
			// slashes are then collapsed and backslashes turned forward, so "a\b//c.txt" becomes
			// "a/b/c.txt".
			String localPath = Utils.getFileFullPath(ajaxInfo.mPage.appid_, fileName, ajaxInfo.mPage.pageLocation_, ajaxInfo.mPage.pushidentifier_).replace("//", "/").replace("\\", "/");

			if (localPath.lastIndexOf('/') >= 0) {
				// The parent path keeps its trailing slash; any missing directories are created
				// before writing.
				String parentPath = localPath.substring(0, localPath.lastIndexOf('/') + 1);
				File directory = new File(parentPath);
				if (!directory.exists()) {
					directory.mkdirs();
				}
			}

			ret = FileUtil.writeFile(localPath, ajaxInfo.mResponseText);
		}
		return ret;
	}
	
	public JSXMLDocumentValue jsFunction_responseToXml() {
		JSXMLDocumentValue value = null;
		if (ajaxInfo.mResponseText != null	&& ajaxInfo.mResponseText.length > 0) {			
			DomElement rspDom = DomParser.parseXmlText(new String(ajaxInfo.mResponseText));
			if (rspDom != null) {
				// A response that does not parse to a DOM returns null to the script.
				value = (JSXMLDocumentValue) JScript.js_context_.newObject(this.getParentScope(), "XMLDocument", new Object[]{rspDom});
			}
		}
		return value;
	}
	
	public void jsFunction_setStringData(String key,String value){
		ajaxInfo.mKeyData.put(key, value);
	}
	
	public void jsFunction_setArrayData(String key,String value){
		ajaxInfo.mKeyArrayData.put(key, value);
	}
	
	public String jsFunction_getStringData(String key){
		// Reads only the string map; an unknown key yields null.
		return (String) ajaxInfo.mKeyData.get(key);
	}
	
	public Object jsFunction_getArrayData(String key){
		return  ajaxInfo.mKeyArrayData.get(key);
	}

	/**
	 * 存放局部ajax变量;
	 *
	 */
	public class AjaxValueInfo {
		public String mUrl = "";
		public String mData = "";
		public String mMethod = "post";
		public boolean isShowProcess = false;
		
		public Object mSuccessFunction = null;
		public Object mFailFunction = null;
		
		public HtmlPage mPage = null;
		public byte[] mResponseText = null;
		/**
		 * Stays -1 until a response status is stored.
		 */
		public int mStatus = -1;
		public HashMap mRequestHeader = new HashMap();
		
		public HashMap mKeyData = new HashMap();
		public HashMap mKeyArrayData = new HashMap();	
		public int soTimeout = 20;
	}

}
