/*
 * Lays out child views top to bottom and makes the block act as a link. layoutX resets the
 * per-child size and location lists, sizes each visible child from its CSS width and height or its
 * preferred span, and records its margins as its location. It then lets adjustDivPosition apply
 * vertical alignment and adds each slot height into contentSize_. The click listener installed by
 * getView opens this view's href, or else walks up the parents to the nearest BlockView that has
 * one.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * 实现纵向布局功能。
 */
public class VlayoutView extends BlockView {

	public VlayoutView(Element widget) {
		super(widget);
		AttributeSet attrSet = getAttributes();
		target_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),"");
		href_ = attrSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF),"");
	}

	@Override
	public void layoutX(int maxWidth, Context context) {
		v_align_height = 0;
		if (rowchilds == null) {
			rowchilds = new ArrayList<>();
		} else {
			rowchilds.clear();
		}
		if (childLocations_ == null) {
			childLocations_ = new ArrayList<Size>();
		} else {
			childLocations_.clear();
		}
		if (childSizes_ == null) {
			childSizes_ = new ArrayList<Size>();
		} else {
			childSizes_.clear();
		}

		// One zero Size per element is added so set(i) below works; the element count must be at
		// least the number of child views.
		int widgetCount = pElement_.getElementCount(); // 子节点数目
		if (widgetCount > 0) {
			for (int i = 0; i < widgetCount; i++) {
				childLocations_.add(new Size(0, 0));
				childSizes_.add(new Size(0, 0));
			}
		}

		int childCnt = childViews_.size();
		int yOffset = topInsets_;
		int usedSpace = 0;
		int width, height, defaultAlign; // width, height for element
		defaultAlign = getAlignment(0, 0);
		View childView;
		for (int i = 0; i < childCnt; i++) {
			childView = childViews_.get(i);
			// A null child ends layout at once, leaving contentSize_ unchanged.
			if (childView == null)
				return;

			if (getTagType() == HtmlConst.TAG_TABHOST) {
				// Inside a tab host every child starts at the top inset, so children overlap
				// instead of stacking.
				yOffset = topInsets_;
			}

			int top = childView.cssTable_.getMarginTop(maxWidth);
			int right = childView.cssTable_.getMarginRight(maxWidth);
			int bottom = childView.cssTable_.getMarginBottom(maxWidth);
			int left = childView.cssTable_.getMarginLeft(maxWidth);
			// 假如当前view的display属性为none,不占位不显示
			if (!childView.isCSSDisplay()) {
				continue;
			}

			// start for one element
			height = 0;
			int tagType = childView.getTagType();
			// Non-block children compute their spans before being sized; later their width is read
			// back from size.width_ rather than recomputed.
			if (!HtmlConst.isBlockTag(tagType)) {
				childView.getPreferredSpan(0, context);
				childView.getPreferredSpan(1, context);
			}
			width = 0;
			int cssHeight = childView.cssTable_.getStyleHeight(0);
			if (cssHeight > 0) {
				height += cssHeight;
			}
			int styleWith = childView.cssTable_.getStyleWidth(maxWidth);
			// A CSS width is capped at maxWidth (500 with maxWidth 320 gives 320); without one the
			// child is first sized to the full maxWidth.
			if (styleWith > 0) {
				width += styleWith;
				width = width > maxWidth ? maxWidth : width;
				childView.setSize(width, height, context);

			} else {
				width += maxWidth;
				childView.setSize(width, height, context);
			}


			if (styleWith <= 0) {
				if(HtmlConst.isBlockTag(childView.getTagType())){
					width = childView.getPreferredSpan(0, context);
				}else{
					width = childView.size.width_;
				}
			}

			// The preferred height is used unless the child has a CSS height, which wins.
			height = childView.getPreferredSpan(1, context);

			cssHeight = childView.cssTable_.getStyleHeight(0);
			if (cssHeight > 0) {
				height = cssHeight;
			}
			
			// A slot includes the vertical margins: height 40 with margins 5 and 10 adds 55 to
			// yOffset.
			int maxdivheight = height + top+bottom;
			childSizes_.set(i, new Size(width, height));
			childLocations_.set(i, new Size(left, top));
			// start v_align
			adjustDivPosition(i, i, defaultAlign, maxWidth, childLocations_,
					childSizes_, maxdivheight);
			// end v_align
			
			yOffset += maxdivheight;
			// Tracks the widest child including its horizontal margins.
			usedSpace = Math.max(usedSpace, width + left + right);
		}// end for (int i = 0; i < childCnt; i++)

		// A set visible width takes precedence; otherwise the width is the insets plus the widest
		// child, and the height is the stacked slots, starting from the top inset, plus the bottom
		// inset.
		if (visiableSize_.width_ > 0) {
			contentSize_.width_ = visiableSize_.width_;
		} else
			contentSize_.width_ = leftInsets_ + usedSpace + rightInsets_;

		contentSize_.height_ = bottomInsets_ + yOffset;

	}

	android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			HtmlPage page_ = getPage();
			if (page_ == null) {
				return;
			}
			if (href_ != null && href_.length() > 0) {
				String href = getUrlPath(href_);
				AttributeLink link = Utils.linkHref(target_, href);
				if (link != null) {
					page_.handleLinkOpen(link, VlayoutView.this, false,
							(Activity) v.getContext());
				}
			} else {
				if (getParent() == null) {
					return;
				}
				BlockView parent = (BlockView) getParent();
				// Every ancestor is cast to BlockView; the first one with an href handles the
				// link, and the walk stops at the root.
				while (parent != null) {
					if (parent.href_ != null && parent.href_.length() > 0) {
						parent.handleLinkOpen(v.getContext());
						break;
					} else {
						if (parent.getParent() != null) {
							parent = (BlockView) parent.getParent();
						} else {
							break;
						}
					}
				}
			}
		}
	};

	@Override
	public android.view.View getView(Context context) {
		android.view.View ll_base = super.getView(context);
		if (ll_base != null) {
			ll_base.setOnClickListener(onClickListener);
		}
		return ll_base;
	}

	@Override
	public void setSize(int width, int height,Context context) {
		super.setSize(width, height,context);
		// Content width follows the assigned width rather than the widest child.
		contentSize_.width_ = width;
	}
	

}
