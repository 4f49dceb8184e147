/*
 * Lays out a block's children in one left-to-right row and makes the block clickable as a link.
 * The constructor reads the target and href attributes. layoutX clears the per-child location and
 * size lists and gives each displayed child its CSS or preferred size plus margins. It takes the
 * tallest child with its margins as the row height, stops once no width is left, then sets the
 * content size and passes the row to adjustDivPosition for alignment. getView attaches a listener
 * that opens this block's href or, when that is empty, the href of the nearest ancestor that has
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
 * 水平排列控件
 * 
 */
public class HlayoutView extends BlockView {
	
	/**
	 * 构造函数
	 * 
	 * @param pElement
	 */
	public HlayoutView(Element pElement) {
		super(pElement);
		
		AttributeSet set = this.getAttributes();
		//设置目标框架
		this.target_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET),"");
		//设置超连接
		this.href_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF),"");
	}
	
	/**
	 * 水平布局子view
	 * 
	 * @param width 宽度
	 * @param context context
	 */
	@Override
	public void layoutX(int width, Context context) {
		this.v_align_height = 0;
		// The three lists are reused between layout passes and cleared rather than reallocated.
		if (null == rowchilds) {
			rowchilds = new ArrayList();
		} else {
			rowchilds.clear();
		}
		if (null == this.childLocations_) {
			childLocations_ = new ArrayList();
		} else {
			childLocations_.clear();
		}
		if (null == this.childSizes_) {
			childSizes_ = new ArrayList();
		} else {
			childSizes_.clear();
		}
		
		Element e = this.pElement_;
		int n = e.getElementCount();//子view个数
		if (n > 0) {
			// Each element child gets a (0,0) slot so that set(i) below can fill it by index.
			// Children that are skipped or not reached keep (0,0).
			for (int j = 0; j < n; j++) {
				this.childLocations_.add(new Size(0, 0));
				this.childSizes_.add(new Size(0, 0));
			}
		}
		int defaultAlign = this.getAlignment(0, 0);
		int childCnt = this.childViews_.size();
		
		int yOffset = this.topInsets_;
		
		int maxwidth = 0;
		int xoffset = 0;
		int maxdivheight = 0;
		int divStartIndex = 0;//div开始索引
		for (int i = 0; i < childCnt; i++) {
			View v = this.childViews_.get(i);
			if (null == v) {
				// A null child ends the whole pass before the content size is updated.
				return;
			}
			int topmargin = v.cssTable_.getMarginTop(width);
			int rightmargin = v.cssTable_.getMarginRight(width);
			int bottommargin = v.cssTable_.getMarginBottom(width);
			int leftmargin = v.cssTable_.getMarginLeft(width);
			// Children not shown by CSS add no width and keep their (0,0) slots.
			if (v.isCSSDisplay()) {
				if (!HtmlConst.isBlockTag(v.getTagType())) {
					v.getPreferredSpan(0,context);
					v.getPreferredSpan(1,context);
				}
				int prefH = 0;
				int cssH = v.cssTable_.getStyleHeight(0);
				if (cssH > 0) {
					prefH = cssH;
				}
				
				int pref = v.cssTable_.getStyleWidth(width);
				// A CSS width wider than the row is clamped to it: with width 300 and a CSS width
				// of 400, pref becomes 300.
				if(pref > 0 && pref > width){
					pref = width;
				}
				
				int leftwidth = width - xoffset;
				// Layout stops once xoffset reaches the row width, and any remaining children are
				// not placed.
				if (leftwidth <= 0) {
					break;
				}
				v.setSize(pref, prefH, context);
				if(pref <= 0){
					pref = v.getPreferredSpan(0,context);
				}
				// Height comes from the preferred span after setSize; a positive CSS height takes
				// precedence.
				prefH = v.getPreferredSpan(1,context);
				cssH = v.cssTable_.getStyleHeight(0);
				if (cssH > 0) {
					prefH = cssH;
				}
				
				// For example, children 20 and 30 high, each with top and bottom margins of 5,
				// give a row height of 40.
				maxdivheight = Math.max(maxdivheight,topmargin
						+prefH + bottommargin);
				this.childSizes_.set(i, new Size(pref, prefH));
				this.childLocations_.set(i, new Size(xoffset
						+leftmargin, topmargin));
				// With width 100, left margin 10 and right margin 5, a child is placed at x = 10
				// and the next starts at xoffset = 115.
				xoffset += pref + leftmargin + rightmargin;
				maxwidth = xoffset;
			}
		}
		// A positive visible width overrides the measured row width.
		if(this.visiableSize_.width_>0){
			this.contentSize_.width_ = this.visiableSize_.width_;
		}else{
			this.contentSize_.width_ = this.leftInsets_ + maxwidth + this.rightInsets_;
		}
		
		// yOffset holds topInsets_, so the height is top inset plus row height plus bottom inset.
		this.contentSize_.height_ = this.bottomInsets_ + yOffset
				+ maxdivheight;
		if (xoffset > 0) {
			// divStartIndex stays 0, so the whole row is aligned as one group. Alignment is
			// skipped when nothing took up width.
			adjustDivPosition(divStartIndex, childCnt - 1, defaultAlign, width,
					this.childLocations_, this.childSizes_, maxdivheight);
		}
	}	
	
	/**
	 * 用户点击事件
	 */
	android.view.View.OnClickListener onClickListener=new android.view.View.OnClickListener(){
		@Override
		public void onClick(android.view.View v) {
			HtmlPage page_ = getPage();
			if(page_!=null)
			{
				// With no own href, the listener walks up the parent chain. It stops at the first
				// ancestor with an href, which handles the link, or at the root.
				if(href_==null||href_.length()<=0)
				{
					if(getParent() != null)
					{
						for(BlockView cView = (BlockView)getParent(); cView != null ;cView = (BlockView)cView.getParent())
						{
							if(cView.href_ != null && cView.href_.length() > 0)
							{		
								cView.handleLinkOpen(v.getContext());
								break;
							}							
							else if(cView.getParent() == null)
							{
								break;
							}
						}
					}
				}
				else {
					// The href is resolved through getUrlPath and Utils.linkHref. A null link is
					// ignored, and the view's context is cast to Activity for the page.
					String uri=getUrlPath(href_);
					AttributeLink link = Utils.linkHref(target_, uri);
					if (null != link) {
						page_.handleLinkOpen(link,HlayoutView.this,false, (Activity)v.getContext());
					}
				}
			}
		}
	};
	
	/**
	 * 得到view对象
	 */
	@Override
	public android.view.View getView(Context context) {
		android.view.View view = super.getView(context);
		// The click listener is attached only when the base class returns a view.
		if(view!=null){
			view.setOnClickListener(onClickListener);
		}
		return view;
	}
}
