/*
 * Draws a scrollable, touchable column chart preview from a column chart report view that the page
 * has already laid out. The constructor copies that view's data objects and layout metrics.
 * getView wraps a ColumnChart2 painter in a GraphicalView2 and applies the background. On every
 * onDraw, GraphicalView2 passes its scroll offset and size to ColumnChart2.draw, which paints the
 * titles, legend, y scale, bars, category labels and an optional table. Touch handling records the
 * press and release points and sets the chart's isClick state. The next draw reads that state,
 * together with recordj and recHeight, to outline the pressed bar and then show a popup or open a
 * link.
 */
package com.welmerex.gaea.client.html.view.bi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ColumnChartPreviewView extends View {
	
	private HtmlPage page_;
	private ColumnchartView columnchart = null;
	private final String reportType = "columnchart";
	
	private ColumnchartView.ExcelReport excel = null;
	private ColumnchartView.TitleReport title = null;
	private ColumnchartView.DataReport data = null;
	private ColumnchartView.BiconfigReport biconfig = null;
	private ColumnchartView.Biconfig bic=null;
	
	private Rect rect = new Rect();
	
	private int width = 0; //columnchart的宽
	private int height = 0; //columnchart的高
	private int dataType_;
	private int useDataType_;
	private String dataUrl_;
	
	private int columnTitleHeight = 0;//标题区域高				
	
	private int propareaH = 0;//属性区域换行下属性区域高
	private int propareaW = 0;//属性区域换行下属性区域宽
	
	private Graphic grap = new Graphic();
	private int minHeight = 30;//属性区域每行的最小高度	
	
	private GraphicalView2 mView = null;
	private final Element pDataEle_ = null; 
	
	public int propAreaSpace = 10; //属性区域距离框
	private int maxTextWidth = 0;//属性区域最大的属性名的宽度+20（矩形的长度）	
	private int[] prop = null;//属性区域要显示的列号数组
	private int[] maxProptextH = null;//属性区域最大文本的高度数组
	
	private double MaxDataNum_ = 0;//数据区最大数据
	private int lineHeight_ = 0;//一行的高度为多少像素
	private int columngap, columnspace, column; //柱子之间的间隔columngap，组柱状组间的间隔columnspace,柱状宽度column
	private int cellTextWidth = 0;//数据区每组柱状下文本显示的宽度cellTextWidth
	private boolean isScrolled = false;//数据区是否出现滚动条
		
	private int realWidth,realHeight;
	
	private int moursedownX = 0,moursedownY = 0,mourseupX = 0,mourseupY = 0;//点击时鼠标按下时和松开时的坐标
	
	/**
	 * The page's reportView_ must already be a ColumnchartView with its metrics computed, because
	 * every field is copied here once; the cast throws ClassCastException for any other view type.
	 */
	public ColumnChartPreviewView(Element elem) {
        super(elem);
        setPropertiesFromAttributes();
    }

	/**
	 * Object fields such as excel, title, data, biconfig, rect, grap, prop and maxProptextH end up
	 * referring to the same objects as the column chart. The int, double and boolean fields are
	 * snapshots taken now, so later changes to those values on the column chart are not seen here.
	 */
	private void setPropertiesFromAttributes() {
		page_ = getPage();
		columnchart=(ColumnchartView) page_.reportView_;
		excel=columnchart.excel;
		title=columnchart.title;
		data=columnchart.data;
		biconfig=columnchart.biconfig;
		bic=columnchart.bic;
		rect=columnchart.rect;
		// The visible area is the screen size, less a scaled height of twice the task bar, rather
		// than the chart's own size; draw, the scroll limits and popup placement measure against
		// these two values.
		width = Global.screenWidth_;
		height = Global.screenHeight_-Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_ * 2);
		columnTitleHeight=columnchart.columnTitleHeight;				
		propareaH=columnchart.propareaH;
		propareaW=columnchart.propareaW;
		grap=columnchart.grap;
		minHeight=columnchart.minHeight;	
		
		dataType_ = columnchart.dataType_;
		useDataType_ = columnchart.useDataType_;
		dataUrl_ = columnchart.dataUrl_;
		
		propAreaSpace=columnchart.propAreaSpace; 
		maxTextWidth = columnchart.maxTextWidth;
		prop = columnchart.prop;
		maxProptextH = columnchart.maxProptextH;
		
		MaxDataNum_ = columnchart.MaxDataNum_;
		lineHeight_ = columnchart.lineHeight_;
		columngap = columnchart.columngap;
		columnspace = columnchart.columnspace;
		column = columnchart.column;
		cellTextWidth = columnchart.cellTextWidth;
		isScrolled = columnchart.isScrolled;
		
		realWidth = columnchart.realWidth;
		realHeight = columnchart.realHeight;
	}

	@Override
    public void setParent(View parent) {
        super.setParent(parent);
    }

    /**
     * Axis 0 is always the full content width realWidth. Axis 1 is the visible height unless the
     * content scrolls, in which case it is realHeight. The chosen value is also stored in size,
     * and any other axis gets 0.
     */
    @Override
    public int getPreferredSpan(int axis,Context context) {
        switch (axis) {
            case 0:
               size.width_ = realWidth;
               return realWidth;
               
            case 1:
                if(!isScrolled) {
                	size.height_ = height;
                	return height;
                } else {
                	size.height_ = realHeight ;
                	return realHeight ;
                }
        }
		return 0;
    }
    
    @Override
	public android.view.View getView(Context context) {
		// Each call builds a new painter and view and replaces mView; the background must be
		// applied after mView is assigned, because setChartBackground writes to mView.
		ColumnChart2 mChart = new ColumnChart2(context);
		mView = new GraphicalView2(context, mChart, rect);
		setChartBackground( context);
		return mView;
	}
    
    /**
     * The color is applied only when its string is non-empty. The image path is resolved through
     * getUrlPath. When it starts with the app-internal backslash prefix, a fixed number of leading
     * characters is cut off and backslashes become slashes before loading. Any exception is caught
     * and printed, so a failure just leaves that part of the background unset.
     */
    private void setChartBackground(Context context_) {
		try {
			if (biconfig.col.backgroundcolor.length() > 0) {
				int bgcolor = CSSUtil.parseColor(biconfig.col.backgroundcolor, 0, true);
				mView.setBackgroundColor(bgcolor);
			}
			Bitmap mBitmap = null;
			String imageSrc = columnchart.getUrlPath(biconfig.col.backgroundimg);
			if (imageSrc.startsWith("\\data\\data\\com.welmerex.gaea.client\\files\\image")) {
				mBitmap = FileUtil.getBitmap(imageSrc.substring(42).replace('\\', '/'),context_);
			}else{
				mBitmap = FileUtil.getBitmap(imageSrc,context_);
			}
			if (mBitmap != null) {
				mView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Paints the whole chart in one draw pass from the shared outer fields; the isClick state and
     * recordj/recHeight link one touch-driven redraw to the next.
     */
    public class ColumnChart2 extends AbstractChart{
    	
    	/**
    	 * drawPopCanvas casts this context to Activity when a tapped cell holds a link, so the
    	 * view must have been created with an Activity context for links to open.
    	 */
    	private Context con_ = null;
    	
    	public ColumnChart2(Context con){
    		super();
    		con_ = con;
    	}
    	
    	/**
		 * 画图区域
		 * */	
		@Override
		public void draw(Canvas canvas, int x, int y, int width, int height,Paint paint) {
			// Regions are painted in a fixed order: title, x-axis title, y-axis title, legend, y
			// scale, bars, labels, table, and finally the popup and focus outline. The plot area
			// is whatever remains after the earlier regions take their space. Skew and bold are
			// reset after each title so they do not carry into the next text block.
			Rect_ clipRect_ = null;//剪切区域
			Rect_ rect = null;
			Rect_ focusRect = new Rect_();//点击到的矩形框
			boolean isDrawfocusRect = false;
			
			boolean isDrawText = false;
			String popDrawText = "";
			
			// x and y are GraphicalView2's left2/top2, which become negative while the user drags,
			// so every region shifts by the scroll offset.
			int chartX = x;
			int chartY = y;
			
			//1.标题区域
			if(biconfig.lay.showtitle){
				clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = width;
				clipRect_.Height = columnTitleHeight;
				int emHeight = Graphic.getSingleHeight(FontStyle.convertSize(title.fstyle.font_size, Font.FONT_NORMAL));
				rect = new Rect_();
				rect.X = chartX;
				// The text rectangle sits emHeight - 3 below its clip rectangle; every DrawString
				// call in this file uses the same offset.
				rect.Y = emHeight - 3 + chartY;
				rect.Width = width;
				rect.Height = columnTitleHeight;
				int color = CSSUtil.parseColor(title.fstyle.color, Color.BLACK, true);
				if(FontStyle.convertStyle(title.fstyle.font_style)){
					paint.setTextSkewX(-0.25f);
				}
				if(FontStyle.convertWeight(title.fstyle.font_weight)){//粗体
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(FontStyle.convertSize(title.fstyle.font_size, Font.FONT_NORMAL));
				grap.DrawString(title.textTop, paint, color, rect, 1
						, 1, false, false, true, canvas, clipRect_);
				paint.setTextSkewX(0f);   
				paint.setFakeBoldText(false);
			}
			
			// In excel mode the legend is not drawn in step 4, the plot area is sized differently,
			// and step 10 draws a table of values under the bars.
			boolean xstyle = "excel".equalsIgnoreCase(biconfig.lay.xstyle)?true:false;
			
			//2.x轴标题
			int xheight = 0;
			if(biconfig.lay.showtitlex){
				int fXsize = FontStyle.convertSize(title.fXstyle.font_size, Font.FONT_NORMAL);
				int color = CSSUtil.parseColor(title.fXstyle.color, Color.BLACK, true);
				if(FontStyle.convertStyle(title.fXstyle.font_style)){
					paint.setTextSkewX(-0.25f);
				}
				if(FontStyle.convertWeight(title.fXstyle.font_weight)){//粗体
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(fXsize);
				// xheight stays 0 when the x title is hidden, so the later subtractions of xheight
				// change nothing.
				xheight = grap.getSingleHeight(fXsize,title.textX, paint);
				clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY + height - xheight;
				clipRect_.Width = width;
				clipRect_.Height = xheight;
				int emHeight = Graphic.getSingleHeight(fXsize);
				rect = new Rect_();
				rect.X = chartX;
				rect.Y = chartY + height - xheight + (emHeight-3);
				rect.Width = width;
				rect.Height = xheight;
				grap.DrawString(title.textX, paint, color, rect, 1
						, 1, false, false, true, canvas, clipRect_);
				paint.setTextSkewX(0f); 
				paint.setFakeBoldText(false);
			}

			//3.y轴标题
			int maxTextWid = 0;
			if(biconfig.lay.showtitley){
				int fYsize = FontStyle.convertSize(title.fYstyle.font_size, Font.FONT_NORMAL);
				int color = CSSUtil.parseColor(title.fYstyle.color, Color.BLACK, true);
				if(FontStyle.convertStyle(title.fYstyle.font_style)){
					paint.setTextSkewX(-0.25f);
				}
				if(FontStyle.convertWeight(title.fYstyle.font_weight)){//粗体
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(fYsize);
				clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = maxTextWidth;
				clipRect_.Height = height;
				int emHeight = Graphic.getSingleHeight(fYsize);
				rect = new Rect_();
				rect.X = chartX;
				rect.Y = emHeight - 3 + chartY;
				rect.Width = maxTextWidth;
				rect.Height = height;
				grap.DrawString(title.textY, paint, color, rect, 1
						, 1, false, false, true, canvas, clipRect_);
				maxTextWid = maxTextWidth;
				paint.setTextSkewX(0f); 
				paint.setFakeBoldText(false);
			}
			
			//4.属性区域,按照属性区域的位置设置属性区域的位置
			int labelColor = CSSUtil.parseColor(biconfig.col.labelcolor, Color.BLACK, true);
			int nameColor = CSSUtil.parseColor(biconfig.col.nameareaCol, Color.BLACK, true);
			
			// Colors are reused cyclically through i % columnSize; for example, 3 colors and 5
			// series give color indices 0,1,2,0,1.
			int columnColor[] = FontStyle.getSectorColors(biconfig.col.columncolors);
			int columnSize =columnColor.length;
			
			int emHeight,nameh,fh;
			float shang;
			String cell,nameItem[];
			int propAreaX = 0;//长方形属性区域			
			int propAreaY = 0;//长方形属性区域
			if(xstyle){
				
			}else if("right".equalsIgnoreCase(biconfig.lay.proparea)){
				paint.setTypeface(null);
				paint.setTextSize(Font.FONT_NORMAL);
				emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
				// The 20 in maxTextWidth + 20 covers the 18 px swatch plus a 2 px gap, which is
				// why the text starts at propAreaX + 20. With width 480, propAreaSpace 10 and
				// maxTextWidth 100, the legend starts at x = 480 - 5 + 2 - 120 = 357. The block is
				// centered vertically through (height - propareaH) / 2.
				propAreaX = chartX + width - propAreaSpace/2 + 2 - (maxTextWidth + 20); 
				propAreaY = chartY + (height - propareaH)/2;
				// Series names come from the first row of excel.item at each column index in prop;
				// a missing row or index shows as an empty name.
				ArrayList<ColumnchartView.ExcelRowReport> row = excel.item; 
				if(prop!=null) {
					int count = prop.length;
					nameItem = new String[count];
					for(int i=0;i<count;i++){	
						if(row.size()>0 && prop[i]<row.get(0).rowItem.size()) {							
							cell = row.get(0).rowItem.get(prop[i]).cellItem;
							nameItem[i] = cell;
						}else {
							nameItem[i]="";
						}			
						// The swatch is centered on the measured wrapped text height before that
						// height is raised to minHeight. Each entry then moves the cursor down by
						// its height plus 5 px.
						fh = grap.MeasureTextHeight(nameItem[i], paint, maxTextWidth, true, 2).height_;
						grap.FillRectangle(propAreaX, propAreaY + (fh - 18)/2, 18, 18, columnColor[i%columnSize], paint, canvas);
						if(fh < minHeight){
							fh = minHeight;
						}
						clipRect_ = new Rect_();
						clipRect_.SetRect(propAreaX+20,propAreaY,maxTextWidth,fh);
						rect = new Rect_();
						rect.SetRect(propAreaX+20,emHeight - 3 + propAreaY,maxTextWidth,fh);
						grap.DrawString(nameItem[i], paint, labelColor, rect
								, 3, 3, false, 
								false, true, canvas, clipRect_);
						propAreaY += fh + 5;
					}
				}				
			}else if("top".equalsIgnoreCase(biconfig.lay.proparea) 
					|| "bottom".equalsIgnoreCase(biconfig.lay.proparea)){
				paint.setTypeface(null);
				paint.setTextSize(Font.FONT_NORMAL);
				emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
				propAreaX = chartX + propAreaSpace/2; 
				propAreaY = chartY + columnTitleHeight;	
				int propWidth = width - propAreaSpace;
				// A legend that fits on one row is centered horizontally. For example, with width
				// 480, spacing 10 and propareaW 300, propWidth is 470 and the legend starts 5 + 85
				// px from chartX.
				if(propareaH==minHeight){//只有一行属性区域，则居中显示
					propAreaX = propAreaSpace/2 + chartX + (propWidth - propareaW)/2;
				}
				if("bottom".equalsIgnoreCase(biconfig.lay.proparea)){
					// A bottom legend sits directly above the x-axis title.
					propAreaY = chartY + height - xheight - propareaH;
				}
				ArrayList<ColumnchartView.ExcelRowReport> row = excel.item; 
				if(prop!=null) {
					int count = prop.length;
					nameItem = new String[count];
					nameh = 0;
					for(int i=0;i<count;i++){	
						if(row.size()>0 && prop[i]<row.get(0).rowItem.size()) {							
							cell = row.get(0).rowItem.get(prop[i]).cellItem;
							nameItem[i] = cell;
						}else {
							nameItem[i]="";
						}
						// Entry width is the text width plus 20 for the swatch and gap, plus 5 px
						// trailing space.
						int fw = grap.getFontWidth(nameItem[i], paint) + 20 + 5;
						// An entry wider than a full row gets ceil(fw / propWidth) rows of
						// minHeight. For example, fw 1000 and propWidth 470 give 2.13, so 3 rows,
						// which is 90 px with minHeight 30; fw 940 gives exactly 2 rows. If the
						// cursor is not at the start of a row, the entry first moves to a new row,
						// and afterwards the cursor drops below the entry.
						if(fw > propWidth){
							shang = (float) fw / propWidth;
							if(shang > (int)shang){
								nameh = ((int)shang + 1) * minHeight;
							}else{
								nameh = (int)shang * minHeight;
							}
							if(propAreaX == propAreaSpace/2+chartX){
								clipRect_ = new Rect_();
								clipRect_.SetRect(propAreaX+20,propAreaY,width-propAreaSpace,nameh);
								rect = new Rect_();
								rect.SetRect(propAreaX+20,emHeight - 3 + propAreaY,width-propAreaSpace,nameh);
								grap.FillRectangle(propAreaX, propAreaY, 18,18,columnColor[i%columnSize], paint,canvas);
								grap.DrawString(nameItem[i], paint, labelColor, rect
										, 3, 3,false,
										false,true, canvas, clipRect_);
							}else{
								propAreaX = chartX + propAreaSpace/2;
								propAreaY = propAreaY + minHeight;
								clipRect_ = new Rect_();
								clipRect_.SetRect(propAreaX+20,propAreaY,width-propAreaSpace,nameh);
								rect = new Rect_();
								rect.SetRect(propAreaX+20,emHeight - 3 + propAreaY,width-propAreaSpace,nameh);
								grap.FillRectangle(propAreaX, propAreaY, 18,18,columnColor[i%columnSize], paint,canvas);
								grap.DrawString(nameItem[i], paint, labelColor, rect
										, 3, 3,false,
										false,true, canvas, clipRect_);
							}
							propAreaY = propAreaY + nameh; 
						}else {
							// A normal entry that would pass the right margin starts a new row at
							// the left margin, minHeight lower; otherwise it is drawn at the
							// cursor. The cursor then moves right by fw in both cases.
							if(propAreaX + fw > width - propAreaSpace){
								propAreaX = chartX + propAreaSpace/2;
								propAreaY = propAreaY + minHeight;
								clipRect_ = new Rect_();
								clipRect_.SetRect(propAreaX+20, propAreaY,fw,minHeight);
								rect = new Rect_();
								rect.SetRect(propAreaX+20, emHeight - 3 + propAreaY, fw, minHeight);
								grap.FillRectangle(propAreaX, propAreaY, 18,18,columnColor[i%columnSize], paint, canvas);
								grap.DrawString(nameItem[i], paint, labelColor, rect
										, 3, 3,false, 
										false,true, canvas, clipRect_);
							}else{
								grap.FillRectangle(propAreaX, propAreaY, 18,18,columnColor[i%columnSize], paint, canvas);
								clipRect_ = new Rect_();
								clipRect_.SetRect(propAreaX+20, propAreaY,fw,minHeight);
								rect = new Rect_();
								rect.SetRect(propAreaX+20, emHeight - 3 + propAreaY, fw, minHeight);
								grap.DrawString(nameItem[i], paint, labelColor, rect
										, 3, 3,false, 
										false,true, canvas, clipRect_);
							}
							propAreaX = propAreaX + fw; 
						}
					}
				}
			}
			
			//5.设置绘制柱状图y轴方向个数
			int count =0;
			if(prop!=null) {
				count = prop.length;
			}			
			paint.setTypeface(null);
    		paint.setTextSize(Font.FONT_NORMAL);
			// The maximum value is recomputed on every draw with the normal font that is now set
			// on paint.
			MaxDataNum_ = columnchart.getMaxDataNum(cellTextWidth, paint);//数据区最大的数据
			int columnX = chartX;
			int columnY = chartY;
			int columnWidth = width;
			int columnHeight = height;
			if(xstyle){
				
			}else if("hidden".equalsIgnoreCase(biconfig.lay.proparea)){
				columnX = columnX + maxTextWid;
				columnY = columnY + columnTitleHeight;
				columnWidth = width - maxTextWid;
				columnHeight = height - columnTitleHeight - xheight;
			}else if("right".equalsIgnoreCase(biconfig.lay.proparea)){
				columnX = columnX + maxTextWid;
				columnY = columnY + columnTitleHeight;
				columnWidth = width - maxTextWid - (propAreaSpace/2 + (maxTextWidth + 20));
				columnHeight = height - columnTitleHeight - xheight;
			}else if("top".equalsIgnoreCase(biconfig.lay.proparea)
					|| "bottom".equalsIgnoreCase(biconfig.lay.proparea)){
				columnX = columnX + maxTextWid;
				columnY = columnY + columnTitleHeight;
				if("top".equalsIgnoreCase(biconfig.lay.proparea)){
					columnY += propareaH;
				}
				columnWidth = width - maxTextWid;
				columnHeight = height - columnTitleHeight - xheight - propareaH;
			}
			// Room is always reserved under the plot for the category label row; excel mode also
			// removes the title, x title and every series row of the table.
			columnHeight = columnHeight - maxProptextH[count];
			if(xstyle){
				columnHeight = columnHeight - columnTitleHeight - xheight;
				for(int k = 0; k < count; k++){
					columnHeight -= maxProptextH[k];
				}
			}
			
			// spaceMark is two thirds of the height of a sample number and is left as headroom
			// above the top gridline. level is the number of gridline intervals: with columnHeight
			// 400, spaceMark 12 and lineHeight_ 40, level = 388 / 40 = 9.
			int spaceMark = Graphic.getSingleHeight(Font.FONT_NORMAL, "1800", paint)*2/3;
			int level = (columnHeight - spaceMark)/lineHeight_;//有几个刻度
			int MaxMark = (int)MaxDataNum_;//最大的数据刻度
			int Mark;
			// In "original" mode the step is MaxMark / level + 1 using integer division. For
			// example, 1000 / 9 + 1 = 112, so the top label 1008 is at least the maximum. In the
			// other mode, MaxMark and the step are replaced through BiUtil.getLargerInteger
			// whenever BiUtil.isInteger rejects them. With level 0 the single step equals MaxMark.
			if(biconfig.lay.ystyle.equalsIgnoreCase("original")){
				if(level != 0){
					Mark = MaxMark/level + 1;//原始间隔
				}else{
					Mark = MaxMark;
				}				
			}else{
				if(!BiUtil.isInteger(MaxMark)){
					MaxMark = BiUtil.getLargerInteger(MaxMark);
				}
				if(level != 0){
					Mark = MaxMark / level;//智能间隔
				}else{
					Mark = MaxMark;
				}
				if(!BiUtil.isInteger(Mark)){
					Mark = BiUtil.getLargerInteger(Mark);
				}
				
			}

			int markwid, markwidbak, markheight;
			// The label width comes from the largest label, Mark * level, plus 6 px. markwidbak
			// keeps this width for placing scale labels even if excel mode widens markwid.
			String strMarkwid = String.valueOf(Mark * level);
			paint.setTypeface(null);
    		paint.setTextSize(Font.FONT_NORMAL);
			markwid = grap.getFontWidth(strMarkwid, paint) + 6;//刻度显示宽度markwid
			markwidbak = markwid;
			markheight = grap.getSingleHeight(Font.FONT_NORMAL, strMarkwid, paint);//刻度显示高度fMarkheight
			boolean showaxisy = biconfig.lay.showaxisy;
			boolean showline = false;
			if("true".equalsIgnoreCase(biconfig.lay.showline)){
				showline = true;
			}
			boolean showvalue = false;
			String labformat = biconfig.lay.columnlabelformat;
			// Value labels above the bars are shown only when the label format contains $VALUE, in
			// any letter case.
			if(labformat != null && labformat.toUpperCase().indexOf("$VALUE")>=0){
				showvalue = true;
			}
			
			// In excel mode the scale column is at least cellTextWidth wide, so it lines up with
			// the table's first column, and the plot starts after the y title and that column.
			if(xstyle){
				if(markwid < cellTextWidth){
					markwid = cellTextWidth;
				}
				columnX = columnX + maxTextWid + cellTextWidth;
				columnY = columnY + columnTitleHeight;
				columnWidth = width - maxTextWid - cellTextWidth;
			}else{
				columnX = columnX + markwid;
				columnWidth = columnWidth - markwid;
			}
			
			//6.绘制y轴刻度线，columnX右下角columnY左下角		
			int linecolor = CSSUtil.parseColor(biconfig.col.lineColor, Color.BLACK, true);			
			int pointx,pointy,numMark;
			clipRect_ = new Rect_();
			rect = new Rect_();
			emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
			// There are level + 1 gridlines from the baseline upward. The baseline is always drawn
			// and the others only with showline. Axis segments join consecutive gridlines when
			// showaxisy is set. The baseline label sits wholly above its line, and the other
			// labels are centered on their lines.
			for(int i = 0; i <= level; i++ ){
				pointx = columnX;
				pointy = columnY + columnHeight - lineHeight_ * i;
				if(showline || i==0){
					grap.DrawLine(pointx, pointy, pointx + columnWidth, pointy, linecolor, paint,canvas,1);
				}
				if(i != level && showaxisy){//y轴刻度线
					grap.DrawLine(pointx, pointy, pointx, pointy - lineHeight_, linecolor, paint,canvas,1);
				}
				numMark = Mark * i;
				if(i==0){
					clipRect_.SetRect(pointx - markwidbak, pointy - markheight, markwidbak, markheight);
					rect.SetRect(pointx - markwidbak, pointy - markheight + (emHeight - 3), markwidbak, markheight);
				}else{
					clipRect_.SetRect(pointx - markwidbak, pointy - markheight/2, markwidbak, markheight);
					rect.SetRect(pointx - markwidbak, pointy - markheight/2 + (emHeight - 3), markwidbak, markheight);
				}
				grap.DrawString(String.valueOf(numMark), paint, Color.BLACK, rect
						, 1, 3, true, 
						false, false, canvas, clipRect_);
			}
			
			int popcolor = CSSUtil.parseColor(biconfig.col.popColor, Color.BLACK, true);
			int popbackgroundColor = CSSUtil.parseColor(biconfig.col.popBackGroundColor, Color.TRANSPARENT, true);
			
			//7.柱状图
			int cellx,celly;//一个小矩形块开始的横坐标,下标为1开始+1
			int cellH = 0,maxRectH=0;//一个小矩形块的高度,初始化为零一组中最大柱状高度
			int colx = columnX;
			int coly = columnY + columnHeight;
			// Row 0 of excel.item is the header of series names, so bar groups are built from row
			// 1 onward.
			ArrayList<ColumnchartView.ExcelRowReport> row = excel.item; 
			int maxcolWidth = columnWidth;
			Rect_ clipRect1 = new Rect_();
			// Bars are clipped to the plot rectangle, so a value above the top of the scale is cut
			// off instead of overlapping the titles.
			clipRect1.SetRect(columnX,columnY,maxcolWidth,columnHeight);
			int j;
			for(int i = 1; i< row.size(); i++){//组数
				// Each group starts with columngap, then has bars column px wide separated by
				// columnspace, with no space after the last bar.
				cellx = colx + columngap;
				celly = coly;
				maxRectH = 0;
				for( j=0; j< count;j++){//矩形块的数
					if(prop[j]< row.get(i).rowItem.size()){
						cell = row.get(i).rowItem.get(prop[j]).cellItem;
						// Height is value / Mark * lineHeight_; for example, 250 with Mark 100 and
						// lineHeight_ 40 gives 100 px. Text that does not parse counts as 0.
						cellH = (int)(Utils.parseToFloat(cell, 0.0f)/Mark * lineHeight_);//矩形块的高度
						if(maxRectH<cellH){//求一组中最大的矩形块
							maxRectH=cellH;
						}
						// save and restore keep the clip limited to this one fill.
						canvas.save();
						canvas.clipRect(clipRect1.X, clipRect1.Y, clipRect1.X + clipRect1.Width, clipRect1.Y + clipRect1.Height);
						grap.FillRectangle(cellx, celly - cellH, column, cellH, columnColor[j%columnSize], paint, canvas);
						canvas.restore();
						// On the redraw that follows a press, the bar under the press point is
						// remembered: its outline, its series index in recordj and its height in
						// recHeight. Later bars that also contain the point overwrite these
						// values.
						if(isClick==1){
							boolean isContainDown = BiUtil.isInRectangle(cellx, celly - cellH, column, cellH, moursedownX, moursedownY);
							if(isContainDown){
								isDrawfocusRect = true;
								focusRect.SetRect(cellx, celly - cellH,column, cellH);
								recordj = j;
								recHeight = cellH;
							}
						}
						if(showvalue){
							// Values get one decimal and a trailing ".0" is removed, so 7 shows as
							// "7" and 12.5 as "12.5". Because the whole format is uppercased
							// before $VALUE is replaced, any other text in the label is uppercased
							// too.
							DecimalFormat df = new DecimalFormat("0.0");
							String num = df.format(Utils.parseToFloat(cell, 0.0f));
							if(num.lastIndexOf(".0")!=-1){
								num = num.replaceAll("\\.0$","");
							}
							String labfor = labformat.toUpperCase().replace("$VALUE", num);
							int labwid = grap.getSingleWidth(Font.FONT_NORMAL, labfor) + 4;
							// labX centers the label over the bar. For example, a 40 px label over
							// a 20 px bar starts 10 px left of the bar.
							int labX = (labwid - column)/2;
							clipRect_ = new Rect_();
							rect = new Rect_();
							clipRect_.SetRect(clipRect1.X, columnY, maxcolWidth, columnHeight - cellH);
							rect.SetRect(cellx - labX, celly - cellH - 3, labwid, emHeight);
							// Vertical labels rotate -90 degrees about the bar's top-left corner,
							// then shift so the text sits centered across the bar width; restore
							// undoes both transforms.
							if(biconfig.lay.columnlabeldirection.equalsIgnoreCase("y")){
								canvas.save();
								float rotateX = cellx;
								canvas.rotate(-90, rotateX, celly - cellH);
								canvas.translate(0, (column - (emHeight - 3))/2 + (emHeight - 3));
								rect.X = cellx;
								grap.DrawString(labfor, paint, labelColor, rect
										, 0, 1, true, 
										false, false, canvas, clipRect_);
								canvas.restore();
							}else{
								grap.DrawString(labfor, paint, labelColor, rect
										, 3, 3, false, 
										false, true, canvas, clipRect_);
							}
						}						
						cellx = cellx + column;
						if(j!= count-1) {//一组中最后一个矩形块后面不再有间隔，否则有间隔
							cellx = cellx + columnspace;
						}
					}									
				}
				//8.设置属性列文本显示
				int nameIndex = BiUtil.converToInt(data.nameCol, 0);
				if (row.get(i).rowItem.size() > 0 && nameIndex >= 0 && nameIndex < row.get(i).rowItem.size()) {
					cell = row.get(i).rowItem.get(nameIndex).cellItem;
				}else{
					cell = "";
				}
				if(i==1){//属性文本显示区域
					clipRect_ = new Rect_();
					clipRect_.SetRect(colx,coly,cellTextWidth+columngap/2,maxProptextH[count]);
					rect = new Rect_();
					rect.SetRect(colx,emHeight - 3 + coly,cellTextWidth+columngap/2,maxProptextH[count]);
				}else{
					clipRect_ = new Rect_();
					clipRect_.SetRect(columngap/2 + colx,coly,cellTextWidth,maxProptextH[count]);
					rect = new Rect_();
					rect.SetRect(columngap/2 + colx,emHeight - 3 + coly,cellTextWidth,maxProptextH[count]);
				}
				Rect_ clipRect2 = new Rect_();				
				clipRect2.SetRect(clipRect1.X, clipRect1.Y + clipRect1.Height, maxcolWidth, maxProptextH[count]);
				grap.DrawString(cell, paint, nameColor, rect
						, 1, 3, false, 
						false, true, canvas, clipRect2);
				
				//9.点击弹出窗口文本
				if(isClick==2){
					int clickX = colx + columngap;
					int clickY = coly - recHeight;
					int clickW = cellTextWidth - columngap;
					int clickH = recHeight;
					String popText = "";
					String attCol = "";
							
					if(recordj != -1){
						attCol = data.attachCol.get(recordj);
					}
					int attachId = BiUtil.converToInt(attCol, -1);
					if(attachId >= 0 && attachId < row.get(i).rowItem.size()) {
						popText = row.get(i).rowItem.get(attachId).cellItem;
					}
					int pointx2 = mourseupX;
					int pointy2 = mourseupY;
					boolean isContainUp = BiUtil.isInRectangle(clickX, clickY, clickW, clickH, pointx2, pointy2);
					if(isContainUp){
						isDrawText = true;
						popDrawText = popText;
						isClick = -1;
					}
				}				
				// The next group starts where this group's last bar ended.
				colx = cellx;
			}			
			
			//10.excel列
			if(xstyle){
				int excelx = columnX - markwid;
				int excely = columnY + columnHeight + maxProptextH[count];
				for(int i = 0; i < row.size(); i++){
					int ex = excelx;
					int ey = excely;
					if(i == 0){
						for(j = 0; j < count; j++){
							fh = 0;
							clipRect_ = new Rect_();
							clipRect_.SetRect(ex + 20, ey, markwid - 20,maxProptextH[j]);
							rect = new Rect_();
							rect.SetRect(ex + 20, emHeight - 3 + ey, markwid - 20, maxProptextH[j]);
							if(prop[j] < row.get(i).rowItem.size()){
								cell = row.get(i).rowItem.get(prop[j]).cellItem;
								grap.DrawString(cell, paint, nameColor, rect
										, 1, 3, false, 
										false, true, canvas, clipRect_);
								fh = grap.MeasureTextHeight(cell, paint, markwid - 20, true, 2).height_;
							}
							if(fh - 18 <= 0){
								int dx = (20 - (fh - 2))/2;
								grap.FillRectangle(ex + dx, ey + 2, fh - 2, fh - 2, columnColor[j%columnSize], paint, canvas);								
							}else{
								grap.FillRectangle(ex + 1, ey + ( fh - 18 )/2, 18, 18, columnColor[j%columnSize], paint, canvas);	
							}
							grap.DrawLine(ex, ey, ex + columnWidth + markwid, ey, linecolor, paint, canvas, 1);
							ey += maxProptextH[j];
						}	
						grap.DrawLine(ex, ey, ex + columnWidth + markwid, ey, linecolor, paint, canvas, 1);
						grap.DrawLine(ex, excely, ex, ey, linecolor, paint, canvas, 1);
					}else{
						for(j = 0; j < count; j++){
							if(i==1){
								clipRect_ = new Rect_();
								clipRect_.SetRect(ex, ey, columngap/2+markwid,maxProptextH[j]);
								rect = new Rect_();
								rect.SetRect(ex, emHeight - 3 + ey, columngap/2+markwid, maxProptextH[j]);
							}else{
								clipRect_ = new Rect_();
								clipRect_.SetRect(ex, ey, markwid,maxProptextH[j]);
								rect = new Rect_();
								rect.SetRect(ex, emHeight - 3 + ey, markwid, maxProptextH[j]);
							}							
							if(prop[j] < row.get(i).rowItem.size()){
								cell = row.get(i).rowItem.get(prop[j]).cellItem;
								if(prop[j] < row.get(i).rowItem.size()){
									grap.DrawString(cell, paint, nameColor, rect
											, 1, 3, false, 
											false, true, canvas, clipRect_);
								}
								// The row cursor moves down only when the row has a value for that
								// series.
								ey += maxProptextH[j];
							}
						}
					}
					if(i==1){
						excelx = excelx + markwid + columngap/2;
					}else{
						excelx = excelx + markwid;
					}
					// The separator runs from the last row drawn up to the top of the category
					// label row.
					grap.DrawLine(excelx, ey, excelx, excely - maxProptextH[count], linecolor, paint, canvas, 1);					
				}
			}
			
			// The popup and the focus outline are painted last so they cover bars and labels; the
			// outline uses its own Paint and a fixed color.
			if(isDrawText){
				if(popDrawText != null && popDrawText.length() > 0) {
					drawPopCanvas(mourseupX, mourseupY, popDrawText, popcolor, popbackgroundColor, canvas);
				}			
			}	
			if(isDrawfocusRect){
				Paint p = new Paint();
				grap.DrawRectangle(focusRect.X, focusRect.Y, focusRect.Width, focusRect.Height, Color.rgb(255, 203, 46), p, canvas);
			}	
		}

		private void drawPopCanvas(int x, int y, String text, int textcolor, int background, Canvas canvas_) {
			int popcolor = textcolor;
			int textx;
			int texty;
			int textw;
			int texth;
			Rect_ clipRect_ = null;//剪切区域
			Rect_  rect = null;
			// Text that starts with one of the link prefixes is not drawn. It is split at the
			// first ';' into URL and target, with the target defaulting to "_blank", then resolved
			// and opened through the page's handleLinkOpen. Any other text is drawn in a popup
			// box.
			String s = Utils.unescapeXml(text);
			if(s != null && 
					(s.startsWith("http") 
							|| s.startsWith("res") 
							|| s.startsWith("sys")
							|| s.startsWith("download@")
							|| s.startsWith("javascript:")
							|| s.startsWith("file:")
							|| s.startsWith("script:")
							|| s.startsWith("tel:")) 
					|| s.startsWith("open:")
					|| s.startsWith("browser:") 
					|| s.startsWith("ftp:") 	
					|| s.startsWith("sftp:") 	
					|| s.startsWith("sendsms:")
					|| s.startsWith("https:")
					){
				String target = "_blank";
				String url = s;
				int index = s.indexOf(';');
				if (index != -1) {
					url = s.substring(0, index);
					target = s.substring(index + 1).trim();
				}
				String onclick = columnchart.getUrlPath(url);
				HtmlPage parentpage = page_;
				AttributeLink link = Utils.linkHref(target, onclick);
				if (link != null && parentpage != null) {
					parentpage.handleLinkOpen(link, columnchart, false, (Activity)con_);
				}
			}else{
				Paint p = new Paint();
				// The box is 50 px wide for short text and otherwise half the screen wide. Its
				// height is the wrapped text height, at least 50. It is shifted left or up to stay
				// inside width and height: with x 450, box width 240 and width 480, the box starts
				// at 240.
				if(grap.getFontWidth(s, p)<50){
					textw = 50;
				}else {
					textw = Global.screenWidth_/2;
				}
				texth = grap.MeasureTextHeight(s, p, textw, true, 2).height_;
				if(texth < 50){
					texth = 50;
				}
				
				textx = x;
				if(x + textw > width){
					textx = width - textw;
				}
				texty = y;
				if(y + texth > height){
					texty = height - texth;
				}
				Rect_ popRect = new Rect_();
				popRect.SetRect(textx, texty, textw, texth);
				grap.FillRectangle(popRect.X, popRect.Y, popRect.Width, popRect.Height, background, p, canvas_);
				int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
				clipRect_ = new Rect_();
				rect = new Rect_();
				clipRect_.SetRect(popRect.X,popRect.Y,popRect.Width,popRect.Height);
				rect.SetRect(popRect.X,popRect.Y + (emHeight - 3),popRect.Width,popRect.Height);
				grap.DrawString(s, p, popcolor, rect
						, 3, 
						3, false, false, 
						true, canvas_, clipRect_);
			}
		}
    }
    
    /**
     * Hosts the chart and turns touches into scrolling and click state. left2 and top2 are the
     * scroll offsets passed to draw. The drawn width is always realWidth, and the drawn height is
     * realHeight when the content scrolls, otherwise the rect's height.
     */
    public class GraphicalView2 extends android.view.View{
    	
    	protected Rect mRect = new Rect(); 
    	private final Paint mPaint = new Paint();
		private final AbstractChart mChart;
		private final Handler mHandler;
		
		public float dx;
		public float dy;
		private float oldX;
		private float oldY;
		
		private int top2,left2,width2,height2;
		
		public GraphicalView2(Context context, AbstractChart chart,Rect rect) {
			super(context);
			mChart = chart;
			mRect = rect;
			mHandler = new Handler();
			top2 = mRect.top;
			left2 = mRect.left;
			width2 = mRect.width();
			height2 = mRect.height();
			
			if(isScrolled)
			{
					height2 = realHeight ;
			}
			width2 = realWidth;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			mChart.draw(canvas, left2, top2, width2, height2, mPaint);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean result = true;
			boolean isContainX=false;
			boolean isContainY=false;
			int action = event.getAction();
			float newX = event.getX();
			float newY = event.getY();
			// Action 2 is ACTION_MOVE. A move is applied only while the new offset stays inside
			// the scroll range; otherwise the offset snaps to the nearer edge. For example, width
			// 480 and realWidth 800 accept left offsets strictly between -325 and 5. The stored
			// point is updated only when the move is accepted, so while pinned at an edge the drag
			// distance keeps adding up from the last accepted point.
			if(action == 2) {
				if(!(oldX<0&&oldY<0))//按下滑动才处理，否则无效
				{	
					dx=newX-oldX;

					int leftdx=left2+(int)dx;
					if(leftdx<5&&leftdx>width-realWidth-5)//在可滚动范围内才移动画布，否则停在边界
					{
						isContainX=true;
						left2=left2+(int)dx;
					}else if(dx>=0){
						left2=0;
					}else{
						left2=width-realWidth;
					}
					dy=newY-oldY;
					int topdy=top2+(int)dy;
					if(topdy<0&&topdy>height-realHeight)
					{
						isContainY=true;
						top2=top2+(int)dy;
					}else if(dy>=0){
						top2=0;
					}else{
						top2=height-realHeight;
					}	
					 
					repaint();
					if(isContainX)
					{
						oldX=newX;
					}
					if(isContainY)
					{
						oldY=newY;
					}										
				}
			
			} else if(action == MotionEvent.ACTION_DOWN) {		
				// A press clears the previous bar selection and records the press point. It then
				// sets click state 1 and redraws, so draw can find the bar under the finger.
				recordj = -1;
				recHeight = 0;
				
				oldX=event.getX();
				oldY=event.getY();
				moursedownX = (int)oldX;
				moursedownY = (int)oldY;
				setIsClick(1);				
				repaint();
			} else if(action==MotionEvent.ACTION_UP) {
				mourseupX = (int)newX;
				mourseupY = (int)newY;
				// A release within 8 px of the press on both axes counts as a tap (state 2); for
				// example, a press at (100,200) and release at (106,195). Any other release clears
				// the click state.
				if((moursedownX>=mourseupX-8)
						&&moursedownX<=mourseupX+8
							&&moursedownY>=mourseupY-8
								&&moursedownY<=mourseupY+8){
					setIsClick(2);						
				}else{
					setIsClick(-1);
				}				
				repaint();
			} else {
				result = super.onTouchEvent(event);
			}
			return result;
		}
		
		/**
		 * invalidate is posted through a Handler created when the view was built, so it runs on
		 * that thread's looper.
		 */
		public void repaint() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					invalidate();
				}
			});
		}
		
		public void setIsClick(int isClick_){
			if(mChart != null){
				mChart.isClick = isClick_;	
			}
		}
	}
    
    /**
     * recordj is -1 when no bar was pressed, in which case the attach column lookup is skipped and
     * no popup text is found; recHeight sets the tap hit box height.
     */
    int recordj = -1;
    int recHeight = 0;

}
