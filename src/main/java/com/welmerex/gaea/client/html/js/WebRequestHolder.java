/*
 * Carries one ajax request's settings (URL, method, headers, body, timeout, progress flag) and its
 * result (response bytes, status, ready state) between the script XMLHttpRequest and AjaxManager.
 * send hands the whole holder to AjaxManager.processAjaxRequest. callBackFun later runs the script
 * callback through the page's JScript, falling back to the active page of the active window when
 * no page was set.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.logic.AjaxManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;

import java.util.HashMap;

import org.mozilla.javascript.Function;

/**
 * 封装ajax请求需要参数和返回参数，方便传参。
 * 
 * 
 */
public class WebRequestHolder {
  public Function callBackFun_ = null;

  /**
   * Raw response bytes; XMLHttpRequest.responseText decodes them with the platform default
   * charset.
   */
  public byte[] responseText_;

  public HashMap<String, String> headers_ = new HashMap<String, String>(0);

  public int readyState_ = 0;

  public int status_ = 0;

  public int dlgId_ = -1;

  /**
   * Reused buffer; XMLHttpRequest.send clears it and writes a "content:" prefix before the data.
   */
  public StringBuffer sendData_ = new StringBuffer();

  public String url_ = "";

  public boolean isPost_ = false;

  public boolean isShowProgress_ = false;

  public String statusText_;

  private HtmlPage page_;

  public int soTimeout;

  public String pushidentifier_;

  /**
   * Repeats the field defaults; pushidentifier_ starts empty and soTimeout at 20.
   */
  public WebRequestHolder() {
    headers_ = new HashMap<String, String>(0);
    readyState_ = 0;
    status_ = 0;
    dlgId_ = -1;
    pushidentifier_ = "";
    soTimeout = 20;
  }

  /**
   * 发送ajax请求
   * 
   * @see com.welmerex.gaea.client.core.logic.AjaxManager#processAjaxRequest
   */
  public void send() {
    AjaxManager.getInstance().processAjaxRequest(this);
  }

  /**
   * 执行ajax回调
   * 
   * @param pWebRequest
   */
  public void callBackFun(WebRequestHolder pWebRequest) {
    try {
      if (page_ != null && page_.js_ != null) {
        // The callback gets no arguments and is only queued here, since callJSFunction posts it to
        // a handler.
        page_.js_.callJSFunction(pWebRequest.callBackFun_, new Object[] {});
      } else {
        // Fallback path: picks the active page of the active window and copies this request's
        // pushidentifier_ onto it before queuing the callback.
        WinManagerModule wmm =
            (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
        Window win = wmm.getActiveWindow();
        int activeIndex = win.getActivePageIndex();
        HtmlPage page = win.getHtmlPages().get(activeIndex);
        page.pushidentifier_ = pWebRequest.pushidentifier_;
        if (page != null && page.getJS() != null)
          page.getJS().callJSFunction(pWebRequest.callBackFun_, new Object[] {});
      }

    } catch (Exception e) {
      // An exception on either path is only printed.
      e.printStackTrace();
    }

  }


  public HtmlPage getHtmlPage() {
    return page_;
  }


  public void setHtmlPage(HtmlPage page_) {
    this.page_ = page_;
  }

}
