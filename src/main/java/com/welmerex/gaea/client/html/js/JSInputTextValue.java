/*
 * Script wrapper for an InputTextView that mirrors text-box properties onto the view. Several
 * setters write to two places, the view's attribute set and a view field or setter, so the
 * attribute map and the view stay in step. The target setters accept only _self, _parent or _top
 * and map any other value, including null, to _blank. The boolean setters for disabled, readonly
 * and hideborder take either a script Boolean or the string "true"; anything else clears the flag.
 * objName reports the view's own type rather than a fixed name.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.InputTextView;
import com.welmerex.gaea.client.html.view.View;

public class JSInputTextValue extends JSCtrlValue {
    private static final long serialVersionUID = 1654402411828054698L;
    private InputTextView text_;
    
    public void setView(View vi){
    	super.setView(vi);
    	text_ = (InputTextView)vi;
    }
    
    public String jsGet_onchange(){
    	return text_.onchange_;
    }
    
    /**
     * Updates both the onchange attribute and the view's onchange_ field; the getter reads only
     * the field.
     */
    public void jsSet_onchange(String onchange){
    	AttributeSet map = text_.getAttributes();
		map.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCHANGE), onchange);
		text_.onchange_ = onchange;
    }
    /**
     * A missing or empty target attribute reads as _blank, matching the setter's default.
     */
    public String jsGet_target(){
    	AttributeSet map = text_.getAttributes();
		String targetStr = map.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
		if(targetStr.equals("")){
			targetStr = "_blank";
		}
		return targetStr;
    }
    
    public void jsSet_target(String target){
    	AttributeSet map = text_.getAttributes();
		// Defaults to _blank. For example, "_self" is kept, while "self" or "_new" becomes _blank.
		String targetStr="_blank";
		if("_self".equals(target)){
			targetStr = "_self";
		}else if("_parent".equals(target)){
			targetStr = "_parent";
		}else if("_top".equals(target)){
			targetStr = "_top";
		}
		map.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), targetStr);
		text_.target_ = targetStr;
    }
    
    public String jsGet_liconhref(){
    	return text_.getLiconHref();

    }
    
    public void jsSet_liconhref(String liconhref){
    	text_.setLiconHref(liconhref);
    }
    
    public String jsGet_licontarget(){
    	return text_.getLiconTarget();
    }
    
    /**
     * Uses the same whitelist as jsSet_target and stores the result under the left-icon target
     * attribute and in the view.
     */
    public void jsSet_licontarget(String target){
    	AttributeSet map = text_.getAttributes();
		String targetStr="_blank";
		if("_self".equals(target)){
			targetStr = "_self";
		}else if("_parent".equals(target)){
			targetStr = "_parent";
		}else if("_top".equals(target)){
			targetStr = "_top";
		}
		map.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_LICONTARGET), targetStr);
		text_.setLiconTarget(targetStr);
    }
    
    public String jsGet_riconhref(){
    	return text_.getRiconHref();
    }
    
    public void jsSet_riconhref(String riconHref){
    	text_.setRiconHref(riconHref);	
    }
    
    public String jsGet_ricontarget(){
    	return text_.getRiconTarget();
    }
    
    /**
     * Uses the same whitelist and stores the result under the right-icon target attribute and in
     * the view.
     */
    public void jsSet_ricontarget(String target){
    	AttributeSet map = text_.getAttributes();
		String targetStr="_blank";
		if("_self".equals(target)){
			targetStr = "_self";
		}else if("_parent".equals(target)){
			targetStr = "_parent";
		}else if("_top".equals(target)){
			targetStr = "_top";
		}
		map.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_RICONTARGET), targetStr);
		text_.setRiconTarget(targetStr);
    }
    
    public boolean jsGet_disabled() {
    	return text_.getDisabled();
    }
    
    /**
     * Takes Object because scripts may pass either a boolean or a string. Boolean.TRUE or "true"
     * enables the flag, while "TRUE", 1 or null disables it.
     */
    public void jsSet_disabled(Object disabled){
    	if(disabled instanceof Boolean){
    		if(disabled.equals(Boolean.TRUE)){
    	    	text_.setDisabled(true);
    	    }else{
    	    	text_.setDisabled(false);
    	    }
    	}else{
    		if("true".equals(disabled)){
    	    	text_.setDisabled(true);
    	    }else{
    	    	text_.setDisabled(false);
    	    }
    	}
    }
	public String jsGet_id(){
		return text_.getID();
	}
	public String jsGet_defaultValue(){
		return text_.getDefaultValue();
	}
	public void jsSet_defaultValue(String defaultValue){
		text_.setDefaultValue(defaultValue);
	}
	public String jsGet_name(){
		return text_.getName();
	}
    public String jsGet_type(){
		return text_.getType();
	}
	public String jsGet_value() {
		return text_.getValue();
	}
	public void jsSet_value(String value) {
		text_.setValue(value);
	}
	public int jsGet_maxlength() {
		return text_.getMaxLength();
	}
	public void jsSet_maxlength(int ml) {
		text_.setMaxLength(ml);
	}
	public boolean jsGet_readonly() {
		return text_.getReadOnly();
	}
	/**
	 * Follows the same rule as jsSet_disabled: only Boolean.TRUE or the exact string "true" sets
	 * read-only.
	 */
	public void jsSet_readonly(Object readOnly) {
    	if(readOnly instanceof Boolean){
    		if(readOnly.equals(Boolean.TRUE)){
    	    	text_.setReadOnly(true);
    	    }else{
    	    	text_.setReadOnly(false);
    	    }
    	}else{
    		if("true".equals(readOnly)){
    	    	text_.setReadOnly(true);
    	    }else{
    	    	text_.setReadOnly(false);
    	    }
    	}
	}
	public String jsGet_licon() {
		return text_.getLicon();
	}
	public String jsGet_ricon() {
		return text_.getRicon();
	}
	public boolean jsGet_hideborder() {
		return text_.getHideborder();
	}
	/**
	 * Applies the same Boolean-or-"true" rule to the hidden-border flag.
	 */
	public void jsSet_hideborder(Object hideborder) {
    	if(hideborder instanceof Boolean){
    		if(hideborder.equals(Boolean.TRUE)){
    			text_.setHideborder(true);
    	    }else{
    	    	text_.setHideborder(false);
    	    }
    	}else{
    		if("true".equals(hideborder)){
    			text_.setHideborder(true);
    	    }else{
    	    	text_.setHideborder(false);
    	    }
    	}
	}
	public String jsGet_prompt() {
		return text_.getPrompt();
	}
	public void jsSet_prompt(String prompt){
		text_.setPrompt(prompt);
	}
	public String jsGet_promptcolor() {
		return text_.getPromptColor();
	}
	public void jsSet_promptcolor(String color) {
		text_.setPromptColor(color);
	}
	public void jsFunction_blur(){
		text_.setFocus(false);
	}
	public void jsFunction_select(){
		text_.select();
	}
	
	/**
	 * Returns the same text as the value getter.
	 */
	public String jsFunction_getRealvalue(){
		return text_.getValue();
	}
    
	/**
	 * click drops focus rather than taking it.
	 */
	public void jsFunction_click(){
		text_.setFocus(false);
	}
	
	public void jsFunction_focus(){
		text_.setFocus(true);
	}
	
	public InputTextView getView(){
	    return text_;
	}
	
	public String getClassName(){
    	return "JSInputTextValue";
	}
	
	public String jsGet_className(){
		return text_.getCssClassName();
	}
	
	public void jsSet_className(String className){
		text_.setCssClassName(className);
	}
	
	/**
	 * Returns the view's type, so the script-side name follows the input type.
	 */
	public String jsGet_objName(){
		return text_.getType();
	}
	public Object jsGet_style(){
		return super.jsGet_style();
	}
}
