/*
 * Turns a marquee element into a single-line scrolling ScrollTextView that can open a link when
 * tapped. setParent reads and normalizes the attributes into fields. getPreferredSpan sizes the
 * view from CSS or from a measured text height. getView copies those fields into a MarqueeEntity
 * and builds the widget. The setters write the fields back into the element's attribute set but do
 * not change a widget that is already built.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.ViewMeasure;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

public class MarqueeView extends View {

	public static final int FONT_NORMAL = 14;
	public static final int DIRECTION_LEFT = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_UP = 3;
	
	public static final int DIRECTION_DOWN = 4;
	
	public String href_;
	public String target_;
	private String direction_;
	private String behav_;
	private String caption_;
	/**
	 * Defaults to 100; setParent raises any value at or below 50 to 50.
	 */
	private int scrollDelay_ = 100;
	/**
	 * -1 means the loop attribute is absent.
	 */
	private int loop_ = -1;
	private boolean isalternate;
	

	private ScrollTextView marqueeView = null;
	
	private Drawable drawable = null;
	
	/**
	 * Default height, replaced in getPreferredSpan by the CSS height or the measured text height.
	 */
	private int viewHeight_ = 25;
	
	
	public MarqueeView(Element pElem) {
		super(pElem);

	}

	@Override
	public void setParent(View pView) {
		super.setParent(pView);

		AttributeSet attr = this.getAttributes();
		id_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		name_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");

		behav_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_BEHAVIOR), "scroll");
		// Any behavior other than scroll or alternate, case-sensitively, falls back to scroll.
		if (!behav_.equals("scroll") && !behav_.equals("alternate")) {
			behav_ = "scroll";
		}
		
		href_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");

		direction_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_DIRECTION), "left");
		// Any direction other than left, right, up or down falls back to left.
		if (!direction_.equals("left") && !direction_.equals("right") && !direction_.equals("up") && !direction_.equals("down")) {
			direction_ = "left";
		}
		
		// The caption comes from the first child element; without a child the caption is
		// empty.
		Element textElement = pElement_.getElement(0);
		caption_ = textElement == null ? "" : textElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		
		
		loop_ = attr.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_LOOP), -1);
		
		
		scrollDelay_ = attr.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_SCROLLDELAY), 100);
		// For example, a scroll delay of 30 or of 50 both become 50, while 120 stays 120.
		if (scrollDelay_ <= 50) {
			scrollDelay_ = 50;
		}
		// The target defaults to _blank; it is passed with href_ to Utils.linkHref on click.
		target_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		checkBindKey();
	}

	@Override
	public int getPreferredSpan(int axis, Context c) {

		switch (axis) {
		case 0:
			int tmpWidth = cssTable_.getStyleWidth(Global.screenWidth_);
			if (tmpWidth > 0) {
				size.width_ = tmpWidth;
			} else {
				// Without a positive CSS width, the view takes one pixel less than the screen
				// width.
				size.width_ = Global.screenWidth_ - 1;
			}
			return size.width_;
		case 1:
			int tmpHeight = cssTable_.getStyleHeight(0);
			if (tmpHeight > 0) {
				viewHeight_ = tmpHeight;
			} else {
				// Measures the shared TextView with a fixed sample string at the CSS font size.
				// measure(0, 0) uses UNSPECIFIED specs, so the result is the natural single-line
				// height.
				TextView tv = ViewMeasure.textview;
				tv.setText("\u6eda\u52a8");
				int fontsize = cssTable_.getFontSize(Font.FONT_NORMAL);
				tv.setTextSize(fontsize);
				tv.measure(0, 0);
				viewHeight_ = tv.getMeasuredHeight();
			}
			size.height_ = viewHeight_;
			return size.height_;
		}
		return 0;
	}

	@Override
	public android.view.View getView(final Context context) {
		
		MarqueeEntity mte=new MarqueeEntity();        
		// An absent loop (-1) reaches ScrollTextView as 0.
		mte.setLoop(loop_==-1?0:loop_);
		mte.setBehavior(behav_);
		mte.setDirection(direction_);
		mte.setIsalternate(isalternate);
		
		marqueeView = new ScrollTextView(context,mte);
		marqueeView.setHeight(viewHeight_);
		marqueeView.setSingleLine(true);
		marqueeView.setText(caption_);
		marqueeView.setTextColor(cssTable_.getFontColor(Color.WHITE));
		// The scroll duration is the delay plus 400; for example, the default 100 gives 500.
		marqueeView.setDuration(scrollDelay_+400);
		marqueeView.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
		marqueeView.setGravity(Gravity.CENTER_VERTICAL);
		int fw = cssTable_.getFontWeight(0);
		int fs = cssTable_.getFontStyle();
		CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, marqueeView);
		marqueeView.measure(0, 0);
		// The CSS color is applied only when it isn't transparent; a background image set
		// afterwards replaces it.
		final int color = cssTable_.getBackgroundColorSupportTransparent(Color.TRANSPARENT);
		if(color != Color.TRANSPARENT){
			marqueeView.setBackgroundColor(color);
		}
		
		String backgrountImage = cssTable_.getBackgroundImage();
		if (backgrountImage != null && backgrountImage.length() > 0) {
			// Unlike ListView, every image name resolves through getUrlPath, with no special
			// handling for names starting with sys.
			String urlPath = getUrlPath(backgrountImage);
			drawable = FileUtil.getDrawable(urlPath, context);
		}
		if (drawable != null) {
			marqueeView.setBackgroundDrawable(drawable);
		}
		
		marqueeView.setFocusable(false);
		marqueeView.setTextColor(cssTable_.getFontColor(Color.WHITE));
		if (href_.length() > 0) {
			// Registers a context menu only when the marquee has a link.
			this.popContextmenu(href_,context);
		}
		marqueeView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				
				if (href_.length() > 0) {
					// The resolved path is written back into href_ before the link is built.
					href_ = getUrlPath(href_);
					AttributeLink link = Utils.linkHref(target_, href_);
					if (link != null) {
						getPage().handleLinkOpen(link, MarqueeView.this, false, (Activity)v.getContext());
					}
				}
			}
		});
		// Scrolling starts after the text, size and style have been set and measured.
		marqueeView.startScroll();
		marqueeView.setId(viewId);
		marqueeView.setSelected(true);
		marqueeView.setFocusable(false);
		marqueeView.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				if(hasFocus){
					v.setBackgroundResource(R.drawable.list_selector_background_focus);
				}else{
					if(color != Color.TRANSPARENT){
						v.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}
		});
		return marqueeView;
	}

	public String getBehav() {
		return behav_;
	}

	/**
	 * Updates both the field and the element's behavior attribute; an existing ScrollTextView is
	 * not touched.
	 */
	public void setBehav(String behav_) {
		this.behav_ = behav_;
		AttributeSet attr = this.getAttributes();
		attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_BEHAVIOR), behav_);
	}

	public int getScrollDelay() {
		return scrollDelay_;
	}

	public void setScrollDelay(int scrollDelay_) {
		this.scrollDelay_ = scrollDelay_;
		AttributeSet attr = this.getAttributes();
		// The field keeps the raw delay, while the attribute stores delay plus 400, matching the
		// duration used in getView; for example, 200 is stored as "600".
		attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_SCROLLDELAY), scrollDelay_ + 400 + "");
	}

	public int getLoop() {
		return loop_;
	}

	public void setLoop(int loop_) {
		this.loop_ = loop_;
		AttributeSet attr = this.getAttributes();
		// The loop is stored as its decimal string, so -1 becomes "-1".
		attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_LOOP), loop_ + "");
	}

	public String getDirection() {
		return direction_;
	}

	public void setDirection(String direction_) {
		this.direction_ = direction_;
		AttributeSet attr = this.getAttributes();
		attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DIRECTION), direction_);
	}

	public String getHref() {
		return href_;
	}

	/**
	 * Unlike the other setters, setHref and setTarget change only the field, not the attribute
	 * set.
	 */
	public void setHref(String href_) {
		this.href_ = href_;
	}

	public String getTarget() {
		return target_;
	}

	public void setTarget(String target_) {
		this.target_ = target_;
	}

	@Override
	public void release() {
		// Drops the widget and drawable references before the base class releases the rest.
		drawable = null;
		marqueeView = null;
		super.release();
	}

}
