/*
 * Script wrapper named "hdiv" over an HDivView. The id and name come from the view's attribute
 * set, defaulting to an empty string. onscroll stores any script value as the view's callback, and
 * innerHTML writes pass the window's context to the view. setView must run before any other member
 * is used.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.HDivView;
import com.welmerex.gaea.client.html.view.View;

public class JSHdivValue extends JSCtrlValue{

	private static final long serialVersionUID = 4507984111823185129L;
	private HDivView hdiv;
	
	public void setView(View vi){
		super.setView(vi);
		hdiv = (HDivView)vi;
	}
	
	public String jsGet_id(){
		AttributeSet map = hdiv.getAttributes();
		return map.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
	}
	
	public String jsGet_name(){
		AttributeSet map = hdiv.getAttributes();
		return map.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
	}
	
	public boolean jsGet_isup(){
		// Exposes the view's isupordown flag under the name isup.
		return hdiv.isupordown;
	}
	
	public Object jsGet_onscroll(){
    	return hdiv.callBackFun_;
    }
	
	public void jsSet_onscroll(Object fun){
		// Drops the assignment while no view has been set.
		if(hdiv!=null){
			hdiv.callBackFun_ = fun;
		}
    }
	public String jsGet_innerHTML() {
        return hdiv.getInnerHtml();
    }
    
	public void jsSet_innerHTML(String str) {
		hdiv.setInnerHtml(str,window_.context);
	}
	
	public String getClassName(){
    	return "JSHdivValue";
	}
	
	public String jsGet_objName(){
		return "hdiv";
	}
}
