/*
 * Describes a task bar as a view. Its visibility is copied from the page's title-show flag when
 * the view is built. Its preferred size spans the whole screen width horizontally and the global
 * task bar height vertically.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class TaskBarView extends View {

	public boolean isShow_ = true;

	final int APP_ICON_WIDTH = Utils.getScreenWidthNum(26);
	final int APP_ICON_HEIGHT = Utils.getScreenWidthNum(26);
	final int OK_ICON_WIDTH = Utils.getScreenWidthNum(22);
	final int OK_ICON_HEIGHT = Utils.getScreenWidthNum(22);

	public TaskBarView(Element elem) {
		super(elem);
		HtmlPage page = getPage();
		// The flag is read only once, here, so later changes to page.isTitleShow do not affect
		// isShown() unless isShow_ is assigned directly.
		isShow_ = page.isTitleShow;

		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes() {

	}

	@Override
	public void setParent(View parent) {
		super.setParent(parent);
	}

	// axis 0 is the horizontal axis
	public int getPreferredSpan(int axis) {
		return (axis == 0) ? Global.screenWidth_
				: Global.getGlobal().taskBarHeight_;
	}

	void setSize(int width, int height) {
	}

	public boolean isShown() {
		return isShow_;
	}
}
