/*
 * Renders an hr element as a horizontal bar of one colour, optionally fading at both ends. The
 * constructor reads the colour, gradient flag and size attributes, turns the size into
 * screen-scaled pixels, and sets a text alignment of 50 when the CSS has none. getPreferredSpan
 * writes the width and height into the shared size field. The inner HrView draws across
 * size.width_, so that width stays -1 until getPreferredSpan has run for axis 0.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

/**
 * hr 分割线
 * 
 */
public class HRuleView extends View{
	/**
	 * 尺寸
	 */
	private int size_ = 1;
	/**
	 * 颜色
	 */
	private int color_ = Color.WHITE;
	/**
	 * 是否渐变
	 */
	private boolean isGradually_;
	
	/**
	 * 线段控件
	 */
	private HrView view;
	
	/**
	 * 构造函数
	 * 
	 * @param pElem
	 */
	public HRuleView(Element pElem) {
		super(pElem);
		size = new Size(-1, -1);
		setPropertiesFromAttributes();
	}

	/**
	 * 设置属性
	 */
	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		color_ = set.getAttribute_Color(HtmlConst.attrIdToName(HtmlConst.ATTR_COLOR), color_);
		isGradually_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_GRADUALLY), true);
		size_ = set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_SIZE), 1);
		// A size of 1 or less becomes 2 pixels on screens up to 480 high, and a screen-scaled 1
		// otherwise. This covers the default of 1 as well as zero and negative values. Larger
		// sizes are scaled by Utils.getScreenHeightNum.
		if(size_ <=1)
		{
			if(Global.screenHeight_<=480){
				size_=2;
			}else{
				size_=Utils.getScreenHeightNum(1);
			}
		}else{
			size_=Utils.getScreenHeightNum(size_);
		}
		int align = cssTable_.getTextAlign(-1);
		// -1 is the "unset" default passed to getTextAlign, so an alignment already given in CSS
		// is kept.
		if(align == -1){
			cssTable_.setTextAlign(50);
		}
	}
	
	/**
	 * 得到尺寸
	 */
	@Override
	public int getPreferredSpan(int axis, Context ctx) {
		int retSize = 0;
		switch (axis) {
			case 0: {
				int s = cssTable_.getStyleWidth(Global.screenWidth_);
				if(s > 0)
				{
					size.width_ = s;
				}else{
					// When the CSS width is not positive, the bar spans the screen width minus one
					// pixel.
					size.width_ = Global.screenWidth_-1;
				}
				retSize = size.width_;
			}
			break;
			default: {
				// Every axis other than 0 is treated as height and returns the scaled size_.
				size.height_ = size_;
				retSize = size.height_;
			}
			break;
		}
		return retSize;
	}

	/**
	 * 得到View
	 */
	@Override
	public android.view.View getView(Context context) {
		view=new HrView(context);
		view.setColor(color_);
		view.setHeight(size_);
		view.setId(viewId);
		return view;
	}

	/**
	 * 释放资源
	 */
	@Override
	public void release() {
		view = null;
		super.release();
	}
	
	/**
	 * 画线段View
	 * 
	 * 
	 */
	private class HrView extends android.view.View {
		private final Paint paint = new Paint();
		private int height;
		private int color;
		public HrView(Context context) {
			super(context);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			if(isGradually_)
			{
				// Alpha is forced to opaque for the middle stop. The end stops keep the same RGB
				// with alpha 0x44, so the gradient runs from translucent at both ends to opaque at
				// the centre.
				color|=0xFF000000;
				int colorStart = (0x44000000)|(0x00ffffff & color);
				Shader shader = new LinearGradient(0, 0, size.width_, height, 
						new int[]{colorStart,color,colorStart}, null, Shader.TileMode.MIRROR);
				paint.setShader(shader);
			}
			
			paint.setColor(color);
			paint.setStrokeWidth(1);
			// One 1-pixel line is drawn per row from y=0 to y=height-1, so the bar is size_ rows
			// thick.
			int num = height;
			// Each iteration draws one 1-pixel row, so a height of 3 draws at y = 0, 1 and 2.
			for(int i=0;i<num;i++){
				canvas.drawLine(0, i, size.width_, i, paint);
			}
		}
		
		public void setHeight(int height){
			this.height = height;
		}
		
		public void setColor(int color){
			this.color = color;
		}
		
	}
}
