/*
 * Lays out an HTML block element and renders it as an Android LinearLayout. setParent builds the
 * child View tree from the element. setSize then runs layoutX, which measures each child, packs
 * the children into rows and calls adjustDivPosition to align each finished row and record it as a
 * BlockLine in rowchilds; it then runs layoutY, which works out the vertical alignment offset.
 * getView later turns rowchilds into nested Android layouts from the stored child positions, and
 * adds the background, link clicks and touch handling. childViews_, childSizes_ and
 * childLocations_ are index-aligned, so layout must run before getView or touch dispatch reads
 * them.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * 块级元素类
 */
public class BlockView extends View
{
	/**块级元素的边框填充*/
	public short leftInsets_ = 0, rightInsets_ = 0;
	/**
	 * Top and bottom insets. Like the left and right ones, setParent fills them from CSS margins
	 * only for header, footer and body tags, clamping negatives to 0 before narrowing to short.
	 */
	public short topInsets_ = 0, bottomInsets_ = 0;
	
    protected boolean changedView = false;
    /**
     * Extra top padding used for vertical alignment: layoutX resets it to 0, layoutY sets it when
     * its offset is positive, and getView adds topInsets_ and uses the result as the layout's top
     * padding.
     */
    public int v_align_height = 0;
    /**
     * CSS line height read at the end of layoutX. When positive, it adds that many pixels between
     * rows, both in the content height and as spacer views in getView.
     */
    public int lineHeight_ = 0;
    
	/**块级元素内部所有子对象列表*/
	public ArrayList<View> childViews_ = new ArrayList<View>();

	/**从childViews_列表构造的显示的行列表*/
	public ArrayList<BlockLine> rowchilds = new ArrayList<BlockLine>();

	/**childViews_列表中所有对象的大小列表*/
	public ArrayList<Size> childSizes_;
	/**childViews_列表中所有对象的位置列表*/
	public ArrayList<Size> childLocations_;
	
	/**
	 * 内容大小
	 */
	public Size contentSize_ = new Size(0, 0);
	/**
	 * Size imposed from outside through setVisableSize, which stores the passed object itself. A
	 * positive width here overrides the measured contentSize_ in getPreferredSpan and in layoutX.
	 */
	public Size visiableSize_ = new Size(0, 0);
	/**该HTML块级通用标签对应的Android的布局容器*/
	public LinearLayout mBodylayout;
	
	/**背景图片*/
	public Drawable drawable_;
	
	/**背景色值*/
	public int bgColor_;

	/**链接的href属性值*/
	public String href_;
	/**链接的target属性值*/
	public String target_;
	
	/**按下时对应的背景*/
	public Drawable clickDrawable_;
	
	/**
	 * 构造基于html某一块级标签对应的容器
	 * 
	 * @param pElem
	 *            对应的Element
	 */
	public BlockView(Element pElem)
	{
		super(pElem);
		// These params start at 0x0; getLayoutParam overwrites their width and height from
		// contentSize_ on every call.
		layoutParams_ = new LinearLayout.LayoutParams(0, 0);
	}

	/**
	 * 根据XML元素对象构造容器各子标签对应的View对象子集
	 * 
	 * @param pParent
	 */
	public void setParent(View pParent)
	{
		// Each child element that ViewFactory maps to a view gets this block as its parent, and
		// that child's own setParent builds its subtree in turn, so the whole tree is built
		// recursively from here. Elements for which the factory returns null are dropped.
		super.setParent(pParent);
		Element e = pElement_;
		int n = e.getElementCount();
		for (int i = 0; i < n; i++)
		{
			Element subelem = e.getElement(i);
			View view = ViewFactory.create(subelem);
			if (view != null)
			{
				view.setParent(this);
				view.pParentView_ = this;
				childViews_.add(view);
			}
		}
		
		// Only DIV blocks read link attributes. Absent attributes become empty strings, which
		// getView and handleLinkOpen treat as no link.
		int type = getTagType();
		if(type == HtmlConst.TAG_DIV){
			AttributeSet attr = getAttributes();
			target_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
			href_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");
		}
		// For header, footer and body, the block's own CSS margins, resolved against the screen
		// width, become the inner insets. Negative margins are clamped to 0.
		if(type == HtmlConst.TAG_HEADER || type == HtmlConst.TAG_FOOTER || type == HtmlConst.TAG_BODY){
			int w = Global.screenWidth_;
			int topMargin = cssTable_.getMarginTop(w);
			int rightMargin = cssTable_.getMarginRight(w);
			int bottomMargin = cssTable_.getMarginBottom(w);
			int leftMargin = cssTable_.getMarginLeft(w);
			topMargin = topMargin<0? 0 :topMargin;
			topInsets_ = (short) topMargin;
			bottomMargin = bottomMargin<0? 0 :bottomMargin;
			bottomInsets_ = (short)bottomMargin;
			leftMargin = leftMargin<0? 0 :leftMargin;
			leftInsets_ = (short)leftMargin;
			rightMargin = rightMargin<0? 0 :rightMargin;
			rightInsets_ = (short)rightMargin;
		}
	}
	
	/**
	 * Stores the visible size for any block, but only the HTML root goes on to split it among its
	 * children. The body gets what is left of the height after header and footer heights, a shown
	 * menu bar and a shown task bar are taken off. Example: height 800, a header with CSS height
	 * 60 and a shown task bar of 50 leave 690 for the body.
	 */
	public void setVisableSize(Size sz,Context context)
	{
		visiableSize_ = sz;
		if (getTagType() != HtmlConst.TAG_HTML)
		{
			return;
		}
		Size size = new Size(sz.width_, sz.height_);
		int bodyHeight = size.height_;

		BlockView bodyBlockView = null;
		View bodyView = null;
		int cnt = childViews_.size();
		for (int i = 0; i < cnt; i++)
		{
			View view = childViews_.get(i);
			if (view.getTagType() == HtmlConst.TAG_BODY)
			{
				bodyBlockView = (BlockView) view;
				bodyView = bodyBlockView;
			}else if(view.getTagType() == HtmlConst.TAG_FOOTER ||
					view.getTagType() == HtmlConst.TAG_HEADER ){
				BlockView fhView = (BlockView)view;
				int fhH = 0;
				// A header or footer takes its CSS height off the body, capped at the screen draw
				// height; with no CSS height it takes nothing.
				int cssH = fhView.cssTable_.getStyleHeight(0);
				if(cssH > 0){
					fhH = cssH;
				}
				int maxH = Global.screenDrawH;
				if(fhH > maxH)
					fhH = maxH;
				// Each header or footer is itself given the full screen width and draw height as
				// its visible size.
				fhView.setVisableSize(new Size(Global.screenWidth_, Global.screenDrawH));
				bodyHeight -= fhH;
			}
			else if (view.getTagType() == HtmlConst.TAG_MENUBAR)
			{
				int menuHeight = Global.getGlobal().menuHeight_;
				MenuBarView menuBar_ = (MenuBarView)view;
				if (menuBar_.isShow()){
					bodyHeight -= menuHeight;
				}
			}
			else if (view.getTagType() == HtmlConst.TAG_TASKBAR)
			{	
				TaskBarView taskBar_ = (TaskBarView)view;
				if(taskBar_.isShown()){
					bodyHeight -= Global.getGlobal().taskBarHeight_;
				}else{
					// A hidden task bar gets an empty visible size and takes no height from the
					// body.
					taskBar_.setVisableSize(new Size(0, 0));
				}
			}
		}
		// Only the last BODY child found receives the size; without a body, the computed height is
		// not used.
		if (bodyView != null)
		{
			bodyBlockView.setVisableSize(new Size(size.width_, bodyHeight));
		}
	}
	
	/**
	 * Axis 0 returns the width and any other axis the height. The visible size wins whenever its
	 * width is positive; otherwise the measured content size is reported.
	 */
	public int getPreferredSpan(int axis, Context context)
	{
		if (visiableSize_.width_ > 0)
		{
			return axis == 0 ? visiableSize_.width_ : visiableSize_.height_;
		}
		else
		{
			return axis == 0 ? contentSize_.width_ : contentSize_.height_;
		}
	}

	@Override
	public void setSize(int newWidth, int newHeight, Context context)
	{
		maxWidth = newWidth;
		// TD and TH cells always relay out, with 4 pixels taken off the given width (a 100-pixel
		// cell lays out at 96), and they skip the equality shortcut used by other blocks.
		if(getTagType() == HtmlConst.TAG_TD || 
				getTagType() == HtmlConst.TAG_TH ){
			newWidth = newWidth - 4;
			contentSize_.width_ = newWidth ;
			
			int innerWidth = contentSize_.width_ - leftInsets_ - rightInsets_;
			innerWidth = Math.max(innerWidth, 0);
			layoutX(innerWidth, context);
			
			if(newHeight > 0){
				newHeight = newHeight -  topInsets_ - bottomInsets_;
				int height = Math.max(newHeight, 0);
				layoutY(height);
			}
		}else{
			// Other blocks skip work when the size is unchanged. A width change reruns layoutX,
			// and a positive, changed height reruns layoutY, which must follow layoutX because
			// layoutX resets v_align_height and sets the content height that layoutY compares
			// against.
			if (contentSize_.width_ == newWidth && contentSize_.height_ == newHeight)
				return;
			if (newWidth != contentSize_.width_)
			{
				contentSize_.width_ = newWidth;
				int innerWidth = contentSize_.width_ - leftInsets_ - rightInsets_;
				innerWidth = Math.max(innerWidth, 0);
				layoutX(innerWidth, context);
			}
			if (newHeight > 0 && newHeight != contentSize_.height_)
			{
				// The height passed to layoutY excludes the vertical insets and is floored at 0.
				newHeight = newHeight -  topInsets_ - bottomInsets_;
				int height = Math.max(newHeight, 0);
				layoutY(height);
			}
		}
		
		// The base view size mirrors the final content size, which layoutX and layoutY may both
		// have replaced.
		viewWidth_ = contentSize_.width_;
		viewHeight_ = contentSize_.height_;
	}

	public ArrayList<View> getChilds()
	{
		return childViews_;
	}
	
	public void release()
	{
		// Releases every child, clears the element's child elements, drops the layout lists and
		// backgrounds, and empties the Android layout. rowchilds becomes null here, which is why
		// layoutX recreates it when it is missing.
		super.release();
		if (childViews_ != null)
		{
			int size = childViews_.size();
			for (int i = 0; i < size; i++)
			{
				View view = childViews_.get(i);
				view.release();
			}
			childViews_.clear();
			
		}
		if(pElement_ != null && pElement_.childElements != null){
			int sz = pElement_.childElements.size();
			for(int i=0; i<sz; i++){
				Element e = pElement_.childElements.get(i);
				e.clear();
			}
			pElement_.childElements.clear();
		}
		
		if (childLocations_ != null)
		{
			childLocations_.clear();
			childLocations_ = null;
		}
				
		if (childSizes_ != null)
		{
			childSizes_.clear();
			childSizes_ = null;
		}
		if(rowchilds != null){
			rowchilds.clear();
			rowchilds = null;
		}
		
		clickDrawable_ = null;
		drawable_ = null;
		
		if(mBodylayout != null){
			mBodylayout.removeAllViews();
			mBodylayout = null;
		}
	}

	// this method just for layout the child views
	public void layoutX(int width, Context context){
		// Packs children into rows from left to right. xOffset is the next free x in the current
		// row, yOffset the top of the current row, and maxDivHeight the tallest child in it
		// including margins. adjustDivPosition closes a row when a child overflows, when a block
		// with no CSS width starts mid-row, after such a block, and at the end.
		v_align_height = 0;
		int act = 0; //0表示横向
		if(rowchilds == null){
			rowchilds = new ArrayList<BlockLine>();
		}else{
			rowchilds.clear();
		}
        int childCnt = childViews_.size();
        
        if(childLocations_ != null ){
        	childLocations_.clear();
        }
        if(childSizes_ != null ){
        	childSizes_.clear();
        }
        
        // One location and one size per child, index-aligned with childViews_ so adjustDivPosition
        // and touch dispatch can look them up by child index; skipped children keep 0,0. In each
        // Size, width_ holds x or width and height_ holds y or height.
        childLocations_ = new ArrayList<Size>(childCnt);
        childSizes_ = new ArrayList<Size>(childCnt);
        
        for(int i = 0 ; i < childCnt ; i++){
        	childLocations_.add(new Size(0,0));
        	childSizes_.add(new Size(0,0));
        }
		
		// Horizontal alignment of this block, default 0.
		int defaultAlign = getAlignment(act, 0);
		int yOffset = topInsets_;
		int xOffset = 0;
		int maxwidth = 0;
		int maxDivHeight = 0;
		
		int divStartIndex = 0;
		
		HtmlPage page = getPage();
		
		for(int i = 0 ; i <  childCnt ;  i++){
			View view = childViews_.get(i);
			
			if (view == null)
			{
				// A null child ends layout at once, before contentSize_ is computed.
				return;
			}
			
			if(getTagType() == HtmlConst.TAG_TABHOST ){
				// In a TABHOST block each child resets yOffset to the top inset.
				yOffset = topInsets_;
			}
			
			int childType = view.getTagType();
			// The HTML root lays out only children of the listed types; all others are skipped and
			// keep empty slots.
			if (getTagType() == HtmlConst.TAG_HTML && 
					childType != 13 && 
					childType != 3 &&
					childType != 12 &&
					childType != 42 &&
					childType != 43) {
				continue;
			}
			
			// Type 2 children take part only when page.isPopPage_ is set; types 87, 11 and 76 are
			// always skipped.
			if(childType == 2 && !page.isPopPage_){
				continue;
			}
			
			if(childType == 87 || childType == 11 ||
					childType == 76){
				continue;
			}
			
			//processHdiv 
			if(childType == 5){
				HDivView hdiv_ = (HDivView)view;
				if(hdiv_.isupordown){ //hdivup
					page.upHdiv = hdiv_;
					if(!page.isLoadUpHdiv){ //没有触发就要隐藏
						view.cssTable_.setDisplay("none");
					}
				}else{
					page.downHdiv = hdiv_;
					if(!page.isLoadDownHdiv){ //没有触发就要隐藏
						view.cssTable_.setDisplay("none");
					}
				}
			}
			
			int topMargin = 0, rightMargin = 0, bottomMargin = 0, leftMargin = 0;
			// Children of types 3, 42 and 43 are placed without margins.
			if(!(childType == 3 || childType == 42 || childType == 43)){
				topMargin = view.cssTable_.getMarginTop(width);
				rightMargin = view.cssTable_.getMarginRight(width);
				bottomMargin = view.cssTable_.getMarginBottom(width);
				leftMargin = view.cssTable_.getMarginLeft(width);	
			}
			
			// Children whose CSS display is off are skipped, except type 17.
			if(!view.isCSSDisplay() && childType != 17) continue;
			
			int pref = 0; 
			
			int prefH = 0;
			int cssH = view.cssTable_.getStyleHeight(0);
			
			// For the listed tags the CSS height is forced to 0, so their measured height is used
			// instead.
			if(view.getTagType() == HtmlConst.TAG_PRINTER || view.getTagType() == HtmlConst.TAG_HR || 
					view.getTagType() == HtmlConst.TAG_TABHOST || view.getTagType() == HtmlConst.TAG_TABWIDGET || 
					view.getTagType() == HtmlConst.TAG_TEXT || view.getTagType() == HtmlConst.TAG_TREE){
				cssH = 0;
			}
			
			//只有多选显size时候
			if(view.getTagType() == HtmlConst.TAG_SELECT){
				SelectView sel = (SelectView)view;
				// A select showing more than one line uses its own size height.
				if(sel.lineSize > 1){
					cssH = sel.size.height_;
				}
			}
			
			prefH = (cssH>0 ? cssH : prefH);
			// CSS width is resolved against the inner width; TABHOST and TABWIDGET ignore it just
			// below.
			pref = view.cssTable_.getStyleWidth(width);
			
			// 非块级元素先计算其自身大小
			if(!HtmlConst.isBlockTag(childType)){
				// The return values are not used here; later steps read view.size.
				view.getPreferredSpan(0, context);
				view.getPreferredSpan(1, context);
			}
			
			if(view.getTagType() == HtmlConst.TAG_TABHOST ){
				pref = 0;
			}
			
			if(view.getTagType() == HtmlConst.TAG_TABWIDGET ){
				pref = 0;
			}
			
			// An explicit width is clipped to the row width, and if it does not fit in what is
			// left of the row, the row is closed first. Example: width 300, xOffset 250 and CSS
			// width 80 leave vWidth 50, so the row ends and the child starts a new one at x 0.
			if(pref > 0){
				pref = pref > width ?  width : pref;
				int vWidth = width - xOffset;
				if(vWidth <= 0 || pref > vWidth){ //需要换行 //超出普通元素宽度
					adjustDivPosition(divStartIndex, i - 1, defaultAlign, width, childLocations_, childSizes_, maxDivHeight);
					divStartIndex = i;
					yOffset += maxDivHeight;
					xOffset = 0;
					maxDivHeight = 0;
				}
				
				view.setSize(pref, prefH, context);
			}else{
				// With no CSS width, a block child that would start mid-row first closes that row,
				// and it is then sized to the full inner width.
				if(HtmlConst.isBlockTag(childType) && xOffset != 0){ //块级属性还有元素说明需要换行
					adjustDivPosition(divStartIndex, i - 1, defaultAlign, width, childLocations_, childSizes_, maxDivHeight);
					divStartIndex = i;
					yOffset += maxDivHeight;
					xOffset = 0;
					maxDivHeight = 0;
				}
				view.setSize(width, prefH, context);
			}
			
			if(pref <= 0){
				// With no CSS width, the span comes from the laid-out child: blocks report their
				// preferred width, other children their size field.
				if(HtmlConst.isBlockTag(childType)){
					pref = view.getPreferredSpan(0, context);
				}else{
					pref = view.size.width_;
				}
			}
			
			// A second overflow check with the final width catches children whose measured width,
			// rather than their CSS width, exceeds the remaining space.
			int vWidth = width - xOffset;
			if(vWidth <= 0 || pref > vWidth){ //超出普通元素宽度
				adjustDivPosition(divStartIndex, i - 1, defaultAlign, width, childLocations_, childSizes_, maxDivHeight);
				divStartIndex = i;
				yOffset += maxDivHeight;
				maxDivHeight = 0;
				vWidth = width;
				
				xOffset = 0;
			}
			
			// When the child fits, its left margin is applied only if margin plus width stays
			// strictly inside the remaining space. Example: width 300, xOffset 200, pref 80, left
			// margin 10, right margin 5 give vWidth 100; since 90 < 100, x is 210 and xOffset
			// becomes 295. The stored y is only the top margin; getView's vertical LinearLayout
			// stacks the rows.
			if(pref <= vWidth){ //普通元素
				int spanwidth = pref + leftMargin + rightMargin;
				if(leftMargin + pref < vWidth){	
					childLocations_.get(i).SetWH(xOffset + leftMargin,topMargin);
				}else{
					childLocations_.get(i).SetWH(xOffset,topMargin);
				}
				
				xOffset = xOffset + spanwidth;
				maxwidth = Math.max(maxwidth, xOffset);
			}else if(pref > width){
				pref = width;
				childLocations_.get(i).SetWH(xOffset, topMargin);
				maxwidth = width;
				xOffset = xOffset + pref + leftMargin + rightMargin;
			}
			
			// The row height uses the CSS height when positive, otherwise the child's measured
			// height, plus the vertical margins.
			if(HtmlConst.isBlockTag(childType)){
				prefH = view.getPreferredSpan(1, context);
			}else{
				prefH = view.size.height_;
			}
			prefH = (cssH>0 ? cssH : prefH);
			int spanheight = prefH + topMargin + bottomMargin;
			maxDivHeight = Math.max(maxDivHeight, spanheight);
			childSizes_.get(i).SetWH(pref, prefH);
				
			// 未设置宽度的块级元素独占一行
			if(view.cssTable_.getStyleWidth(width) <= 0 && HtmlConst.isBlockTag(childType)){
				// The row is closed with this child in it, so the next child starts a new row.
				adjustDivPosition(divStartIndex, i, defaultAlign, width, childLocations_, childSizes_, maxDivHeight);
				divStartIndex = i+1;
				yOffset += maxDivHeight;
				maxDivHeight = 0;
				xOffset = 0;
			}
		}
		
		// Width: an imposed visible width wins, header and footer fill the screen, and otherwise
		// the widest row plus the horizontal insets is used. Row closures inside the loop may have
		// widened contentSize_.width_, but that value is replaced here.
		if(visiableSize_.width_ >0){ //手动设置
			contentSize_.width_ = visiableSize_.width_;
		}else if(getTagType() == HtmlConst.TAG_HEADER || getTagType() == HtmlConst.TAG_FOOTER ){ //默认占满屏幕
			contentSize_.width_ = Global.screenWidth_;
		}else{
			contentSize_.width_ = maxwidth + leftInsets_ + rightInsets_;
		}
		// Height counts every closed row through yOffset, plus the open row's maxDivHeight, which
		// is 0 when the last child closed its own row.
		contentSize_.height_ = yOffset + maxDivHeight + bottomInsets_;
		
	    // The open row is aligned only if it holds something; this final call can still widen
	    // contentSize_.width_ beyond the value set above.
	    if (xOffset > 0) 
	    {
	        adjustDivPosition(divStartIndex, childCnt - 1, defaultAlign, width, childLocations_, childSizes_, maxDivHeight);
	    }
	    
	    lineHeight_ = cssTable_.getlineheight();
	    // Each gap between rows adds lineHeight_. Example: three rows with line height 10 add 20
	    // pixels, matching the two spacer views getView inserts.
	    if(lineHeight_ > 0 && rowchilds.size() > 1){
	    	contentSize_.height_ += lineHeight_*(rowchilds.size() - 1);
	    }
	}
	
	/**
	 * 根据垂直对齐方式计算内容的纵向偏移
	 * 
	 * @param height 高度
	 */
    public void layoutY(int height) {
        // The offset is the spare height times the vertical alignment percentage (default 0).
        // Example: height 200, content height 120 and alignment 50 give 80*50/100 = 40. A negative
        // spare height leaves v_align_height at the 0 set by layoutX. Except for TD and TH, the
        // content height is then replaced by the given height.
        int v_align = 0;
        int align = getAlignment(1, 0);
        v_align = height - contentSize_.height_;
        v_align = v_align * align / 100;
		if(getTagType() != HtmlConst.TAG_TD && 
				  getTagType() != HtmlConst.TAG_TH ){
			contentSize_.height_ = height;
		}
        if (v_align > 0) {
        	v_align_height = v_align;
		}
	}

	// 按对齐方式（0居左，50居中，100居右）调整一行内子元素的位置
	public void adjustDivPosition(
			int startIndex,
			int endIndex,
			int align,
			int width,
			ArrayList<Size> childLocations,
			ArrayList<Size> childSizes,
			int maxheight
			)
	{	
		// An empty range returns at once; this happens when a row is closed before any child was
		// placed in it. offset is the free width at the row's right end plus the row's start x,
		// and centring moves children by half of it. Example: width 300, first x 10 and the last
		// child ending at 210 give offset 100 and centeroffset 50.
		if(startIndex == -1 || endIndex < startIndex)
			return;
		int startX = childLocations.get(startIndex).width_;
		int endX = childLocations.get(endIndex).width_ + childSizes.get(endIndex).width_;
		int offset = 0;
		offset = (width  - endX) + startX;
		int centeroffset =  offset / 2;
		
		// lastalign carries an alignment across consecutive children that declare one, keeping the
		// largest value among non-DIV children. A child with no alignment resets it to -1, and
		// such a child uses this block's alignment.
		int lastalign = -1;
		
		// The vertical default is 50, so a child with no vertical alignment is centred in the row.
		int defalign =  getAlignment(0, 0);
		int defYalign =  getAlignment(1, 50);
		
		BlockLine thisLine = new BlockLine();
		for(int k = startIndex; k <= endIndex ; k++){
			View view = childViews_.get(k);
			
			if(view.getAlignment(0, -1) > -1){
				if(view.getAlignment(0, 0) > lastalign && view.getTagType() != HtmlConst.TAG_DIV){
					lastalign = view.getAlignment(0, 0);
				}
			}else{
				lastalign = -1;
			}
			
			int x = childLocations.get(k).width_;
			int y =  childLocations.get(k).height_;
			if(lastalign == -1){
				if(defalign == 50){
					x += centeroffset; 
				}else if(defalign == 100){
					x += offset;
				}else if(defalign ==  0){ //左对齐
					// Left alignment chains each child after the previous child's placed
					// location_x, replacing its own stored x; the first child of the row keeps its
					// x.
					if(k - 1 >= startIndex){ //默认行标签左对齐
						View pLastView = childViews_.get(k - 1);
						// The original x cancels out. x becomes the previous child's location_x
						// without the left inset, plus its laid-out width plus the two facing margins.
						int gap = pLastView.location_x - leftInsets_ -  x;
						x += childSizes.get(k - 1).width_ + gap;
						
						int rightmargin = pLastView.cssTable_.getMarginRight(width);
						int currentmarginleft = view.cssTable_.getMarginLeft(width);
						x +=  rightmargin + currentmarginleft;
					}
				}
			}else{
				if(lastalign == 50){
					x += centeroffset; 
				}else if(lastalign == 100){
					x += offset;
				}else if(lastalign ==  0){
					if(k - 1 >= startIndex){ //默认行标签左对齐
						View pLastView = childViews_.get(k - 1);
						int gap = pLastView.location_x - leftInsets_ -  x;
						x += childSizes.get(k - 1).width_ + gap;
						int rightmargin = pLastView.cssTable_.getMarginRight(width);
						int currentmarginleft = view.cssTable_.getMarginLeft(width);
						x +=  rightmargin + currentmarginleft;
					}
				}
			}
			
			//y居中或者底对齐考虑rowchilds,先默认一行	
			int ysize = childSizes.get(k).height_;
			// The child's height plus its vertical margins is aligned within the row's maxheight.
			// Example: maxheight 40, child 20 and default alignment 50 give an offset of 10; a
			// negative offset or an empty child gets 0.
			int topMargin = view.cssTable_.getMarginTop(width);
			int bottomMargin = view.cssTable_.getMarginBottom(width);
			ysize += topMargin + bottomMargin;
			
			int yalign = view.getAlignment(1, -1);
			int yoffset = 0;
			if(yalign == -1){
				yoffset = (maxheight - ysize) * defYalign / 100;
			}else{
				yoffset = (maxheight - ysize) *  yalign / 100;
			}
			
			if(yoffset < 0 || ysize <= 0){
				yoffset = 0;
			}
			
			if(yoffset > 0){
				y += yoffset;
			}
			
			// Both the index-aligned location and the child's own location are updated. location_x
			// includes the left inset, and getView and the next left-aligned child read it.
			childLocations.get(k).SetWH(x, y);
			view.location_x = x + leftInsets_; //左边界也要考虑进去
			view.location_y = y;
			
			// Only displayed children enter the BlockLine, but the line is added to rowchilds even
			// when empty, so the row count includes such lines.
			if(view.isCSSDisplay()){
				thisLine.getViewList().add(view);
				thisLine.setLineHeight(maxheight);
			}
			
		}
		
		// The block may widen to cover the last displayed child's right edge, measured from its
		// location_x.
		int size = thisLine.getViewList().size();
		if(size >0){
			View lastview = thisLine.getViewList().get(size-1);
			int maxWidth = lastview.size.width_+ lastview.location_x;
			contentSize_.width_ = Math.max(contentSize_.width_, maxWidth);
			
		}
		
		rowchilds.add(thisLine);
	}
	
	public void clearContentSize(){
		// Resets the measured size, so the next setSize sees a change unless it is also 0x0.
		// Header and footer also drop their imposed visible size, so getPreferredSpan falls back
		// to the content size.
		contentSize_.width_ = 0;
		contentSize_.height_ = 0;
		
		if(getTagType() == HtmlConst.TAG_HEADER || 
				getTagType() == HtmlConst.TAG_FOOTER ){
			visiableSize_.width_ = 0;
			visiableSize_.height_ = 0;
		}
		
	}
	
	public void setVisible(boolean isVisible)
	{
		// Only forwards to each child; this block's own layout is not changed here.
		int n = childViews_.size();
		for (int i = 0; i < n; i++)
		{
			View child = childViews_.get(i);
			child.setVisible(isVisible);
		}
	}
	
	public void clearChildViews()
	{
		// Each child is released, detached and emptied recursively before the list is cleared.
		int cnt = childViews_.size();
		for (int i = 0; i < cnt; i++)
		{
			View view = childViews_.get(i);
			view.release();
			view.removeView();
			view.clearChildViews();
		}

		childViews_.clear();
	}
	
	public void releaseOnlyView()
	{
		// Forwards to every child's releaseOnlyView; this block's lists and layout stay in place.
		int cnt = childViews_.size();
		for (int i = 0; i < cnt; i++)
		{
			View view = childViews_.get(i);
			view.releaseOnlyView();
		}
	}
	
	public void getViewbyName(String viewName,ArrayList<View> arrView){
		// Collects matches from the children's subtrees into arrView; this method does not test
		// the block itself.
		int cnt = childViews_.size();
		for (int i = 0; i < cnt; i++)
		{
			View view = childViews_.get(i);
			view.getViewbyName(viewName, arrView);
		}
	}
	
	/**
	 * Fills the given layout from rowchilds, so layoutX must have run. A row with one child adds
	 * that Android view directly; a row with several is wrapped in a RelativeLayout of this
	 * block's preferred width and the row height, with each child placed after the previous one.
	 * Header and footer record a positive CSS height in headerOrfooterHeight.
	 */
	public android.view.View getView(final Context context, LinearLayout mBodylayout){
		if(getTagType() == HtmlConst.TAG_HEADER || 
				getTagType() == HtmlConst.TAG_FOOTER ){
			int cssH = cssTable_.getStyleHeight(0);
			if(cssH > 0){
				headerOrfooterHeight = cssTable_.getStyleHeight(0);
			}
		}
		// The top padding combines the vertical alignment offset with the top inset; the sum is
		// stored back into the field.
		v_align_height += topInsets_;
		mBodylayout.setOrientation(LinearLayout.VERTICAL);
		mBodylayout.setPadding(0, v_align_height, 0, 0);
		
		BlockLine thisLine = null;
		View thisView = null;
		android.view.View linearLayout = null;
		ViewGroup.LayoutParams viewLayout = null;
		LinearLayout.LayoutParams param = null;
		RelativeLayout.LayoutParams relativeParam = null;
		RelativeLayout mParentLayout = null;
		
		android.view.View view = null;
		
		int x_off = 0;
		int leftViewID = -1;
		
		int viewNum = 0;
		int rowNum = 0;
		int leftMargin = 0;
		int bottomMargin = 0;
		int maxX = 0;
		int tmpW = 0;
		int tmpH = 0;
        
        rowNum = rowchilds.size();
		
		int lineHeight = 0;
		
		int blockViewWidth = 0;//同一块内容最宽物理宽度
		int blockViewHeight = 0;//同一块内容最宽高度
		
		for(int i = 0 ; i <  rowNum ;  i++){
			thisLine = rowchilds.get(i);
			x_off = 0;
		    leftViewID = -1;
		    lineHeight = thisLine.getLineHeight();
			viewNum = thisLine.getViewList().size();
			// A BR child alone on a row becomes an empty placeholder view; a row whose view is
			// null adds nothing.
			if (viewNum == 1){
				thisView = thisLine.getViewList().get(0);
				viewLayout = thisView.getLayoutParam();
				view = thisView.getView(context);
				if(thisView.getTagType() == HtmlConst.TAG_BR ){
					view = new android.view.View(context);
				}
				if(view == null){
					continue;
				}
				if(!thisView.isCSSVisibility()){
					view.setVisibility(android.view.View.INVISIBLE);
				}
				param = new LinearLayout.LayoutParams(viewLayout.width, viewLayout.height);
				leftMargin = thisView.location_x - x_off;
				if(leftMargin < 0){
					leftMargin = 0;
				}
				bottomMargin = lineHeight - thisView.location_y -  viewLayout.height;
				if(bottomMargin < 0){
					bottomMargin = 0;
				}
				
				int y = thisView.location_y;
				param.setMargins(leftMargin, y, 0, bottomMargin); //注意thisView.location_y需要居中对齐
				mBodylayout.addView(view, param);
				
				blockViewWidth = param.width;
				blockViewHeight = param.height;
			}else{
				maxX = getPreferredSpan(0,context);
				relativeParam = new RelativeLayout.LayoutParams(maxX, lineHeight);
				RelativeLayout relativelayout = new RelativeLayout(context);
				
				for(int j = 0 ; j < viewNum ; j++){
					thisView = thisLine.getViewList().get(j);
					
					viewLayout = thisView.getLayoutParam();
					
					view = thisView.getView(context);
					
					if(view != null){
                        // BR children are left out of multi-child rows.
                        if (thisView.getTagType() == HtmlConst.TAG_BR) {
                            continue;
                        }
						if(!thisView.isCSSVisibility()){
							view.setVisibility(android.view.View.INVISIBLE);
						}

						// The margin is measured from the right edge of the previously placed
						// child, x_off. Example: a previous child at 10 with width 50 and the next
						// child at 70 give a margin of 10.
						leftMargin = thisView.location_x - x_off; // 取相对于前一个元素位置
						if (leftMargin < 0) {
							leftMargin = 0;
						}
						x_off = thisView.location_x + viewLayout.width;
						tmpW = viewLayout.width;
						tmpH = viewLayout.height;
						RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(tmpW, tmpH);
						param2.addRule(10, -1);
						
						// The first child uses a different rule from later ones, which are keyed
						// on the previous child's view id.
						if(leftViewID == -1){
							param2.addRule(9, -1); //第一个
						}else{
							param2.addRule(1, leftViewID);
						}
						
						int y = thisView.location_y;
						param2.setMargins(leftMargin, y, 0, 0);
						// If the view already sits in a parent, that parent is emptied first so
						// the view can be added here.
						mParentLayout = (RelativeLayout)view.getParent();
						if(mParentLayout != null){ //移除视图
							mParentLayout.removeAllViews();
						}
						relativelayout.addView(view,param2);
						leftViewID = view.getId();
					}
				}
				
				mBodylayout.addView(relativelayout, relativeParam);
				
				// blockViewWidth and blockViewHeight end as the last row's size, which is the size
				// used to load the background image.
				blockViewWidth = relativeParam.width;
				blockViewHeight = relativeParam.height;
			}
			
			//多加一个空行
			if(i < rowNum -1 && lineHeight_ > 0){
				linearLayout = new android.view.View(context);
				mBodylayout.addView(linearLayout, new ViewGroup.LayoutParams(1, lineHeight_));
			}
		}
		
		mBodylayout.setId(viewId);
		
		//背景图片
		String backgrountImage =  cssTable_.getBackgroundImage();
		drawable_ = null;
		if(backgrountImage != null && backgrountImage.length() > 0){
			String urlPath;
			// Background paths starting with sys, ignoring case and surrounding spaces, go through
			// Utils.getUrlImgPath; others are resolved with getUrlPath.
			if (backgrountImage.trim().toLowerCase().startsWith( "sys" ))
			{
				urlPath = Utils.getUrlImgPath(backgrountImage);
			}
			else{
				urlPath = getUrlPath(backgrountImage);
			}
		    
		    drawable_ = FileUtil.getBgDrawable(urlPath, blockViewWidth, blockViewHeight, context);
		} 
		
		
		//背景颜色
		int transIntColor = UIbase.COLOR_TRANSPARENT;
		// Transparent is the default background. Header and footer default to black instead, while
		// still accepting a transparent CSS value.
		bgColor_ = cssTable_.getBackgroundColor(transIntColor);
		//替换全屏占满默认黑色
		if(getTagType() == HtmlConst.TAG_FOOTER || 
				getTagType() == HtmlConst.TAG_HEADER ){
			int blackIntColor = UIbase.COLOR_Black;
			bgColor_ = cssTable_.getBackgroundColorSupportTransparent(blackIntColor);
		}
		
		HtmlPageViewAdapter manager = EngineUtils.getPageAdapter(getPage().context);
		// An image takes precedence over a colour. For BODY the background goes on the enclosing
		// ScrollView when the page adapter's body layout sits in one; TD and TH get no background
		// here.
		if (drawable_ != null)
		{
		    if (getTagType() == HtmlConst.TAG_BODY)
		    {
		        ViewParent scroll = manager.getBodyLayout().getParent();
		        if (scroll instanceof android.widget.ScrollView)
		        {
		            @SuppressWarnings("deprecation")
		            android.widget.ScrollView scrollView = (android.widget.ScrollView)scroll;
		            scrollView.setBackgroundDrawable(drawable_);
		        }
		        else{
		        	mBodylayout.setBackgroundDrawable(drawable_);
		        }
		    }
		    else if(getTagType() != HtmlConst.TAG_TD && getTagType() != HtmlConst.TAG_TH ){
		        mBodylayout.setBackgroundDrawable(drawable_);
		    }
		}
		else if(bgColor_ != transIntColor)
		{
            if (getTagType() == HtmlConst.TAG_BODY)
            {
            	ViewParent scroll = manager.getBodyLayout().getParent();
		        if (scroll instanceof android.widget.ScrollView)
		        {
		            @SuppressWarnings("deprecation")
		            android.widget.ScrollView scrollView = (android.widget.ScrollView)scroll;
		            scrollView.setBackgroundColor(bgColor_);
		        } else{
			    	mBodylayout.setBackgroundColor(bgColor_);
		        }
            }else if(getTagType() != HtmlConst.TAG_TD && getTagType() != HtmlConst.TAG_TH ){
            	mBodylayout.setBackgroundColor(bgColor_);
            }
		}
		
		// A non-empty href makes the whole block clickable.
		if(href_ != null && href_.length() >0){//link href
			mBodylayout.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(android.view.View v) {
					handleLinkOpen(context);
				}
			});
		}
		return mBodylayout;
	}
	
	/**
	 * 处理块级元素的链接跳转
	 */
	public void handleLinkOpen(Context context){
		// href_ is trimmed and resolved in place, so the field holds the resolved path after the
		// first click. The context is cast to Activity.
		HtmlPage page_ = getPage();
		if(page_ != null && href_ != null && href_.length() > 0){
			href_ = href_.trim();
			href_ = getUrlPath(href_);
			
			AttributeLink link = Utils.linkHref(target_, href_);
			if(link != null){
				page_.handleLinkOpen(link, this, false, (Activity)context);
			}
		}
	}
	

	public android.view.View getView(final Context context)
	{
		// A previous layout is emptied before a new one replaces it.
		if(mBodylayout != null){
			mBodylayout.removeAllViews();
		}
		
		mBodylayout = new LinearLayout(context){
			public boolean dispatchTouchEvent(final MotionEvent ev) {
				
				// Press feedback runs only for DivView blocks that have an href and a press
				// drawable. Down shows the press background; up and cancel keep it while selected,
				// and otherwise restore the image or else the CSS colour with default 0.
				if (href_ != null && href_.length() > 0 && clickDrawable_ != null && BlockView.this instanceof DivView) {
					if (ev.getAction() == MotionEvent.ACTION_DOWN) {
						this.setBackgroundDrawable(clickDrawable_);
					}
					else if(ev.getAction() == MotionEvent.ACTION_CANCEL){
						if(this.isSelected()){
							this.setBackgroundDrawable(clickDrawable_);
						}
						else{
							if (drawable_ != null) {
								this.setBackgroundDrawable(drawable_);
							}
							else {
								this.setBackgroundColor(cssTable_.getBackgroundColor(0));
							}
						}
					}
					else if(ev.getAction() == MotionEvent.ACTION_UP){
						if (this.isSelected()) {
							this.setBackgroundDrawable(clickDrawable_);
						}
						else{
							if(drawable_ != null){
								this.setBackgroundDrawable(drawable_);
							}
							else{
								this.setBackgroundColor(cssTable_.getBackgroundColor(0));
							}
						}
					}
				} 
				// Every event also goes to each SlidingContainerView child, together with its
				// laid-out size from childSizes_ at the same index and the type of its nearest
				// body, header or footer ancestor; this needs layoutX to have run.
				int cnt = childViews_.size(); 
				for(int i = 0 ; i < cnt  ; i++){
					View cView = childViews_.get(i);
					if(cView.getTagType() == HtmlConst.TAG_SLIDINGCONTAINER){
						int superType = getSlidingSuperType(cView);
						SlidingContainerView slidintView = (SlidingContainerView)cView;
						slidintView.setOnTouchEvent(ev,childSizes_.get(i),superType);
					}
				}
				
				return super.dispatchTouchEvent(ev);
			}
		};
		
		getView(context, mBodylayout);
		
		LinearLayout v;
		// In a list the layout is handed out and the field cleared, so a later getView does not
		// empty it.
		if (isInList) {
			v = mBodylayout;
			mBodylayout = null;
		}else{
			v = mBodylayout;
		}
		
		return v;
	}

	
	private int getSlidingSuperType(View slidintView) {
		// Walks up the parent views to the nearest BODY, HEADER or FOOTER and returns its tag
		// type, or -1 when there is none or the view is null.
		int superType = -1;
		if (slidintView == null) {
			return superType;
		}
		View parentViwe = slidintView.getParent();
		while (parentViwe != null) {
			int viewType = parentViwe.getTagType();
			if (viewType == HtmlConst.TAG_BODY || viewType == HtmlConst.TAG_HEADER || viewType == HtmlConst.TAG_FOOTER) {
				return viewType;
			}
			parentViwe = parentViwe.getParent();
		}
		return superType;
	}

	public ViewGroup.LayoutParams getLayoutParam()
	{
		// The same params object is returned each time, updated from the current content size.
		layoutParams_.width = contentSize_.width_;
		layoutParams_.height = contentSize_.height_;
		return layoutParams_;
	}
	
	public void setLayoutParams(int width, int height){
		// Sets the content size directly, which getLayoutParam then reports; the layout params
		// object is not touched here.
		contentSize_.width_ = width;
		contentSize_.height_ = height;
	}
	
	public void getParagraphPostParams(LinkeHashMap postParams) {
		// Each child adds its own parameters into the same map, in child order.
		int size = childViews_.size();
		for (int i = 0; i < size; i++) {
			View view = childViews_.get(i);
			view.getParagraphPostParams(postParams);
		}
	}
	
	public void setStyleBackgroundColor(){
		// Needs mBodylayout, so getView must have run; a transparent CSS colour leaves the current
		// background.
		if(drawable_ != null){//如果设置了背景图片不处理
			return;
		}
		//背景颜色
		int transIntColor = UIbase.COLOR_TRANSPARENT;
		bgColor_ = cssTable_.getBackgroundColor(transIntColor);
		if(bgColor_ != transIntColor)
		{
			mBodylayout.setBackgroundColor(bgColor_);
		}
	}
	
	public void setStyleBackgroundImage(String imageSrc){
        // A null or empty imageSrc clears the background. Otherwise imageSrc is not used further:
        // the image comes from the CSS background image and is loaded without the cache.
        if (imageSrc == null || imageSrc.length() == 0) {
            mBodylayout.setBackgroundDrawable(null);
            return;
        }
		String backgrountImage =  cssTable_.getBackgroundImage();
		if(backgrountImage != null && backgrountImage.length() > 0){
			String urlPath;
			if (backgrountImage.trim().toLowerCase().startsWith( "sys" ))
			{
				urlPath = Utils.getUrlImgPath(backgrountImage);
			}
			else{
				urlPath = getUrlPath(backgrountImage);
			}
			drawable_ = FileUtil.getNoCacheDrawable(urlPath, getPage().context);
			if (drawable_ != null)
			{
				mBodylayout.setBackgroundDrawable(drawable_);
			}
		}
	}
	
	/**
	 * 根据id查找子视图
	 * @param id
	 * @return
	 */
	public View findChildViewById(String id) {
		// Depth-first search in child order. A child whose id matches is returned before its
		// subtree is searched, and the first match wins; the result is null when nothing matches.
		int sz = childViews_.size();
		for (int i = 0; i < sz; i++) {
			if (childViews_.get(i).id_ != null
					&& childViews_.get(i).id_.equals(id)) {
				return childViews_.get(i);
			}
			int type = childViews_.get(i).getTagType();
			if (HtmlConst.isBlockTag(type)) {
				View v = ((BlockView) childViews_.get(i)).findChildViewById(id);
				if (v != null)
					return v;
			}
		}
		return null;
	}

}
