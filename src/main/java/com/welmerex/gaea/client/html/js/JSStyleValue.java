/*
 * Exposes one View's inline CSS to Rhino scripts as a "Style" object whose properties read and
 * write the view's map hCSS_. Each getter looks up the hyphenated CSS name that matches its
 * camelCase script property, so style.fontSize reads "font-size". Each setter stores the string in
 * hCSS_, passes the whole map to cssTable_.beginCSS, and then calls the view's relayout and
 * repaint methods. setView must run before any property is touched. Getters and setters share the
 * one map, so a value written by script is what the next read of that property returns.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.View;

import org.mozilla.javascript.ScriptableObject;

/**
 * Under Rhino's naming rule, a method named jsGet_x or jsSet_x becomes the getter or setter of the
 * script property x.
 */
public class JSStyleValue extends ScriptableObject {
	
	private static final long serialVersionUID = 8884238661653828186L;

	/**
	 * Every accessor reads and writes this view's CSS map. The field is null until setView runs,
	 * and each accessor dereferences it.
	 */
	private View view; // Dom element
	
	/**
	 * 设置style的view对象
	 * @param view
	 */
	public void setView(View view) {
		
		// Only the reference is replaced; nothing is reset, so later reads and writes go to the
		// new view's map.
		this.view = view;
	}

	/**
	 * Getters return the stored string as it is, with no parsing or unit handling.
	 */
	public String jsGet_backgroundColor() {
		return view.hCSS_.get("background-color");
	}

	public String jsGet_backgroundImage() {
		return view.hCSS_.get("background-image");
	}

	public String jsGet_color() {
		return view.hCSS_.get("color");
	}

	public String jsGet_fontSize() {
		return view.hCSS_.get("font-size");
	}

	public String jsGet_fontStyle() {
		return view.hCSS_.get("font-style");
	}

	public String jsGet_fontWeight() {
		return view.hCSS_.get("font-weight");
	}

	/**
	 * A height stored as "120px" reads back as "120px", not as a number.
	 */
	public String jsGet_height() {
		return view.hCSS_.get("height");
	}

	public String jsGet_left() {
		return view.hCSS_.get("left");
	}

	public String jsGet_padding() {
		return view.hCSS_.get("padding");
	}

	public String jsGet_paddingBottom() {
		return view.hCSS_.get("padding-bottom");
	}

	public String jsGet_paddingLeft() {
		return view.hCSS_.get("padding-left");
	}

	public String jsGet_paddingRight() {
		return view.hCSS_.get("padding-right");
	}

	public String jsGet_paddingTop() {
		return view.hCSS_.get("padding-top");
	}

	public String jsGet_right() {
		return view.hCSS_.get("right");
	}

	public String jsGet_textAlign() {
		return view.hCSS_.get("text-align");
	}

	public String jsGet_width() {
		return view.hCSS_.get("width");
	}
	public String jsGet_bottom(){
		return view.hCSS_.get("bottom");
	}

	public String jsGet_top() {
		return view.hCSS_.get("top");
	}

	public String jsGet_verticalAlign() {
		return view.hCSS_.get("vertical-align");
	}

	public String jsGet_backgroundRepeat() {
		return view.hCSS_.get("background-repeat");
	}

	public String jsGet_textDecoration() {
		return view.hCSS_.get("text-decoration");
	}

	public String jsGet_visibility() {
		return view.hCSS_.get("visibility");
	}

	public String jsGet_border() {
		return view.hCSS_.get("border");
	}

	public String jsGet_borderBottom() {
		return view.hCSS_.get("border-bottom");
	}

	public String jsGet_borderLeft() {
		return view.hCSS_.get("border-left");
	}

	public String jsGet_borderRight() {
		return view.hCSS_.get("border-right");
	}

	public String jsGet_borderTop() {
		return view.hCSS_.get("border-top");
	}

	public String jsGet_borderWidth() {
		return view.hCSS_.get("border-width");
	}

	public String jsGet_borderColor() {
		return view.hCSS_.get("border-color");
	}

	public String jsGet_borderStyle() {
		return view.hCSS_.get("border-style");
	}

	public String jsGet_borderBottomWidth() {
		return view.hCSS_.get("border-bottom-width");
	}

	public String jsGet_borderBottomColor() {
		return view.hCSS_.get("border-bottom-color");
	}

	public String jsGet_borderBottomStyle() {
		return view.hCSS_.get("border-bottom-style");
	}

	public String jsGet_borderLeftWidth() {
		return view.hCSS_.get("border-left-width");
	}

	public String jsGet_borderLeftColor() {
		return view.hCSS_.get("border-left-color");
	}

	public String jsGet_borderLeftStyle() {
		return view.hCSS_.get("border-left-style");
	}

	public String jsGet_borderRightWidth() {
		return view.hCSS_.get("border-right-width");
	}

	public String jsGet_borderRightColor() {
		return view.hCSS_.get("border-right-color");
	}

	public String jsGet_borderRightStyle() {
		return view.hCSS_.get("border-right-style");
	}

	public String jsGet_borderTopWidth() {
		return view.hCSS_.get("border-top-width");
	}

	public String jsGet_borderTopColor() {
		return view.hCSS_.get("border-top-color");
	}

	public String jsGet_borderTopStyle() {
		return view.hCSS_.get("border-top-style");
	}
	
	/**
	 * Returns the last string stored, which can lag behind the display state because jsSet_display
	 * may return early without storing.
	 */
	public String jsGet_display() {
		return view.hCSS_.get("display");
	}

	public String jsGet_lineHeight() {
		return view.hCSS_.get("line-height");
	}
	
	/**
	 * Unlike most setters, this one calls the no-argument setStyleBackgroundColor in place of
	 * preferenceChanged. The new color reaches the view only through hCSS_ and the cssTable_
	 * update.
	 */
	public void jsSet_backgroundColor(String param) {
		view.hCSS_.put("background-color", param);
		// beginCSS is handed the whole map, so the put above must come first, or cssTable_ would
		// see the old value.
		view.cssTable_.beginCSS(view.hCSS_);
		view.setStyleBackgroundColor();
		view.refreshUI();
		
	}

	public void jsSet_backgroundImage(String param) {
		view.hCSS_.put("background-image", param);
		view.cssTable_.beginCSS(view.hCSS_);
		// The raw param goes straight to setStyleBackgroundImage, and no preferenceChanged call is
		// made for this property.
		view.setStyleBackgroundImage(param);
		view.refreshUI();
	}

	/**
	 * color is the only setter that also calls loadCSS after the cssTable_ update and before
	 * preferenceChanged and refreshUI.
	 */
	public void jsSet_color(String param) {
		view.hCSS_.put("color", param);
		view.cssTable_.beginCSS(view.hCSS_);
		// 刷新
		view.loadCSS();
       
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	/**
	 * From here on, setters follow the same four steps: store, hand the map to cssTable_,
	 * preferenceChanged(null, 0, 0), refreshUI. Apart from height and display, none of them check
	 * the string before storing it.
	 */
	public void jsSet_fontSize(String param) {
		view.hCSS_.put("font-size", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_fontStyle(String param) {
		view.hCSS_.put("font-style", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_fontWeight(String param) {
		view.hCSS_.put("font-weight", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_height(String param) {
		// A null or empty height is ignored before any state is touched.
		if(param == null || param.length() == 0){
			return;
		}
		
		// only accept plain integers, optionally with a "px" suffix
		String par = param;
		try {
			// Example: in "120px" the suffix is found at index 3, so par becomes "120" and parses.
			// In "px120" it sits at index 0, is not stripped, and fails to parse. "12.5" also
			// fails.
			if (param.indexOf("px") > 0) {
				par = param.replace("px", "");
			}
			// The parsed number is thrown away and serves only as the check. The original param,
			// px suffix included, is what gets stored.
			Integer.parseInt(par);
		} catch (NumberFormatException e) {
			// Rejected input returns before the map changes, so the previous height stays in
			// force.
			return;
		}
		view.hCSS_.put("height", param);
		view.cssTable_.beginCSS(view.hCSS_);
		 view.preferenceChanged(null,0,0);
		view.refreshUI();

	}

	public void jsSet_left(String param) {
		view.hCSS_.put("left", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();

	}

	public void jsSet_padding(String param) {
		view.hCSS_.put("padding", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_paddingBottom(String param) {
		view.hCSS_.put("padding-bottom", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_paddingLeft(String param) {
		view.hCSS_.put("padding-left", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_paddingRight(String param) {
		view.hCSS_.put("padding-right", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_paddingTop(String param) {
		view.hCSS_.put("padding-top", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_right(String param) {
		view.hCSS_.put("right", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_textAlign(String param) {
		view.hCSS_.put("text-align", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_width(String param) {
		view.hCSS_.put("width", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_bottom(String param) {
		view.hCSS_.put("bottom", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_top(String param) {
		view.hCSS_.put("top", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_verticalAlign(String param) {
		view.hCSS_.put("vertical-align", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_backgroundRepeat(String param) {
		view.hCSS_.put("background-repeat", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_textDecoration(String param) {
		view.hCSS_.put("text-decoration", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_visibility(String param) {
		view.hCSS_.put("visibility", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_border(String param) {
		view.hCSS_.put("border", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderBottom(String param) {
		view.hCSS_.put("border-bottom", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderLeft(String param) {
		view.hCSS_.put("border-left", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderRight(String param) {
		view.hCSS_.put("border-right", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderTop(String param) {
		view.hCSS_.put("border-top", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderWidth(String param) {
		view.hCSS_.put("border-width", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderColor(String param) {
		view.hCSS_.put("border-color", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderStyle(String param) {
		view.hCSS_.put("border-style", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderBottomWidth(String param) {
		view.hCSS_.put("border-bottom-width", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderBottomColor(String param) {
		view.hCSS_.put("border-bottom-color", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderBottomStyle(String param) {
		view.hCSS_.put("border-bottom-style", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderLeftWidth(String param) {
		view.hCSS_.put("border-left-width", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderLeftColor(String param) {
		view.hCSS_.put("border-left-color", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderLeftStyle(String param) {
		view.hCSS_.put("border-left-style", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderRightWidth(String param) {
		view.hCSS_.put("border-right-width", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderRightColor(String param) {
		view.hCSS_.put("border-right-color", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderRightStyle(String param) {
		view.hCSS_.put("border-right-style", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderTopWidth(String param) {
		view.hCSS_.put("border-top-width", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderTopColor(String param) {
		view.hCSS_.put("border-top-color", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}

	public void jsSet_borderTopStyle(String param) {
		view.hCSS_.put("border-top-style", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}
	
	public void jsSet_display(String param) {
		// "none" in any letter case maps to 1, and every other string maps to 0, so "block" and
		// "inline" both give 0.
		int pint=0;
		if(param.equalsIgnoreCase("none")){
			pint=1;
		}
		
		// skip the relayout when the display state does not change
		int dis = view.cssTable_.getDisplay(-1);
		// Example: if getDisplay(-1) returns 0 and script sets "inline" after "block", both map to
		// 0, so the method returns and hCSS_ keeps "block". When getDisplay returns -1 the check
		// never matches and the update always proceeds.
		if(dis!=-1&&(dis==pint)){
			return ;
		}
		view.hCSS_.put("display", param);
		view.cssTable_.beginCSS(view.hCSS_);
		// The page's setDisplay flag is true only while preferenceChanged and refreshUI run for
		// this change, and it is set back to false right after.
		view.getPage().setDisplay=true ;
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
		view.getPage().setDisplay=false ;
	}
	
	public void jsSet_lineHeight(String param) {
		view.hCSS_.put("line-height", param);
		view.cssTable_.beginCSS(view.hCSS_);
		view.preferenceChanged(null, 0, 0);
		view.refreshUI();
	}
	
	/**
	 * Rhino uses this as the class name the object shows to scripts.
	 */
	public String getClassName() {
		return "Style";
	}

	/**
	 * Fixed text that does not depend on the view or its styles.
	 */
	public String toString() {
		return "[object:style property of dom element]";
	}
}
