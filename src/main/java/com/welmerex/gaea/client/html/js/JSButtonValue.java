/*
 * Exposes a ButtonView to page scripts. Each getter and setter passes straight through to the view
 * for its state, events, colours and background. The target is kept both in the attribute set and
 * in the view's target_ field. setView must run first, since every member reads button_.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.View;

public class JSButtonValue extends JSCtrlValue {
	private static final long serialVersionUID = 3558511492531147003L;
	private ButtonView button_;

	public void setView(View view) {
		super.setView(view);
		// The view must be a ButtonView, or the cast throws.
		button_ = (ButtonView)view;
	}

	public boolean jsGet_disabled() {
		return button_.getDisabled();
	}

	public String jsGet_id() {
		return button_.getID();
	}

	public String jsGet_name() {
		return button_.getName();
	}
	
	public String jsGet_type() {
		return button_.getType();
	}
	
	public String jsGet_value() {
		return button_.getValue();
	}

	public String jsGet_onclick() {
		return button_.getOnclick();
	}
	
	public void jsSet_disabled(boolean disabled) {
		button_.setDisabled(disabled);
	}
	
	public String jsGet_target(){
		// Returns "_blank" when the button has no target attribute.
		AttributeSet attr = button_.getAttributes();
		// 234: target属性
		return attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
	}
	
	public void jsSet_target(String target){
		AttributeSet attr = button_.getAttributes();
		// Only _self, _parent and _top are kept. Anything else, including null, becomes "_blank";
		// for example, "main" gives "_blank".
		if(!"_self".equals(target) && !"_parent".equals(target) && !"_top".equals(target)){
			target = "_blank";
		}
		// The target is written to both the attribute set and target_, so jsGet_target and the
		// view agree.
		attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), target);
		button_.target_ = target;
	}

	public void jsSet_value(String txt) {
		button_.setValue(txt);
	}

	public void jsSet_onclick(String onclick) {
		button_.setOnclick(onclick);
	}
	
	public void jsFunction_blur() {
		button_.setFocus(false);
	}
	
	public void jsFunction_click() {
		// lastLink is cleared before the simulated click, so the page holds no earlier link while
		// it handles this click.
		button_.getPage().lastLink = null;
		button_.imitateClick();
	}
	
	public void jsFunction_focus() {
		button_.setFocus(true);
	}

	public ButtonView getView() {
		return button_;
	}
	
	@Override
	public String getClassName() {
		return "JSButtonValue";
	}
	
	public String jsGet_className(){
		return button_.getCssClassName();
	}
	
	public void jsSet_className(String className){
		button_.setCssClassName(className);
	}
	
	public String jsGet_objName(){
		// Reports the button's type rather than a fixed name, so the name follows the type
		// attribute.
		return button_.getType();
	}
	
	@Override
	public Object jsGet_style() {		
		return super.jsGet_style();
	}
	
	public String jsGet_fontcolor() {
		return button_.getFontColor();
	}
	
	public void jsSet_fontcolor(String color) {
		button_.setFontColor(color);
	}
	
	public String jsGet_bgcolor() {
		return button_.getBgColor();
	}
 
	public void jsSet_bgcolor(String color) {
		button_.setBgColor(color);
	}
	
	public String jsGet_bgdrawable() {
		return button_.getBgDrawable();
	}
	
	public void jsSet_bgdrawable(String path) {
		button_.setBgDrawable(path);
	}
	
}
