/*
 * Embeds an Android WebView for a page element, with an optional thin progress bar and a
 * JavaScript bridge back into the page's script engine. The constructor reads the element's
 * attributes, flags the page, and classifies the URL as remote or local. On its first call,
 * getView builds the WebView through getJsView and then reuses it. Every later call resets the
 * WebViewClient from isLink. The loading, navigation, cookie and script methods all act on
 * webview, so they need getView to have run first. release clears cookies and destroys the
 * WebView.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

//WebView浏览器
public class BrowserView extends View {

    public WebView webview;
    public boolean isLink = false;
    private ProgressBar progressbar;
    private String fullUrl;
    private boolean isShowProgress = false;
    private boolean isLocalFile = false;
    private boolean isShowFooter = false;
    public String loadUrl;
    private boolean isSetCookie = false;
    private String cookie = "";
    private String cookieHost = null;
    
    public BrowserView(Element pElem) {
        super(pElem);
        setPropertiesFromAttributes();
    }
    
    /** 
     * Set all style properties of the view
     */
    private void setPropertiesFromAttributes() {
        HtmlPage page = getPage();
        // Every browser view sets this flag on its page as soon as it is built.
        page.isGridView = true;
        
        AttributeSet atts = getAttributes();

        id_ = atts.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID),
                "");
        
        name_ = atts.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");

        isShowFooter = atts.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOW), false);
        isShowProgress = atts.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWPROGRESS), false);
        loadUrl = atts.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_URL), "");
       
        fullUrl = getUrlPath(loadUrl);    
        if(fullUrl.contains("http:/")||fullUrl.contains("https:/")||fullUrl.contains("cache@")){
            isLocalFile = false;
        }else{
            isLocalFile = true;
        }
        isLink = atts.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_ISLINK), false);

    }
    
    @Override
    public int getPreferredSpan(int axis, Context context) {
        int ret = 0;
        switch (axis) {
        case 0:
            // The CSS width is resolved against the screen width. When it is not positive, the
            // width becomes the screen width minus Utils.getScreenWidthNum(1).
            int width = cssTable_.getStyleWidth(Global.screenWidth_);
            if (width > 0) {
                size.width_ = width;
            } else {
                size.width_ = (Global.screenWidth_- Utils.getScreenWidthNum(1));
            }
            ret = size.width_;
            break;
        case 1:
            int height = cssTable_.getStyleHeight(0);
            if (height > 0) {
                size.height_ = height;
            } else {
            	// Without a positive CSS height, -1 is stored and returned unchanged to the
            	// caller.
            	size.height_ = -1;
            }
            ret = size.height_;
            break;
        }

        return ret;
    }

    @Override
    public android.view.View getView(Context context) {

        // The client is reapplied on each call, so a change to isLink after creation takes effect
        // the next time the view is requested.
        if(webview!=null){
            if(isLink){
                webview.setWebViewClient(new MyWebClient());
            }else{
                webview.setWebViewClient(null);
            }
            return webview;
        } else {
            getJsView(context);
            return webview;
        }
    }
    
    /**
     * Adds a full-width progress bar 5 pixels tall at 0,0 as a child of the WebView and installs
     * the chrome client that drives it. The bar is kept in the outer progressbar field, so that
     * field refers to the bar of the most recently built WebView.
     */
    class ProgressWebView extends WebView{

        public ProgressWebView(Context context) {
            super(context);
            progressbar = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleHorizontal);
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.FILL_PARENT, 5, 0, 0);

            progressbar.setLayoutParams(params);
            Drawable progressDrawable = getResources().getDrawable(
                    R.drawable.browser_progressbg);

            progressbar.setProgressDrawable(progressDrawable);
            addView(progressbar);
            setWebChromeClient(new MychromeClient());
        }
        
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // Moves the bar to the current scroll offset so it stays at the visible top-left
            // corner while the content scrolls.
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar
                    .getLayoutParams();
            lp.x = l;
            lp.y = t;
            progressbar.setLayoutParams(lp);
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }
    
    public void getJsView(Context context) {
        webview = new ProgressWebView(context);
        webview.setId(viewId);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginsEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);

        /**
         * 设置此属性，可任意比例缩放
         */
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // The bridge is registered before the first loadUrl, so the first page loaded can already
        // reach nativePage.
        initJavaInterface();
        if (isLocalFile)
            webview.loadUrl("file://" + fullUrl);
        else
            webview.loadUrl(fullUrl);
        if (isLink) {
            webview.setWebViewClient(new MyWebClient());
        }

        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.requestFocus();
    }
    
    private void initJavaInterface() {
        // Scripts sent from the web page as nativePage.executeScript are posted to
        // Utils.openPageHander and parsed there, not on the bridge thread that calls in. The call
        // does nothing when the page or its script engine is null, and exceptions are logged, not
        // rethrown.
        webview.addJavascriptInterface(new Object() {
            public void executeScript(final String script) {
                Utils.openPageHander.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (getPage() != null && getPage().js_ != null) {
                                getPage().js_
                                        .parseScript(String.valueOf(script), false);
                            }
                        } catch (Exception e) {
                        	Log.e("webview nativePage ERROR!" + e.getMessage());
                        }
                    }
                });
            }
        }, "nativePage");
    }
        
    //设置Cookie
    public void setJSCookie(String _loadUrl,String _cookie){
        // The flag is set even when webview is null, but the cookie and its host are stored only
        // when the WebView exists.
        isSetCookie = true;
        if (webview != null) {
            cookie = _cookie;
            cookieHost = Uri.parse(_loadUrl).getHost();
            CookieSyncManager.createInstance(webview.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // All stored cookies are removed, then the calling thread pauses for one second, then
            // the given cookie is set for _loadUrl before that URL is loaded and sync starts.
            cookieManager.removeAllCookie();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
            }
            cookieManager.setCookie(_loadUrl, cookie);
            webview.loadUrl(_loadUrl);
            CookieSyncManager.getInstance().startSync();
            HtmlPage page = this.getPage();
            page.lastLink = null;
        }
    }
    
    //设置加载页面缩放大小
	public void setZoomSize(int zoomSize)
	{
		webview.setInitialScale(zoomSize);
	}
    
	//设置加载内容
	public void setLoadData(String loadDate)
	{
		// With a null base URL, relative references in the given HTML have no base to resolve
		// against.
		webview.loadDataWithBaseURL(null,loadDate, "text/html","utf-8",null);
		webview.invalidate();
		HtmlPage page = this.getPage();
		page.lastLink = null;
	}

	// 设置加载内容
	public void setBaseUrlLoadData(String loadDate, String baseUrl) {
		webview.loadDataWithBaseURL(baseUrl, loadDate, "text/html", "utf-8", null);
		webview.invalidate();
		HtmlPage page = this.getPage();
		page.lastLink = null;
	}
	
	//加载url
	public void setLoadUrl(String url)
	{
		loadUrl = url;
		fullUrl = getUrlPath(loadUrl);
		// Uses the same remote/local test as the constructor, but applies it when loading instead
		// of at construction.
		if (fullUrl.contains("http:/") || fullUrl.contains("https:/") || fullUrl.contains("cache@")) {
			isLocalFile = false;
			webview.loadUrl(fullUrl);
		} else {
			isLocalFile = true;
			webview.loadUrl("file://" + fullUrl);
		}
		webview.invalidate();
		
		HtmlPage page = this.getPage();
		page.lastLink = null;
		
	}
    
	 /**
     * 向前
     */
	public void setForward() {
		// Does nothing when there is no forward history; setBack behaves the same way for back
		// history.
		boolean canForward = webview.canGoForward();
        if (canForward) {
        	webview.goForward();
        }
    }

    /**
     * 向后
     */
    public void setBack() {
    	boolean canBackward = webview.canGoBack();

        if (canBackward) {
        	webview.goBack();
        }
    }

    /**
     * 停止加载
     */
    public void setStop() {
    	webview.stopLoading();
    }

    /**
     * 刷新
     */
    public void setRefresh() {
    	webview.reload();
    }
    
    public void executeScript(String str){
        // Runs the script in the current document by loading a "javascript:" URL; no result comes
        // back to the caller.
        String javascript ="javascript:"+str;
        webview.loadUrl(javascript);
    }
    
    class MyWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 在开始加载网页时会回调
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 加载完成时会回调
            super.onPageFinished(view, url);
            if(webview!=null){
                webview.requestFocusFromTouch();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 在网页中出现链接时会回调
        	if(isSetCookie){
        	    // On each link, the cookie is set again only when the link's host equals the host
        	    // taken from the URL given to setJSCookie.
        	    if (cookie!= null && cookie.length() > 0 && cookieHost != null
        	            && cookieHost.equals(Uri.parse(url).getHost())){
                    CookieManager cookieManager = CookieManager.getInstance();    
                    cookieManager.setAcceptCookie(true); 
                    cookieManager.setCookie(url, cookie);
                    CookieSyncManager.getInstance().startSync();
        	    }
            }   
            // Every link is loaded inside this same WebView, and returning true tells the WebView
            // the load has been handled here.
            view.loadUrl(url);
            view.requestFocus();
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // 加载错误时会回调
            final AlertDialog alertDialog = new AlertDialog.Builder(view
                    .getContext()).create();
            // Any load error shows a dialog with the error description and an OK button that
            // dismisses it.
            alertDialog.setTitle(R.string.error);
            alertDialog.setMessage(description);
            alertDialog.setButton(view.getContext().getText(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }
          
    class MychromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden at 100 and shown again when a later load reports less than 100.
            // When isShowProgress is false, it is always hidden.
            if (isShowProgress) {
                if (newProgress == 100) {
                    progressbar.setVisibility(android.view.View.GONE);
                } else {
                    if (progressbar.getVisibility() == android.view.View.GONE) {
                        progressbar.setVisibility(android.view.View.VISIBLE);
                    }
                    progressbar.setProgress(newProgress);
                }
            } else {
                progressbar.setVisibility(android.view.View.GONE);
            }

            super.onProgressChanged(view, newProgress);
        }

    }
    
    @Override
    public void release(){
        // Removes every cookie held by the shared CookieManager, not only this view's, then stops
        // and destroys the WebView. Because webview is set to null, the next getView builds a
        // fresh one.
        super.release();
    	CookieSyncManager.createInstance(webview.getContext());
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		webview.stopLoading();
		webview.destroy();
		webview = null;
    }
    
}
