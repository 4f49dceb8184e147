/*
 * Builds and sizes a text label for one element of an HTML page drawn with native Android views.
 * The constructors read the element's value, font attribute and CSS into font size, color, style
 * code and an underline flag. The CSS includes a landscape style when the device is in landscape.
 * getPreferredSpan measures the text on the shared ViewMeasure.textview to fill size, and
 * getLayoutParam hands that size to the layout. getView then creates the MyLabelTextView and keeps
 * it in lview, which refreshUI, setName and setFocus use until release clears it.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.gaea.client.base.ViewMeasure;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.customview.MyLabelTextView;
import com.welmerex.gaea.client.html.model.AttributeFont;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

public class LabelView extends View {
	/**
	 * The text actually shown: either all of value_ or a slice of it, chosen by the constructor
	 * arguments.
	 */
	private String labelName;
	private int fontstyle;
	private int fontweight;
	private boolean underLine;
	/**
	 * Style code from the font attribute. The code treats 8, 10, 12 and 14 as underlined, 2 and 10
	 * as bold, 4 and 12 as italic, and 6 and 14 as bold italic.
	 */
	private short fontTextStyle = 0;
	private int fontTextSize = Font.FONT_NORMAL;
	private int fontTextFlag = 0;
	private int fontTextColor = UIbase.COLOR_White;
	private int cssFontColor; // css中文字的颜色
	/**
	 * Extra line spacing found while measuring. It is subtracted from the measured height and
	 * reapplied at the end of getView.
	 */
	private float add = 0;
	private float mult = 0;
	/**
	 * Stays -1 until getPreferredSpan picks a typeface. getView applies it after its own typeface
	 * choice, so the value from measuring is the one that remains.
	 */
	private int fonttypeface = -1;
	/**
	 * When true, measuring parses labelName as HTML instead of plain text.
	 */
	public boolean setHtml = false;
	private MyLabelTextView lview;

	/**
	 * A len of -1 makes the whole value the label text.
	 */
	public LabelView(Element pElem) {
		super(pElem);
		fontTextColor = UIbase.COLOR_White;
		size = new Size(-1, -1);
		underLine = false;
		setPropertiesFromAttributes(0,-1);
	}
	
	/**
	 * The second argument is an end index for substring, not a length. For example, a value of
	 * "Hello world" with offset 6 and len 11 gives "world".
	 */
	public LabelView(Element pElem,int offset,int len) {
		super(pElem);
		setPropertiesFromAttributes(offset,len);
	}

	/**
	 * The landscape style is parsed after the base font style, into the same hCSS_ table.
	 */
	private void setPropertiesFromAttributes(int offset,int len) {
		AttributeSet set = getAttributes();

		value_ = set.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_VALUE), "");

		AttributeFont font = set.getAttribute_Font();

		if (font != null) {
			fontTextStyle = (short) font.style_;
			// A size of zero or below falls back to Font.FONT_NORMAL.
			fontTextSize = (font.size_ > 0) ? font.size_ : Font.FONT_NORMAL;
			fontTextFlag = font.flag_;
			fontTextColor = font.color_;
		}

		if (font != null && font.cssStyle_.length() > 0) {
			MyStyle.parserProperty(font.cssStyle_, hCSS_);
			cssTable_.beginCSS(hCSS_);
		}

		if (Global.getGlobal().isLandscape) {
			if (font != null && font.landStyle != null
					&& font.landStyle.length() > 0) {
				MyStyle.parserProperty(font.landStyle, hCSS_);
				cssTable_.beginCSS(hCSS_);
			}
		}

		// An explicit color attribute (setAttrColor) wins. Otherwise the CSS color is used, with
		// the font color as its default.
		if(font == null || !font.setAttrColor)
		{
			fontTextColor = cssTable_.getFontColor(fontTextColor);
		}
		fontTextSize = cssTable_.getFontSize(fontTextSize);
		if(len==-1)
		{
			labelName = value_;
		}
		else
		{
			labelName = value_.substring(offset, len);	
		}
		// A CSS text-decoration of 8 also counts as underline.
		int cssfonttype = cssTable_.getTextDecoration(fontTextStyle);
		
		// underlined styles
		if (fontTextStyle == 8
				|| fontTextStyle == 10
				|| fontTextStyle == 12
				|| fontTextStyle == 14
				|| cssfonttype == 8) {
			underLine = true;
		}
		checkBindKey();
	}

	/**
	 * Re-reads color and decoration after the base class reloads CSS. This can switch underline on
	 * but never off.
	 */
	public void loadCSS() {
		super.loadCSS();
		fontTextColor = cssTable_.getFontColor(fontTextColor);
		int cssfonttype = cssTable_.getTextDecoration(fontTextStyle);
		
		if (fontTextStyle == 8
				|| fontTextStyle == 10
				|| fontTextStyle == 12
				|| fontTextStyle == 14
				|| cssfonttype == 8) {
			underLine = true;
		}
	}

	public void setParent(View parent) {
		pElement_.name = "text";
		super.setParent(parent);
	}

	/**
	 * This only ever narrows the label. A positive width smaller than the measured one clamps the
	 * width and zeroes the height, so the getPreferredSpan(1) call re-measures the text wrapped at
	 * the new width.
	 */
	public void setSize(int width, int height, Context context) {
		if (width > 0 && size.width_ > width) {
			size.width_ = width;
			size.height_ = 0;
			getPreferredSpan(1, context);
		}
	}

	/**
	 * Axis 0 returns the width, axis 1 the height, and any other axis returns 0. A CSS width skips
	 * measuring and zeroes the height, so a later axis-1 call measures the height at that width.
	 */
	public int getPreferredSpan(int axis, Context context) {
		int width = 0;
		Paint p = new Paint();
		if (axis == 0) // for width
		{
			int cssWidth = cssTable_.getStyleWidth(Global.screenWidth_);
			if (cssWidth > 0) {
				size.width_ = cssWidth;
				size.height_ = 0;
			} else {
				TextView tv = ViewMeasure.textview;
				// -9999 is a sentinel for "no CSS font size". In that case the nearest ancestor
				// with a size supplies it; if none has one, fontTextSize keeps its value.
				int pValue = cssTable_.getFontSize(-9999);
				if (pValue == -9999) {
					View pView = getParent();
					while (pView != null) {
						int pSzie = pView.cssTable_.getFontSize(-9999);
						if (pSzie != -9999) {
							fontTextSize = pSzie;
							break;
						}
						pView = pView.getParent();
					}
				} else {
					int fontsize = Font.FONT_NORMAL;
					if (fontTextSize > 0)
						fontsize = fontTextSize;
					fontTextSize = (short) cssTable_.getFontSize(fontsize);
				}
				tv.setTextSize(fontTextSize);
				p.setTextSize(fontTextSize);
				// A global CSSUtil.fontSize above normal overrides the TextView size, but the
				// Paint still uses fontTextSize.
				if (CSSUtil.fontSize > Font.FONT_NORMAL)
					tv.setTextSize(CSSUtil.fontSize); // 全局字体大小
				if (setHtml)
					tv.setText(Html.fromHtml(labelName));
				else
					tv.setText(labelName);

				fontweight = cssTable_.getFontWeight(0);
				fontstyle = cssTable_.getFontStyle();
				// fontweight 2 means bold and fontstyle 4 means italic, and either combines with
				// the style codes. For example, fontTextStyle 10 with fontstyle 0 gives BOLD,
				// while 12 gives ITALIC.
				if (((fontweight == 2 || fontTextStyle == 2) && (fontstyle == 4 || fontTextStyle == 4))
						|| fontTextStyle == 14
						|| fontTextStyle == 6) {
					fonttypeface = Typeface.BOLD_ITALIC;
				} else if ((fontweight == 2 || fontTextStyle == 2 || fontTextStyle == 10)
						&& fontstyle != 4 && fontTextStyle != 4 && fontTextStyle != 12) {
					fonttypeface = Typeface.BOLD;
				} else if ((fontweight != 2 && fontTextStyle != 2 && fontTextStyle != 10)
						&& (fontstyle == 4 || fontTextStyle == 4 || fontTextStyle == 12)) {
					fonttypeface = Typeface.ITALIC;
				} else {
					fonttypeface = Typeface.NORMAL;
				}

				tv.setTypeface(Typeface.MONOSPACE, fonttypeface);
				p.setTypeface(Typeface.DEFAULT_BOLD);
				Paint.FontMetrics fm = p.getFontMetrics();
				int cssHeight = cssTable_.getStyleHeight(0);
				// add is the CSS height minus one line's height, and never below zero. For
				// example, a cssHeight of 30 with a font height of 19 gives 11 extra pixels per
				// line.
				float fontheight = (float) Math.ceil(fm.descent - fm.ascent);
				add = Math.max(0, cssHeight - fontheight); // 每行行间距
				mult = 1f;
				tv.setLineSpacing(add, mult);
				// Inside a div, a global line height above 1 replaces add; otherwise the spacing
				// is reset to zero.
				if("div".equals(pElement_.pParentElement.name))
				{
					if(CSSUtil.lingHeight>1)
					{
						add = CSSUtil.lingHeight;
						tv.setLineSpacing(add, 1f);
					}
					else
					{
						tv.setLineSpacing(0, 1f);
					}
				}
				// Adding the size to MeasureSpec.AT_MOST builds an at-most spec bounded by the
				// screen width, because the mode sits in the top bits. The height spec of 0 is
				// UNSPECIFIED.
				tv.measure(android.view.View.MeasureSpec.AT_MOST + Global.screenWidth_, 0);								
				size.width_ = tv.getMeasuredWidth();
				size.height_ = (int) (tv.getMeasuredHeight() - add);
				// Long text that measures at zero width takes the full screen width, and its
				// height is divided by 21. For example, a height of 420 becomes 20.
				if (size.width_ == 0 && labelName.length() > 100) {
					size.width_ = Global.screenWidth_;
					size.height_ = size.height_ / 21;
				}
			}
			width = size.width_;
		} else if (axis == 1) // for height
		{
			// Measures only while no height is set, so a height from an earlier measurement is
			// reused.
			if (size.height_ <= 0) {
				TextView tv = ViewMeasure.textview;
				int pValue = cssTable_.getFontSize(-9999);
				if (pValue == -9999) {
					View pView = getParent();
					while (pView != null) {
						int pSzie = pView.cssTable_.getFontSize(-9999);
						if (pSzie != -9999) {
							fontTextSize = pSzie;
							break;
						}
						pView = pView.getParent();
					}
				} else {
					int fontsize = Font.FONT_NORMAL;
					if (fontTextSize > 0)
						fontsize = fontTextSize;
					fontTextSize = (short) cssTable_.getFontSize(fontsize);
				}
				tv.setTextSize(fontTextSize);
				p.setTextSize(fontTextSize);
				if (CSSUtil.fontSize > Font.FONT_NORMAL)
					tv.setTextSize(CSSUtil.fontSize); // 全局字体大小
				if (setHtml)
					tv.setText(Html.fromHtml(labelName));
				else
					tv.setText(labelName);

				fontweight = cssTable_.getFontWeight(0);
				fontstyle = cssTable_.getFontStyle();
				if (((fontweight == 2 || fontTextStyle == 2) && (fontstyle == 4 || fontTextStyle == 4))
						|| fontTextStyle == 14
						|| fontTextStyle == 6) {
					fonttypeface = Typeface.BOLD_ITALIC;
				} else if ((fontweight == 2 || fontTextStyle == 2 || fontTextStyle == 10)
						&& fontstyle != 4 && fontTextStyle != 4 && fontTextStyle != 12) {
					fonttypeface = Typeface.BOLD;
				} else if ((fontweight != 2 && fontTextStyle != 2 && fontTextStyle != 10)
						&& (fontstyle == 4 || fontTextStyle == 4 || fontTextStyle == 12)) {
					fonttypeface = Typeface.ITALIC;
				} else {
					fonttypeface = Typeface.NORMAL;
				}
				tv.setTypeface(Typeface.MONOSPACE, fonttypeface);
				p.setTypeface(Typeface.DEFAULT_BOLD);
				Paint.FontMetrics fm = p.getFontMetrics();
				int cssHeight = cssTable_.getStyleHeight(0);
				float fontheight = (float) Math.ceil(fm.descent - fm.ascent);
				add = Math.max(0, cssHeight - fontheight); // 每行行间距
				mult = 1f;
				tv.setLineSpacing(add, mult);
				// Unlike the width path, a line height of 1 or less leaves the spacing from add in
				// place here.
				if("div".equals(pElement_.pParentElement.name))
				{
					if(CSSUtil.lingHeight>1)
					{
						add = CSSUtil.lingHeight;
						tv.setLineSpacing(CSSUtil.lingHeight, 1f);
					}
				}
				// The text is measured against the current width, so it wraps to a width narrowed
				// by setSize.
				tv.measure(android.view.View.MeasureSpec.AT_MOST + size.width_, 0);								
				size.height_ = (int) (tv.getMeasuredHeight() - add);
			}
			width = size.height_;
		}
		return width;
	}

	public int getAlignment(int axis, int defaultAlign) {
		return super.getAlignment(axis, defaultAlign);
	}
	/**
	 * Pushes the CSS text-decoration to the created view; this does nothing before getView has
	 * run.
	 */
	@Override
	public void refreshUI() {
		int line = cssTable_.getTextDecoration(this.fontTextStyle);
		if (lview != null)
		{
			lview.setLine(line);
		}
	}

	public android.view.View getView(final Context context) {
		
		// apply the CSS text-decoration when one is set
		if(cssTable_.getTextDecoration(this.fontTextStyle) != -1)
		{		
			fontTextFlag = (short) cssTable_.getTextDecoration(this.fontTextStyle);
			fontTextStyle = (short) cssTable_.getTextDecoration(this.fontTextStyle);
			if(fontTextFlag == 0)
			{
				underLine = false;
			}
			else
			{
				if (fontTextStyle == 8){
					underLine = true;
				}
			}
		}
		
		
		
		if(fontTextColor == -1)
		{
			cssFontColor = cssTable_.getFontColor(-1);					
			if(cssFontColor != -1 && fontTextColor == UIbase.COLOR_White)
			{
				fontTextColor = cssFontColor;
			}
		}
		// The style code reaches the view only when the label is underlined; otherwise -1 is
		// passed.
		if (underLine == true) {
			lview = new MyLabelTextView(context, underLine, fontTextStyle,
					fontTextSize, fontTextColor, fontTextFlag);
		} else {
			lview = new MyLabelTextView(context, underLine, -1, fontTextSize,
					fontTextColor, fontTextFlag);
		}
		
		lview.setText(labelName);
		lview.setTextColor(fontTextColor);
		lview.setTextSize(fontTextSize);

		int fw = cssTable_.getFontWeight(0);
		int fs = cssTable_.getFontStyle();
		if (((fw == 2 || fontTextStyle == 2) && (fs == 4 || fontTextStyle == 4))
				|| fontTextStyle == 14
				|| fontTextStyle == 6) {
			lview.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
		} else if ((fw == 2 || fontTextStyle == 2 || fontTextStyle == 10)
				&& fs != 4 && fontTextStyle != 4 && fontTextStyle != 12) {
			lview.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		} else if ((fw != 2 && fontTextStyle != 2 && fontTextStyle != 10)
				&& (fs == 4 || fontTextStyle == 4 || fontTextStyle == 12)) {
			lview.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		}
		lview.setTypeface(Typeface.MONOSPACE, fonttypeface);

		// inherit the text color from the nearest parent that sets one
		int temp = cssTable_.getFontColor(-9999);
		// Skipped when the label's own CSS sets a color or the font attribute sets one explicitly.
		// A color found on an ancestor replaces the one set above.
		if (temp == -9999 && (getAttributes().getAttribute_Font() == null || !getAttributes().getAttribute_Font().setAttrColor)) {
			View pView = getParent();
			while (pView != null) {
				int pColor = pView.cssTable_.getFontColor(-9999);
				if (pColor != -9999) {
					lview.setTextColor(pColor);
					break;
				}
				pView = pView.getParent();
			}
		}
		
		if(CSSUtil.lingHeight>1)
		{
			lview.setLineSpacing(CSSUtil.lingHeight, 1f);
		}		

		//CSS样式设置
		if ((null != pElement_) && (null != pElement_.pParentElement)) {
			if (null != pElement_.pParentElement.pParentElement) {
				// When the grandparent element is a table cell, the grandparent view is cast to
				// TdView and its stored align and valign set the gravity.
				if ("td".equals(pElement_.pParentElement.pParentElement.name) || "th".equals(pElement_.pParentElement.pParentElement.name)) {
					TdView tdview = (TdView) this.pParentView_.pParentView_;
					if (null != tdview) {
						lview.setGravity(CSSUtil.getalign(tdview.tempAlign)
								| CSSUtil.getValign(tdview.tempValign));
						lview.setTextSize(fontTextSize);
					}
				}
			} else if ("tabwidget".equals(pElement_.pParentElement.name)) {
				// With no grandparent element, a tabwidget parent supplies the font size, color
				// and weight. The global CSSUtil values are the fallback, and the global font size
				// is reset to normal after one use.
				TabWidgetView twv = (TabWidgetView) pParentView_;
				int temp_fontsize = twv.cssTable_.getFontSize(Font.FONT_NORMAL);
				if (temp_fontsize != Font.FONT_NORMAL)
					lview.setTextSize(temp_fontsize);
				else {
					lview.setTextSize(CSSUtil.fontSize);
					CSSUtil.fontSize = Font.FONT_NORMAL;
				}
				int temp_fontcolor = twv.cssTable_.getFontColor(-1);
				if (temp_fontcolor != -1)
					lview.setTextColor(temp_fontcolor);
				else
					lview.setTextColor(CSSUtil.fontColor);

				int fw_ = twv.cssTable_.getFontWeight(0);
				int fs_ = twv.cssTable_.getFontStyle();
				if ((fw_ == 2 || CSSUtil.fontWeight == 2)
						&& (fs_ == 4 || CSSUtil.fontStyle == 4))
					lview.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
				else if ((fw_ == 2 || CSSUtil.fontWeight == 2)
						&& (fs_ != 4 && CSSUtil.fontStyle != 4))
					lview.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
				else if ((fw_ != 2 && CSSUtil.fontWeight != 2)
						&& (fs_ == 4 || CSSUtil.fontStyle == 4))
					lview.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			
				
				if (CSSUtil.lingHeight > 1)
				{
					lview.setLineSpacing(CSSUtil.lingHeight, 1f);
				}
			}
		}

		lview.setId(viewId);
		final HtmlPage page = getPage();
		AttributeSet set = getAttributes();
		final AttributeLink link = set.getAttribute_Link(218);

		// 点击效果
		if (link != null && link.href_.length() > 0) {
			// The listener only paints a pressed highlight and returns false, so the click
			// listener still gets the click. Move and cancel set the background from the selection
			// state.
			lview.setOnTouchListener(new android.view.View.OnTouchListener() {
				@Override
				public boolean onTouch(android.view.View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(0xffae750e);
						return false;
					case MotionEvent.ACTION_UP:
						v.setBackgroundColor(0);
						return false;

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_MOVE:
						if (v.isSelected()) {
							v.setBackgroundColor(0xffae750e);
						} else {
							v.setBackgroundColor(0);
						}
						return false;
					}
					return false;
				}
			});

			if (link != null && link.href_.length() > 0) {
				lview.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						// The resolved path is written back into the shared link object on every
						// click, so later clicks resolve the already resolved href.
						link.href_ = LabelView.this.getUrlPath(link.href_
								.trim());
						page.handleLinkOpen(link, LabelView.this, false,
								(Activity) context);
					}
				});
			}
		}
		// When positive, the spacing from measuring is applied last and replaces the global line
		// height set above.
		if (add > 0)
			lview.setLineSpacing(add, mult);
		return lview;
	}

	public String getName() {
		return labelName;
	}
	/**
	 * Updates the stored text only; an already created view keeps its old text.
	 */
	public void setText(String text)
	{
		value_=text;
		labelName = text;
	}
	/**
	 * A relayout is requested only when a view exists and the text length changes. If either
	 * string is null, or the length is the same, only the text is updated.
	 */
	public void setName(String newName) {
		boolean isNeedRefresh = false;
		if((this.labelName != null) && (newName != null)){
			if(this.labelName.length() != newName.length()){
				isNeedRefresh = true;
			}
		}
		labelName = newName;
		if (lview != null) {
			lview.setText(newName);
			if(isNeedRefresh){
				preferenceChanged(null, 0, 0);
			}
		}
	}

	/**
	 * Disabled labels never take focus; otherwise this relies on the view created by getView.
	 */
	public boolean setFocus(boolean isfocus) {
		if (isfocus && (!isDisabled_))
			return lview.requestFocus();
		return false;
	}

	/**
	 * Simulates a click from the href and target attributes, separately from the link listener
	 * built in getView. The page's context is cast to Activity.
	 */
	public void imitateClick() {
		if (isDisabled_)
			return;
		final HtmlPage page = getPage();
		AttributeSet set = getAttributes();
		String onclick = set.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_HREF), "");
		onclick = getUrlPath(onclick);
		if (onclick != null) {
			String target = set.getAttribute_Str(HtmlConst
					.attrIdToName(HtmlConst.ATTR_TARGET), "");
			AttributeLink link = Utils.linkHref(target, onclick);
			if (link != null) {
				page.handleLinkOpen(link, this, false, (Activity) page.context);
			}
		}
	}

	/**
	 * Uses the measured size, so the values are only meaningful after getPreferredSpan; the first
	 * constructor starts with -1 for both.
	 */
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}

	/**
	 * Drops the view so that refreshUI and setName stop updating it.
	 */
	@Override
	public void release() {
		lview = null;
		super.release();
	}
}
