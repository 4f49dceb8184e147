/*
 * A DivView with a scroll handler: the onscroll attribute, or a JavaScript Function assigned later
 * to the public callBackFun_, runs when onSrcoll is called, and the updown flag is exposed through
 * getType.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Function;

public class HDivView extends DivView {
	public Object callBackFun_=null;
	public boolean isupordown;
	private String onscroll;
	public HDivView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		href_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");
		isupordown = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_UPDOWN), false);
		onscroll = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONSCROLL), "");
		// Because the string is stored here, callBackFun_ is non-null after construction, and the
		// link branch in onSrcoll runs only if a caller later sets it to null.
		callBackFun_ = onscroll;
	}
	@Override
	public android.view.View getView(final Context context)
	{	
		return  super.getView(context);
	}
	public boolean getType(){
		return isupordown;
	}
	public void onSrcoll()
	{
		HtmlPage page =  getPage();
		if (callBackFun_!=null) {
			// A Function is called with no arguments and a string is run as script; either needs a
			// page with a JS engine, otherwise nothing happens.
			if (callBackFun_ instanceof Function) {
				if (page != null && page.js_ != null) {
					page.js_.callJSFunction((Function)callBackFun_, new Object[] {});
			    }	 
			}
			else if (callBackFun_ instanceof String) {
				if (page != null && page.js_ != null) {
					page.js_.parseScript(String.valueOf(callBackFun_),false);
				}
			}
		} else {
			AttributeSet set = getAttributes();
			onscroll=getUrlPath(onscroll);
			String target = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
			AttributeLink link = Utils.linkHref(target, onscroll);
			if (link != null)
				page.handleLinkOpen(link, null, false, (Activity)page.context);
		}
		
	}

}
