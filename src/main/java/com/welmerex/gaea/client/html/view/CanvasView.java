/*
 * Lays out a canvas element whose size comes only from its CSS width and height. These are
 * resolved in setParent, once the view has a parent. It also reads the class, text, color and id
 * attributes, but draws nothing of its own.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;

public class CanvasView extends View {
	
	Size size_;

	public final static int LEFT_BLANK = 10;
	public final static int RIGHT_BLANK = 10;

	String text_;
	String osClass_;
	String color_;
	String id_;

	public CanvasView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();

		size_ = new Size(-1, -1);
	}

	public void setPropertiesFromAttributes() {
		AttributeSet attributeSet = getAttributes();
		osClass_ = attributeSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CLASS), "");
		text_ = attributeSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TEXT), "");
		color_ = attributeSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_COLOR), "");
		id_ = attributeSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
	}

	@Override
	public void setParent(View pView) {
		super.setParent(pView);

		int width = cssTable_.getStyleWidth(Global.screenWidth_);
		if (width > 0) {
			size_.width_ = width;
		}

		int height = cssTable_.getStyleHeight(0);
		if (height > 0) {
			size_.height_ = height;
		}
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		int spanPreferred = 0;
		switch (axis) {
		case 0:
			if (size_.width_ > 0)
				spanPreferred = size_.width_;
			break;

		case 1:
			if (size_.height_ > 0)
				spanPreferred = size_.height_;
			break;
		}

		return spanPreferred;
	}

	
	@Override
	public int getAlignment(int axis, int defaultAlignment) {
		int align = 0;
		align = super.getAlignment(axis, align);
		return align;
	}


	public void clearScreen() {

	}

}
