/*
 * Shows an HTML date input as an Android button that displays its value and opens a date picker
 * when tapped. The constructor reads the attributes, replaces a non-empty value that is not a
 * strict yyyy-MM-dd date with today's date, and seeds the year, month and day fields from today. A
 * tap parses the current value into those fields, builds a picker if none is cached, and shows it.
 * The picker callback stores the pick and calls updateDisplay. That method writes the new value to
 * the button and the attribute set, and opens the onchange link when the value changed. getView
 * must have built the button before a pick reaches updateDisplay.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.customview.MyDateDialog;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateView extends View{
	
	/**
	 * Cached picker; it is set to null after each pick and by setValue and release, so the next
	 * tap builds one from the current fields.
	 */
	private DatePickerDialog dateDialog=null;
	private Button date=null;
	/**
	 * Last picked or seeded date with a 1-based month (1 to 12); an mYear of 0 means not yet
	 * seeded.
	 */
	private int mYear=0;
	private int mMonth=0;
	private int mDay=0;
	/**
	 * Value saved when the picker opens; updateDisplay compares it, trimmed, with the new value to
	 * decide whether anything changed.
	 */
	private String preValue="";
	private final DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
        	
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
            	
            	mYear = year;
                // The picker reports months from 0, so picking the first month gives monthOfYear 0
                // and mMonth 1.
                mMonth = monthOfYear + 1;
                mDay = dayOfMonth;
                updateDisplay();
                dateDialog=null;
            }
        };
        
    private String type_;
    private String alt_;
    /**
     * Current text, either yyyy-MM-dd or empty; after a pick it ends with a space, which getValue
     * and the change check trim away.
     */
    private String value="";
    private boolean isDisabled_;
    private boolean readOnly_=false;
    public String onchange_;
    public String target_="_blank";
    private android.view.View.OnClickListener onClickListener;
    
	
	public DateView(Element elem) {
		super(elem);
		size=new Size(-1,-1);
		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes(){
		
		AttributeSet set=getAttributes();	
		value=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		id_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");	
		type_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE), "dateview");
		name_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");	
		target_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		onchange_=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCHANGE), "");
		isDisabled_=set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		readOnly_=set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);
		// Only a non-empty invalid value is replaced, and the attribute is updated to match; an
		// empty value stays empty.
		if(value.trim().length()>0&&!validate(value)){
			value=initDate();
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),value);
		}
		// The default is captured after correction, so setDefaultValue restores the corrected
		// value rather than the raw attribute.
		defaultValue_=value;
		
		// The fields start at 0, so they are seeded with today's date and the picker opens on
		// today when the value is empty or invalid.
		if(mYear==0){
			Calendar date=Calendar.getInstance();
			mYear=date.get(Calendar.YEAR);
			mMonth=date.get(Calendar.MONTH)+1;
			mDay=date.get(Calendar.DAY_OF_MONTH);
		}

	}


	/**
	 * Axis 0 gives the width, axis 1 the height and any other axis 0. A positive CSS size wins;
	 * otherwise a TextView with the same font size, weight and style measures a sample date, and
	 * getRealPixel(10) is added as a margin. The width pass also stores a height, so the height
	 * pass measures again only when no height is stored yet.
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0:{
			int csswidth=cssTable_.getStyleWidth(Global.screenWidth_);
			if(csswidth>0){
				size.width_=csswidth;
			}else{
				TextView bt=new TextView(context);
				bt.setPadding(1, 1, 1,1);
				//按钮的标题
				bt.setText(" 2010:01:01 ");
				//设置字体大小
				bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				int fw=cssTable_.getFontWeight(0);
				int fs=cssTable_.getFontStyle();
				CSSTable.getTextViewByFontWightAndFontStyle(fw, fs,bt);
				// measure(0, 0) passes unspecified specs, so the measured size is the text's
				// natural size.
				bt.measure(0, 0);
				int wid=bt.getMeasuredWidth();
				size.width_=Utils.getRealPixel(10)+wid;
				size.height_=bt.getMeasuredHeight()+Utils.getRealPixel(10);
				
			}
			return size.width_;
		}
		case 1:{
			int cssheight=cssTable_.getStyleHeight(0);
			if(cssheight>0){
				size.height_=cssTable_.getStyleHeight(0);
			}else{
				if(size.height_<=0){
					TextView bt=new TextView(context);
					bt.setPadding(1, 1, 1,1);
					//按钮的标题
					bt.setText(" 2010-01-01 ");
					//设置字体大小
					bt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
					int fw=cssTable_.getFontWeight(0);
					int fs=cssTable_.getFontStyle();
					CSSTable.getTextViewByFontWightAndFontStyle(fw, fs,bt);
					bt.measure(0, 0);
					int hid=bt.getMeasuredHeight();
					size.height_=Utils.getRealPixel(10)+hid;
				}
				Log.i("size.height="+size.height_);
				
			}
			return size.height_;
		}
			default:
				return 0;
		}
	}
	
	/**
	 * Posts the name with the trimmed value taken from the attribute set, not from the field, and
	 * skips disabled or unnamed inputs; updateDisplay, setValue and setDefaultValue keep that
	 * attribute current.
	 */
	public void getParagraphPostParams(LinkeHashMap postParams){
		AttributeSet attr=getAttributes();
		boolean disabled=attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		if(!disabled){
			String name=attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
		    String value=attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
			if(name.trim().length()>0){
				postParams.add(name, value.trim());
			}
		}	
	}
	
	/**
	 * True only for 8 to 10 characters that parse strictly as yyyy-MM-dd and format back to the
	 * same text. An unpadded month parses but reformats with padding, so the comparison fails; any
	 * parse exception also gives false.
	 */
	private boolean validate(String value){
		boolean flag=false;
		if(value.length()<=10&&value.length()>=8){
			Date date=null;
			DateFormat formatter = new   SimpleDateFormat("yyyy-MM-dd");   
			try { 
				formatter.setLenient(false);
			    date=formatter.parse(value);
			    flag= formatter.format(date).equals(value);
			} catch (Exception e2) {
				
			}   	
		}
		return flag;		
	}
	
	/**
	 * Builds today's date as yyyy-MM-dd, with pad turning a month of 3 into "03".
	 */
	public String  initDate(){
		Calendar date=Calendar.getInstance();
		int y=date.get(Calendar.YEAR);
		int m=date.get(Calendar.MONTH)+1;
		int d=date.get(Calendar.DAY_OF_MONTH);
		
		StringBuffer sb=new StringBuffer();
		sb.append(y).append("-");
		sb.append(pad(m)).append("-");
		sb.append(pad(d));
		return sb.toString();
	}

	/**
	 * Each call builds a new button and listener and replaces the stored ones, which setDisabled,
	 * setReadOnly and updateDisplay then act on.
	 */
	@Override
	public android.view.View getView(Context context) {
		
		date=new Button(context);
		date.setText(value);
		date.setPadding(3, 0, 1, 0);
		date.setId(viewId);
		date.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		date.setGravity(Gravity.CENTER);
		date.setBackgroundResource(R.drawable.timeanddateview);
		date.setTextColor(cssTable_.getFontColor(Color.WHITE));
		int fw=cssTable_.getFontWeight(0);
		int fs=cssTable_.getFontStyle();
		CSSTable.getTextViewByFontWightAndFontStyle(fw, fs,date);
		
		// A disabled or read-only button gets no click listener below and is drawn with grey text.
		if(isDisabled_||readOnly_){
			
			date.setFocusable(false);
			date.setClickable(false);
			date.setBackgroundResource(R.drawable.timeanddateview_disable);
		}else{
			date.setClickable(true);
			date.setFocusable(true);
			date.setBackgroundResource(R.drawable.timeanddateview);
		}
		
		// A nonzero CSS background color replaces the drawable chosen above with a flat color with
		// rounded corners.
		if(cssTable_.getBackgroundColorSupportTransparent(0)!=0){
			GradientDrawable drawable=new GradientDrawable();
    		drawable.setColor(cssTable_.getBackgroundColor(0));
    		drawable.setCornerRadius(3.0f);
    		date.setBackgroundDrawable(drawable);
		}
		

		onClickListener=new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				preValue=value;
				// Only a valid value reseeds the fields; otherwise the picker opens on the last
				// picked date or on today.
				if(validate(value)){
					String []strs=value.toString().split("-");
					if(strs.length==3){
						mYear=Integer.valueOf(strs[0]);
						mMonth=Integer.valueOf(strs[1]);
						mDay=Integer.valueOf(strs[2]);
					} 				
				}
				if(dateDialog==null){
					// The dialog expects a month counted from 0, hence mMonth-1.
					dateDialog = new MyDateDialog(context, mDateSetListener, mYear, mMonth-1, mDay);
				}
				if(!dateDialog.isShowing()){
					dateDialog.show();
				}
				
				}
		};

		if(isDisabled_||readOnly_){
			date.setTextColor(Color.argb(255, 100, 100, 100));
		}else{
			date.setOnClickListener(onClickListener);
		}
	
		return date;
	}
	
	/**
	 * When the trimmed value differs from preValue, the button text and the value attribute are
	 * updated. A non-empty onchange is then turned into a URL and opened through the page's link
	 * handling, with the button's context used as the activity.
	 */
	private void updateDisplay() {
		if(mYear>0){
			value=mYear+"-"+pad(mMonth)+"-"+pad(mDay)+" ";	
		}
		if(!preValue.trim().equals(value.trim())){
			date.setText(value);
			AttributeSet set=getAttributes();	
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value);
			if(onchange_ != null && !(("").equals(onchange_.trim()))){
				HtmlPage page= 	getPage();
				String changeUrl=getUrlPath(onchange_);
				AttributeLink link=Utils.linkHref(target_, changeUrl);
				if (link != null){
					page.handleLinkOpen(link, this, false, (Activity)(date.getContext()));
				}
										
			}
		}

	}

	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return "" + c;
		else
			return "0" + c;
	}

	@Override
	public void setDefaultValue() {
		AttributeSet set=getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), defaultValue_);
		value=defaultValue_;
		if(date!=null){
			date.setText(defaultValue_);
		}
	}
	
	public String getType() {

		return type_;
	}

	public String getValue() {

		return value.trim();
	}

	public String getID() {

		return id_;
	}

	public String getAlt() {

		return alt_;
	}

	public String getName() {

		return name_;
	}

	public boolean getDisabled() {

		return isDisabled_;
	}
	
	public boolean getReadOnly() {

		return readOnly_;
	}

	/**
	 * Updates the flag, the disabled attribute and, if the button exists, its listener and text
	 * color; focus, clickability and background stay as getView set them.
	 */
	public void setDisabled(boolean disabled) {
		this.isDisabled_ = disabled;
		AttributeSet set=getAttributes();
		if(isDisabled_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "true");
			if(date!=null){
				date.setOnClickListener(null);
				date.setTextColor(Color.GRAY);
			}
		}else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));
			if(date!=null){
				date.setOnClickListener(onClickListener);
				date.setTextColor(Color.WHITE);
			}
		}

	}
	public void setReadOnly(boolean readonly) {
		this.readOnly_ = readonly;
		AttributeSet set=getAttributes();
		if(readOnly_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), "true");
			if(date!=null){
				date.setOnClickListener(null);
				date.setTextColor(Color.GRAY);
			}
		}else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY));
			if(date!=null){
				date.setOnClickListener(onClickListener);
				date.setTextColor(Color.WHITE);
			}
		}

	}

	public void setName(String name) {
		this.name_ = name;
		AttributeSet set=getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), name_);

	}

	/**
	 * A null value becomes empty, and a non-empty invalid string becomes today's date. Dropping
	 * the cached dialog makes the next tap open on the new value.
	 */
	public void setValue(String val) {
		this.value = val==null?"":val;
		if(val!=null&&val.trim().length()>0&&!validate(val)){
			value=initDate();
		}
		
		AttributeSet set=getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value);
		if(date!=null){
			date.setText(value);
		}
		
		dateDialog=null;
	}
	
	public void setID(String id) {
		this.id_ = id;
		AttributeSet set=getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), id_);

	}
	public void setAlt(String alt) {
		this.alt_ = alt;
		AttributeSet set=getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ALT), alt_);
	}
	
	/**
	 * Drops the button and dialog references before the base release runs.
	 */
	@Override
	public void release(){
		date=null;
		dateDialog=null;
		super.release();
	}

}
