/*
 * Shows a form checkbox element as an Android CheckBox. It keeps three copies of the checked state
 * in step: the isChecked_ field, the element's "checked" attribute and, once it exists, the
 * widget. The constructor reads attributes into fields, getPreferredSpan measures the box, and
 * getView builds the widget. User and scripted clicks both go through performClick, which toggles
 * the state and may open the onclick link through the page. Setters write back to the attribute
 * set, so getParagraphPostParams, which reads attributes rather than fields, sees current values
 * when the form is posted.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.welmerex.gaea.client.base.ViewMeasure;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

public class CheckBoxView extends View {
    /**
     * Null until getView runs and again after release; each setter checks it before touching the
     * widget.
     */
    private CheckBox view;
	private boolean isChecked_ = false;	
	private boolean isReadOnly_;										
	private String caption_;    
	private String id_;    
	/**
	 * The checked state read at construction; setDefaultValue returns to it.
	 */
	private boolean defaultIsChecked_;
	public String onclick_ = "";
	public String target_="_blank";
	
	public CheckBoxView(Element pElem) {
		super(pElem);

		// -1 on both axes marks the size as not yet measured; getPreferredSpan fills it in.
		size = new Size(-1, -1);
		
		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();

		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "on");
		caption_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "checkbox");
		type_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE), "checkbox");
		
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		
		isChecked_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKED),
				false);
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED),
				false);
		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY),
				false);
		// Captured right after reading the attribute, so a reset restores the markup's initial
		// state rather than whatever the user toggled since.
		defaultIsChecked_ = isChecked_;

		align_ = cssTable_.getTextAlign(0);	
		
		target_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		onclick_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), "");
		
		checkBindKey();//检测是否注册事件
	}
	

	@Override
	public int getPreferredSpan(int axis, Context context) {
		int span = 0;
		
		switch (axis) {
		case 0:
			int widthCss = cssTable_.getStyleWidth(Global.screenWidth_);
			if (widthCss > 0) {
				size.width_ = widthCss;
			} else {
				// Shared measuring instance, so the caption must be set on it before every
				// measure.
				CheckBox cb = ViewMeasure.checkbox;
				cb.setText(caption_);
				// A spec of 0 is UNSPECIFIED with size 0, so the checkbox reports its natural size
				// for this caption.
				cb.measure(0, 0);
				size.width_ = cb.getMeasuredWidth() + Utils.getScreenWidthNum(2);;
				// Height is stored here too, so a later axis-1 call reuses it instead of measuring
				// again. When a CSS width is given this branch is skipped, and axis 1 measures on
				// its own.
				size.height_ = cb.getMeasuredHeight() + Utils.getScreenWidthNum(2);;
			}
			span = size.width_;
			break;
		case 1:
			int iHeight = cssTable_.getStyleHeight(0);
			if (iHeight > 0) {
				size.height_ = iHeight;
			}else{
				// Measures only when no earlier call stored a height; an explicit CSS height
				// always wins.
				if (size.height_ <=0) {
					CheckBox cb=ViewMeasure.checkbox;
					cb.setText(caption_);
					cb.measure(0, 0);
					size.height_=cb.getMeasuredHeight() + Utils.getScreenWidthNum(2);
				}
			}
			span = size.height_;
			break;
		}
		return span;
	}

	@Override
	public android.view.View getView(Context context) {
		view = new CheckBox(context);
		// Disabled and read-only look and behave the same: gray text, no clicks or focus, and the
		// widget is disabled.
		if (isDisabled_ || isReadOnly_) {
			view.setTextColor(Color.GRAY);
			view.setClickable(false);
			view.setFocusable(false);
		} else {
			view.setTextColor(cssTable_.getFontColor(Color.WHITE));
			view.setClickable(true);
			view.setFocusable(true);
		}

		view.setId(viewId);
		view.setChecked(isChecked_);
		view.setEnabled(isDisabled_ || isReadOnly_ ? false : true);
		view.setTextSize(Font.FONT_NORMAL);
		view.setText(caption_);
		view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		// CheckBox toggles itself before calling this listener; performClick then flips isChecked_
		// and writes it back to the widget, so both end on the same value when they started equal.
		view.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				performClick();
			}
		});
		
		return view;
	}

	@Override
	public void getParagraphPostParams(LinkeHashMap postParams) {
		AttributeSet attr = getAttributes();
		// Reads the attribute set, not the fields; setChecked, setDisabled and performClick keep
		// those attributes current.
		boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED),false);
		if (!disabled) {
			String pushname = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME),"");
			// A box named "ispush" always posts, as "true" or "false"; left unchecked it gives
			// ispush=false.
			if (pushname.equalsIgnoreCase("ispush")) {
				boolean checked = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKED), false);
				String startpush = "true";
				String stoppush = "false";
				if (checked) {
					postParams.add(pushname, startpush);
				} else {
					postParams.add(pushname, stoppush);
				}
				//openchannel 
			} else if(pushname.equalsIgnoreCase("push_channel")){
				// For "push_channel" the value is posted under push_channel when checked and under
				// unpush_channel when not, so one box both subscribes and unsubscribes the same
				// value.
				String unname = "unpush_channel";
				String value = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
				boolean checked = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKED), false);
				if (checked) {
					postParams.add(pushname, value);
				}else{
					postParams.add(unname, value);
				}
			} else {
				// Ordinary checkboxes post name=value only when checked and the name is not blank.
				boolean checked = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKED), false);
				if (checked) {
					String name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
					String value = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
					if (name.trim().length() > 0) {
						postParams.add(name, value);
					}
				}
			}
		}
	}
	
	public boolean getChecked() {
		return this.isChecked_;
	}

	@Override
	public String getName() {
		return this.name_;
	}

	public String getType() {
		return this.type_;
	}

	@Override
	public String getValue() {
		return this.value_;
	}
	
	public void setValue(String value) {
		value_ = value;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
	}

	@Override
	public boolean getDisabled() {
		return this.isDisabled_;
	}

	public boolean getReadOnly() {
		return this.isReadOnly_;
	}
	
	@Override
	public void setDisabled(boolean disabled) {
		isDisabled_ = disabled;
		AttributeSet set = getAttributes();
		if(isDisabled_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "true");
		}else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));
		}
		if (view != null) {
			view.setEnabled(isDisabled_ || isReadOnly_ ? false : true);
		}
	}

	public void setReadOnly(boolean readonly) {
		isReadOnly_ = readonly;
		AttributeSet set = getAttributes();
		if(isReadOnly_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), "true");
		}else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY));
		}
		if (view != null) {
			view.setEnabled(isDisabled_ || isReadOnly_ ? false : true);
		}
	}


	@Override
	public String getID() {
		return this.id_;
	}
	
	public void setID(String id){
		id_ = id;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), id_);
	}

	public void setChecked(boolean checked) {
		// Disabled or read-only boxes ignore programmatic changes here, unlike isChecked and
		// setDefaultValue.
		if(isDisabled_ || isReadOnly_){
			return;
		}
		isChecked_ = checked;
		setCheckedAttr();
		if (view != null) {
			view.setChecked(checked);
		}
	}

	public void setName(String name) {
		name_ = name;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), name_);
	}
	
	//选中与反选作用一样的
	public void isChecked(){
		// Toggles without the disabled or read-only check that setChecked and performClick apply.
		isChecked_ = !isChecked_;
		setCheckedAttr();
		if (view != null) {
			view.setChecked(isChecked_);
		}
	}
	
	@Override
	public boolean setFocus(boolean isfocus) {
		return (isfocus ? view.requestFocus() : view.requestFocus(android.view.View.FOCUS_FORWARD));
	}
	
	@Override
	public void setDefaultValue() {
		// Restores the constructor-time state even when the box is disabled or read-only.
		isChecked_ = defaultIsChecked_;
		setCheckedAttr();
		if(view!=null){
			view.setChecked(isChecked_);
		}
	}

	/**
	 * When checked the attribute is present with "true"; when not it is removed, so readers get
	 * the false default passed to getAttribute_Bool.
	 */
	public void setCheckedAttr() {
		if(isChecked_){
			getAttributes().setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKED), "true");
		}else{
			getAttributes().removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CHECKED));
		}
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		// Width and height come from getPreferredSpan; they stay -1 if it was never called.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}

	
	public void imitateClick(){
		performClick();
	}
	
	@Override
	public String getInputtype() {
		return type_;
	}
	
	private void performClick(){
		if(isDisabled_ || isReadOnly_){
			return;
		}
		
		// The toggle and the attribute update happen before the onclick link is opened.
		isChecked_ = !isChecked_;
		setCheckedAttr();
		if (view != null) {
			view.setChecked(isChecked_);
		}
		
		// page.lastLink is cleared before handleLinkOpen, and page.context must be an Activity for
		// the cast.
		if(onclick_!=null && !"".equals(onclick_)){
			HtmlPage page = getPage();
			String changeUrl = getUrlPath(onclick_);
			AttributeLink link = Utils.linkHref(target_, changeUrl);
			if (link != null) {
				page.lastLink = null;
				page.handleLinkOpen(link, this, false, (Activity)page.context);
			}
		}
	}
	
	@Override
	public void release() {
		// With the widget dropped, later setters update only fields and attributes.
		view = null;
		super.release();
	}
	
}
