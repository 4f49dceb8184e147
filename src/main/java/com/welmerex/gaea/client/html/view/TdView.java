/*
 * Table cell view. Construction reads colspan, rowspan, align and valign from the element's
 * attributes, and padding, spacing, border and border colour arrive through setters. getView wraps
 * the BlockView content in a MyLinearLayout that carries the cell's gravity, background and
 * margins. setInnerHtml swaps the cell's content at runtime. It parses new markup under the cell's
 * own opening tag, rebuilds the child elements and views, relays out, and queues any images it
 * finds for loading.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.activity.PopPageActivity;
import com.welmerex.gaea.client.html.customview.MyLinearLayout;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.ViewUtils;

import java.util.ArrayList;

public class TdView extends BlockView {

	public int colspan;
	public int rowspan;
	public int tsizewidth;
	public int tsizeheight;
	public int tdstartx;
	public int tdstarty;
	public int tdoffsetx;
	public int tdoffsety;
	public int startrow;
	public int startcol;
	public int tempAlign;
	public int tempValign;
	public int cellIndex;
	private HtmlDocument childDoc;

	private String innerHtml;

	private int border = 0;
	private int cellpaddingSize = 2;
	private int cellspacingSize;
	private int borderColor = -1;

	public TdView(Element elem) {
		super(elem);

		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID),
				"");
		// Both spans default to 1 when the attribute is absent.
		colspan = set.getAttribute_Int(
				HtmlConst.attrIdToName(HtmlConst.ATTR_COLSPAN), 1);
		rowspan = set.getAttribute_Int(
				HtmlConst.attrIdToName(HtmlConst.ATTR_ROWSPAN), 1);
		// A missing align is read as "left" and a missing valign as "middle" before conversion; 0
		// and 50 are passed to alignStringToInt with them.
		tempAlign = CSSUtil.alignStringToInt(set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_ALIGN), "left"), 0);
		tempValign = CSSUtil.alignStringToInt(set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_VALIGN), "middle"), 50);
	}

	@Override
	public int getPreferredSpan(int axis, Context mContext) {
		// Returns the already computed content size; any axis other than 0 or 1 yields 0.
		int r = 0;
		switch (axis) {
		case 0:
			r = contentSize_.width_;
			break;
		case 1:
			r = contentSize_.height_;
			break;
		}
		return r;
	}

	@Override
	public android.view.View getView(Context context) {

		// Any positive border is stored back as 1, so MyLinearLayout only ever gets 0 or 1. This
		// also overwrites the value given to setBorder.
		if (border > 0)
			border = 1;

		MyLinearLayout tdll = new MyLinearLayout(context, border, borderColor);
		android.view.View view = super.getView(context);
		// When BlockView produces no view, an empty bordered layout is returned with no gravity,
		// background or margins.
		if (view != null) {
			view.setPadding(cellpaddingSize, 0, 0, 0);

			tdll.setGravity(CSSUtil.getalign(tempAlign)
					| CSSUtil.getValign(tempValign));
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			int backgroundColor = this.cssTable_.getBackgroundColor(0);// bg-color
			Drawable d = null;
			String tdBackgrountImage = this.cssTable_.getBackgroundImage();// bg-image
			if (tdBackgrountImage != null && tdBackgrountImage.length() > 0) {
				String urlPath;
				// Paths starting with "sys", ignoring case and surrounding spaces, go through
				// Utils.getUrlImgPath; all others are resolved against the page by getUrlPath.
				if (tdBackgrountImage.trim().toLowerCase().startsWith("sys")) {
					urlPath = Utils.getUrlImgPath(tdBackgrountImage);
				} else {
					urlPath = getUrlPath(tdBackgrountImage);
				}
				d = FileUtil.getDrawable(urlPath, getPage().context);
			}
			// A loaded image takes precedence over the background colour. Either way, a
			// cellspacing of zero or less gives the content a 1-pixel margin on each side.
			if (d != null) {
				tdll.setBackgroundDrawable(d);
				if (cellspacingSize <= 0)
					llp.setMargins(1, 1, 1, 1);
			} else {
				tdll.setBackgroundColor(backgroundColor);
				if (cellspacingSize <= 0)
					llp.setMargins(1, 1, 1, 1);
			}
			tdll.addView(view, llp);
		}
		return tdll;

	}

	public int getColspan() {
		return colspan;
	}

	public void setColspan(int val) {
		colspan = val;
	}

	public int getRowspan() {
		return rowspan;
	}

	public void setRowspan(int val) {
		rowspan = val;
	}

	public int getTDAlign() {
		return tempAlign;
	}

	public int getTDValign() {
		return tempValign;
	}

	public void setTDAlign(int tempalign) {
		tempAlign = tempalign;
	}

	public void setTDValign(int tempvalign) {
		tempValign = tempvalign;
	}

	public void setCellpaddingSize(int cellpaddingsize) {
		cellpaddingSize = cellpaddingsize;
	}

	public void setCellspacingSize(int cellspacingsize) {
		cellspacingSize = cellspacingsize;
	}

	public void setBorder(int tempborder) {
		border = tempborder;
	}

	public void setBorderColor(int bordercolor) {
		borderColor = bordercolor;
	}

	@Override
	public String getID() {
		return id_;
	}

	public void setID(String id) {
		id_ = id;
	}

	public String getInnerHtml() {
		// Computed lazily from the element and cached; callers receive "" rather than null.
		if (innerHtml == null) {
			innerHtml = ViewUtils.getInnerHtml(pElement_);
		}
		return innerHtml == null ? "" : innerHtml;
	}

	/**
	 * Builds markup from the cell's opening tag plus new content, e.g. "<div/>" with "x" becomes
	 * "<div>x</div>". The tag comes from the previous child document when one exists, otherwise
	 * from this view's XML.
	 */
	private String parseXml(String innerhtml) {
		String oldstr;
		if (childDoc != null) {
			oldstr = childDoc.getText();
		} else {
			oldstr = super.toXml();
		}
		// If no '>' is present, endindex is -1 and the kept prefix is empty.
		int endindex = oldstr.indexOf(">");
		oldstr = oldstr.substring(0, endindex + 1); // 保留div标签
		if (oldstr.endsWith("/>")) {
			oldstr = oldstr.substring(0, oldstr.length() - 2);
			oldstr += ">";
		}
		oldstr += innerhtml;
		oldstr += "</div>";
		return oldstr;
	}

	public void setInnerHtml(String innerStr) {
		// Null or empty input leaves the current content untouched.
		if (innerStr == null || innerStr.length() <= 0) {
			return;
		}
		innerHtml = innerStr;
		// Old Android views, child views and child elements, each cleared first, are all discarded
		// before rebuilding, so nothing from the previous content survives.
		if (mBodylayout != null) {
			mBodylayout.removeAllViews();
		}
		clearChildViews();
		for (int i = 0, szz = pElement_.childElements.size(); i < szz; i++) {
			pElement_.childElements.get(i).clear();
		}
		pElement_.childElements.clear();
		String xml = parseXml(innerStr);
		// The previous child document is released before being replaced.
		if (childDoc != null) {
			childDoc.release();
		}
		childDoc = new HtmlDocument(getPage());
		childDoc.loadXHtml(xml);
		Element rootElement = childDoc.getRootElement();
		if (rootElement != null) {
			int cnt = rootElement.getElementCount();
			// Top-level elements of the parsed wrapper are reparented directly under this cell's
			// element, so the wrapper itself is not kept.
			for (int i = 0; i < cnt; i++) {
				Element myELement = rootElement.getElement(i);
				myELement.pParentElement = pElement_;
				pElement_.childElements.add(myELement);
			}
			Element e = pElement_;

			int n = e.getElementCount();

			if (n >= 0) {
				for (int i = 0; i < n; i++) {
					// ViewFactory may return null, and such elements get no child view.
					View view = ViewFactory.create(e.getElement(i));
					if (view != null) {
						view.setParent(this);
						childViews_.add(view);
					}
				}
			}
			// refresh ends true only if every child view is hidden; the loop stops at the first
			// visible one. For example, children [hidden, visible] leave it false. With no
			// children it stays false too. When true, relayout and image loading are skipped.
			boolean refresh = false;
			if (innerHtml != null && innerHtml.length() > 0) {
				int sz = childViews_.size();
				for (int i = 0; i < sz; i++) {
					View v = childViews_.get(i);
					refresh = ViewUtils.isHiddenView(v);
					if (refresh == false) {
						break;
					}
				}
			}
			Context context = getPage().context;
			if (refresh == false) {
				// Popup pages relayout everything, while other pages relayout from this view
				// within maxWidth.
				if (context instanceof PopPageActivity) {
					preferenceAllChanged(null, context);
				} else {
					preferenceChanged(null, maxWidth, 0);
				}
				// Image requests are gathered from this cell's subtree and handed to the page
				// adapter only when there is at least one.
				ArrayList<HttpReqInfo> imageReqs = getInnerImageReqs(this);
				if (imageReqs.size() > 0) {
					HtmlPageViewAdapter manager = EngineUtils
							.getPageAdapter(getPage().context);
					manager.startToLoadInnerImage(imageReqs);
				}
			}
		}
	}

	private ArrayList<HttpReqInfo> getInnerImageReqs(View view) {
		ArrayList<HttpReqInfo> imageReqs = new ArrayList<HttpReqInfo>(0);
		ViewUtils.getInnerImageReq(view, imageReqs);
		return imageReqs;
	}

}
