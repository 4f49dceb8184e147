/*
 * Script-facing "XMLHttpRequest" class that fills a WebRequestHolder and hands it to AjaxManager.
 * A script constructs it, sets onreadystatechange (stored on the holder as the callback), calls
 * open to pick method and URL, optionally sets headers and a timeout, then calls send. readyState,
 * status and responseText read back what the request side stored on the holder. responseToFile
 * writes the response bytes to a path resolved against the active page.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * ajax请求定义类。
 * 
 * 
 */
public class XMLHttpRequest extends ScriptableObject {

  private static final long serialVersionUID = -114664896537518496L;

  // control states (used in onreadystatechange)
  public static final int READYSTATE_UNINITIALIZED = 0;

  public static final int READYSTATE_OPEN = 1;

  public static final int READYSTATE_SEND = 2;

  public static final int READYSTATE_RECEIVING = 3;

  public static final int READYSTATE_LOADED = 4;

  private Function onreadystatechange;

  @Override
  public String getClassName() {
    return "XMLHttpRequest";
  }

  public String jsGet_objName() {
    return "xmlhttprequest";
  }

  private WebRequestHolder webRequestHolder_;

  public void jsConstructor() {
    webRequestHolder_ = new WebRequestHolder();
  }

  public int jsGet_readyState() {
    return webRequestHolder_.readyState_;
  }

  /**
   * Returns null until response bytes are present; otherwise decodes them with the platform
   * default charset.
   */
  public String jsGet_responseText() {

    String xml = null;
    if (webRequestHolder_.responseText_ != null) {
      xml = new String(webRequestHolder_.responseText_);
    }
    return xml;
  }

  public void jsGet_responseXML() {

  }

  public int jsGet_status() {
    return webRequestHolder_.status_;
  }

  public Function jsGet_onreadystatechange() {
    return onreadystatechange;
  }

  /**
   * The holder's copy is the one WebRequestHolder.callBackFun runs; the field here only serves the
   * getter.
   */
  public void jsSet_onreadystatechange(Function fun) {
    onreadystatechange = fun;
    webRequestHolder_.callBackFun_ = fun;
  }

  public boolean jsGet_isShowProgress() {
    return webRequestHolder_.isShowProgress_;
  }

  public void jsSet_isShowProgress(boolean isShowProgress) {
    webRequestHolder_.isShowProgress_ = isShowProgress;
  }

  public void jsFunction_abort() {

  }

  public void jsFunction_getAllResponseHeaders() {
  }

  /**
   * Replaces the holder's soTimeout, which starts at 20.
   */
  public void jsFunction_setTimeout(int timeout) {
    if (webRequestHolder_ != null) {
      webRequestHolder_.soTimeout = timeout;
    }
  }



  /**
   * With 2 to 5 arguments the first two are method and URL and the rest are ignored; any other
   * count leaves both empty, giving url_ "" and a GET. Example: open("Post", "a.do") sets isPost_
   * true and url_ "a.do", since the method check ignores case.
   */
  public static void jsFunction_open(Context cx, Scriptable thisObj,
      Object[] args, Function funObj) {

    String methodS = "";
    String urlS = "";
    XMLHttpRequest p = (XMLHttpRequest) thisObj;
    WebRequestHolder webHolder = p.getWebRequestHolder();
    webHolder.setHtmlPage(webHolder.getHtmlPage());
    switch (args.length) {
      case 5:
      case 4:
        methodS = ((String) args[0]);
        urlS = ((String) args[1]);
        break;
      case 3:
      case 2:
        methodS = ((String) args[0]);
        urlS = ((String) args[1]);
        break;
    }
    if (methodS.equalsIgnoreCase("post")) {
      webHolder.isPost_ = true;
    } else {
      webHolder.isPost_ = false;
    }
    webHolder.url_ = urlS;
  }

  /**
   * 函数定义 responseBody文件下载写到指定路径
   * 
   * @param cx
   * @param thisObj
   * @param args 参数列表
   * @param funObj
   * @return boolean
   */
  public static boolean jsFunction_responseToFile(Context cx,
      Scriptable thisObj, Object[] args, Function funObj) {
    // Writes only when the response has at least one byte, otherwise returns false. Example: a
    // resolved path "/d//x\y.bin" becomes "/d/x/y.bin", and the parent directories are created
    // before the write.
    boolean written = false;
    XMLHttpRequest p = (XMLHttpRequest) thisObj;
    WebRequestHolder webHolder = p.getWebRequestHolder();
    byte[] resposeText = webHolder.responseText_;
    if (resposeText != null && resposeText.length > 0) {
      String path = args[0].toString();
      // Resolves against the active page, not the page stored on the holder.
      HtmlPage page = EngineUtils.getActivePage();
      path =
          Utils.getFileFullPath(page.appid_, path, page.pageLocation_,
              page.pushidentifier_).replace("//", "/").replace("\\", "/");
      if (path.lastIndexOf('/') >= 0) {
        String parentPath = path.substring(0, path.lastIndexOf('/') + 1);
        File file = new File(parentPath);
        if (!file.exists()) {
          file.mkdirs();
        }
      }
      written = FileUtil.writeFile(path, resposeText);
    }
    return written;
  }

  /**
   * The body is rebuilt on every call: send("a=1") stores "content:a=1". Rhino converts a script
   * null to the string "null" for this String parameter, so both null forms store just "content:".
   */
  public void jsFunction_send(String data) {
    webRequestHolder_.sendData_.setLength(0);
    webRequestHolder_.sendData_.append(data != null && !"null".equals(data) ? "content:"
        + data : "content:");
    webRequestHolder_.send();
  }

  public void jsFunction_setRequestHeader(String key, String value) {
    // Headers are kept in a HashMap, so setting the same name twice keeps only the last value.
    webRequestHolder_.headers_.put(key, value);
  }

  /**
   * 取得webRequestHolder对象
   * 
   * @return WebRequestHolder
   */
  public WebRequestHolder getWebRequestHolder() {

    return webRequestHolder_;

  }
}
