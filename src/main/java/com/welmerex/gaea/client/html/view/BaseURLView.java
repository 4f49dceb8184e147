/*
 * Reads href and target at construction and stores them on the page: the href trimmed and passed
 * through Utils.getpageLocation, the target only trimmed. Empty attributes leave the page's values
 * as they were. getPage() must return a page at construction whenever either attribute is
 * non-empty.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.util.Utils;

public class BaseURLView extends View{
	private String pageLocation_;
	private String target_;

	public BaseURLView(Element elem){
		super(elem);
		setPropertiesFromAttributes();	
	}

	
	private void setPropertiesFromAttributes()
	{
		pageLocation_=pElement_.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");
		target_ = this.pElement_.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
		HtmlPage page = getPage();
		if(pageLocation_ != null && pageLocation_.length()>0){
			//去掉两端的空格
			page.pageLocation_ = pageLocation_.trim();	
			//去掉头尾是<>的情况
			page.pageLocation_ = Utils.getpageLocation(page.pageLocation_);									
		}
		if(target_ != null && target_.length()>0){
			//去掉两端的空格
			page.target_ = target_.trim();
		}
	}
}
