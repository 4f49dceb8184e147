/*
 * Models a line break as a fixed block: full screen width, and a height from the size attribute
 * (default 5) scaled by Utils.getScreenWidthNum, both set in the constructor. getPreferredSpan
 * returns height for axis 1 and width otherwise, and setSize ignores its arguments and only resets
 * the width.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class BRView extends View {
	public BRView(Element elem){
		super(elem);
		AttributeSet set = this.getAttributes();
		this.viewHeight_= set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_SIZE), 5);
		this.size.width_ = Global.screenWidth_;
		this.size.height_ = Utils.getScreenWidthNum(viewHeight_);
	}
	
	@Override
	public int getPreferredSpan(int axis,Context context){
		return (axis==1) ? size.height_ : size.width_;
	}
	
	@Override
	public void setSize(int width,int height,Context context){
		size.width_= Global.screenWidth_;
	}

}
