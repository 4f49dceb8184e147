/*
 * Sets up one Rhino JavaScript engine per HTML page and runs that page's scripts in it. The
 * constructor enters a Context and builds standard objects into the static js_global, then
 * registers host functions and host classes on it. A per-page JSWindowValue, glob_, takes
 * js_global as its prototype and becomes the scope that parseScript evaluates against, with
 * window, Window, self, Util and FunctionUtils bound on it as constants. callJSFunction queues
 * callbacks to run later in their own Context with a fresh scope chained to glob_. onDestroyed
 * tears glob_ down, exits the Context and calls release, so the instance is finished after it.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * js引擎类
 * 
 */
public class JScript {

  /**
   * Static and reassigned by every constructor call, so all JScript instances share the most
   * recent Context; Json and XMLDocument call newObject through it.
   */
  public static Context js_context_;

  /**
   * Global holding the standard objects and the classes registered in initDefineFunction; glob_
   * reaches it through its prototype, and Json creates child objects in it.
   */
  public static ScriptableObject js_global;

  /**
   * Scope that scripts of this page run in; onDestroyed sets it to null.
   */
  public JSWindowValue glob_;

  public JSWindowValue parentGlob_;

  /**
   * Second JSWindowValue, built by the script engine with glob_ as its constructor argument and
   * exposed as window, Window and self.
   */
  JSWindowValue jswindowValue;

  private HtmlPage pWindow;

  // 初始化
  public JScript(HtmlPage pwindow) {
    // Context.enter binds a Context to the current thread; that thread must later call
    // Context.exit, which onDestroyed does.
    js_context_ = Context.enter();

    // A null scope makes Rhino create a new top-level object, and false leaves the standard
    // objects unsealed.
    js_global = js_context_.initStandardObjects(null, false); // 初始化标准对象。
    // Level -1 selects Rhino's interpreter, so scripts are not compiled into Java classes.
    js_context_.setOptimizationLevel(-1);
    pWindow = pwindow;
    // Runs after pWindow is assigned because initDefineFunction passes pWindow to setHtmlPage.
    initDefineFunction();
  }

  /**
   * js方法及对象类定义
   */
  private void initDefineFunction() {
    // Any exception here is only printed; every step after the failing one is skipped, which can
    // leave glob_ or jswindowValue null.
    try {
      // Each name must match a method on JSWindowValue, since defineFunctionProperties looks the
      // methods up by name in that class.
      String[] names = {
          "alert", "close", "confirm", "setInterval", "open", "openData", "confirm",
          "setTimeout", "clearTimeout", "clearInterval",

          "getStringSession", "setStringSession", "getArraySession", "setArraySession"

      };
      // DONTENUM keeps these functions out of for-in enumeration of the global.
      js_global.defineFunctionProperties(names, JSWindowValue.class,
          ScriptableObject.DONTENUM);

      // defineClass builds a script constructor and prototype from methods named jsConstructor,
      // jsFunction_, jsGet_ and jsSet_, and the script name comes from getClassName.
      ScriptableObject.defineClass(js_global, JSWindowValue.class);
      ScriptableObject.defineClass(js_global, JSDocumentValue.class);
      ScriptableObject.defineClass(js_global, JSCacheValue.class);

      ScriptableObject.defineClass(js_global, JSAnchorValue.class);
      ScriptableObject.defineClass(js_global, JSButtonValue.class);
      ScriptableObject.defineClass(js_global, JSCheckBoxValue.class);
      ScriptableObject.defineClass(js_global, JSDateBaseValue.class);
      ScriptableObject.defineClass(js_global, JSDivValue.class);
      ScriptableObject.defineClass(js_global, JSHdivValue.class);
      ScriptableObject.defineClass(js_global, JSXMLElementValue.class);
      ScriptableObject.defineClass(js_global, JSFormValue.class);
      ScriptableObject.defineClass(js_global, JSHiddenValue.class);
      ScriptableObject.defineClass(js_global, JSImgValue.class);
      ScriptableObject.defineClass(js_global, JSInputTextValue.class);
      ScriptableObject.defineClass(js_global, JSOptionValue.class);
      ScriptableObject.defineClass(js_global, JSContextmenuValue.class);
      ScriptableObject.defineClass(js_global, JSRadioButtonValue.class);
      ScriptableObject.defineClass(js_global, JSSelectValue.class);
      ScriptableObject.defineClass(js_global, JSTextAreaValue.class);
      ScriptableObject.defineClass(js_global, JSXMLAttributeValue.class);
      ScriptableObject.defineClass(js_global, JSXMLDocumentValue.class);
      ScriptableObject.defineClass(js_global, XMLHttpRequest.class);
      // JSUtil and JSFunctionUtils must be defined before the newObject calls further down create
      // instances of them by name.
      ScriptableObject.defineClass(js_global, JSUtil.class);
      ScriptableObject.defineClass(js_global, JSFunctionUtils.class);
      ScriptableObject.defineClass(js_global, JSHandSignValue.class);
      ScriptableObject.defineClass(js_global, JSFileValue.class);
      ScriptableObject.defineClass(js_global, JSDateViewValue.class);
      ScriptableObject.defineClass(js_global, JSTimeValue.class);
      ScriptableObject.defineClass(js_global, JSCameraValue.class);
      ScriptableObject.defineClass(js_global, JSFileSetValue.class);
      ScriptableObject.defineClass(js_global, JSFileItemValue.class);
      ScriptableObject.defineClass(js_global, JSMarqueeValue.class);
      ScriptableObject.defineClass(js_global, JSCanvasValue.class);
      ScriptableObject.defineClass(js_global, JSListItemValue.class);
      ScriptableObject.defineClass(js_global, JSTabwidgetValue.class);
      ScriptableObject.defineClass(js_global, JSTabValue.class);
      ScriptableObject.defineClass(js_global, JSBodyValue.class);
      ScriptableObject.defineClass(js_global, JSInputFileValue.class);
      ScriptableObject.defineClass(js_global, JSTreeValue.class);
      ScriptableObject.defineClass(js_global, JSTreeItemVlaue.class);
      ScriptableObject.defineClass(js_global, JSTreeMenuValue.class);
      ScriptableObject.defineClass(js_global, JSTreeMenuItemValue.class);

      ScriptableObject.defineClass(js_global, JSStyleValue.class);
      ScriptableObject.defineClass(js_global, JSVcardValue.class);
      ScriptableObject.defineClass(js_global, JSCustomerValue.class);
      ScriptableObject.defineClass(js_global, JSCallRecordValue.class);
      ScriptableObject.defineClass(js_global, JSSettingInfo.class);
      ScriptableObject.defineClass(js_global, JSBrowserValue.class);
      ScriptableObject.defineClass(js_global, JSAutocompleteTextValue.class);
      ScriptableObject.defineClass(js_global, JSApplicationValue.class);
      ScriptableObject.defineClass(js_global, JSRegisterInfo.class);
      ScriptableObject.defineClass(js_global, JSPushInfo.class);
      ScriptableObject.defineClass(js_global, JSDownloadInfo.class);
      ScriptableObject.defineClass(js_global, JSAppManager.class);


      // Json.getchildObject creates children with newObject(js_global, "Json"), so Json must be
      // defined on js_global.
      ScriptableObject.defineClass(js_global, Json.class);
      ScriptableObject.defineClass(js_global, JsonArray.class);

      ScriptableObject.defineClass(js_global, JSCellIdInfo.class);
      ScriptableObject.defineClass(js_global, JSRecordWindowValue.class);
      ScriptableObject.defineClass(js_global, JSAudioPlayerValue.class);
      ScriptableObject.defineClass(js_global, JSPhotoValue.class);
      ScriptableObject.defineClass(js_global, JSAlbumValue.class);

      ScriptableObject.defineClass(js_global, JSTableValue.class);
      ScriptableObject.defineClass(js_global, JSTableRowValue.class);
      ScriptableObject.defineClass(js_global, JSTableCellValue.class);
      ScriptableObject.defineClass(js_global, JSSlidingContainerValue.class);
      ScriptableObject.defineClass(js_global, JSSlidingItemValue.class);
      ScriptableObject.defineClass(js_global, JSSlidingItemInfo.class);
      ScriptableObject.defineClass(js_global, JSPushParamInfo.class);
      ScriptableObject.defineClass(js_global, JSPushManager.class);

      ScriptableObject.defineClass(js_global, JSPushServiceInfoValue.class);
      ScriptableObject.defineClass(js_global, JSPushTypeInfoValue.class);

      ScriptableObject.defineClass(js_global, JSChannelInfo.class);

      ScriptableObject.defineClass(js_global, JSGmapInfo.class);
      ScriptableObject.defineClass(js_global, JSGmapValue.class);

      // 列表插件
      ScriptableObject.defineClass(js_global, JSListViewValue.class);
      ScriptableObject.defineClass(js_global, JSListDataProviderValue.class);
      
      ScriptableObject.defineClass(js_global, JSPhotoUploadValue.class);
      ScriptableObject.defineClass(js_global, JSEmbedUploadValue.class);
      
      // Created directly in Java rather than through the script constructor; taking js_global as
      // prototype makes every standard object and registered class visible from page scripts.
      glob_ = new JSWindowValue();
      glob_.setPrototype(js_global);
      // Both window objects attach to the same page, with false passed here and true for
      // jswindowValue.
      glob_.setHtmlPage(pWindow, false);

      // The cast relies on JSWindowValue having been defined on js_global above.
      jswindowValue = (JSWindowValue) js_context_.newObject(js_global,
          "JSWindowValue", new Object[] {
            glob_
          }); // 需要构建第一个参数作为this对象

      jswindowValue.setHtmlPage(pWindow, true);
      // Defined again on glob_ so the same functions are own properties of the page scope.
      glob_.defineFunctionProperties(names, JSWindowValue.class,
          ScriptableObject.DONTENUM);
      // The classes from here on are defined on glob_ only, so they exist in this page's scope and
      // not on the shared js_global.
      ScriptableObject.defineClass(glob_,
          com.welmerex.gaea.client.html.js.JSAjaxValue.class);
      ScriptableObject.defineClass(glob_, JSGpsValue.class);
      ScriptableObject.defineClass(glob_, JSBaiduUtilValue.class);

      ScriptableObject.defineClass(glob_, JSAMapUtilValue.class);
      ScriptableObject.defineClass(glob_, JSTimeWindowValue.class);
      ScriptableObject.defineClass(glob_, JSCameraWindowValue.class);
      ScriptableObject.defineClass(glob_, JSMailObjectValue.class);
      ScriptableObject.defineClass(glob_, JSToastValue.class);
      ScriptableObject.defineClass(glob_, JSProgressBar.class);
      ScriptableObject.defineClass(glob_, JSLocationValue.class);
      ScriptableObject.defineClass(glob_, JSLocTask.class);
      ScriptableObject.defineClass(glob_, JSPhotoUpTask.class);
      ScriptableObject.defineClass(glob_, JSDecodeValue.class);

      // putConstProperty makes these read-only; all three names point to the same object.
      ScriptableObject.putConstProperty(glob_, "window", jswindowValue);
      ScriptableObject.putConstProperty(glob_, "Window", jswindowValue);
      ScriptableObject.putConstProperty(glob_, "self", jswindowValue);

      // One Util and one FunctionUtils instance per page, each created through js_global by its
      // class name.
      Scriptable jsUtil =
          js_context_.newObject(js_global, "JSUtil", new Object[] {});
      ScriptableObject.putConstProperty(glob_, "Util", jsUtil);

      Scriptable jsFunctionUtil =
          js_context_.newObject(js_global, "JSFunctionUtils", new Object[] {});
      ScriptableObject.putConstProperty(glob_, "FunctionUtils", jsFunctionUtil);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Returns the static Context, which may have been replaced by a JScript constructed later.
   */
  public Context getContext() {
    return js_context_;
  }

  public Scriptable getGlobalObj() {
    return glob_;
  }

  public JSWindowValue getWindowValue() {
    return jswindowValue;
  }

  /**
   * 页面销毁方法，资源回收
   */
  public void onDestroyed() {
    // Order matters: the window is notified first, then its properties are deleted and its scope
    // links cut before the Context is exited. Afterwards getGlobalObj returns null.
    glob_.onDestroyed();
    // getIds yields only enumerable properties, so only those are deleted by the loop.
    Object[] ids = glob_.getIds();
    for (Object id : ids) {
      glob_.delete(id.toString());
    }
    glob_.setParentScope(null);
    glob_.setPrototype(null);
    glob_ = null;
    try {
      // Context.exit must be called on the thread that called Context.enter; a failure is only
      // printed and release still runs.
      Context.exit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    release();
  }

  /**
   * Returns true as soon as the call is queued on Utils.openPageHander; the function runs later on
   * that handler's thread and its errors are only printed.
   */
  public boolean callJSFunction(final Function scriptStr, final Object[] object) {
    Log.i("call js function = " + scriptStr.toString());
    Log.i("call js functstart = " + System.currentTimeMillis());
    Utils.openPageHander.post(new Runnable() {
      public void run() {
        // Enters a Context on the handler's thread before calling the function; the finally block
        // pairs it with Context.exit even when the call throws.
        Context cx = Context.enter();
        try {
          // A fresh scope whose prototype is glob_: reads fall through to the page globals, while
          // top-level assignments made by the callback land on this temporary object.
          Scriptable threadScope = cx.newObject(glob_);
          threadScope.setPrototype(glob_);
          threadScope.setParentScope(null);
          scriptStr.call(cx, threadScope, threadScope, object);
        } catch (Exception e) {

          e.printStackTrace();
        } finally {
          Context.exit();
          Log.i("call js functend = " + System.currentTimeMillis());
        }
      }
    });
    return true;
  }

  /**
   * 加载js脚本
   * 
   * @param source
   * @param quiet
   * @return
   */
  public boolean parseScript(String source, boolean quiet) {
    Log.i("parser script=" + source);
    boolean bRet = false;
    try {
      // Evaluates against glob_, so top-level declarations become page globals; "javaScript" and 1
      // are the source name and first line Rhino reports in errors.
      js_context_.evaluateString(glob_, source, "javaScript", 1, null);
      bRet = true;
    } catch (Exception e) {
      e.printStackTrace();
      // Either branch returns false; when not quiet the error is also shown to the user through
      // the script alert function.
      if (quiet) {
        bRet = false;
      } else {
        try {
          // Parentheses are removed and single quotes escaped so the message fits inside the
          // quoted literal, e.g. "can't parse (x)" becomes "can\'t parse x". A null message or a
          // failing alert is caught and only printed.
          js_context_.evaluateString(glob_,
              "alert('" + e.getMessage().replace("(", "").replace(")", "").replace("'", "\\'") + "')",
              "javaScript", 1, null);
          bRet = false;
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    }
    return bRet;
  }

  /**
   * Clears page and window references; jswindowValue is released before its field is nulled, and
   * the null check makes repeated calls harmless for that field.
   */
  public void release() {
    pWindow = null;
    parentGlob_ = null;
    if (jswindowValue != null) {
      jswindowValue.release();
    }
    jswindowValue = null;

  }
}
