/*
 * Holds a geolocation result and shows text in bold black on a white TextView. Callers feed
 * latitude, longitude and fix time through the setters. executeSuccess then marks the fix as
 * successful and builds value_ from degrees, minutes and seconds for each axis plus the formatted
 * time. getValue returns that string only while a view exists and after a success, and "0,0"
 * otherwise.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 
 * 地理定位对象
 * 
 */
public class GpsView extends View {
	private String m_strOnError;
	private String m_strOnSuccess;
	private double latitude_;								//纬度
	private double longitude_;								//经度
	private long postime_;									//时间
	private int padtop =0, padbottom=0;
	/**
	 * Starts at -1; only executeSuccess sets it to 1.
	 */
	private int status_;									//定位状态，1为成功
	public String text_;
	private String addresses_;								//真实地址
	
	public GpsView(Element pElem) {
		super(pElem);
		size = new Size(-1, -1);
		isFocus_ = false;
		status_ = -1;
		addresses_ ="";
		setPropertiesFromAttributes();
	}

	/*
	 * Loads HTML attributes
	 */
	public void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "0,0");
		type_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE), "");
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");		
	}
	
	@Override
	public int getPreferredSpan(int axis, Context c) {
		switch (axis) {
		case 0:
			if (cssTable_.getStyleWidth(Global.screenWidth_) > 0) {
				size.width_= cssTable_.getStyleWidth(Global.screenWidth_);
				return size.width_;
			} else {
				// Without a CSS width the result is screen width less 20 and size.width_ is left
				// as is, while the default height of 60 is stored.
				return Global.screenWidth_ - 20;
			}
		case 1:
			if (cssTable_.getStyleHeight(0) > 0) {
				size.height_= cssTable_.getStyleHeight(0);
				return size.height_;
			} else {
				size.height_ = 60;
				return 60;
			}
		}
		return 0;
	}
	
	@Override
	public int getAlignment(int axis, int defaultAlign){
		// Passes 0 whatever defaultAlign the caller gives.
		return super.getAlignment(axis,0);
	}
	
	public TextView view;
	@Override
	public android.view.View getView(Context context) {
		view = new TextView(context);
		view.setBackgroundColor(Color.WHITE);
		view.setText(text_);
		view.setId(viewId);		
		
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.LEFT);
		Typeface tf=Typeface.defaultFromStyle(Typeface.BOLD);
		TextPaint tp = view.getPaint(); 
		tp.setFakeBoldText(true);
		view.setTypeface(tf);
		// Custom top padding applies only when both top and bottom were set nonzero through
		// setPadding; bottom padding is 0 either way, and the sides are 3 and 2.
		if (padtop!=0 && padbottom!=0) {
			view.setPadding(3, padtop, 2, 0);
		}else{
			view.setPadding(3, 1, 2, 0);
		}
		return view;
	}

	/**
	 * Before getView, the text is kept in text_ to seed the new TextView; afterwards it goes
	 * straight to the view and text_ is left unchanged.
	 */
	public void setValue(String text) {
		if(view != null){
			view.setText(text);
		} else {
			text_ = text;
		}
	}

	public void setPadding(int left, int top, int right, int bottom) {
		this.padtop = top;
		this.padbottom = bottom;
	}

	public String getErrorMessage(){
		return m_strOnError;
	}
	
	public String getSuccessMessage(){
		return m_strOnSuccess;
	}
	
	@Override
	public String getValue(){
		if( view != null && status_ == 1 ){
				return value_;
		}
		return "0,0";
	}
	
	public void executeSuccess(){
		//成功监听
			status_ = 1;
            // Each decimal degree is truncated into whole degrees, minutes and seconds: 31.515625
            // gives 31, then 0.515625*60 = 30.9375 gives 30, then 0.9375*60 = 56.25 gives 56, so
            // "31.30.56".
            int iLatD = (int) latitude_;
			double fLatd = (latitude_-iLatD)*60;
			int iLatF = (int) fLatd;
            double fLatM = (fLatd - iLatF)*60; 
            int iLatM = (int) fLatM;
            
            int iLonD = (int) longitude_;
            double fLond = (longitude_-iLonD)*60;
            int iLonF = (int) fLond;
            double fLonM = (fLond - iLonF)*60; 
            int iLonM = (int) fLonM;
            
            // postime_ is taken as epoch milliseconds and formatted in the device's default time
            // zone.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//字符串的字型
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(postime_);
            
            String posttimes = sf.format(mCalendar.getTime());
			value_ = "";
			// Fields are joined by "|" in the order latitude, longitude, time, unlike the comma in
			// the "0,0" that getValue returns before a success.
			value_ = iLatD+"."+iLatF+"."+iLatM+"|";
			value_ = value_ + iLonD+"."+iLonF+"."+iLonM+"|";
			value_ = value_ + posttimes;
	}
	
	public void executeError(){
		//失败监听
	}
	
	public void setLatitude(double values){
		latitude_ = values;
	}
	
	public void setLongitude(double values){
		longitude_ = values;
	}
	
	public void setPostime(long values){
		postime_ = values;
	}

	public void setAddresses(String values){
		addresses_ = values;
	}
	
	public void setReuslt(String str){
		//回调函数用
		if(view != null){
			view.setText(str);
		}
	}
}
