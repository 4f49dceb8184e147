package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.ListItemView;
import com.welmerex.gaea.client.html.view.View;

public class JSListItemValue extends JSCtrlValue {

	private static final long serialVersionUID = -7060428267271501410L;
	private ListItemView listItemVie;

	public JSListItemValue() {

	}

	@Override
	public void setView(View view) {
		super.setView(view);
		listItemVie = (ListItemView) view;
	}

	public String jsGet_icon() {
		return listItemVie.getM_IconPath();
	}

	public void jsSet_icon(String icon) {
		listItemVie.setM_IconPath(icon);
	}

	public void jsSet_caption(String caption) {
		listItemVie.setM_Caption(caption);
	}

	public String jsGet_caption() {
		return listItemVie.getM_Caption();
	}

	public void jsSet_sndcaption(String sndcaption) {
		listItemVie.setM_SndCaption(sndcaption);
	}

	public String jsGet_sndcaption() {
		return listItemVie.getM_SndCaption();
	}

	public void jsSet_href(String href) {
		AttributeSet set = listItemVie.getAttributes();
		set.setAttribute(
				HtmlConst.attrIdToName(HtmlConst.ATTR_HREF),
				href);
		listItemVie.setM_Href(href);
	}

	public String jsGet_href() {
		return listItemVie.getM_Href();
	}

	public void jsSet_checked(boolean checked) {
		listItemVie.setChecked(checked);
	}

	public boolean jsGet_checked() {
		return listItemVie.getChecked();
	}

	public void jsSet_target(String target) {

		if (!"_self".equals(target) && !"_parent".equals(target)
				&& !"_top".equals(target)) {
			target = "_blank";
		}
		AttributeSet set = listItemVie.getAttributes();
		set.setAttribute(
				HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),
				target);
		listItemVie.setM_target(target);
	}

	public String jsGet_target() {
		return listItemVie.getM_target();
	}

	public void jsFunction_blur() {

	}

	public void jsFunction_focus() {

	}

	public void jsSet_capcolor(String capcolor) {
		listItemVie.setCapcolor_(capcolor);
	}

	public String jsGet_capcolor() {
		return listItemVie.getCapcolor_();
	}

	public void jsSet_sndcolor(String sndcolor) {
		listItemVie.setSndcolor_(sndcolor);
	}

	public String jsGet_sndcolor() {
		return listItemVie.getSndcolor_();
	}

	public void jsSet_disabled(boolean disabled) {
		listItemVie.setDisabled_(disabled);
	}

	public boolean jsGet_disabled() {
		return listItemVie.isDisabled_();
	}

	public String jsGet_id() {
		return listItemVie.getID();
	}

	public String jsGet_name() {
		return listItemVie.getName();
	}

	@Override
	public String getClassName() {
		return "JSListItemValue";
	}

	public String jsGet_className() {
		return listItemVie.getCssClassName();
	}

	public void jsSet_className(String className) {
		listItemVie.setCssClassName(className);
	}

	public String jsGet_objName() {

		return "listitem";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
}
