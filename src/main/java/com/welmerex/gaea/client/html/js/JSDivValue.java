/*
 * Exposes a DivView to page scripts as a Rhino control object, and setView stores the cast view
 * that every accessor uses. The id, name, href and target values are read from the view's
 * attribute set, and the setters write both the attribute and the matching view field. innerHTML
 * can be set raw, or through innerHTMLNew, which escapes on write and unescapes on read.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Utils;

public class JSDivValue extends JSCtrlValue{
        
	private static final long serialVersionUID = 4507984111823185129L;
	private DivView div_;
	
	@Override
	public void setView(View view){
		super.setView(view);
		div_ = (DivView)view;
	}
	
	public String jsGet_id(){
		AttributeSet as = div_.getAttributes();
		return as.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
	}
	
	public String jsGet_name(){
		AttributeSet as = div_.getAttributes();
		return as.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
	}
	
	public String jsGet_innerHTML(){
		return div_.getInnerHtml();
	}
	
	public String jsGet_href(){
		AttributeSet as = div_.getAttributes();
		// Refreshes href_ from the attribute on every read, so the field matches the attribute
		// after each read.
		div_.href_ = as.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");
		return div_.href_;
	}
	
	public void jsSet_href(String href) {
		AttributeSet as = div_.getAttributes();
		as.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), href);
		div_.href_ = href;
	}
	
	public String jsGet_target(){
		AttributeSet as = div_.getAttributes();
		String _tar =  as.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
		// Both the getter and the setter map any value other than _self, _parent or _top to
		// _blank, including an empty attribute.
		if (!("_self".equals(_tar) || "_parent".equals(_tar) || "_top".equals(_tar))){
			_tar = "_blank";
		}
		return _tar;
	}
	public void jsSet_target(String _target){
		AttributeSet as = div_.getAttributes();
		if (!("_self".equals(_target) || "_parent".equals(_target) || "_top".equals(_target))){
			_target = "_blank";
		}
		as.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), _target);
		div_.target_ = _target;
	}
	
	public void jsSet_innerHTML(String innerHTML) {
		div_.setInnerHtml(innerHTML,window_.context);//set到model层
	}
	
	public void jsSet_innerHTMLNew(String innerHTML) {
		// innerHTMLNew reads the content back through Utils.unescapeXml, while the innerHTML
		// getter returns the stored escaped text.
		div_.setInnerHtml(Utils.escapexml(innerHTML),window_.context);//set到model层
	}
	
	public String jsGet_innerHTMLNew() {
		return Utils.unescapeXml(div_.getInnerHtml());
	}
	
	public boolean jsFunction_append(String str, int position){
		return div_.appendHtml(str, position);
	}
	
	public DivView getView(){
	    return div_;
	}
	
	@Override
	public String getClassName() {
		return "JSDivValue";
	}
	
	public String jsGet_className(){
	    return div_.getCssClassName();
	}
	
	public void jsSet_className(String className){
	    div_.setCssClassName(className);
	}
	
	public String jsGet_objName(){
	    return "div";
	}
	 @Override
	 public Object jsGet_style(){
			// Returns the inherited style field directly instead of calling the superclass getter.
			return style;		
	}
	 
}
