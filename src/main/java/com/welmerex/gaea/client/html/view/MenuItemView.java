/*
 * Reads a menu item's attributes, and the attributes of each of its child elements, into one
 * MenuItem model while the view is being constructed. It also reports the view's preferred size
 * for layout. The model is filled right after the base constructor runs, because the read goes
 * through the stored element. getPreferredSpan only reads page state and a screen-scaled constant.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.util.Utils;

public class MenuItemView extends View {


	/**
	 * the <i>menuitem</i> element.
	 */
	private MenuItem menuItem_ = new MenuItem();

	// construct
	public MenuItemView(Element elem) {
		super(elem);
		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes() {
		Element e = pElement_;
		menuItem_.value_=e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
		menuItem_.text_=e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION),"");
		// The selected flag is read as a number, so only a positive value marks the item selected;
		// 0, a missing attribute or a negative value all leave it unselected.
		int sel=e.attributes.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_SELECTED),0);
		menuItem_.isSelected_=sel>0;
		menuItem_.onClick_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK),"");
		// A missing method or target falls back to "get" and "_blank", the same defaults used for
		// each child below.
		menuItem_.method_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_METHOD),"get");
		menuItem_.target_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),"_blank");
		menuItem_.strstyle_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE),"");
		
		int childcnt = e.getElementCount();
		// Each direct child element becomes one entry in childMenuItems_, in element order;
		// children are not filtered by tag, and their own children are not read.
		for (int i = 0; i < childcnt; i++) {
			MenuItem chText=new MenuItem();
			Element chElement = e.getElement(i);
			chText.value_=chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
			chText.strstyle_=chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE),"");
			chText.text_=chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION),"");
			chText.onClick_ = chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK),"");
			chText.method_ = chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_METHOD),"get");
			chText.target_ = chElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),"_blank");
			chText.isSelected_=chElement.attributes.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_SELECTED),0)>0;
			menuItem_.childMenuItems_.add(chText);
		}
	}

	public int getPreferredSpan(int axis, Context context) {

		int span = 0;
		switch (axis) {
		case 0: // x axis
		{
			HtmlPage page = getPage();
			// The x span is the page rectangle's width only on a pop-up page; on any other page it
			// stays 0.
			if (page.isPopPage_)
				span = page.pageRect_.width();
			break;
		}
		case 1: // y axis
			// The height ignores every attribute, so each item reports the same screen-scaled
			// value.
			span = Utils.getScreenHeightNum(35);
			break;
		}
		return span;

	}
}
