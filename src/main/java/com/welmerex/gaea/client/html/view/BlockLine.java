package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * One row of a block's laid-out children: the visible views of the row and the row's height.
 */
public class BlockLine {
	private ArrayList<View> viewList_ = new ArrayList<View>();
	private int lineHeight_ = 0;

	public BlockLine() {
	}

	public ArrayList<View> getViewList() {
		return viewList_;
	}

	public void setLineHeight(int lineHeight) {
		lineHeight_ = lineHeight;
	}

	public int getLineHeight() {
		return lineHeight_;
	}
}
