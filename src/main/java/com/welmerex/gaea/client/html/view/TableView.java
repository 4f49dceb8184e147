/*
 * Lays out an HTML table as a grid of cells and builds an Android view tree for it. The
 * constructor reads the table attributes. setParent then keeps one child view per displayed row,
 * and initTableGroup maps each grid slot to the cell view that covers it. setSize works out column
 * widths and row heights in several passes, places every cell, and derives the table's content
 * size and visible size. getView then puts the cell views into absolute layouts inside scroll
 * views, splitting off a non-scrolling region when fixed rows or fixed columns are set. getView
 * reads the arrays and cell positions that setSize fills, so setSize must run first.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.customview.MyScrollView;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Rect;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class TableView extends BlockView {

    /**
     * Indexed [row][col]. setSize handles a cell only at the slot equal to its startrow and
     * startcol, so any other slot holding the same spanning cell is skipped. A null slot is a
     * position that no cell covers.
     */
    public  TdView[][]        tdviewlist;                                 //表格的内容牵涉到的所有td view
    /**
     * Row heights and column widths in pixels, rebuilt on every setSize call. They include cell
     * padding and the cell border but not cellspacing or the table border.
     */
    private int[]             rowheight;
    private int[]             colwidth;
    /**
     * Set by setSize when the content is wider or taller than what is shown. getView then adds a
     * trailing spacer view so the last spacing can be scrolled into view.
     */
    private boolean           isWidthSizeMin     = false;
    private boolean           isHeightSizeMin    = false;
    /**
     * Zero or negative border values end up as 0. Any positive border gives each cell a one-pixel
     * border through tdBorder.
     */
    private int               border             = 0;
    private int               tdBorder           = 0;
    private int               borderColor;
    public int                rowCnt             = 0;
    public int                colCnt             = 0;
    private int               cellpadding        = 2;                     // 单元格内补白
    private int               cellspacing        = 0;                     // 单元格之间间距

    /**
     * Cached result of getView. It is returned again until needReconstruct is set or release
     * clears it.
     */
    private MyTableLinearLayout tbl                = null;

    /**
     * Number of leading rows or columns kept out of the scrolling area. Only one of them takes
     * effect: if both are positive, getView uses the plain scrolling layout.
     */
    private int               fixedRow;
    private int               fixedCol;

    public TableView(Element elem) {
        super(elem);
        this.setPropertiesFromAttributes();
    }

    /**
     * Reads id, border, colors, padding, spacing and the fixed row and column counts, using the
     * defaults shown when an attribute is absent.
     */
    private void setPropertiesFromAttributes() {
        AttributeSet set = this.getAttributes();
        id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID) , "");
        border = set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_BORDER) , 0);
        // Example: border="3" keeps border at 3 and sets tdBorder to 1, while border="-2" becomes
        // 0 and leaves tdBorder at 0.
        if (border > 0) {
            tdBorder = 1;
        }
        else {
            border = 0;
        }
        borderColor = set.getAttribute_Color(HtmlConst.attrIdToName(HtmlConst.ATTR_BORDERCOLOR) , Color.WHITE);
        cellpadding = set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_CELLPADDING) , 2);
        cellspacing = set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_CELLSPACING) , 0);

        //fixed行列
        fixedRow = set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_FIXEDROW) , 0);
        fixedCol = set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_FIXEDCOL) , 0);

    }

    /**
     * Rebuilds the row children from the element tree. The style table is pushed before any child
     * is created, so row and cell views can see the table's CSS.
     */
    public void setParent(View parent) {
        childViews_.clear();
        // build styletable

        this.pushStyleTable(pElement_);
        this.cssTable_.beginCSS(hCSS_);

        int i, n;
        Element e = pElement_;
        n = e.getElementCount();
        if (n >= 0) {
            childLocations_ = new ArrayList();
            childSizes_ = new ArrayList();

            for (i = 0; i < n; i++) {
                View view = ViewFactory.create(e.getElement(i));
                if (view != null) {
                	// Only TR children whose display value is not 1 are kept. Every other child
                	// view is dropped, so childViews_ holds rows only, and initTableGroup relies
                	// on that cast.
                	if(view.getTagType() == HtmlConst.TAG_TR
                			&& view.cssTable_.getDisplay(0) != 1){
                		//gone的tr不保留
                		view.setParent(this);
                        view.pParentView_ = this;
                        childViews_.add(view);
                        childLocations_.add(new Size(0 , 0));
                        childSizes_.add(new Size(0 , 0));
                        // This count is overwritten by initTableGroup, which takes rowCnt from
                        // childViews_.size().
                        rowCnt++;
                	}
                }
            }

            initTableGroup();
        }

    }

    /**
     * Numbers the rows and finds the widest row through getMaxCols. Each row's getcols call then
     * leaves its span-aware column count in storecellIndex[i], and the largest of these becomes
     * colCnt. colCnt is not reset here, so it only grows.
     */
    public void initTableGroup() {
        int i = 0 , colcnttemp = 0;
        rowCnt = this.childViews_.size();
        for (i = 0; i < rowCnt; i++) {
            TrView trview = (TrView)this.childViews_.get(i);
            trview.rowIndex = i;
            int num = trview.getMaxCols();
            if (colcnttemp < num)
                colcnttemp = num;
        }
        int[] storecellIndex = new int[rowCnt];
        //处理所有的rowspan和colspan,找到最大的的colspan
        for (i = 0; i < childViews_.size(); i++) {
            TrView trview = (TrView)this.childViews_.get(i);
            trview.getcols(storecellIndex , i , childViews_.size() , colcnttemp);

            // 得到tr下面的td最大的列数
            int curColCnt = storecellIndex[i];
            if (colCnt < curColCnt) {
                colCnt = curColCnt;
            }
        }

        // The grid can only be allocated once both counts are known. Each row then writes its
        // cells into it through initTdviews.
        tdviewlist = new TdView[rowCnt][colCnt];
        //初始化二维数组
        for (i = 0; i < childViews_.size(); i++) {
            TrView trview = (TrView)this.childViews_.get(i);
            trview.initTdviews(tdviewlist , i , rowCnt , colCnt);
        }

    }

    /**
     * Sizes the table within w by h in three passes over the grid: measure each cell, re-measure
     * cells at their final width to get row heights, then place every cell. Scaling up to the CSS
     * width or to h happens between the passes. An h of 0 means no height limit.
     */
    public void setSize(int w , int h , Context mycontext) {
        isWidthSizeMin = false;
        isHeightSizeMin = false;

        contentSize_.width_ = 0;
        contentSize_.height_ = 0;

        rowheight = new int[rowCnt];
        colwidth = new int[colCnt];

        int i , j , k;
        int tablewidth = w;
        int tableheight = h;
        //根据样式设定列宽，如果单元格内容高度超出css，则按行中最大的高度
        for (i = 0; i < rowCnt; i++) {
            for (j = 0; j < colCnt; j++) {
                TdView tdview = tdviewlist[i][j];
                if (tdview == null)
                    continue;
                if (tdview.startrow == i && tdview.startcol == j) {
                    int tdwidth;
                    int cssW = tdview.cssTable_.getStyleWidth(tablewidth);
                    if (cssW <= 0)
                        tdwidth = tablewidth;
                    else
                        tdwidth = cssW;
                    int tdheight;
                    int cssH = tdview.cssTable_.getStyleHeight(0);
                    if (cssH <= 0)
                        tdheight = tableheight;
                    else
                        tdheight = cssH;
                    if (tdheight < 0)
                        tdheight = 0;

                    tdview.setSize(tdwidth , tdheight , mycontext);

                    Size tsizecss = new Size(tdview.contentSize_.width_ ,
                            tdview.contentSize_.height_);
                    if (cssW > 0)
                        tsizecss.width_ = tdwidth;
                    if (cssH > 0)
                        tsizecss.height_ = tdheight;
                    // Example: a cell 200 pixels wide with colspan 2, cellpadding 2 and tdBorder 1
                    // gives 100 + 4 + 2 = 106 for each spanned column.
                    int xwidth = tsizecss.width_ / tdview.getColspan();
                    int yheight = tsizecss.height_ / tdview.getRowspan();

                    xwidth += cellpadding * 2 + tdBorder * 2;
                    yheight += cellpadding * 2 + tdBorder * 2;

                    // Each spanned column is only ever raised, never lowered, so a column ends at
                    // the widest share among the cells over it.
                    if (xwidth > colwidth[j]) {
                        for (k = 0; k < tdview.getColspan(); k++) {
                            if (xwidth > colwidth[j + k])
                                colwidth[j + k] = xwidth;
                        }
                    }

                    // The i + k < rowCnt check clips a rowspan that runs past the last row.
                    for (k = 0; k < tdview.getRowspan(); k++) {
                        if (i + k < rowCnt && yheight > rowheight[i + k])
                            rowheight[i + k] = yheight;
                    }

                }
            }
        }

        int prewidth = 0 , preheight = 0;
        for (i = 0; i < colCnt; i++) {
            prewidth += colwidth[i];
        }

        // The CSS width is resolved against the screen width. The border on both sides and the
        // colCnt + 1 spacing gaps are removed, leaving the width available to the columns.
        int cssw = this.cssTable_.getStyleWidth(Global.screenWidth_);
        if (cssw > 0) {
            cssw -= border * 2 + cellspacing * (colCnt + 1);
            //           当表格宽度样式大于当前计算宽度按比例放大
            if (cssw > prewidth) {
                int allwith = 0;
                double bies = (double)cssw / (double)prewidth;
                for (i = 0; i < colCnt; i++) {
                    if (i == colCnt - 1)
                        colwidth[i] = cssw - allwith - 1;
                    else {
                        int fval = (int)(colwidth[i] * bies);
                        colwidth[i] = fval;
                        allwith += fval;
                    }
                }
            }
        }

        // Second pass: each anchor cell is laid out again at its final width, minus padding and
        // border, so wrapped content gives the true height. Rows grow to fit that height or the
        // cell's CSS height.
        for (i = 0; i < rowCnt; i++) {
            for (j = 0; j < colCnt; j++) {
                TdView tdview = tdviewlist[i][j];
                if (tdview == null)
                    continue;
                if (tdview.startrow != i || tdview.startcol != j)
                    continue;
                Rect tdrect = new Rect();

                if (tdview.getColspan() > 1) {
                    for (k = 0; k < tdview.getColspan(); k++) {
                        // Spacing is added after every spanned column except the cell's last one
                        // and the table's last column. Example: colspan 2 over widths 50 and 60
                        // with spacing 4 gives 54 + 60 = 114.
                        if (j + k != colCnt - 1 && k != tdview.getColspan() - 1)
                            tdrect.width_ += colwidth[j + k] + cellspacing;
                        else
                            tdrect.width_ += colwidth[j + k];
                    }
                }
                else
                    tdrect.width_ = colwidth[j];

                //再次计算高
                tdview.setSize(tdrect.width_ - cellpadding * 2 - tdBorder * 2 ,
                        0 , mycontext);

                int yheight = tdview.contentSize_.height_ / tdview.getRowspan();
                // Unlike the first pass, the CSS height here is resolved against the table height.
                int cssH = tdview.cssTable_.getStyleHeight(tableheight);
                if(yheight < cssH){
                	yheight = cssH;
                }
				for (k = 0; k < tdview.getRowspan(); k++) {
				    if (i + k < rowCnt && yheight > rowheight[i + k])
				        rowheight[i + k] = yheight;
				}
            }
        }

        // When a height is given, the space left after the border, the rowCnt + 1 spacing gaps and
        // each row's padding is shared out by scaling the rows up. Example: h 200, border 1,
        // padding 2, three rows: cssh = 200 - (2 + 12) = 186. Any rounding remainder is not
        // redistributed.
        if (h != 0) {
            for (i = 0; i < rowCnt; i++) {
                preheight += rowheight[i];
            }

            int cssh = h - (border * 2 + cellspacing * (rowCnt + 1)
                    + cellpadding * 2 * rowCnt);
            if (cssh > preheight) {
                double bies = (double)cssh / (double)preheight;
                for (i = 0; i < rowCnt; i++) {
                    int fval;
                    fval = (int)(rowheight[i] * bies);
                    rowheight[i] = fval;
                }
            }
        }

        //设置每个td的位置和尺寸
        int lastx = border + cellspacing;
        int lasty = border + cellspacing;

        // Third pass: lastx advances by column width plus spacing for every slot, including empty
        // and covered slots. A cell's x is therefore the border plus spacing plus the widths and
        // spacings of all columns before it.
        for (i = 0; i < rowCnt; i++) {
            for (j = 0; j < colCnt; j++) {
                TdView tdview = tdviewlist[i][j];
                if (tdview == null)
                    lastx += colwidth[j] + cellspacing;
                else if (tdview.startrow == i && tdview.startcol == j) {
                    Rect tdrect = new Rect();
                    tdrect.x_ = lastx;
                    tdrect.y_ = lasty;
                    if (tdview.getColspan() > 1) {
                        for (k = 0; k < tdview.getColspan(); k++) {
                            if (j + k != colCnt - 1 && k != tdview.getColspan() - 1)
                                tdrect.width_ += colwidth[j + k] + cellspacing ;
                            else
                                tdrect.width_ += colwidth[j + k];
                        }
                    }
                    else
                        tdrect.width_ = colwidth[j];

                    if (tdview.getRowspan() > 1) {
                        for (k = 0; k < tdview.getRowspan(); k++) {
                            // Stops at the last row when the rowspan reaches beyond the table.
                            if (i + k > rowCnt - 1)
                                break;
                            if (i + k != rowCnt - 1 && k != tdview.getRowspan() - 1)
                                tdrect.height_ += rowheight[i + k] + cellspacing;
                            else
                                tdrect.height_ += rowheight[i + k];
                        }
                    }else
                    	tdrect.height_ = rowheight[i];

                    // A one-pixel border shifts cells by one pixel so they clear the outline drawn
                    // by MyTableLinearLayout, matching the extra pixel added to the content size
                    // below.
                    if (border == 1) {
                        tdrect.x_ += 1;
                        tdrect.y_ += 1;
                    }

                    tdview.tdstartx = tdrect.x_;
                    tdview.tdstarty = tdrect.y_;
                    tdview.tsizewidth = tdrect.width_;
                    tdview.tsizeheight = tdrect.height_;

                    // The cell's content size is replaced by its full slot, and the cell is sized
                    // again so its own layout fills that slot.
                    Size tdsize = new Size(tdrect.width_ , tdrect.height_);
                    tdview.contentSize_ = tdsize;

                    // 设置tdsize
                    tdview.setSize(tdsize.width_ , tdsize.height_ , mycontext);
                    lastx += colwidth[j] + cellspacing;
                }
                else
                    lastx += colwidth[j] + cellspacing ;
            }
            // At the end of each row, x goes back to the left edge and y moves down by the row
            // height plus spacing.
            lastx = border + cellspacing;
            lasty += rowheight[i] + cellspacing;
        }

        // 把布局整个tdview的宽高赋值给tableview
        for (i = 0; i < colCnt; i++)
            this.contentSize_.width_ += colwidth[i];

        for (i = 0; i < rowCnt; i++)
            this.contentSize_.height_ += rowheight[i];

        // Adds the border on both sides and the spacing before, between and after the columns and
        // rows. Example: three columns of 50, border 2, spacing 4: 150 + 4 + 16 = 170.
        contentSize_.width_ += border * 2 + cellspacing * (colCnt + 1);
        contentSize_.height_ += border * 2 + cellspacing * (rowCnt + 1);

        if (border == 1) {
            contentSize_.width_ += 1;
            contentSize_.height_ += 1;
        }

        // 获取样式中设置的表格宽度

        int cssWidth = cssTable_.getStyleWidth(Global.screenWidth_);
        // A CSS width replaces the computed width. If the CSS width is smaller, the cells overflow
        // it, so the width is marked as clipped for getView.
        if (cssWidth > 0) {
            if (cssWidth < contentSize_.width_)
                isWidthSizeMin = true;
            contentSize_.width_ = cssWidth;
        }
        // The visible width is the smaller of the given width and the content width. Anything
        // wider scrolls horizontally in getView.
        this.visiableSize_.width_ = tablewidth > contentSize_.width_ ? contentSize_.width_ : tablewidth;

        if (visiableSize_.width_ < contentSize_.width_) {
            isWidthSizeMin = true;
        }

        // Both branches give the smaller of h and the content height, because tableheight equals
        // h.
        if (h != 0) {
            visiableSize_.height_ = tableheight > contentSize_.height_ ? contentSize_.height_ : h;
        }
        else
            visiableSize_.height_ = contentSize_.height_;

        if (visiableSize_.height_ < contentSize_.height_)
            isHeightSizeMin = true;
    }

    /**
     * Axis 0 is width and axis 1 is height. A CSS height also overwrites contentSize_.height_ as a
     * side effect.
     */
    public int getPreferredSpan(int axis , Context context) {

        switch (axis) {
            case 0:
                return this.visiableSize_.width_;
            case 1:
                int setheight = this.cssTable_.getStyleHeight(0);
                if (setheight > 0) {
                    this.contentSize_.height_ = setheight;
                    return contentSize_.height_;
                }
                return this.visiableSize_.height_;
            default:
                return 0;
        }
    }

    /**
     * Builds, or reuses, the Android view for the table. Every cell view is placed at the position
     * setSize gave it. With fixed rows or fixed columns, those cells go into a separate layout and
     * the rest are shifted so the scrolling part starts at its origin.
     */
    @Override
    public android.view.View getView(Context context) {
        if (!needReconstruct && tbl != null) {
            return tbl;
        }
        int fixedHeight = 0;
        int fixedWidth = 0;
        tbl = new MyTableLinearLayout(context , border , borderColor ,
                visiableSize_.width_ , visiableSize_.height_);
        tbl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        AbsoluteLayout absll = new AbsoluteLayout(context);

        AbsoluteLayout absll_tr_td = new AbsoluteLayout(context);
        LinearLayout ll = new LinearLayout(context);
        HorizontalScrollView hsv = new HorizontalScrollView(context);
        MyScrollView sv = new MyScrollView(context , true , getPage());
        sv.setVerticalScrollBarEnabled(false);
        hsv.setHorizontalScrollBarEnabled(false);
        // construct views

        // 先把TableRow(TR)看成一个表格 然后把TD一个一个摞进去
        int i , j;
        // Fixed-row mode: fixedHeight is the height of the fixed rows with their spacing and top
        // border. Example: rows of 30 and 40, spacing 2, border 1: 70 + 4 + 1 + 1 = 76. When
        // fixedRow exceeds rowCnt, fixedHeight stays 0.
        if (fixedRow > 0 && fixedCol < 1 && fixedRow <= rowCnt) {
            //纵向滚动
            ll.setOrientation(LinearLayout.VERTICAL);
            for (i = 0; i < fixedRow; i++) {
                fixedHeight += rowheight[i];
            }
            fixedHeight += fixedRow * cellspacing + border;
            if (border == 1) {
                fixedHeight += 1;
            }
        }
        else if (fixedCol > 0 && fixedRow < 1 && fixedCol <= colCnt) {
            //横向滚动
            ll.setOrientation(LinearLayout.HORIZONTAL);
            for (i = 0; i < fixedCol; i++) {
                fixedWidth += colwidth[i];
            }
            fixedWidth += fixedCol * cellspacing + border;
            if (border == 1) {
                fixedWidth += 1;
            }
        }

        int cnt = this.childViews_.size();
        // Thickness of the spacer views: half the spacing plus the border. Example: spacing 6 and
        // border 1 give 4.
        int  tempCellspacing_ = cellspacing / 2 + border;
        // Walks the row and cell children rather than tdviewlist, so each spanning cell is added
        // once. Each cell gets the table's border, padding, spacing and color before its view is
        // built.
        for (i = 0; i < cnt; i++) {
            if (this.childViews_.get(i).getTagType() == HtmlConst.TAG_TR) {
                TrView childTrView = (TrView)this.childViews_.get(i);
                int tempCol = childTrView.childViews_.size();
                for (j = 0; j < tempCol; j++) {
                    if (childTrView.childViews_.get(j).getTagType() == HtmlConst.TAG_TD
                    		||childTrView.childViews_.get(j).getTagType() == HtmlConst.TAG_TH) {
                        TdView childTdView = (TdView)childTrView.childViews_.get(j);
                        childTdView.setBorder(border);
                        childTdView.setCellpaddingSize(cellpadding);
                        childTdView.setCellspacingSize(cellspacing);
                        childTdView.setBorderColor(borderColor);
                        if (fixedRow > 0 && fixedCol < 1) {
                            //如果固定行大于总行数 那么所有行都固定 没有可滚动区域

                            if (i < fixedRow) {

                                AbsoluteLayout.LayoutParams allp = new AbsoluteLayout.LayoutParams(
                                        childTdView.tsizewidth ,
                                        childTdView.tsizeheight , childTdView.tdstartx ,
                                        childTdView.tdstarty);

                                absll_tr_td.addView(childTdView.getView(context) , allp);

                                // When the width is clipped, a blank view past the last column
                                // keeps the trailing spacing inside the scrollable extent.
                                if (cellspacing > 0 && j == this.colCnt - 1 && isWidthSizeMin) {
                                    AbsoluteLayout.LayoutParams allp1 = new AbsoluteLayout.LayoutParams(tempCellspacing_ ,
                                            childTdView.tsizeheight , childTdView.tdstartx
                                                    + childTdView.tsizewidth + tempCellspacing_ ,
                                            childTdView.tdstarty);

                                    absll_tr_td.addView(new android.view.View(context) , allp1);

                                }
                            }
                            else {

                                // Scrolling cells are moved up by fixedHeight, so the first
                                // non-fixed row starts at the top of the scrolling layout.
                                AbsoluteLayout.LayoutParams allp = new AbsoluteLayout.LayoutParams(
                                        childTdView.tsizewidth ,
                                        childTdView.tsizeheight , childTdView.tdstartx ,
                                        childTdView.tdstarty - fixedHeight);

                                absll.addView(childTdView.getView(context) , allp);

                                if (cellspacing > 0 && i == this.rowCnt - 1 && isHeightSizeMin) {
                                    AbsoluteLayout.LayoutParams allp1 = new AbsoluteLayout.LayoutParams(
                                            childTdView.tsizewidth ,
                                            childTdView.tsizeheight + tempCellspacing_ ,
                                            childTdView.tdstartx ,
                                            childTdView.tdstarty + tempCellspacing_ - fixedHeight);

                                    absll.addView(new android.view.View(context) , allp1);
                                }
                            }

                        }
                        else if (fixedCol > 0 && fixedRow < 1) {

                            if (j < fixedCol) {
                                AbsoluteLayout.LayoutParams allp = new AbsoluteLayout.LayoutParams(
                                        childTdView.tsizewidth ,
                                        childTdView.tsizeheight , childTdView.tdstartx ,
                                        childTdView.tdstarty);

                                absll_tr_td.addView(childTdView.getView(context) , allp);

                                if (cellspacing > 0 && i == this.rowCnt - 1 && isHeightSizeMin) {
                                    AbsoluteLayout.LayoutParams allp1 = new AbsoluteLayout.LayoutParams(
                                            childTdView.tsizewidth , tempCellspacing_ ,
                                            childTdView.tdstartx , childTdView.tdstarty
                                                    + childTdView.tsizeheight + tempCellspacing_);

                                    absll_tr_td.addView(new android.view.View(context) , allp1);
                                }

                            }
                            else {
                                AbsoluteLayout.LayoutParams allp = new AbsoluteLayout.LayoutParams(
                                        childTdView.tsizewidth ,
                                        childTdView.tsizeheight ,
                                        childTdView.tdstartx - fixedWidth , childTdView.tdstarty);

                                absll.addView(childTdView.getView(context) , allp);

                                if (cellspacing > 0 && j == this.colCnt - 1 && isWidthSizeMin) {
                                    AbsoluteLayout.LayoutParams allp1 = new AbsoluteLayout.LayoutParams(tempCellspacing_ ,
                                            childTdView.tsizeheight , childTdView.tdstartx - fixedWidth
                                                    + childTdView.tsizewidth + tempCellspacing_ ,
                                            childTdView.tdstarty);

                                    absll.addView(new android.view.View(context) , allp1);

                                }

                            }
                        }
                        else {

                            AbsoluteLayout.LayoutParams allp = new AbsoluteLayout.LayoutParams(childTdView.tsizewidth ,
                                    childTdView.tsizeheight , childTdView.tdstartx ,
                                    childTdView.tdstarty);

                            absll.addView(childTdView.getView(context) , allp);

                            if (cellspacing > 0 && j == this.colCnt - 1 && isWidthSizeMin) {
                                AbsoluteLayout.LayoutParams allp1 = new AbsoluteLayout.LayoutParams(tempCellspacing_ ,
                                        childTdView.tsizeheight , childTdView.tdstartx
                                                + childTdView.tsizewidth + tempCellspacing_ ,
                                        childTdView.tdstarty);

                                absll.addView(new android.view.View(context) , allp1);
                            }

                            if (cellspacing > 0 && i == this.rowCnt - 1 && isHeightSizeMin) {
                                AbsoluteLayout.LayoutParams allp1 = new AbsoluteLayout.LayoutParams(childTdView.tsizewidth ,
                                        tempCellspacing_ , childTdView.tdstartx ,
                                        childTdView.tdstarty + childTdView.tsizeheight + tempCellspacing_);

                                absll.addView(new android.view.View(context) , allp1);
                            }

                        }

                    }
                }
            }

        }
        // Fixed rows: a horizontal scroller holds a vertical stack of the fixed layout above a
        // vertical scroller, so header and body scroll sideways together and only the body scrolls
        // vertically. Fixed columns reverse this arrangement. Otherwise a single layout sits in a
        // vertical scroller inside a horizontal one, and the outer scroller is given the visible
        // size.
        if (fixedRow > 0 && fixedCol < 1) {
            //将absll添加到sv中
            sv.addView(absll);
            sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT));
            hsv.setLayoutParams(new ViewGroup.LayoutParams(visiableSize_.width_ , visiableSize_.height_));
            //absll_tr_td添加到ll中
            if(absll_tr_td.getChildCount() > 0 ){
                absll_tr_td.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT));
                ll.addView(absll_tr_td);
            }
            ll.addView(sv);
            hsv.addView(ll);
            tbl.addView(hsv);
        }
        else if (fixedCol > 0 && fixedRow < 1) {
            hsv.addView(absll);
            hsv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT));
            sv.setLayoutParams((new ViewGroup.LayoutParams(visiableSize_.width_ , visiableSize_.height_)));
            //absll_tr_td添加到ll中
            if(absll_tr_td.getChildCount() > 0 ){
                absll_tr_td.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT));
                ll.addView(absll_tr_td);
            }
            ll.addView(hsv);
            sv.addView(ll);
            tbl.addView(sv);
        }
        else {
            sv.addView(absll);
            sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT));
            hsv.addView(sv);
            hsv.setLayoutParams(new ViewGroup.LayoutParams(visiableSize_.width_ , visiableSize_.height_));
            tbl.addView(hsv);
        }

        // A background image wins over the CSS background color. Names starting with "sys",
        // ignoring case and surrounding spaces, are resolved by Utils.getUrlImgPath and all others
        // by getUrlPath. If no drawable loads, the color is used.
        int cr = this.cssTable_.getBackgroundColor(0);
        String tdBackgroundImage = this.cssTable_.getBackgroundImage();
        Drawable backgroundDraw = null;
        if (tdBackgroundImage != null && tdBackgroundImage.length() > 0) {
        	String imgUrl = null;
        	if(tdBackgroundImage.trim().toLowerCase().startsWith("sys"))
        		imgUrl = Utils.getUrlImgPath(tdBackgroundImage);
        	else
        		imgUrl = getUrlPath(tdBackgroundImage);
            backgroundDraw = FileUtil.getDrawable(imgUrl,
                    getPage().context);
        }
        if (backgroundDraw != null)
            tbl.setBackgroundDrawable(backgroundDraw);
        else
            tbl.setBackgroundColor(cr);

        tbl.setId(viewId);
        return tbl;
    }

    /**
     * Table container that draws the outer border rectangle over the visible width and height
     * passed in at construction.
     */
    class MyTableLinearLayout extends LinearLayout {
        private final int      tempWidth;
        private final int      tempHeight;
        private final Paint    paint;
        private final int      penSize;

        public MyTableLinearLayout(Context context , int borderpensize ,
                int pencolor , int htmlwidth , int htmlheight) {
            super(context);
            tempWidth = htmlwidth;
            tempHeight = htmlheight;
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(pencolor);
            penSize = borderpensize;
        }

        // 指定画图的函数
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // A paint stroke is centered on the rectangle edges. A wide border is therefore drawn
            // at double width on the view bounds, while a one-pixel border is inset by one pixel
            // so it is fully drawn.
            if (penSize > 0) {
                if (penSize > 1) {
                    paint.setStrokeWidth(penSize * 2);
                    canvas.drawRect(0 , 0 , tempWidth , tempHeight , paint);
                }
                else {
                    paint.setStrokeWidth(penSize);
                    canvas.drawRect(1 , 1 , tempWidth - 1 , tempHeight - 1 , paint);
                }
            }
        }
    }

    @Override
    public String getID() {
        // The id read from the attributes, or the empty string when none was given.
        return this.id_;
    }

    @Override
    public void release() {
        rowheight = null;
        colwidth = null;
        if(tdviewlist != null){
        	tdviewlist = null;
        }
        if(tbl != null){
        	tbl.removeAllViews();
        }
        tbl = null;
        super.release();
    }

}
