/*
 * Page navigation bar. The constructor reads total and current page, first/previous/next/last
 * links and a base URL from the element's attributes, and clamps the current page into range.
 * getPreferredSpan reports full screen width by a fixed 40 height and stores both in size, which
 * getLayoutParam then returns. doOpenWindow maps a button code to one of the stored links and
 * hands it to the page's link handler. getView builds the Android row of buttons and page labels,
 * and finalize recycles any bitmaps the bar holds.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

public class PageBarView extends View {
	Bitmap m_gBar;
	Bitmap m_gPanel;
	Rect m_rArrow;


	Bitmap m_pFirstButton;
	Bitmap m_pNextButton;
	Bitmap m_pLastButton;
	Bitmap m_pDownarrow;
	Bitmap m_pPreButton;
	Bitmap m_pGoButton;
	Drawable m_pEdit;

	Bitmap m_pFirstButtonDown;
	Bitmap m_pNextButtonDown;
	Bitmap m_pLastButtonDown;
	Bitmap m_pPreButtonDown;
	Bitmap m_pGoButtonDown;
	String m_Describe;

	/**
	 * Starting value of m_iCheckNumber.
	 */
	public static final int INVALID_NUMBER= 99;

	Bitmap m_pBGK;
	Rect m_rMyAlloc;
	int textColor_ = 0xFF000000;
	Rect[] m_rButtons = new Rect[6];
	Rect m_rBarWnd;
	Rect m_rDescWnd;
	boolean isFocus_ = false;

	/**
	 * Read from attributes. m_iCurPage is clamped to 1..m_iTotalPage, and m_iSecletPage starts
	 * equal to it.
	 */
	int m_iTotalPage;
	int m_iCurPage;
	int m_iCheckNumber = INVALID_NUMBER;
	/**
	 * Page number that doOpenWindow appends to m_BaseUrl for code 6.
	 */
	int m_iSecletPage = 1;

	String m_Method;
	String m_HrefFirst;
	String m_HrefPre;
	String m_HreNext;
	String m_HrefLast;
	String m_BaseUrl;

	StringBuffer m_sInputValue;

	/**
	 * Bitmaps start null so the null checks in DeleteImage skip any never assigned. Attributes are
	 * read last.
	 */
	public PageBarView(Element pElem) {
		super(pElem);
		m_sInputValue = new StringBuffer();
		m_pEdit=null;
		m_pPreButton=null;
		m_pNextButton=null;
		m_pLastButton=null;
		m_pFirstButton=null;
		m_pDownarrow=null;
		m_pGoButton=null;
		m_pBGK=null;
		m_gPanel=null;
		setPropertiesFromAttributes();

	}

	/**
	 * Runs the superclass finalizer first, then recycles the panel and the button bitmaps.
	 */
	protected void finalize() throws Throwable {
		super.finalize();

		if (this.m_gPanel != null) this.m_gPanel.recycle();
		m_sInputValue.setLength(0);
		m_sInputValue = null;

		DeleteImage();
	}

	/**
	 * Recycles each non-null button, arrow and background bitmap. The edit drawable is only
	 * dropped, not recycled.
	 */
	void DeleteImage() {
		if (this.m_pLastButton != null) this.m_pLastButton.recycle();
		if (this.m_pFirstButton != null) this.m_pFirstButton.recycle();
		if (this.m_pPreButton != null) this.m_pPreButton.recycle();
		if (this.m_pNextButton != null) this.m_pNextButton.recycle();
		if (this.m_pGoButton != null) this.m_pGoButton.recycle();
		
		this.m_pEdit = null;
		if (this.m_pDownarrow != null) this.m_pDownarrow.recycle();
		if (this.m_pBGK != null) this.m_pBGK.recycle();
	}

	void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		m_Describe = set.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_TEXT), "");
		m_iTotalPage = set.getAttribute_Int(HtmlConst
				.attrIdToName(HtmlConst.ATTR_PAGE_TOTAL), 0);
		m_iCurPage = set.getAttribute_Int(HtmlConst
				.attrIdToName(HtmlConst.ATTR_PAGE_CUR), 0);
		m_HrefFirst = set.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_HREF_FIRST), "");
		m_HrefPre = set.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_HREF_PRE), "");
		m_HreNext = set.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_HREF_NEXT), "");
		m_HrefLast = set.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_HREF_LAST), "");
		m_BaseUrl = set.getAttribute_Str(HtmlConst
				.attrIdToName(HtmlConst.ATTR_BASEURL), "");
		
		// The lower bound is applied before the upper one, so total 0 yields current 0 (0→1→0),
		// and current 7 with total 5 yields 5.
		if (m_iCurPage < 1) {
			m_iCurPage = 1;
		}
		if (m_iCurPage > m_iTotalPage) {
			m_iCurPage = m_iTotalPage;
		}
		m_iSecletPage = m_iCurPage;
	}

	/**
	 * Besides returning the span, this writes size, which getLayoutParam reads. Both axes must be
	 * queried before getLayoutParam.
	 */
	public int getPreferredSpan(int axis, Context context) {
		int pagebarH = 40;
		int tPreferredSpan = 0;

		switch (axis) {
		case 0:
			int width = Global.screenWidth_;
			size.width_ = width;
			tPreferredSpan = Global.screenWidth_;
			break;
		case 1:
			// A fixed 40, not screen-scaled, unlike the sizes in showInputPanel.
			size.height_ = pagebarH;
			tPreferredSpan = pagebarH;
			break;
		default:
			tPreferredSpan = 0;
		}

		return tPreferredSpan;
	}

	/**
	 * Codes 1–4 pick the first, previous, next or last link, and code 6 uses the base URL. Any
	 * picked link that is empty returns false without opening anything.
	 */
	public boolean doOpenWindow(int code) {
		StringBuffer hrefurl = new StringBuffer();


		switch (code) {
		case 1:
			if (m_HrefFirst.length() > 0) {
				hrefurl.setLength(0);
				hrefurl.append(m_HrefFirst);
			} else {
				return false;
			}
			break;
		case 2:
			if (m_HrefPre.length() > 0) {
				hrefurl.setLength(0);
				hrefurl.append(m_HrefPre);
			} else {
				return false;
			}
			break;
		case 3:
			if (m_HreNext.length() > 0) {
				hrefurl.setLength(0);
				hrefurl.append(m_HreNext);
			} else {
				return false;
			}
			break;
		case 4:
			if (m_HrefLast.length() > 0) {
				hrefurl.setLength(0);
				hrefurl.append(m_HrefLast);
			} else {
				return false;
			}
			break;
		case 6:
			if (m_BaseUrl.length() > 0) {
				hrefurl.setLength(0);
				hrefurl.append(m_BaseUrl);
				// The page number is appended as text: a base URL with m_iSecletPage 3 gets "3"
				// added to its end.
				hrefurl.append(m_iSecletPage);
			} else {
				return false;
			}
			break;
		}

		// A code outside 1–4 and 6 leaves the buffer empty, and an empty link is still opened if a
		// page exists.
		HtmlPage page = getPage();
		if (page == null) {
			return false;
		}
		AttributeLink link = new AttributeLink(hrefurl.toString(),
				(short) 0);
		if (link != null) {
			// page.context is cast to Activity, so the page must have been created with an
			// Activity context or this throws ClassCastException.
			page.handleLinkOpen(link, this, false,(Activity) page.context);
		}

		return true;
	}

	/**
	 * Builds a numberpanel XHTML popup event and a rectangle for it. The rectangle is 220 by 132
	 * scaled units, shifted 10 right of the bar and placed 132+5 scaled units above the bar's top.
	 * It needs m_rMyAlloc to be set.
	 */
	public void showInputPanel( ) {
		Rect client = new Rect();	
		PopupPageEvent popEvent = new PopupPageEvent();


		StringBuffer strbuf = new StringBuffer();
		strbuf.append("<body>");
		strbuf.append("<numberpanel>");
		strbuf.append("</numberpanel>");
		strbuf.append("</body>");
		popEvent.xhtml = strbuf.toString();
		popEvent.isNewWindow = false;
		
		int x = m_rMyAlloc.left + Utils.getScreenHeightNum(10);
		int y = m_rMyAlloc.top - Utils.getScreenHeightNum(132) - Utils.getScreenHeightNum(5);

		client.set(x, y, x + Utils.getScreenWidthNum(220), y + Utils.getScreenHeightNum(132));
	}

	
	public int getAlignment(int axis, int defaultAlign) {
		// The same alignment is returned for every axis and default.
		return 1;
	}
	
	public ViewGroup.LayoutParams getLayoutParam() {
		// The values are copied from size, so the result matches the last getPreferredSpan calls.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	
	public android.view.View getView(Context context) {
		// A new layout is built on each call. Children are added left to right in this order:
		// first, previous, current/total text, next, last, a label, the current page number,
		// arrow, a label and refresh.
		LinearLayout ll = new LinearLayout(context);
		ll.setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);
		ll.setBackgroundResource(R.drawable.menubar_desktopview);
		ImageButton startfirstButton = new ImageButton(context);
		ImageButton startPrevButton = new ImageButton(context);
		ImageButton startNextButton = new ImageButton(context);
		ImageButton startLastButton = new ImageButton(context);
		ImageButton arrowButton = new ImageButton(context);
		ImageButton refreshButton = new ImageButton(context);
		TextView curPageTxt = new TextView(context);
		TextView nPageTxt = new TextView(context);
		TextView curPageTxtnum = new TextView(context);
		TextView nPageTxtnum = new TextView(context);
		startfirstButton.setBackgroundResource(R.drawable.button_first);
		// Buttons are 24x33 and text cells 30x33, in raw pixels with no screen scaling.
		ll.addView(startfirstButton,  new LinearLayout.LayoutParams(
				24,
				33));
		startPrevButton.setBackgroundResource(R.drawable.button_prevous);
		ll.addView(startPrevButton,  new LinearLayout.LayoutParams(
				24,
				33));
		
		curPageTxt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		curPageTxt.setSingleLine(true);
		curPageTxt.setHorizontallyScrolling(true);
		// Shows the clamped values, e.g. current 2 of 5 reads "2/5".
		curPageTxt.setText(m_iCurPage+"/"+m_iTotalPage);
		curPageTxt.setTextSize(Global.getGlobal().fontSize_);
		curPageTxt.setGravity(Gravity.CENTER_VERTICAL);
		curPageTxt.setTextColor(Color.WHITE);
		ll.addView(curPageTxt,  new LinearLayout.LayoutParams(
				30,
				33));
		startNextButton.setBackgroundResource(R.drawable.button_next);
		ll.addView(startNextButton,  new LinearLayout.LayoutParams(
				24,
				33));
		startLastButton.setBackgroundResource(R.drawable.button_last);
		ll.addView(startLastButton,  new LinearLayout.LayoutParams(
				24,
				33));
		nPageTxt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		nPageTxt.setSingleLine(true);
		nPageTxt.setHorizontallyScrolling(true);
		nPageTxt.setPadding(10,
				0,
				0,
				2);
		// Label placed before the page number field; nPageTxtnum holds the label placed after it.
		nPageTxt.setText("第");
		nPageTxt.setTextSize(Global.getGlobal().fontSize_);
		nPageTxt.setTextColor(Color.WHITE);
		nPageTxt.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(nPageTxt,  new LinearLayout.LayoutParams(
				30,
				33));
		curPageTxtnum.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		curPageTxtnum.setSingleLine(true);
		curPageTxtnum.setHorizontallyScrolling(true);
		curPageTxtnum.setTextSize(Global.getGlobal().fontSize_);
		curPageTxtnum.setPadding(5,
				0,
				0,
				2);
		curPageTxtnum.setText(m_iCurPage+"");
		curPageTxtnum.setTextColor(Color.WHITE);
		curPageTxtnum.setGravity(Gravity.CENTER_VERTICAL);
		// Styled with the edit background so the current page number looks like an input field.
		curPageTxtnum.setBackgroundResource(R.drawable.edit);
		ll.addView(curPageTxtnum,  new LinearLayout.LayoutParams(
				30,
				33));
		arrowButton.setBackgroundResource(R.drawable.downarrow);
		arrowButton.setPadding(8,
				0,
				0,
				2);
		ll.addView(arrowButton,  new LinearLayout.LayoutParams(
				24,
				33));
		
		nPageTxtnum.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		nPageTxtnum.setSingleLine(true);
		nPageTxtnum.setHorizontallyScrolling(true);
		nPageTxtnum.setText("页");
		nPageTxtnum.setTextSize(Global.getGlobal().fontSize_);
		nPageTxtnum.setTextColor(Color.WHITE);
		nPageTxtnum.setPadding(8,
				0,
				0,
				2);
		nPageTxtnum.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(nPageTxtnum,  new LinearLayout.LayoutParams(
				30,
				33));
		refreshButton.setBackgroundResource(R.drawable.button_refresh);
		refreshButton.setPadding(8,
				0,
				0,
				2);
		ll.addView(refreshButton,  new LinearLayout.LayoutParams(
				24,
				33));
		return ll;
	}

}
