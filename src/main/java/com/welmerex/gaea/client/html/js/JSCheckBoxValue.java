/*
 * Script checkbox object that forwards its properties and its focus, blur and click functions to a
 * CheckBoxView given through setView. Setting target or onclick writes both the view's attribute
 * set and the matching field on the view.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.View;

public class JSCheckBoxValue extends JSCtrlValue {

	private static final long serialVersionUID = -8003170965209314398L;
	private CheckBoxView checkBox_;
	
	public void setView(View view) {
		super.setView(view);
		checkBox_ = (CheckBoxView) view;
	}

	public boolean jsGet_disabled() {
		return checkBox_.getDisabled();
	}
	
	public String jsGet_id() {
		return checkBox_.getID();
	}

	public String jsGet_name() {
		return checkBox_.getName();
	}

	public String jsGet_type() {
		return checkBox_.getType();
	}

	public String jsGet_value() {
		return checkBox_.getValue();
	}
	
	public boolean jsGet_checked() {
		return checkBox_.getChecked();
	}

	/**
	 * Reports the current checked state, the same value as checked.
	 */
	public boolean jsGet_defaultChecked() {
		return checkBox_.getChecked();
	}

	public void jsSet_disabled(boolean dis) {
		checkBox_.setDisabled(dis);
	}

	/**
	 * Reads the target attribute and gives "_blank" when it is missing or empty.
	 */
	public String jsGet_target() {
		String target;
		AttributeSet as = checkBox_.getAttributes();
		target = as.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_TARGET), "");
		if (target.equals("")) {
			target = "_blank";
		}
		return target;
	}
	
	public String jsGet_onclick() {
		return checkBox_.onclick_;
	}

	public void jsSet_onclick(String onclick) {
		AttributeSet as = checkBox_.getAttributes();
		as.setAttribute(HtmlConst
				.attrIdToName(HtmlConst.ATTR_ONCLICK), onclick);
		checkBox_.onclick_ = onclick;
	}
	
	/**
	 * Only "_self", "_parent" and "_top" are kept; any other value, including null, becomes
	 * "_blank" before it is stored in both places.
	 */
	public void jsSet_target(String target) {
		AttributeSet as = checkBox_.getAttributes();

		if (!"_self".equals(target)
				&& !"_parent".equals(target)
				&& !"_top".equals(target)) {
			target = "_blank";
		}

		as.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), target);
		checkBox_.target_ = target;
	}
	
	public void jsSet_value(String value) {
		checkBox_.setValue(value);
	}
	
	/**
	 * Takes text, not a boolean: only "true" in any letter case checks the box, so "TRUE" checks
	 * it while "yes" or null unchecks it.
	 */
	public void jsSet_checked(String checked) {
		checkBox_.setChecked("true".equalsIgnoreCase(checked)?true:false);
	}

	public void jsFunction_blur() {
		checkBox_.setFocus(false);
	}
	
	/**
	 * Clears lastLink on the page first, then simulates a user click on the view.
	 */
	public void jsFunction_click() {
		checkBox_.getPage().lastLink = null;
		checkBox_.imitateClick();
	}

	public void jsFunction_focus() {
		checkBox_.setFocus(true);
	}

	public CheckBoxView getView() {
		return checkBox_;
	}

	public void setView(ButtonView view) {
	}

	@Override
	public String getClassName() {
		return "JSCheckBoxValue";
	}

	public String jsGet_className() {
		return checkBox_.getCssClassName();
	}

	public void jsSet_className(String className) {
		checkBox_.setCssClassName(className);
	}

	public String jsGet_objName() {
		return "checkbox";
	}
	
	@Override
	public Object jsGet_style(){
		return super.jsGet_style();
	}

}
