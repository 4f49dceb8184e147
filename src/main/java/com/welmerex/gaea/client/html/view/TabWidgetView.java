/*
 * Represents one tab page: its constructor appends its CSS table to the tab host's shared list,
 * and it fills its FrameLayout parent.
 */
package com.welmerex.gaea.client.html.view;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.util.CSSUtil;

public class TabWidgetView extends BlockView {

	public TabWidgetView(Element e) {
		super(e);
		CSSUtil.addCSSTableList(cssTable_);
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
	}

}
