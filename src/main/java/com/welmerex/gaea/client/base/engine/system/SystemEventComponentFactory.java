/*
 * Creates the touch components for the two page adapters. Both methods return the
 * HtmlPageTouchEventComponent type, and the pop-page one returns its PopPageTouchEventComponent
 * subclass.
 */
package com.welmerex.gaea.client.base.engine.system;

import com.welmerex.gaea.client.base.engine.system.impl.HtmlPageTouchEventComponent;
import com.welmerex.gaea.client.base.engine.system.impl.PopPageTouchEventComponent;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.base.engine.view.PoppageViewAdapter;

public class SystemEventComponentFactory {
	
	public static HtmlPageTouchEventComponent getHtmlPageTouchEventComponent(HtmlPageViewAdapter htmlPageViewAdapter){
		return new HtmlPageTouchEventComponent(htmlPageViewAdapter);
	}
	
	public static HtmlPageTouchEventComponent getPopPageTouchEventComponent(PoppageViewAdapter poppageViewAdapter){
		// This compiles because the subclass constructor takes an HtmlPageViewAdapter, so
		// PoppageViewAdapter must be assignable to it.
		return new PopPageTouchEventComponent(poppageViewAdapter);
	}
}
