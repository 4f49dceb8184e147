/*
 * Renders a form time field as a button showing "HH:MM:SS" text; tapping it opens a 24-hour time
 * picker dialog. The initial time comes from the element's value attribute and falls back to the
 * current clock time when that value is missing or invalid. The hour, minute and second fields,
 * value_ and the element's value attribute are kept in step by the constructor, the picker
 * callback, setValue and setDefaultValue. After a new time is picked, the button text changes and
 * any onchange URL is opened through the page; form submission reads the value back from the
 * attribute set.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

import java.util.Calendar;

public class TimeView extends View{
	
	/**
	 * -1 marks "no valid time parsed yet"; setPropertiesFromAttributes replaces it with the
	 * current hour before the constructor returns.
	 */
	private int mHour=-1;
	private int mMinutes = 0;
	private int mSeconds = 0;

	private String alt_;

	public String onchange_;
	public String target_;

	private Button time = null;
	private android.view.View.OnClickListener onClickListener;

	private TimePickerDialog timeDialog = null;
    
    /**
     * Snapshot of value_ taken when the picker opens, so updateDisplay can tell whether the user
     * actually changed the time.
     */
    private String preValue = "";

	public TimeView(Element pElem) {
		super(pElem);
		value_ = "";
		target_ = "_blank";
		size = new Size(-1, -1);
		setPropertiesFromAttributes();
	}

	/**
	 * Reads the attributes into fields and parses value_ as exactly three colon-separated
	 * integers. Any wrong part count, out-of-range part or non-numeric part resets the fields to
	 * the -1 sentinel, which then pulls in the current time. For example, "25:00:00" fails the
	 * hour check and becomes the current time. An empty value also takes the clock time for the
	 * picker but keeps value_ empty. The result, empty or not, is stored as defaultValue_ for
	 * setDefaultValue.
	 */
	private void setPropertiesFromAttributes() {
		AttributeSet set = this.getAttributes();
		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		type_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE),"timeview");

		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");

		isReadOnly_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);
		onchange_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCHANGE), "");
		target_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		try{
			if(value_.trim().length()>0){
				String[] strs = value_.toString().split(":");
				if(strs.length==3){
					mHour = Integer.valueOf(strs[0]);
					mMinutes = Integer.valueOf(strs[1]);
					mSeconds = Integer.valueOf(strs[2]);
					if((mHour<0||mHour>23)||(mMinutes<0||mMinutes>59)||(mSeconds<0||mSeconds>59)){
						mHour = -1;
						mMinutes = 0;
						mSeconds = 0;
					}
				}else{
					mHour = -1;
					mMinutes = 0;
					mSeconds = 0;
				}
			}
		}catch(Exception e){
			mHour = -1;
			mMinutes = 0;
			mSeconds = 0;
		}
		if (mHour==-1) {
        	final Calendar c = Calendar.getInstance();
        	mHour = c.get(Calendar.HOUR_OF_DAY);
        	mMinutes = c.get(Calendar.MINUTE);
        	mSeconds = c.get(Calendar.SECOND);
        	// Only a non-blank but invalid value is rewritten to the formatted current time; a
        	// blank value stays blank so the field starts out empty.
        	if(!("".equals(value_.trim()))){
    			value_ = pad(mHour) + ":" + pad(mMinutes)+":" + pad(mSeconds);
        	}
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
		}
		defaultValue_ = value_;
	}

	/**
	 * Zero-pads to two digits: 7 gives "07" and 12 gives "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(Math.abs(c));
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0:
			if (cssTable_ != null) {
				if (cssTable_.getStyleWidth(Global.screenWidth_) > 0) {
					size.width_ = cssTable_
							.getStyleWidth(Global.screenWidth_);
				} else {
					TextView bt = new TextView(context);
					bt.setPadding(1, 1, 1, 1);
					bt.setText(" 09:01:01 ");
					bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
					int fw = cssTable_.getFontWeight(0);
					int fs = cssTable_.getFontStyle();
					CSSTable
							.getTextViewByFontWightAndFontStyle(fw, fs, bt);
					bt.measure(0, 0);
					int wid = bt.getMeasuredWidth();
					size.width_ = Utils.getRealPixel(10)+wid;
					size.height_ = bt.getMeasuredHeight()+Utils.getRealPixel(10);
				}
				return size.width_;
			}
			break;
		case 1:
			if (cssTable_ != null) {
				if (cssTable_.getStyleHeight(0) > 0) {
					size.height_ = cssTable_.getStyleHeight(0);
				} else {
					TextView bt = new TextView(context);
					bt.setPadding(1, 1, 1, 1);
					bt.setText(" 09:01:01 ");
					bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
					int fw = cssTable_.getFontWeight(0);
					int fs = cssTable_.getFontStyle();
					CSSTable
							.getTextViewByFontWightAndFontStyle(fw, fs, bt);
					bt.measure(0, 0);
					size.height_ = bt.getMeasuredHeight()+Utils.getRealPixel(10);
				}
				return size.height_;
			}
			break;
		}
		return 0;
	}

	/**
	 * 设置寄出数据
	 */
	public void getParagraphPostParams(LinkeHashMap postParams) {

		// The disabled flag is read from the attribute set rather than isDisabled_; setDisabled
		// updates both, so they agree.
		AttributeSet attr = this.getAttributes();
		boolean disabled = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		if(!disabled){
			String name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
			String value = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
			// A field with a blank name contributes nothing; otherwise the trimmed value is
			// posted, which drops the trailing space updateDisplay appends.
			if (name.trim().length() > 0) {
				postParams.add(name, value.trim());
			}
		}
	}

	public void setDefaultValue() {
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), defaultValue_);
		value_ = defaultValue_;
		if(time!=null){
			time.setText(defaultValue_);
		}
	}

	/**
	 * Builds a new button on each call and keeps it in time for later updates; cssTable_ must be
	 * non-null because it is used without a check.
	 */
	public android.view.View getView(final Context context) {
		time = new Button(context);
		time.setId(viewId);
		time.setText(value_);
		time.setPadding(3, 0, 1, 0);
		time.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		time.setGravity(Gravity.CENTER);
		time.setBackgroundResource(R.drawable.timeanddateview);

		int fw = cssTable_.getFontWeight(0);
		int fs = cssTable_.getFontStyle();
		CSSTable.getTextViewByFontWightAndFontStyle(fw, fs,
				time);
		time.setTextColor(cssTable_.getFontColor(-1));
		
		if(isDisabled_ || isReadOnly_){
			time.setFocusable(false);
			time.setClickable(false);
			time.setBackgroundResource(R.drawable.timeanddateview_disable);
		}else{
			time.setClickable(true);
			time.setFocusable(true);
			time.setBackgroundResource(R.drawable.timeanddateview);
		}
		//没有设置背景透明颜色时
		if (cssTable_.getBackgroundColorSupportTransparent(0)!=0) {
			GradientDrawable  drawable = new GradientDrawable();
			drawable.setColor(cssTable_.getBackgroundColor(0));
			drawable.setCornerRadius(3);
			time.setBackgroundDrawable(drawable);
		}
		// Kept in a field so setDisabled and setReadOnly can reattach the same listener after
		// removing it.
		onClickListener = new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				preValue = value_; 
				
				// The dialog is created lazily with the current hour and minute. mTimeSetListener
				// clears it after a time is set, so the next tap starts from the new time; a
				// dialog closed without setting a time is reused.
				if (timeDialog == null) { 
					timeDialog = new TimePickerDialog(context, mTimeSetListener, mHour, mMinutes, true); 
				}
				if (!timeDialog.isShowing()) {
					timeDialog.show();
				}
			}
		};
		if(!isDisabled_&&!isReadOnly_){
			time.setOnClickListener(onClickListener);
		}else{
			time.setTextColor(Color.argb(255, 100, 100, 100));
		}
		return time;
	}

	public void focus() {
		time.requestFocus();
	}

	public void blur() {
		time.clearFocus();
	}

	/**
	 * Rebuilds value_ from the fields with a trailing space. Comparing trimmed strings against
	 * preValue makes an unchanged pick return early, skipping both the attribute write and the
	 * onchange navigation.
	 */
	private void updateDisplay() {
		value_ = pad(mHour) + ":" + pad(mMinutes) + ":" + pad(mSeconds)+" ";
		if(preValue.trim().equals(value_.trim())){
			return ;
		}
		time.setText(value_);
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
		if( onchange_!=null&&!"".equals(onchange_.trim()) ){
			HtmlPage page = this.getPage();
			String changeUrl = getUrlPath(onchange_);
			AttributeLink link = Utils.linkHref(target_, changeUrl);
			if(link!=null){
				// The button's context is cast to Activity, so the view must have been created
				// with an Activity context for onchange to work.
				page.handleLinkOpen(link, this,false, (Activity) time.getContext());
			}
		}
	}

	/**
	 * The picker supplies only hour and minute, so mSeconds keeps its previous value in the
	 * displayed time.
	 */
	private final TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() { 
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) { 
			mHour = hourOfDay; 
			mMinutes = minute; 
			updateDisplay();
			timeDialog = null;
		}
	};
	
	public String getType() {
		return type_;
	}
	public String getValue() {
		return value_;
	}
	public String getID() {
		return this.id_;
	}
	public String getAlt() {
		return this.alt_;
	}
	public String getName() {
		return this.name_;
	}
	public boolean getDisabled() {
		return isDisabled_;
	}
	public boolean getReadOnly() {
		return this.isReadOnly_;
	}


	/**
	 * Keeps the attribute, the flag and the button's listener and color in step. Re-enabling
	 * restores the click listener only when the field is not also read-only. Every setter here
	 * ends by clearing the page's lastLink.
	 */
	public void setDisabled(boolean vVal) {
		isDisabled_ = vVal;
		AttributeSet set = this.getAttributes();
		if(isDisabled_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "true");
			if(time!=null){
				time.setOnClickListener(null);
				time.setTextColor(Color.GRAY);
			}
		}
		else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));
			if(time!=null&&!isReadOnly_){
				time.setOnClickListener(this.onClickListener);
				time.setTextColor(Color.WHITE);
			}
		}
		HtmlPage page = getPage();
		if(page != null){
			page.lastLink = null;
		}
	}
	public void setReadOnly(boolean vVal) {
		isReadOnly_ = vVal;
		AttributeSet set = this.getAttributes();
		if(isReadOnly_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), "true");
			if(time!=null){
				time.setOnClickListener(null);
				time.setTextColor(Color.GRAY);
			}
		}else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY));
			if(time!=null&&!isDisabled_){
				time.setOnClickListener(this.onClickListener);
				time.setTextColor(Color.WHITE);
			}
		}
		HtmlPage page = getPage();
		if(page != null){
			page.lastLink = null;
		}
	}

	public void setName(String name) {
		name_ = name;
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), name_);
		HtmlPage page = getPage();
		if(page != null){
			page.lastLink = null;
		}
	}
	/**
	 * parseTime also assigns value_ and the time fields itself; the returned string is written to
	 * the attribute and the button.
	 */
	public void setValue(String value) {
		value_ = parseTime(value);
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_.toString());
		if(time!=null){
			time.setText(value_);
		}
		HtmlPage page = getPage();
		if(page != null){
			page.lastLink = null;
		}
	}
	public void setID(String id) {
		id_ = id;
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), id_);
		HtmlPage page = getPage();
		if(page != null){
			page.lastLink = null;
		}
	}
	public void setAlt(String alt) {
		alt_ = alt;
		AttributeSet set = this.getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ALT), alt_);
		HtmlPage page = getPage();
		if(page != null){
			page.lastLink = null;
		}
	}
	
	/**
	 * Empty, null or the literal "null" gives an empty value. Any other string is reformatted from
	 * the fields, so a well-formed but out-of-range or wrong-length input keeps the previous time:
	 * "8:5:3" gives "08:05:03", while "99:00:00" re-emits the prior time. A non-numeric part
	 * throws before reformatting, and then value_ is returned unchanged.
	 */
	private String parseTime(String val){
		try{
			if(val!=null&&val.length()>0&&!val.equals("null".trim())){
				String[] strs = val.split(":");
				if(strs.length==3){
					int hh = Integer.valueOf(strs[0]);
					int mm = Integer.valueOf(strs[1]);
					int ss = Integer.valueOf(strs[2]);
					if((hh>=0&&hh<=23)&&(mm>=0&&mm<=59)&&(ss>=0&&ss<=59)){
						mHour = hh;
						mMinutes = mm;
						mSeconds = ss;
					}
				}
				value_ = pad(mHour) + ":" + pad(mMinutes)+":" + pad(mSeconds);
			}else{
				value_ = "";
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return value_;
	}
	@Override
	public void release() {
		time = null;
		onClickListener = null;
		timeDialog = null;
		super.release();
	}
}
