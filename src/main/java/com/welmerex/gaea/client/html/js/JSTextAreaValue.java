/*
 * Exposes a text area view to scripts as a textarea object, passing most properties and methods
 * straight to the TextAreaView bound by setView. The onchange and target setters update both the
 * view's field and its attribute set, so the two agree.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.TextAreaView;
import com.welmerex.gaea.client.html.view.View;

public class JSTextAreaValue extends JSCtrlValue {
	private static final long serialVersionUID = -3841532672999877621L;

	private TextAreaView textArea_;
	
	@Override
	public void setView(View view) {
		super.setView(view);
		// Most members read textArea_ without a null check, so setView must run before scripts use
		// the object.
		textArea_=(TextAreaView)view;
	}
	
	public String jsGet_onchange() {
		return textArea_.onchange_;
	}
	
	public void jsSet_onchange(String onchange) {
		// The handler source goes into the onchange attribute and into the view field, so both
		// hold the same value.
		AttributeSet attr = textArea_.getAttributes();
		attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCHANGE),onchange);
		textArea_.onchange_ = onchange;
	}

	public String jsGet_target() {
		AttributeSet attr = textArea_.getAttributes();
		// An absent or empty target attribute reads as "_blank".
		String target = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
		if(target.equals("")){
			target = "_blank";
		}
		return target;
	}

	public void jsSet_target(String target) {
		AttributeSet attr = textArea_.getAttributes();
		// Only "_self", "_parent" and "_top" are kept; any other value, including null, is stored
		// as "_blank", so "frame1" becomes "_blank".
		if("_self".equals(target) || "_parent".equals(target) || "_top".equals(target)){
			
		}else{
			target = "_blank";
		}
		attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), target);
		textArea_.target_ = target;
	}
	@Override
	public String getClassName() {
		return "JSTextAreaValue";
	}
	public String jsGet_className() {
		return textArea_.getCssClassName();
    }
	public void jsSet_className(String className) {
		textArea_.setCssClassName(className);
    }

	public String jsGet_objName() {
		return "textarea";
	}

	/**
	 * blur and focus both go through setFocus, with false and true respectively.
	 */
	public void jsFunction_blur() {
		textArea_.setFocus(false);
	}

	public void jsFunction_select() {
		textArea_.select();
	}

	public void jsFunction_focus() {
		textArea_.setFocus(true);
	}
	public int jsGet_cols() {
		return textArea_.getCols();
	}

	public void jsSet_cols(int cols) {
		textArea_.setCols(cols);
	}
	public String jsGet_defaultValue() {
		return textArea_.getDefaultValue();
	}

	public void jsSet_defaultValue(String defaultValue) {
		textArea_.setDefaultValue(defaultValue);
	}
	public boolean jsGet_disabled() {
		return textArea_.getDisabled();
	}

	public void jsSet_disabled(boolean disabled) {
		textArea_.setDisabled(disabled);
	}
	
	public String jsGet_id() {
		return textArea_.getID();
	}
	
	public String jsGet_name() {
		return textArea_.getName();
	}
	
	public boolean jsGet_readonly() {
		return textArea_.getReadOnly();
	}

	public void jsSet_readonly(boolean readOnly) {
		textArea_.setReadOnly(readOnly);
	}
	public int jsGet_rows() {
		return textArea_.getRows();
	}

	public void jsSet_rows(int rows) {
		textArea_.setRows(rows);
	}
	/**
	 * Always "textarea", whatever the view holds.
	 */
	public String jsGet_type() {
		return "textarea";
	}
	
	public String jsGet_value() {
		return textArea_.getValue();
	}

	public void jsSet_value(String value) {
		textArea_.setValue(value);
	}
	
	public Object jsGet_style(){
        return super.jsGet_style();
    }
	
	/**
	 * The prompt and its colour are stored on the view, which decides how they are shown.
	 */
	public String jsGet_prompt() {
		return textArea_.getPrompt();
	}

	public void jsSet_prompt(String prompt) {
		textArea_.setPrompt(prompt);
	}
	
	public String jsGet_promptcolor() {
		return textArea_.getPromptColor();
	}

	public void jsSet_promptcolor(String color) {
		textArea_.setPromptColor(color);
	}
}
