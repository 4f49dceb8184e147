/*
 * Represents one table row. It turns its td/th child elements into cell views, passes the row's
 * align and valign down to cells that kept the defaults, and numbers the cells in order. Its width
 * is the sum of its cells' widths and its height is the tallest cell, each capped to the page or
 * screen size. The table code uses getcols to count occupied columns per row and initTdviews to
 * place each cell into a shared row-by-column grid, taking rowspan and colspan into account.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.CSSUtil;

public class TrView extends BlockView{
	public int maxTdWidth;
	/**
	 * 行开始索引值
	 */
	public int rowIndex;

	public TrView(Element elem) {
		super(elem);
		// The row's style must be pushed and begun before the attributes are read, so later cell
		// views see this row's CSS context.
		pushStyleTable(elem);
		cssTable_.beginCSS(hCSS_);
		setPropertiesFromAttributes();
	}
	public void setSize(int width,int height,Context context) {
		super.setSize(width,height,context);
	}
	/**
	 * 属性初始化
	 */
	private int tempAlign;
	private int tempValign;
	/**
	 * Align defaults to "left" with fallback 0 and valign to "middle" with fallback 50; setParent
	 * compares cells against these same numbers.
	 */
	private void setPropertiesFromAttributes() {
		AttributeSet set = this.getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		tempAlign = CSSUtil.alignStringToInt(set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_ALIGN), "left"), 0);
		tempValign = CSSUtil.alignStringToInt(set.getAttribute_Str(
				HtmlConst.attrIdToName(HtmlConst.ATTR_VALIGN), "middle"), 50);
	}

	/**
	 * Clears and rebuilds the cell list from the element each time, so repeated calls do not
	 * duplicate cells. Only td and th children are kept and cast to TdView; every other child is
	 * dropped.
	 */
	public void setParent(View parent) {
		this.childViews_.clear();
		Element e = this.pElement_;
		int n = e.getElementCount();
		if (n < 0) {
			return;
		}
		for (int i = 0; i < n; i++) {
			View view = ViewFactory.create(e.getElement(i));
			if(view!=null&&(view.getTagType()==HtmlConst.TAG_TD||view.getTagType()==HtmlConst.TAG_TH)){
				view.setParent(this);
				TdView tdv = (TdView)view;
				// A cell still at the default left (0) or middle (50) inherits the row's setting,
				// so an explicit row align reaches cells that set none.
				if (tdv.getTDAlign()==0) {
					tdv.setTDAlign(tempAlign);
				}
				if (tdv.getTDValign()==50) {
					tdv.setTDValign(tempValign);
				}
				childViews_.add(view);
			}
		}
		for (int i=0;i<childViews_.size();i++) {
			TdView tdv =(TdView)(childViews_.get(i));
			tdv.cellIndex = i;
		}
	}

	public int getPreferredSpan(int axis, Context context) {
		// Pop pages measure against the whole screen; other pages measure against their own page
		// rectangle.
		int gwidth=Global.screenWidth_;
		int gheight=Global.screenHeight_;
		HtmlPage page = this.getPage();
		if(!page.isPopPage_){
			gwidth=page.pageRect_.width();
			gheight=page.pageRect_.height();
		}
		
		int cnt=childViews_.size();
		int tdmaxheight = 0;
		switch (axis) {
			// Width sums the cells: cells of 100 and 150 on a page 200 wide give 250, which is
			// capped to 200.
			case 0:
				tdmaxheight = 0;
				for(int i=0;i<cnt;i++){
					//childViews_中，td元素都是TdView的实例
					View childView=childViews_.get(i);
					tdmaxheight+=childView.getPreferredSpan(axis, context);
				}
				//如果计算出来的宽度超过屏幕宽度，按屏幕宽度处理
				if(tdmaxheight >= gwidth){
					tdmaxheight = gwidth;
				}
				return tdmaxheight;
			case 1:
				// Height is the largest cell height, capped to the available height.
				tdmaxheight = 0;
				for(int i=0;i<cnt;i++){
					//childViews_中，td元素都是TdView的实例
					View childView=childViews_.get(i);
					if(tdmaxheight <= childView.getPreferredSpan(axis, context)){
						tdmaxheight = childView.getPreferredSpan(axis, context);
					}
				}
				//如果计算出来的高度超过屏幕高度，按屏幕高度处理
				if(tdmaxheight >= gheight){
					tdmaxheight = gheight;
				}
				return tdmaxheight;
		}
		return 0;
	}

	public android.view.View getView(Context context) {
		return null;
	}
	/**
	 * 获取子td元素中的最大列数
	 * @return
	 */
	public int getMaxCols() {
		int cnt=childViews_.size();
		return cnt;
	}
	/**
	 * 如果数组有为0的，则调整该值以确定该（行，列）确实需要TD
	 * @param cols： 存放每行已有的列数
	 * @param currow：当前行，若currow = maxrow - 1 说明该行是TR的最后一行
	 * @param maxrow：最多的行数
	 */
	public void getcols(int[] cols, int currow,int maxrow,int tdnums) {
		int cnt=childViews_.size();
		//调整数组的值，得到每行已有的列数
		for(int i=0;i<cnt;i++){
			//childViews_中，td元素都是TdView的实例
			TdView childView=(TdView)childViews_.get(i);
			if(childView.getRowspan() > 1) {
				for (int j=currow+1;j<currow+childView.getRowspan() && j<=maxrow-1;j++) {
					if (i != cnt - 1) {
						cols[j] += childView.getColspan();
					} else {
						cols[j] = cols[j] + 1;
					}
				}
			}
			if(childView.getColspan() > 1){
				int tmpcol=cols[currow];
				//考虑多个TD合并为一个合并TD的情况
				if(childView.getColspan() > (tdnums-tmpcol))
				{
					// When no column is left for this cell, its colspan collapses to 1 instead of
					// going to zero or below.
					if(tdnums-i-cols[currow]<1)
					{
						childView.setColspan(1);   
					}
					else
					{
						childView.setColspan(tdnums-cols[currow]);   
					}
				}
				cols[currow] = tmpcol + childView.getColspan()-1;
			}
			cols[currow] = cols[currow] + 1;
		}
	}
	/**
	 * 初始化内容
	 * @param tdviewlist：内容TD二维数组
	 */
	public void initTdviews(TdView[][] tdviewlist,int currow,int maxrow,int maxcol) {
		int cnt=childViews_.size();
		int k = 0;
		for (int i=0;i<cnt;i++) {
			if (k < maxcol) {
				while (tdviewlist[currow][k] != null) {		//二维数组内已有内容
					k++;
				} 
				TdView childView = (TdView)childViews_.get(i);
				if(childView.getRowspan()>1) {
					for (int j = 1; j < childView.getRowspan() && (j + currow) < maxrow; j++) {
						for (int q = 0; q < childView.getColspan(); q++) {
							tdviewlist[j + currow][k + q] = childView;
						}
					}
				}
				tdviewlist[currow][k] = childView;	
				childView.startrow = currow;
				childView.startcol = k;
				k++;
				if (childView.getColspan()>1) {
					for (int j=1; j < childView.getColspan() && k < maxcol; j++,k++) {
						tdviewlist[currow][k] = childView;
					}
				}
			}
		}
	}
	/**
	 * 获取水平对齐方式
	 */
	public int getAlign() {
		return tempAlign;
	}
	
	/**
	 * 获取垂直对齐方式
	 */
	public int getValign() {
		return tempValign;
	}
	public String getID() {
		return this.id_;
	}
	public void setID(String id){
		id_=id;
	}
}
