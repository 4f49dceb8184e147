/*
 * Exposes a radio button view to scripts. Each jsGet_, jsSet_ and jsFunction_ member that touches
 * the control reads or changes the RadioButtonView in radioButton_. setView fills that field by
 * casting the view it receives, so it must run before any member that uses the field. The
 * onchange, onclick and target setters write both the view's attribute set and the matching view
 * field, so the rendered attribute and the value the getter returns stay the same.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.RadioButtonView;
import com.welmerex.gaea.client.html.view.View;

public class JSRadioButtonValue extends JSCtrlValue {
    private static final long serialVersionUID = -3276833250635136950L;
    /**
     * Null until setView runs; only setView assigns it.
     */
    private RadioButtonView radioButton_;

    public String jsGet_onchange(){
    	return radioButton_.onchange_;
    }
    public void jsSet_onchange(String onchange){
    	AttributeSet set = radioButton_.getAttributes();
        // The attribute is stored under its name as given by HtmlConst.attrIdToName. Writing both
        // places keeps the attribute and onchange_ from drifting apart.
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCHANGE), onchange);
    	radioButton_.onchange_ = onchange;
    }
    public String jsGet_onclick(){
    	return radioButton_.onclick_;
    }
    public void jsSet_onclick(String onclick_){
    	AttributeSet set = radioButton_.getAttributes();
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), onclick_);
    	radioButton_.onclick_ = onclick_;
    }
    
    
    public String jsGet_target(){
    	AttributeSet set = radioButton_.getAttributes();
        String target = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
        // An absent or empty target attribute reads as "_blank", the same default the setter
        // applies.
        if(target.equals("")){
        	target = "_blank";
        }
    	return target;
    }
    public void jsSet_target(String target){
    	AttributeSet set = radioButton_.getAttributes();
        // Any value other than the three named frames is stored as "_blank", including null. For
        // example "main" becomes "_blank" and "_top" stays "_top".
        if(!"_self".equals(target) && !"_parent".equals(target) && !"_top".equals(target)){
    		target = "_blank";
    	}
        set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), target);
    	radioButton_.target_ = target;
    }
    
    public void jsFunction_blur() {
        radioButton_.setFocus(false);
    }

    public void jsFunction_click() {
        // The button is checked before performClick, so whatever the click triggers runs with the
        // button already checked.
        radioButton_.setChecked(true);
        radioButton_.performClick();
    }

    public void jsFunction_focus() {
        radioButton_.setFocus(true);
    }

    /**
     * If the view is not a RadioButtonView, this cast throws ClassCastException after
     * super.setView has already run.
     */
    public void setView(View view) {
        super.setView(view);
        radioButton_ = (RadioButtonView)view;
    }

    public String getClassName() {
        return "JSRadioButtonValue";
    }

    public String jsGet_className() {
        return radioButton_.getCssClassName();
    }

    public void jsSet_className(String className) {
        radioButton_.setCssClassName(className);
    }

    public String jsGet_objName() {
        return "radio";
    }

    public boolean jsGet_disabled() {
        return radioButton_.getDisabled();
    }

    public void jsSet_disabled(boolean disabled) {
        radioButton_.setDisabled(disabled);
    }

    public String jsGet_id() {
        return radioButton_.getID();
    }

    public String jsGet_name() {
        return radioButton_.getName();
    }

    public String jsGet_type() {
        return "radio";
    }

    public String jsGet_value() {
        return radioButton_.getValue();
    }

    public void jsSet_value(String value) {
        radioButton_.setValue(value);
    }

    public boolean jsGet_checked() {
        return radioButton_.getChecked();
    }

    public void jsSet_checked(boolean checked) {
        radioButton_.setChecked(checked);
    }

    /**
     * There is no separate default state. This reads the same checked flag as jsGet_checked.
     */
    public boolean jsGet_defaultChecked() {
        return radioButton_.getChecked();
    }

    /**
     * This writes the same checked flag as jsSet_checked, so it changes the current selection too.
     */
    public void jsSet_defaultChecked(boolean defaultChecked) {
        radioButton_.setChecked(defaultChecked);
    }

    public Object jsGet_style() {
        return super.jsGet_style();
    }
}
