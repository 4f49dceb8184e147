/*
 * Builds no widget of its own and only copies the title text and its show flag onto the owning
 * page during construction. The text is read from the first child element's value attribute when
 * children exist, otherwise from the element itself. The show flag always comes from the element
 * and defaults to true. getPage() must return a page at construction time.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

public class TitleView extends View {
	private String title_;
	private boolean isTitleShow_ = true;

	public TitleView(Element pElem) {
		super(pElem);
		
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes() {
		Element e = pElement_;

		/* title从childelement中取 */
		if ( e.childElements != null && e.childElements.size() > 0 ) {
			Element childElement = e.getElement(0);
			title_ = childElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),
					"");
			isTitleShow_ = e.attributes.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOW),
					true);
			HtmlPage page = this.getPage();
			page.title_ = title_;
			page.isTitleShow = isTitleShow_;

		} else {
			title_ = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
			isTitleShow_ = e.attributes.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOW),
					true);
			HtmlPage page = this.getPage();
			page.title_ = title_;
			page.isTitleShow = isTitleShow_;
		}

	}
	
	public android.view.View getView(Context context) {
		return null;
	}
}
