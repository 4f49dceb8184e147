/*
 * Wraps a BrowserView for page scripts as the browser object. Navigation, zoom, cookies and script
 * execution pass straight to the view. loadUrl and loadData dispatch on their argument count.
 * One-argument loadUrl lets the view fetch the link itself. The two-argument form reads the link
 * or local file here with doGetConnect and hands the text to the view as data with the given base
 * URL.
 */
package com.welmerex.gaea.client.html.js;

import android.util.Log;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BrowserView;
import com.welmerex.gaea.client.html.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSBrowserValue extends JSCtrlValue {

	private static final long serialVersionUID = -8780686488363014032L;

	private BrowserView browserView;

	public void setView(View view) {
		super.setView(view);
		browserView = (BrowserView) view;
	}

	/**
	 * Builds the view's web view only on first use, with the page's Android context.
	 */
	public void setHtmlpage(HtmlPage page) {
		if (browserView.webview == null) {
			browserView.getJsView(page.context);
		}
	}

	public String jsGet_id() {
		return browserView.getID();
	}

	public String jsGet_name() {
		return browserView.getName();
	}

	public String jsGet_url() {
		return browserView.loadUrl;
	}

	/**
	 * Returns the same loadUrl field as jsGet_url.
	 */
	public String jsGet_baseurl() {
		return browserView.loadUrl;
	}

	public boolean jsGet_islink() {
		return browserView.isLink;
	}

	public void jsSet_islink(boolean isLink_) {
		browserView.isLink = isLink_;
	}

	/**
	 * -2:文字尺寸非常小 -1:文字尺寸小
	 * 
	 * 0:正常
	 * 
	 * 1:文字尺寸大
	 * 
	 * 2:文字尺寸非常大
	 */
	public void jsFunction_setZoomSize(int zoomsize) {
		// Sizes outside -2..2 fall back to normal; for example, 5 or -3 become 0.
		switch (zoomsize) {
		case -2:
		case -1:
		case 0:
		case 1:
		case 2:
			browserView.setZoomSize(zoomsize);
			break;
		default:
			browserView.setZoomSize(0);
			break;
		}
	}

	/**
	 * brower内部，直接加载html网页代码的内容
	 * 
	 * @param htmlcontent
	 */
	private void jsLoadData(String htmlcontent) {
		// Null or empty content is ignored. The two-argument form below passes content on without
		// this check.
		if (htmlcontent != null && htmlcontent.length() > 0)
			browserView.setLoadData(htmlcontent);
	}

	/**
	 * brower内部，加载html网页代码的内容，并设置base路径
	 * 
	 * @param htmlcontent
	 */
	private void jsLoadData(String htmlcontent, String baseUrl) {
		browserView.setBaseUrlLoadData(htmlcontent, baseUrl);
	}

	/**
	 * brower内部，直接加载内容链接的内容
	 * 
	 * @param url
	 */
	public void jsLoadUrl(String url) {
		if (url != null && url.length() > 0)
			browserView.setLoadUrl(url);
	}

	/**
	 * brower内部，直接加载内容链接的内容，并且同时设置baseUrl
	 * 
	 * @param url
	 */
	public void jsLoadUrl(String url, String baseUrl) {

		// If the read fails, doGetConnect returns null and the view is left unchanged.
		String urlConnect = doGetConnect(url);
		if (urlConnect != null) {
			jsLoadData(urlConnect, baseUrl);
		}
	}

	/**
	 * 读取http链接或本地文件的内容
	 * 
	 * @param jurl
	 * @return 读取到的内容，失败时为null
	 */
	private String doGetConnect(String jurl) {
		String result = null;
		// Strings containing "http:/", "https:/" or "cache@" are opened as URLs. Anything else is mapped to a
		// local path by the view. A missing file returns null.
		if (jurl.contains("http:/") || jurl.contains("https:/") || jurl.contains("cache@")) {
			URL url = null;
			URLConnection urlconn = null;
			BufferedReader in = null;
			StringBuffer sb = null;
			InputStream is = null;
			InputStreamReader isr = null;
			// Any exception while connecting or reading is swallowed and leaves result null.
			try {
				url = new URL(jurl);
				urlconn = url.openConnection();
				is = urlconn.getInputStream();
				isr = new InputStreamReader(is);
				in = new BufferedReader(isr);
				sb = new StringBuffer();
				String inputLine = null;
				// readLine drops line terminators, so the lines are joined with no separator; for
				// example, "a\nb" becomes "ab".
				while ((inputLine = in.readLine()) != null) {
					sb.append(inputLine);
				}
				// Text decoded with the platform default charset is re-encoded with that charset
				// and then decoded as UTF-8.
				result = new String(sb.toString().getBytes(), "utf-8");
			} catch (Exception e) {
			} finally {
				try {
					if (is != null)
						is.close();
					if (isr != null)
						isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			String urlPath = browserView.getUrlPath(jurl);
			File file = new File(urlPath);
			if (file.exists()) {
				InputStream is = null;
				InputStreamReader isr = null;
				BufferedReader in = null;
				StringBuffer sb = null;
				try {
					is = new FileInputStream(file);
					isr = new InputStreamReader(is);
					in = new BufferedReader(isr);
					sb = new StringBuffer();
					String inputLine = null;
					while ((inputLine = in.readLine()) != null) {
						sb.append(inputLine);
					}
					result = new String(sb.toString().getBytes(), "utf-8");
				} catch (Exception e) {
				} finally {
					try {
						if (is != null)
							is.close();
						if (isr != null)
							isr.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		Log.v("result==", String.valueOf(result));
		return result;
	}

	/**
	 * browsr前进一步
	 * 
	 */
	public void jsFunction_forward() {
		browserView.setForward();
	}

	/**
	 * browsr后退一步
	 * 
	 */
	public void jsFunction_back() {
		browserView.setBack();
	}

	/**
	 * 停止加载内容
	 * 
	 */
	public void jsFunction_stop() {
		browserView.setStop();
	}

	/**
	 * 刷新页面
	 * 
	 */
	public void jsFunction_refresh() {
		browserView.setRefresh();
	}

	/**
	 * js函数，loadurl
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_loadUrl(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// Rhino passes the arguments as an array. Only one or two arguments do anything, others
		// are ignored, and each argument is converted with toString. thisObj must be a
		// JSBrowserValue.
		if (args.length == 1) {
			String url = args[0].toString();
			((JSBrowserValue) thisObj).jsLoadUrl(url);
		} else if (args.length == 2) {
			String url = args[0].toString();
			String baseurl = args[1].toString();
			((JSBrowserValue) thisObj).jsLoadUrl(url, baseurl);
		}
	}

	/**
	 * js函数，loaddata
	 * 
	 * @param cx
	 * @param thisObj
	 * @param args
	 * @param funObj
	 */
	public static void jsFunction_loadData(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		// Uses the same dispatch as loadUrl: one argument loads the data directly, and two also
		// set a base URL.
		if (args.length == 1) {
			String data = args[0].toString();
			((JSBrowserValue) thisObj).jsLoadData(data);
		} else if (args.length == 2) {
			String data = args[0].toString();
			String baseurl = args[1].toString();
			((JSBrowserValue) thisObj).jsLoadData(data, baseurl);
		}
	}

	public void jsFunction_setCookie(String url, String cookie) {
		browserView.setJSCookie(url, cookie);
	}

	/**
	 * 调用js方法
	 * 
	 * @param funStr
	 *            函数体内容，例如flush()
	 */
	public void jsFunction_executeScript(String funStr) {
		// funStr is handed to the view unchanged.
		browserView.executeScript(funStr);
	}

	@Override
	public String getClassName() {
		return "JSBrowserValue";
	}

	public String jsGet_objName() {
		return "browser";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
