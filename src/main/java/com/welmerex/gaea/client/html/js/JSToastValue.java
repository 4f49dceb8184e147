/*
 * Exposes a toast popup to page scripts as the JS "Toast" object. jsConstructor takes the page
 * from the enclosing window scope and creates the CustomToast that every other method uses, so it
 * must run first. The text, color, duration and position setters only forward to that toast. show
 * displays it and then clears the page's lastLink.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Point;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomToast;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSToastValue extends JSCtrlValue {
  private static final long serialVersionUID = 1123123341315L;

  public void jsConstructor() {
    // The parent scope is cast to JSWindowValue, so creating this object under any other scope
    // throws ClassCastException.
    JSWindowValue window = (JSWindowValue)getParentScope();
    htmlPage = window.getWindow();
    toast = new CustomToast(htmlPage.context);
  }

  // 对于JS对象的类名
  public String getClassName() {
    return "Toast";
  }
  
  // JS对象的名称
  public String jsGet_objName() {
    return "toast";
  }
  
  /************** JS对象方法 ******************/
  
  public void jsFunction_setText(String text) {
    toast.setText(text);
  }

  public void jsFunction_setTextColor(String color){
    toast.setTextColor(color);

  }

  public void jsFunction_setDuration(int time){
    toast.setDuration(time);

  }

  /**
   * 显示
   */
  public static void jsFunction_show(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
    // show is static with Rhino's (Context, Scriptable, Object[], Function) form so it can take a
    // variable number of arguments. thisObj is the toast object itself. Exactly one argument is
    // unboxed as Boolean, and a non-boolean value throws ClassCastException. Zero, two or more
    // arguments fall back to show(true).
    JSToastValue jstoast = (JSToastValue)thisObj;
    if(args.length == 1) {
      boolean isBlockShow = (Boolean)args[0]  ;
      jstoast.toast.show(isBlockShow);
    } else {
      jstoast.toast.show(true);
    }
	jstoast.htmlPage.lastLink = null;
  }
  
  /**
   * 设置toast的位置
   */
  public void jsFunction_setStyle(String style) {
    // The point starts at (0,0), so any coordinate the style parser leaves untouched stays 0.
    Point owndefinePoint = new Point();
    owndefinePoint.x_ = 0;
    owndefinePoint.y_ = 0;
    boolean isNormalToastLocation = Utils.getPopPageLocationStyle(style, owndefinePoint);
    // The toast changes only when the parser returns false. A later style that parses as normal
    // does not set isNormalLocation back to true.
    if (!isNormalToastLocation) {
      toast.isNormalLocation = isNormalToastLocation;
      toast.x = Utils.getScreenWidthNum(owndefinePoint.x_);
      toast.y = Utils.getScreenHeightNum(owndefinePoint.y_);
    }
  }

  private CustomToast toast;
  private HtmlPage htmlPage;

}
