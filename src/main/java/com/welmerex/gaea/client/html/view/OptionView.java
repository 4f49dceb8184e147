/*
 * Builds a drop-down option list from this view's element and shows the chosen entry's sub-options
 * as a popup page. setParent walks two levels of child elements: each direct child becomes an
 * Option, its own children become that Option's childOption entries, and the last one marked
 * selected sets curIndex. getPreferredSpan sizes the view from the item count. showMenu turns the
 * current item's sub-options into an XHTML string and posts it to the window manager. setParent
 * must run before showMenu, and release leaves the list null, so the view cannot be used after it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Rect;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class OptionView extends View {
	/**
	 * One Option per direct child element, in document order. It is filled by setParent and set to
	 * null by release.
	 */
	private ArrayList<Option> itemList = new ArrayList<Option>();
	/**
	 * Index into itemList that showMenu opens. It stays 0 when no item is selected.
	 */
	private int curIndex = 0;
	/**
	 * Screen-scaled row height. It is used for each option row in both the view height and the
	 * popup height, and also as the popup width.
	 */
	private final static int DEFAULTHEIGHT = Utils.getScreenHeightNum(20);

	public OptionView(Element elem) {
		super(elem);
	}

	/**
	 * The parent is set first. Grandchildren are read as sub-options, and anything nested deeper
	 * is ignored.
	 */
	public void setParent(View parent) {
		super.setParent(parent);

		Element e = pElement_;
		Element iElement, chElement;
		Option itext, chText;
		int n = e.getElementCount();
		int childcnt;
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				itext = new Option();
				iElement = e.getElement(i);
				setProperties(iElement, itext);
				childcnt = iElement.getElementCount();
				for (int j = 0; j < childcnt; j++) {
					chText = new Option();
					chElement = iElement.getElement(j);
					setProperties(chElement, chText);
					itext.childOption.add(chText);
				}
				itemList.add(itext);
				// A later selected item overwrites an earlier one. With items 1 and 3 selected,
				// curIndex ends as 3.
				if (itext.optionSelected) {
					curIndex = i;
				}
			}
		}

	}

	/**
	 * Missing attributes fall back to defaults: empty strings, false for the flags, "get" for
	 * method and "_blank" for target.
	 */
	private void setProperties(Element e, Option option) {
		option.optionValue = e.attributes.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_VALUE), "");
		option.optionText = e.attributes.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_CAPTION), "");
		option.optionUrlType = e.attributes.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_URLTYPE), "");
		option.optionSelected = e.attributes.getAttribute_Bool(HtmlConst
				.attrIdToName(HtmlConst.ATTR_SELECTED), false);
		option.optionDisabled = e.attributes.getAttribute_Bool(HtmlConst
				.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		option.optionOnClick = e.attributes.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_ONCLICK), "");
		option.method = e.attributes.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_METHOD), "get");
		option.optionTarget = e.attributes.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");

	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		int span = 0;
		// Axis 0 is width and axis 1 is height; any other axis gives 0.
		switch (axis) {
		case 0:
			HtmlPage page = getPage();
			// The view takes the page width only inside a popup page, and reports 0 otherwise.
			span = page.isPopPage_ ? page.pageRect_.width() : 0;
			break;
		case 1:
			// If scaling returns 20 and 2 unchanged, three items give 3*20+2 = 62.
			span = itemList.size() * DEFAULTHEIGHT + Utils.getScreenHeightNum(2);
			break;
		default:
			span = 0;
			break;
		}

		return span;
	}

	@Override
	public void release() {
		// The list is cleared and then nulled. After this, setParent, getPreferredSpan or showMenu
		// on this view would dereference null.
		itemList.clear();
		itemList = null;
		super.release();
	}

	public void showMenu(int x, int y, Context context) {
		// This throws if itemList is empty, so it relies on setParent having found at least one
		// child element.
		Option opd = itemList.get(curIndex);
		int childcnt = opd.childOption.size();
		// When the current item has no sub-options, nothing is built or posted.
		if (childcnt > 0) {
			Rect client = new Rect();
			client.x_ = x;
			client.y_ = y;
			PopupPageEvent popEvent = new PopupPageEvent();
			int maxWidth = 0;
			StringBuffer strbuf = new StringBuffer();

			// Produces <body><option><item .../>...</option></body>, and every attribute value is
			// XML-escaped.
			strbuf.append("<body>");
			strbuf.append("<option>");
			for (int i = 0; i < childcnt; i++) {
				Option item = opd.childOption.get(i);
				strbuf.append("<item value=\"").append(
						Utils.escapexml(item.optionValue));
				strbuf.append("\" caption=\"").append(
						Utils.escapexml(item.optionText));
				strbuf.append("\" onclick=\"").append(
						Utils.escapexml(item.optionOnClick));
				strbuf.append("\" target=\"").append(
						Utils.escapexml(item.optionTarget));
				strbuf.append("\" urltype=\"").append(
						Utils.escapexml(item.optionUrlType));
				strbuf.append("\" method=\"").append(
						Utils.escapexml(item.method));
				// Each appended attribute begins by closing the previous value's quote. The final
				// "\" />" closes whichever value came last.
				if (item.optionDisabled) {
					strbuf.append("\" disabled=\"true");
				}
				if (item.optionSelected) {
					strbuf.append("\" selected=\"true");
				}
				strbuf.append("\" />");
			}
			strbuf.append("</option>");
			strbuf.append("</body>");
			popEvent.xhtml = strbuf.toString();
			popEvent.isNewWindow = false;
			popEvent.target = 0;
			// maxWidth stays 0, so the popup is DEFAULTHEIGHT wide. Its height matches
			// getPreferredSpan for childcnt rows at the caller's x,y.
			client.width_ = DEFAULTHEIGHT + maxWidth;
			client.height_ = DEFAULTHEIGHT * childcnt + Utils.getScreenHeightNum(2);
			popEvent.client = client;
			HtmlPage page = getPage();

			// The page's click module is carried so the popup's clicks route back to it. The event
			// is then posted to the window manager module.
			popEvent.clickModule_ = page.clickModule_;
			popEvent.isSys_ = true;

			EventManager.getInstance().postEvent(Module.MODULE_WINMANAGER,
					popEvent, context);
		}
	}
}
