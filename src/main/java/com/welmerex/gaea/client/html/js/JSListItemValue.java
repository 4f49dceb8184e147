/*
 * Exposes a list item view to page scripts through jsGet_/jsSet_ accessors. setView binds the
 * ListItemView that every accessor then reads or writes, so setView has to run before any property
 * is touched; until then the accessors hit a null view. Most properties pass straight through to
 * the view. href and target also write the matching HTML attribute, so the element's attribute set
 * and the view field hold the same value.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.ListItemView;
import com.welmerex.gaea.client.html.view.View;

public class JSListItemValue extends JSCtrlValue {

	private static final long serialVersionUID = -7060428267271501410L;
	/**
	 * Cast copy of the view handed to setView; stays null until setView runs.
	 */
	private ListItemView listItemView;

	public JSListItemValue() {

	}

	@Override
	public void setView(View view) {
		super.setView(view);
		// The cast throws ClassCastException when the view is not a ListItemView.
		listItemView = (ListItemView) view;
	}

	public String jsGet_icon() {
		return listItemView.getM_IconPath();
	}

	public void jsSet_icon(String icon) {
		listItemView.setM_IconPath(icon);
	}

	public void jsSet_caption(String caption) {
		listItemView.setM_Caption(caption);
	}

	public String jsGet_caption() {
		return listItemView.getM_Caption();
	}

	public void jsSet_sndcaption(String sndcaption) {
		listItemView.setM_SndCaption(sndcaption);
	}

	public String jsGet_sndcaption() {
		return listItemView.getM_SndCaption();
	}

	public void jsSet_href(String href) {
		// Writes the link into the element's attribute set as well as the view field, so both
		// report the same href.
		AttributeSet set = listItemView.getAttributes();
		set.setAttribute(
				HtmlConst.attrIdToName(HtmlConst.ATTR_HREF),
				href);
		listItemView.setM_Href(href);
	}

	public String jsGet_href() {
		return listItemView.getM_Href();
	}

	public void jsSet_checked(boolean checked) {
		listItemView.setChecked(checked);
	}

	public boolean jsGet_checked() {
		return listItemView.getChecked();
	}

	public void jsSet_target(String target) {

		// Any value other than _self, _parent or _top becomes "_blank" before it is stored; this
		// includes null and any other name, such as "main".
		if (!"_self".equals(target) && !"_parent".equals(target)
				&& !"_top".equals(target)) {
			target = "_blank";
		}
		AttributeSet set = listItemView.getAttributes();
		set.setAttribute(
				HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),
				target);
		listItemView.setM_target(target);
	}

	public String jsGet_target() {
		return listItemView.getM_target();
	}

	public void jsFunction_blur() {

	}

	public void jsFunction_focus() {

	}

	public void jsSet_capcolor(String capcolor) {
		listItemView.setCapcolor_(capcolor);
	}

	public String jsGet_capcolor() {
		return listItemView.getCapcolor_();
	}

	public void jsSet_sndcolor(String sndcolor) {
		listItemView.setSndcolor_(sndcolor);
	}

	public String jsGet_sndcolor() {
		return listItemView.getSndcolor_();
	}

	public void jsSet_disabled(boolean disabled) {
		listItemView.setDisabled_(disabled);
	}

	public boolean jsGet_disabled() {
		return listItemView.isDisabled_();
	}

	public String jsGet_id() {
		return listItemView.getID();
	}

	public String jsGet_name() {
		return listItemView.getName();
	}

	@Override
	public String getClassName() {
		return "JSListItemValue";
	}

	public String jsGet_className() {
		return listItemView.getCssClassName();
	}

	public void jsSet_className(String className) {
		listItemView.setCssClassName(className);
	}

	/**
	 * Fixed name reported to scripts, independent of the bound view.
	 */
	public String jsGet_objName() {

		return "listitem";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
