/*
 * Wraps a marquee view for page scripts; setView binds the MarqueeView that all accessors use. The
 * setters for behavior, scrolldelay, direction and loop each signal the view through
 * preferenceChanged after the change. href and target write both the attribute set and the view's
 * own field without that signal.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.MarqueeView;
import com.welmerex.gaea.client.html.view.View;

public class JSMarqueeValue extends JSCtrlValue {

	private static final long serialVersionUID = -5063707515272408352L;
	/**
	 * Null until setView runs; every accessor dereferences it.
	 */
	private MarqueeView marqueeView;

	public JSMarqueeValue() {

	}

	@Override
	public void setView(View view) {
		super.setView(view);
		marqueeView = (MarqueeView) view;
	}

	public String jsGet_id() {
		return marqueeView.getID();
	}

	public String jsGet_name() {
		return marqueeView.getName();
	}

	public void jsSet_behavior(String behavior) {
		marqueeView.setBehav(behavior);
		// Signals the view after the change, passing null and zeros; the href and target setters
		// skip this step.
		marqueeView.preferenceChanged(null, 0, 0);
	}

	public String jsGet_behavior() {
		return marqueeView.getBehav();
	}

	public void jsSet_scrolldelay(int scrolldelay) {
		marqueeView.setScrollDelay(scrolldelay);
		marqueeView.preferenceChanged(null, 0, 0);
	}

	public int jsGet_scrolldelay() {
		return marqueeView.getScrollDelay();
	}

	public void jsSet_direction(String direction) {
		marqueeView.setDirection(direction);
		marqueeView.preferenceChanged(null, 0, 0);
	}

	public String jsGet_direction() {
		return marqueeView.getDirection();
	}

	public void jsSet_href(String href) {
		AttributeSet set = marqueeView.getAttributes();
		set.setAttribute(
				HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), href);
		// Keeps href_ equal to the attribute just written, since the getter reads the field and
		// not the attribute.
		marqueeView.href_ = href;
	}

	public String jsGet_href() {
		return marqueeView.href_;
	}

	public void jsSet_target(String target) {

		// Anything besides _self, _parent or _top, null included, is stored as "_blank".
		if (!"_self".equals(target) && !"_parent".equals(target)
				&& !"_top".equals(target)) {
			target = "_blank";
		}

		AttributeSet set = marqueeView.getAttributes();
		set.setAttribute(
				HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),
				target);
		marqueeView.target_ = target;
	}

	public String jsGet_target() {
		return marqueeView.target_;
	}

	public void jsSet_loop(int loop) {
		marqueeView.setLoop(loop);
		marqueeView.preferenceChanged(null, 0, 0);
	}

	public int jsGet_loop() {
		return marqueeView.getLoop();
	}

	@Override
	public String getClassName() {
		return "JSMarqueeValue";
	}

	public String jsGet_className() {

		return marqueeView.getCssClassName();
	}

	public void jsSet_className(String className) {
		marqueeView.setCssClassName(className);
	}

	public String jsGet_objName() {

		return "marquee";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
