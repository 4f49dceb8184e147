/*
 * Exposes a LabelView that renders an a element as a script anchor object; setView must run first.
 * The link's href and target live in an AttributeLink stored under ATTR_LINK, while id, name, href
 * and value are also kept in the view's attribute set by name, so the setters update both where
 * present. Target strings map to short codes: 0 for _self, 1 for _blank, 2 for _parent and 3 for
 * _top.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.LabelView;
import com.welmerex.gaea.client.html.view.View;

/**
 * Anchor(a).
 */
public class JSAnchorValue extends JSCtrlValue {

	private static final long serialVersionUID = 5976590326274424219L;
	
	private LabelView label_;

	/**
	 * [内部API]设置相关view对象。
	 */
	public void setView(View v){
		super.setView(v);
		// The view must be a LabelView, or the cast throws ClassCastException.
		this.label_ = (LabelView)v;
	}

	/**
	 * [API]获取链接地址。
	 * @return
	 */
	public String jsGet_href() {
		AttributeLink attrLink = this.label_.getAttributes().getAttribute_Link(HtmlConst.ATTR_LINK);
		if(attrLink != null){
			return attrLink.href_;
		}
		
		return "";
	}

	/**
	 * [API]获取id。
	 * @return
	 */
	public String jsGet_id() {
		// The id constant is turned into an attribute name; an absent attribute gives an empty
		// string.
		return this.label_.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
	}

	/**
	 * [API]获取name属性。
	 * @return
	 */
	public String jsGet_name() {
		return this.label_.getAttributes().getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
	}

	/**
	 * [API]获取内嵌HTML文本。
	 * @return
	 */
	public String jsGet_innerHTML() {
		return this.label_.getName();
	}

	/**
	 * [API]获取目标地址的方式。
	 * @return
	 */
	public String jsGet_target() {
		AttributeLink attrLink = this.label_.getAttributes().getAttribute_Link(HtmlConst.ATTR_LINK);
		// Stays "_blank" when there is no link attribute or the code is outside 0 to 3.
		String target = "_blank";
		
		if(attrLink != null){
			switch(attrLink.target_){
				case 1:{
					target = "_blank";
					break;
				}
				case 2:{
					target = "_parent";
					break;
				}
				case 0:{
					target = "_self";
					break;
				}
				case 3:{
					target = "_top";
					break;
				}
			}
		}
		
		return target;
	}

	/**
	 * [API]设置目标地址的方式。
	 * @param target
	 */
	public void jsSet_target(String target) {
		AttributeLink attrLink = this.label_.getAttributes().getAttribute_Link(HtmlConst.ATTR_LINK);
		// Without a link attribute, the target is not stored anywhere.
		if(attrLink == null){
			return;
		}
		
		if("_self".equals(target)){
			attrLink.target_ = (short) 0;
		}else if("_parent".equals(target)){
			attrLink.target_ = (short) 2;
		}else if("_top".equals(target)){
			attrLink.target_ = (short) 3;
		}else{
			// Any unrecognised string, as well as "_blank" itself, maps to code 1.
			attrLink.target_ = (short) 1;
		}
	}

	/**
	 * [API]获取类型。
	 * @return
	 */
	public String jsGet_type(){
		return "A";
	}

	/**
	 * [API]设置链接地址。
	 * @param href
	 */
	public void jsSet_href(String href) {
		
		AttributeSet as = this.label_.getAttributes();
		
		// The named href attribute is always set, but jsGet_href reads only the link object, so it
		// still returns "" for an anchor without one.
		as.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF),
							href);
		
		AttributeLink lnk = as.getAttribute_Link(HtmlConst.ATTR_LINK);
		
		if( lnk != null ){
			lnk.href_ = href;
		}
	}

	/**
	 * [API]设置内嵌HTML文本。
	 * @param innerHTML_
	 */
	public void jsSet_innerHTML(String innerHTML_) {
		AttributeSet as = this.label_.getAttributes();
		
		// The text is stored both as the value attribute and as the label's name, which
		// jsGet_innerHTML reads back.
		as.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),
						innerHTML_);
		
		this.label_.setName(innerHTML_);
	}

	/**
	 * [API]失去焦点。
	 */
	public void jsFunction_blur() {
		this.label_.setFocus(false);
	}

	/**
	 * [API]触发被选择的事件。
	 */
	public void jsFunction_click() {
		this.label_.imitateClick();
	}

	/**
	 * [API]获得焦点。
	 */
	public void jsFunction_focus() {
		this.label_.setFocus(true);
	}

	/**
	 * [内部API]获取相关view对象。
	 */
	public LabelView getView() {
		return this.label_;
	}

	public String getClassName() {
		return "JSAnchorValue";
	}

	/**
	 * Reads the view's CSS class name, not the Rhino class name from getClassName.
	 */
	public String jsGet_className() {
		return this.label_.getCssClassName();
	}

	public void jsSet_className(String className) {
		this.label_.setCssClassName(className);
	}
	
	public String jsGet_objName()
	{
		return "anchor";
	}
	
	public Object jsGet_style(){
		return super.jsGet_style();
	}
}
