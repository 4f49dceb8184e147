/*
 * Shows a column chart full-screen from a ColumnchartView handed over through ParamStack. init
 * copies that chart's layout values, and the inner ColumnChart2 renders them inside the
 * GraphicalView2 view. Each redraw lays out the optional title, axis titles and either a legend
 * (right, top or bottom) or an excel-style data table, derives a rounded Y-axis step from the data
 * maximum, then draws gridlines, bars, value labels and category labels. GraphicalView2 turns
 * drags into a clamped pan of the drawing origin, and a press and release into the chart's isClick
 * state: 1 highlights the bar under the press, 2 shows that bar's attached popup text or opens it
 * as a link. The touch points, recordj and recHeight are activity fields shared by the view and
 * the chart.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.bi.AbstractChart;
import com.welmerex.gaea.client.html.view.bi.BiUtil;
import com.welmerex.gaea.client.html.view.bi.ColumnchartView;
import com.welmerex.gaea.client.html.view.bi.FontStyle;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * columnchart视图activity
 * 
 */
public class ChartViewActivity extends Activity 
{
	/**
	 * Source chart, set in onCreate from ParamStack; drawing also uses it for the maximum value,
	 * URL resolution and page link handling.
	 */
	private ColumnchartView columnchart = null;
	private ColumnchartView.ExcelReport excel = null;
	private ColumnchartView.TitleReport title = null;
	private ColumnchartView.DataReport data = null;
	private ColumnchartView.BiconfigReport biconfig = null;
	/**
	 * Replaced in init by the source chart's rect; its left and top become the view's first
	 * drawing origin.
	 */
	private Rect rect = new Rect();
	
	/**
	 * Visible area; it bounds panning and keeps the popup on screen.
	 */
	private int width = 0;
	private int height = 0;
	
	private int columnTitleHeight = 0; //图表标题高度
	private int propareaH = 0; 
	private int propareaW = 0;
	private Graphic grap = new Graphic(); //绘画
	/**
	 * Minimum legend row height; wrapped legend names take whole multiples of it.
	 */
	private int minHeight = 30;
	private GraphicalView2 mView = null;
	public int propAreaSpace = 10;	                    //属性说明距离绘图区左边和右边的距离
	private int maxTextWidth = 0; 						//Y轴文本宽度的最大值
	
	private int[] prop = null;							//属性
    /**
     * Indices below prop.length hold each series row height of the excel table, and index
     * prop.length holds the height of the category label strip under the plot, so the array needs
     * prop.length + 1 entries.
     */
    private int[] maxProptextH = null;					//属性表格最大行高数集
    private double MaxDataNum_ = 0.0;							//属性列的最大值
    /**
     * Pixel spacing between Y reference lines; draw may shrink it when it adds a level, and
     * because it is a field the smaller value carries into later redraws.
     */
    private int lineHeight_ = 0;
    /**
     * Layout of each category group: columngap comes before the group, column is the bar width and
     * columnspace sits between adjacent bars.
     */
    private int columngap = 0;	
    private int columnspace = 0;
    private int column = 0;
    /**
     * Width of one category label cell; in excel style also the width of the table's first column.
     */
    private int cellTextWidth = 0;
    /**
     * When set, the view draws at realHeight instead of the rect height; realWidth and realHeight
     * are the full chart size, which can exceed the visible area and be panned.
     */
    private boolean isScrolled = false;
    private int realWidth = 0;
    private int realHeight = 0;
    
    /**
     * Press and release points in view coordinates, written by GraphicalView2.onTouchEvent and
     * read by ColumnChart2.draw for hit tests and popup placement.
     */
    private int moursedownX = 0;
    private int moursedownY = 0;
    private int mourseupX = 0;
    private int mourseupY = 0;
    
    /**
     * Series index of the bar under the last press (-1 for none) and that bar's height; they
     * choose the attach column and the tap area for the popup.
     */
    int recordj = -1;
    int recHeight = 0;
    
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (columnchart == null)
		{
			columnchart = (ColumnchartView) ParamStack.popObj();
		}
		// init must run before the view is built, because GraphicalView2's constructor reads rect,
		// isScrolled, realWidth and realHeight copied here.
		init();
		AbstractChart mChart = new ColumnChart2();
		mView = new GraphicalView2(this, mChart, rect);
		// Runs after mView exists because it sets mView's background.
		setChartBackground();
		setContentView(mView);	
	}
    
    /**
     * Applies a non-empty background colour, then a background image that, if it loads, replaces
     * it; the catch swallows any exception and leaves the view's default background.
     */
    private void setChartBackground(){
    	try{
    		if(biconfig.col.backgroundcolor.length()>0){
    			int bgcolor = CSSUtil.parseColor(biconfig.col.backgroundcolor, 0xFFFFFFFF, true);
    			this.mView.setBackgroundColor(bgcolor);
    		}
    		
    		String imageSrc = columnchart.getUrlPath(biconfig.col.backgroundimg);
    		Bitmap mBitmap;
    		if(imageSrc.startsWith("\\data\\data\\com.welmerex.gaea.client\\files\\image")){
    			//去掉应用私有目录前缀，转换为以image开头的相对路径
    			mBitmap = FileUtil.getBitmap(imageSrc.substring(42).replace('\\','/'), this); 
    		}else{
    			mBitmap = FileUtil.getBitmap(imageSrc, this); 
    		}
    		
    		if (mBitmap != null) {
				mView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
    		}
    	}catch(Exception e){
    		
    	}
    }
	
	/**
	 * Copies layout values already computed by the source ColumnchartView; with a null columnchart
	 * every field keeps its default and biconfig stays null.
	 */
	private void init() 
	{
		if (columnchart != null) 
		{
			this.excel = columnchart.excel;
			this.title = columnchart.title;
			this.data = columnchart.data;
			this.biconfig = columnchart.biconfig;
			this.rect = columnchart.rect;
			this.width = Global.screenWidth_;
			// Usable height leaves out twice the task bar height as converted by
			// Utils.getAnScreenHeightNum.
			this.height = Global.screenHeight_-Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_*2);
			this.columnTitleHeight = columnchart.columnTitleHeight;
			this.propareaH = columnchart.propareaH;
			this.propareaW = columnchart.propareaW;
			this.grap = columnchart.grap;
			this.minHeight = columnchart.minHeight;
			this.propAreaSpace = columnchart.propAreaSpace;
			this.maxTextWidth = columnchart.maxTextWidth;	                    
			this.prop = columnchart.prop;
		    this.maxProptextH = columnchart.maxProptextH;
		    this.MaxDataNum_ = columnchart.MaxDataNum_;
		    this.lineHeight_ = columnchart.lineHeight_;
		    this.columngap = columnchart.columngap;	
		    this.columnspace = columnchart.columnspace;
		    this.column = columnchart.column;
		    this.cellTextWidth = columnchart.cellTextWidth;
		    this.isScrolled = columnchart.isScrolled;
		    this.realWidth = columnchart.realWidth;
		    this.realHeight = columnchart.realHeight;
		}
	}
	
	/**
	 * 绘图
	 * 
	 */
	public class ColumnChart2 extends AbstractChart 
	{
		/**
		 * Draws one frame in the order title, axis titles, legend, Y axis, bars and labels, excel
		 * table, then popup and focus outline, so the last two lie on top; x and y are the
		 * pan-adjusted origin from GraphicalView2.
		 */
		@Override
		public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) 
		{
			// The focus outline and popup are only collected during the bar loop and drawn at the
			// end.
			Rect_ focusRect = new Rect_();
			boolean isDrawfocusRect = false;
			boolean isDrawText = false;
			String popDrawText = "";
			
			//标题顶端左侧位置坐标
			int chartX = x;		
			int chartY = y;
			
			//绘制顶部标题
			if (biconfig.lay.showtitle) 
			{
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = width;
				clipRect_.Height = ChartViewActivity.this.columnTitleHeight;								
				// rect is the clip rect shifted down by emHeight - 3, the same offset every
				// DrawString call here keeps between clip and text rect.
				int emHeight = Graphic.getSingleHeight(FontStyle.convertSize(title.fstyle.font_size,Font.FONT_NORMAL));
				Rect_ rect = new Rect_();
				rect.X = chartX;
				rect.Y = emHeight-3+chartY;
				rect.Width = width;
				rect.Height = ChartViewActivity.this.columnTitleHeight;
				
				int color = CSSUtil.parseColor(title.fstyle.color, 0xFF000000, true);
				
				if (FontStyle.convertStyle(title.fstyle.font_style)) {
					paint.setTextSkewX(-0.25f);
				}
				if (FontStyle.convertWeight(title.fstyle.font_weight)) {
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(FontStyle.convertSize(title.fstyle.font_size,Font.FONT_NORMAL));
			
				grap.DrawString(title.textTop, paint, color, rect, 1, 1, false,
					false, true,canvas,clipRect_);
				// Skew and fake bold are reset after each title so the style does not leak into
				// later text drawn with the shared paint.
				paint.setTextSkewX(0f);
				paint.setFakeBoldText(false);
			}
			
			// Excel style replaces the legend with a data table under the plot, so every legend
			// branch below requires it to be off.
			boolean xstyle = "excel".equalsIgnoreCase(biconfig.lay.xstyle);
			
			//绘制x轴标题
			int xheight = 0;
			// xheight stays 0 when the X title is hidden, so later subtractions of it change
			// nothing.
			if (biconfig.lay.showtitlex) 
			{
				int fXsize = FontStyle.convertSize(title.fXstyle.font_size,Font.FONT_NORMAL);
				int color = CSSUtil.parseColor(title.fXstyle.color,0xFF000000, true);
				if (FontStyle.convertStyle(title.fXstyle.font_style)) {
					paint.setTextSkewX(-0.25f);
				}
				if (FontStyle.convertWeight(title.fXstyle.font_weight)) {
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(fXsize);
				xheight = Graphic.getSingleHeight(fXsize,title.textX,paint);
				
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY+height-xheight;
				clipRect_.Width = width;
				clipRect_.Height = xheight;
				int emHeight = Graphic.getSingleHeight(fXsize);
				Rect_ rect = new Rect_();
				rect.X = chartX;
				rect.Y = chartY+height-xheight+(emHeight-3);
				rect.Width = width;
				rect.Height = xheight;
				grap.DrawString(title.textX, paint, color, rect, 1, 1, false,
					false, true,canvas,clipRect_);
				paint.setTextSkewX(0f);
				paint.setFakeBoldText(false);
			}
			
			//绘制y轴标题
			int maxTextWid = 0;
			// maxTextWid is the left margin kept for the Y title: maxTextWidth when the title is
			// shown, else 0.
			if (biconfig.lay.showtitley) 
			{
				int fYsize = FontStyle.convertSize(title.fYstyle.font_size,Font.FONT_NORMAL);
				int color = CSSUtil.parseColor(title.fYstyle.color, 0xFF000000, true);
				
				if (FontStyle.convertStyle(title.fYstyle.font_style)) {
					paint.setTextSkewX(-0.25f);
				}
				if (FontStyle.convertWeight(title.fYstyle.font_weight)) {
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(fYsize);
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = maxTextWidth;
				clipRect_.Height = height;
				int emHeight = Graphic.getSingleHeight(fYsize);
				Rect_ rect = new Rect_();
				rect.X = chartX;
				rect.Y = emHeight-3+chartY;
				rect.Width = maxTextWidth;
				rect.Height = height;
				grap.DrawString(title.textY, paint, color, rect, 1, 1, false,
					false, true,canvas,clipRect_);	
			    maxTextWid = maxTextWidth;
				paint.setTextSkewX(0f);
				paint.setFakeBoldText(false);
			}
			
			//图表字体颜色,属性显示区域背景色
			int labelColor = CSSUtil.parseColor(biconfig.col.labelcolor, 0xFF000000, true);
			int nameColor = CSSUtil.parseColor(biconfig.col.nameareaCol, 0xFF000000, true);
			// Series colours cycle, so series i uses columncolors[i % columnSize].
			int[] columncolors = FontStyle.getSectorColors(biconfig.col.columncolors);
	        int columnSize = columncolors.length;
	        
	        //当x轴样式是excel或属性说明区域不隐藏时
			if (xstyle || !"hidden".equalsIgnoreCase(biconfig.lay.proparea)) 
			{
				//proparea设置为right时，属性说明从上往下显示
				if (!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea))
				{
					paint.setTypeface(null);
					paint.setTextSize(Font.FONT_NORMAL);
					int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
					// Right legend: a column whose left edge is maxTextWidth + 20 (18px swatch
					// plus gap) in from the right side, centred vertically by propareaH.
					int propAreaX = chartX + width - ChartViewActivity.this.propAreaSpace / 2 + 2 -
									(ChartViewActivity.this.maxTextWidth + 20);
					int propAreaY = chartY+ (height-ChartViewActivity.this.propareaH)/2;
					
					ArrayList<ColumnchartView.ExcelRowReport> row = excel.item;
					
					int count = 0;
					if (prop != null) {
						count = prop.length;
					}
					String[] nameItem = new String[count];
					int fh = 0;
					String cell = "";
					Rect_ clipRect_ = new Rect_();
					Rect_ rect = new Rect_();
			
					for (int i = 0; i < count; i++) {
						// Series names come from row 0 of the report at column prop[i]; with no
						// rows or an index past the row's cells the name is empty.
						if (row.size() > 0) {
							if (prop[i] < row.get(0).rowItem.size()) {
								cell = row.get(0).rowItem.get(prop[i]).cellItem;
								nameItem[i] = cell;
							} else {
								nameItem[i] = "";
							}
						} 
						else {
							nameItem[i] = "";
						}
	
						fh = grap.MeasureTextHeight(nameItem[i], paint,
								ChartViewActivity.this.maxTextWidth, true, 2).height_;
	
						// The 18px swatch is centred on the measured text height before fh is
						// raised to minHeight.
						grap.FillRectangle(propAreaX, (fh - 18) / 2 + propAreaY, 18, 18,
								columncolors[i % columnSize], paint, canvas);
																
						if (fh < ChartViewActivity.this.minHeight) {
							fh = ChartViewActivity.this.minHeight;
						}  	
						clipRect_.SetRect(propAreaX + 20, propAreaY,
								ChartViewActivity.this.maxTextWidth, fh);
						rect.SetRect(propAreaX + 20, emHeight-3+propAreaY,
								ChartViewActivity.this.maxTextWidth, fh);						
						grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, false, false, true,
								canvas, clipRect_);
						// Entries stack downward with 5px between them.
						propAreaY = propAreaY + fh + 5;
					}
				} 
				else if (!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea)|| "bottom".equalsIgnoreCase(biconfig.lay.proparea))) 
				{
					paint.setTypeface(null);
					paint.setTextSize(Font.FONT_NORMAL);
					int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
					// Top and bottom legend: entries flow left to right from propAreaSpace/2,
					// wrapping to a new minHeight row when the next entry would pass the right
					// margin.
					int propAreaX = chartX + ChartViewActivity.this.propAreaSpace / 2;
					int propAreaY = chartY+ChartViewActivity.this.columnTitleHeight;
					int propWidth = width - ChartViewActivity.this.propAreaSpace;
					// propareaH equal to minHeight means one legend row, which is centred: start =
					// margin + (propWidth - propareaW) / 2.
					if (ChartViewActivity.this.propareaH == ChartViewActivity.this.minHeight) {						
						propAreaX = ChartViewActivity.this.propAreaSpace / 2 +chartX+ (propWidth - ChartViewActivity.this.propareaW) / 2;
					}
					if("bottom".equalsIgnoreCase(biconfig.lay.proparea))
					{
						propAreaY = chartY + (height-xheight-ChartViewActivity.this.propareaH);
					}
					ArrayList<ColumnchartView.ExcelRowReport> row = excel.item;
					
					int count = 0;
					if (prop != null) {
						count = prop.length;
					}
					String cell = "";

					String[] nameItem = new String[count];
					Rect_ clipRect_ = new Rect_();
					Rect_ rect = new Rect_();
					int nameh = 0;
					for (int i = 0; i < count; i++) {
						if (row.size() > 0) {
							if (prop[i] < row.get(0).rowItem.size()) {
								cell = row.get(0).rowItem.get(prop[i]).cellItem;
								nameItem[i] = cell;
							} else {
								nameItem[i] = "";
							}
						} 
						else {
							nameItem[i] = "";
						}
						// Entry width = text width + 20 for the swatch and text offset + 5 gap.
						int fw = grap.getFontWidth(nameItem[i], paint)+20+5;
						//如果名字长度大于显示区域的宽度，则此名字要换行显示
						
						if (fw > propWidth) 
						{
							// Rows needed is fw / propWidth rounded up; e.g. fw 250 and propWidth
							// 100 give 2.5, so 3 rows and nameh = 3 * minHeight.
							float shang = (float) fw / propWidth; //名字所占行数
							if(shang>(int)(shang))
							{
								nameh = ((int)(shang)+1)*ChartViewActivity.this.minHeight;
							}
							else
							{
								nameh = ((int)(shang))*ChartViewActivity.this.minHeight;
							}	
							
							// At the left margin a long entry starts on the current row; otherwise
							// it starts one minHeight row lower.
							if (propAreaX == ChartViewActivity.this.propAreaSpace / 2 + chartX)
							{
								clipRect_.SetRect(propAreaX + 20, propAreaY,width - ChartViewActivity.this.propAreaSpace, nameh);
								rect.SetRect(propAreaX + 20, emHeight-3+propAreaY,width - ChartViewActivity.this.propAreaSpace, nameh);
								grap.FillRectangle(propAreaX, propAreaY, 18, 18,
										columncolors[i % columnSize], paint, canvas);
								
								grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, false, false, true,
										canvas, clipRect_);
							} 
							else 
							{
								propAreaX = chartX + ChartViewActivity.this.propAreaSpace / 2;
								propAreaY += ChartViewActivity.this.minHeight;								
								clipRect_.SetRect(propAreaX + 20, propAreaY,width - ChartViewActivity.this.propAreaSpace, nameh);
								rect.SetRect(propAreaX + 20, emHeight-3+propAreaY,width - ChartViewActivity.this.propAreaSpace, nameh);
								grap.FillRectangle(propAreaX, propAreaY, 18, 18,
										columncolors[i % columnSize], paint, canvas);
								grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, false, false, true,
										canvas, clipRect_);
							}
							// propAreaX stays at the left margin, so the next entry begins below
							// the wrapped text.
							propAreaY += nameh;
						} 
						else 
						{
							// An entry that no longer fits on the current row moves to the start
							// of the next minHeight row.
							if (propAreaX + fw > chartX + width - ChartViewActivity.this.propAreaSpace)
							{
								propAreaX = chartX + ChartViewActivity.this.propAreaSpace / 2;
								propAreaY += ChartViewActivity.this.minHeight;																
								clipRect_.SetRect(propAreaX + 20, propAreaY,fw, ChartViewActivity.this.minHeight);
								rect.SetRect(propAreaX + 20, emHeight-3+propAreaY,fw, ChartViewActivity.this.minHeight);
								grap.FillRectangle(propAreaX, propAreaY, 18, 18,
										columncolors[i % columnSize], paint, canvas);
								grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, false, false, true,
										canvas, clipRect_);
							} 
							else 
							{
								grap.FillRectangle(propAreaX, propAreaY, 18, 18,
										columncolors[i % columnSize], paint, canvas);														
								clipRect_.SetRect(propAreaX + 20, propAreaY,fw, ChartViewActivity.this.minHeight);
								rect.SetRect(propAreaX + 20, emHeight-3+propAreaY,fw, ChartViewActivity.this.minHeight);
								grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3,false, false, true,
										canvas, clipRect_);
							}
							propAreaX += fw;
						}
					}
				}
			}
			
			int count = 0;
			if (prop != null) {
				count = prop.length;
			}	
			
			paint.setTypeface(null);
			paint.setTextSize(Font.FONT_NORMAL);
			
			// Recomputed on every draw from the source chart with the current paint and
			// cellTextWidth.
			ChartViewActivity.this.MaxDataNum_ = columnchart.getMaxDataNum(ChartViewActivity.this.cellTextWidth,paint); //属性最大值
			
			int columnX = chartX;
			int columnY = chartY;
			int columnWidth = width;
			int columnHeight = height;
			// Plot area starts as the whole chart box, then loses the Y title margin, top title
			// and X title; for top and bottom it also loses the legend height, and top moves the
			// plot down by propareaH while bottom only shortens it.
			if (!xstyle && "hidden".equalsIgnoreCase(biconfig.lay.proparea)) 
			{
				columnX += maxTextWid;
				columnY += ChartViewActivity.this.columnTitleHeight;
			    columnWidth = width - maxTextWid;
			    columnHeight = height - ChartViewActivity.this.columnTitleHeight - xheight;
			} 
			else if (!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea))
			{
				columnX += maxTextWid;
				columnY += ChartViewActivity.this.columnTitleHeight;
			    // The right legend also takes its own column width from the plot.
			    columnWidth = width - maxTextWid - (ChartViewActivity.this.propAreaSpace / 2 + (ChartViewActivity.this.maxTextWidth + 20));
			    columnHeight = height - ChartViewActivity.this.columnTitleHeight - xheight;
			}
			else if (!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) 
					|| "bottom".equalsIgnoreCase(biconfig.lay.proparea))) 
			{
				columnX += maxTextWid;
				columnY += ChartViewActivity.this.columnTitleHeight;
				if("top".equalsIgnoreCase(biconfig.lay.proparea))
				{
					columnY += propareaH;
				}
			    columnWidth = width - maxTextWid;
			    columnHeight = height - ChartViewActivity.this.columnTitleHeight - xheight- ChartViewActivity.this.propareaH;
			}
			// Leaves room for the category label strip under the plot.
			columnHeight-=ChartViewActivity.this.maxProptextH[count]; //图表区Y轴高度-属性表格行高
			
			if(xstyle)
			{
				// Excel style also subtracts the title and X title heights and every series row of
				// the table under the plot.
				columnHeight = columnHeight - ChartViewActivity.this.columnTitleHeight - xheight;
				for (int k = 0; k < count; k++) //图表区Y轴高度-属性表格行高
				{
					columnHeight -=ChartViewActivity.this.maxProptextH[k]; 
				}	
			}
			
			// Two thirds of a digit string's height stays free at the top of the Y axis.
			int spaceMark = Graphic.getSingleHeight(Font.FONT_NORMAL,"1800",paint)*2/3;
			
			String strMarkwid = "";
			//最大值参照线可设最大条数
			int level = (columnHeight-spaceMark)/ChartViewActivity.this.lineHeight_;
			
			final int ONE = 10;
		    final int TWO = 20;
		    final int THREE = 30;		   
		    final int FIVE = 50;
		    final int TEN = 100;
		    int MARK = 0;
			int index = 0;

				 // level counts the reference-line steps that fit at the current lineHeight_; with
				 // no positive level or no free height the scaling is skipped and MARK stays 0.
				 if(level > 0 && columnHeight-spaceMark > 0){
				 boolean flag;
				 do {
					flag = false;
					// 最大值参照线范围
					double InitMark = ChartViewActivity.this.MaxDataNum_ / level;
					if (InitMark > 0) {
						while (InitMark >= 100) {
							InitMark /= 10;
							index++;
						}
						MARK = (int) InitMark;
					} else {
						while (InitMark > 0 && InitMark < 10) {
							InitMark *= 10;
							index++;
						}
						MARK = (int) InitMark;
					}
					// 设置值最小单位
					if (MARK <= 10) {
						// Any truncated value up to 10, including 0 or a negative one, becomes 10.
						MARK = ONE;
					} else if (MARK >= 11 && MARK <= 20) {
						MARK = TWO;
					} else if (MARK >= 21 && MARK <= 30) {
						MARK = THREE;
					} else if (MARK >= 31 && MARK <= 50) {
						MARK = FIVE;
					} else if (MARK >= 51 && MARK <= 99) {
						MARK = TEN;
					}
					// Undoes the scaling, multiplying by 10 once for each earlier division.
					for (int i = 0; i < index; i++) {
						MARK *= 10;
					}
					// 根据最大值的最小单位，得到陪衬参照线最大可设置条数
					int MaxMark = MARK * level; // 此时和最大值仍然可能相等，但是不会有误差
					// The top axis value sets the label column width measured below.
					strMarkwid = String.valueOf(MaxMark);
					// If the rounded scale still falls short of the maximum, one level is added
					// and lineHeight_ shrinks to fit it; index is reset so the next pass rescales
					// from the raw quotient.
					if (MaxDataNum_ > MaxMark) { // 此时再根据最大值分成的个数来得到最大值
						level++;// 重设level
						flag = true;
						ChartViewActivity.this.lineHeight_=(columnHeight-spaceMark)/level;
						index = 0;
					}
				} while (flag);
			 }
			
			paint.setTypeface(null);
			paint.setTextSize(Font.FONT_NORMAL);
			
			// Label column width is the widest label plus 6px; markwidbak keeps it for the axis
			// labels even after excel style widens markwid to cellTextWidth.
			int markwid = grap.getFontWidth(strMarkwid,paint) + 6;
			int markwidbak = markwid; 
			int markheight = Graphic.getSingleHeight(Font.FONT_NORMAL,strMarkwid,paint);	
			
			boolean showaxisy = biconfig.lay.showaxisy;
			boolean showline = "true".equalsIgnoreCase(biconfig.lay.showline);
			boolean showvalue = false;
			String labformat = biconfig.lay.columnlabelformat;
			// Value labels appear only when the label format contains the $VALUE placeholder.
			if(labformat!=null && labformat.indexOf("$VALUE")>=0)
			{
				showvalue = true;
			}	
			
			if (xstyle) 
			{
				if(markwid<ChartViewActivity.this.cellTextWidth)
				{
					markwid = ChartViewActivity.this.cellTextWidth; 
				}
				// Excel style starts the plot after the Y title margin and a first column of
				// cellTextWidth that holds the table's series names.
				columnX = columnX + maxTextWid + ChartViewActivity.this.cellTextWidth;
				columnY +=ChartViewActivity.this.columnTitleHeight;
			    columnWidth = width - maxTextWid - ChartViewActivity.this.cellTextWidth;
			}
		    else
		    {
		    	// Other styles keep the label column at the left of the plot.
		    	columnX += markwid;
		        columnWidth -= markwid;
		    }
			
			int linecolor = CSSUtil.parseColor(biconfig.col.lineColor, 0xFF000000, true);	
			//Y轴
			int pointx = 0;
			int pointy = 0;
			int numMark = 0;
			Rect_ clipRect_ = new Rect_();
			Rect_ rect = new Rect_();
			int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
			for (int i = 0; i <=level; i++) {
				pointx = columnX;
				// Line i sits i * lineHeight_ above the plot bottom and is labelled i * MARK.
				pointy = columnY + columnHeight - ChartViewActivity.this.lineHeight_ * i;
				// The baseline is always drawn; other gridlines only when showline is true.
				if (showline || i == 0) {
					grap.DrawLine(pointx, pointy, pointx + columnWidth,
						pointy, linecolor, paint, canvas, 1);
				}
				
				// Axis segments join each level to the next, so none rises from the top level.
				if (i != level && showaxisy) 
				{
					grap.DrawLine(pointx, pointy, pointx, pointy
								- ChartViewActivity.this.lineHeight_, linecolor, paint, canvas, 1);
				}
				
				numMark = i * MARK;
				// The zero label sits above the baseline; the others are centred on their line.
				if(i == 0)
				{
					clipRect_.SetRect(pointx - markwidbak, pointy - markheight,
						markwidbak, markheight);
					rect.SetRect(pointx - markwidbak, pointy - markheight+(emHeight-3),
							markwidbak, markheight);
				}
				else
				{
					clipRect_.SetRect(pointx - markwidbak, pointy - markheight/2,
							markwidbak, markheight);
					rect.SetRect(pointx - markwidbak, pointy - markheight/2+(emHeight-3),
							markwidbak, markheight);
				}
				
				grap.DrawString(String.valueOf(numMark), paint,
						0xFF000000, rect, 1, 3, true, false, false,
						canvas, clipRect_);
			}		
		
			//柱状图注解的背景颜色，字体颜色
			int popcolor = CSSUtil.parseColor(biconfig.col.popColor, 0xFF000000, true);
			int popbackgroundColor = CSSUtil.parseColor(biconfig.col.popBackGroundColor, 0xFFFFFFFF, true);
			
			//绘制柱状图
			int colx = columnX;
			int coly = columnY + columnHeight;
			int cellx = 0;
			int celly = 0;
			ArrayList<ColumnchartView.ExcelRowReport> row = excel.item;
			
			int colorCount = 0;
			int maxRectH = 0;
			int cellH = 0;
			
			//柱状图绘制限制在图表区域内
			int maxcolWidth = columnWidth;
			// Bars are clipped to the plot box so a value above the top step cannot draw over the
			// titles.
			Rect_ clipRect1 = new Rect_();
			clipRect1.SetRect(columnX, columnY, columnWidth, columnHeight);
			
			// Row 0 holds the series names, so data rows start at 1; each row is one category
			// group.
			for (int i = 1; i < row.size(); i++) 
			{
				cellx = colx + ChartViewActivity.this.columngap;
				celly = coly;
				maxRectH = 0;
				
				for (int j = 0; j < count; j++)
				{
					if (prop[j] < row.get(i).rowItem.size()) {
						String cell = row.get(i).rowItem.get(prop[j]).cellItem;
						// Bar height = value / MARK * lineHeight_; e.g. 450 with MARK 200 and
						// lineHeight_ 40 gives 90px. parseToFloat is given 0.0f as its default.
						cellH = (int) ((Utils.parseToFloat(cell, 0.0f) / MARK) * lineHeight_);
						if(maxRectH<cellH)
						{
							maxRectH = cellH;
						}
						colorCount = j % columnSize;
						
						// save and restore limit the clip to this one bar.
						canvas.save();
						canvas.clipRect(clipRect1.X, clipRect1.Y, clipRect1.X+clipRect1.Width, clipRect1.Y+clipRect1.Height);
						grap.FillRectangle(cellx, celly - cellH, ChartViewActivity.this.column, cellH,
									columncolors[colorCount], paint,canvas);
						canvas.restore();
						
						// On a press, the bar holding the press point becomes the focus bar, and
						// its series index and height are stored for the tap test on release.
						if(isClick == 1)
						{
							boolean isContainDown = isInRectangle(cellx, celly - cellH, ChartViewActivity.this.column, cellH, ChartViewActivity.this.moursedownX, ChartViewActivity.this.moursedownY);
							if(isContainDown){
								isDrawfocusRect = true;
								focusRect.SetRect(cellx, celly - cellH, ChartViewActivity.this.column, cellH);
								ChartViewActivity.this.recordj = j;
								recHeight = cellH;
							}
						}
						
						if(showvalue)
						{
							DecimalFormat df=new DecimalFormat("0.0");
							String num = df.format(Utils.parseToFloat(cell, 0.0f));
							String labfor = labformat.replace("$VALUE",num);
							int labwid = Graphic.getSingleWidth(Font.FONT_NORMAL, labfor)+4;
							// labX centres the label over the bar: half of how much wider the
							// label is than the bar.
							int labX = (labwid - ChartViewActivity.this.column) / 2;
							Rect_ clipRect2 = new Rect_();
							Rect_ rect2 = new Rect_();
							// The label clip runs from the plot top down to the bar top.
							clipRect2.SetRect(cellx-labX, columnY, labwid, columnHeight-cellH);
							rect2.SetRect(cellx-labX, celly-cellH-3, labwid, emHeight);
							grap .DrawString(labfor, paint,
									labelColor, rect2, 3, 3, false, false, true, canvas,
									clipRect2);
						}
						
						// The next bar follows with columnspace between bars but none after the
						// last.
						cellx += ChartViewActivity.this.column;
						if (j != count - 1) {
							cellx += ChartViewActivity.this.columnspace;
						}
					}
				}		
				
				// Category text is cell 0 of the row, drawn in the strip below the plot.
				String text = "";
				if(row.get(i).rowItem.size()>0)
				{
					text = row.get(i).rowItem.get(0).cellItem;
				}					
				
				if(i == 1)
				{
					// The first group's label cell is widened by columngap/2.
					clipRect_.SetRect(colx, coly,ChartViewActivity.this.cellTextWidth + ChartViewActivity.this.columngap / 2, ChartViewActivity.this.maxProptextH[count]);
					rect.SetRect(colx, emHeight-3+coly,ChartViewActivity.this.cellTextWidth + ChartViewActivity.this.columngap / 2, ChartViewActivity.this.maxProptextH[count]);
				}
				else
				{
					clipRect_.SetRect(ChartViewActivity.this.columngap / 2 + colx, coly,ChartViewActivity.this.cellTextWidth, ChartViewActivity.this.maxProptextH[count]);
					rect.SetRect(ChartViewActivity.this.columngap / 2 + colx, emHeight-3+coly,ChartViewActivity.this.cellTextWidth, ChartViewActivity.this.maxProptextH[count]);
				}
				
				Rect_ clipRect2 = new Rect_();
				// Labels are clipped to the strip directly under the plot, as wide as the plot.
				clipRect2.SetRect(clipRect1.X, clipRect1.Y+clipRect1.Height, maxcolWidth, ChartViewActivity.this.maxProptextH[count]);
				grap.DrawString(text, paint, nameColor, rect, 1, 3,false, false, true, canvas, clipRect2);
				
				// On a tap, the group's tap area starts at colx + columngap, is cellTextWidth -
				// columngap wide and rises recHeight from the baseline; recordj picks the
				// data.attachCol entry naming the cell used as popup text.
				if(isClick == 2)
				{
					int clickX = colx + columngap;
					int clickY = coly - recHeight;
					int clickW = cellTextWidth - columngap;
					int clickH = recHeight;
					String popText = "";
					String attCol = "";
					if(recordj!=-1)
					{
						attCol = data.attachCol.get(ChartViewActivity.this.recordj); //指定属性列，所带回的属性
					}
					
					// An attach column that converts to -1 or falls outside the row's cells leaves
					// the popup text empty.
					int attachId = BiUtil.converToInt(attCol,-1);
					if(attachId>=0 && attachId<row.get(i).rowItem.size())
					{
				        popText = row.get(i).rowItem.get(attachId).cellItem; //根据设置的属性列，获取对应属性					        
					}
					int pointx1 = ChartViewActivity.this.mourseupX;
					int pointy1 = ChartViewActivity.this.mourseupY;
					if(isInRectangle(clickX, clickY, clickW, clickH, pointx1, pointy1))							
					{
						isDrawText = true;
						popDrawText = popText;
						// Setting isClick to -1 stops later groups in this frame, and later
						// frames, from retesting the tap.
						isClick = -1;
					}						
				}
				// The next group starts where this group's last bar ended.
				colx = cellx;
			}
			
			//绘制左边纵排列表
			if(xstyle)
			{
				// The table starts at the left of the first column, below the category strip.
				int excelx = columnX - markwid;
				int excely = columnY + columnHeight + ChartViewActivity.this.maxProptextH[count];
			
				int ex = 0;
				int ey = 0;
				for(int i=0;i<row.size();i++)
				{
					ex = excelx;
					ey = excely;
					
					// Row 0 fills the first column with a swatch and series name for each table
					// row, rules a line above each row, then a closing line and the left border.
					if(i==0)
					{
						for(int j=0;j<count;j++)
						{
							int fh = 0;
							clipRect_.SetRect(ex+20, ey, markwid-20,ChartViewActivity.this.maxProptextH[j]);
							rect.SetRect(ex+20, emHeight-3+ey, markwid-20,ChartViewActivity.this.maxProptextH[j]);
							
							if (prop[j] < row.get(i).rowItem.size()) 
							{
								String cellText = row.get(i).rowItem.get(prop[j]).cellItem;
								grap.DrawString(cellText,paint, nameColor, rect, 1, 3, false, false, true,
										canvas, clipRect_);							
								fh = grap.MeasureTextHeight(cellText,paint,markwid-20,true,2).height_;
							}
							
							// Short names get a square of side fh - 2 centred in the 20px swatch
							// area, e.g. fh 14 gives side 12 at dx 4; taller names get an 18px
							// square centred on the text.
							if(fh-18<=0)
							{
								int dx = (20-(fh-2))/2;
								grap.FillRectangle(ex+dx, ey+2, fh-2, fh-2,
										columncolors[j % columnSize], paint, canvas);
							}
							else
							{
								grap.FillRectangle(ex+1, (fh - 18) / 2 + ey, 18, 18,
										columncolors[j % columnSize], paint, canvas);	
							}
																
							grap.DrawLine(ex, ey, ex+columnWidth+markwid, ey, linecolor, paint, canvas, 1);
							
							ey += ChartViewActivity.this.maxProptextH[j];
						}
						grap.DrawLine(ex, ey, ex+columnWidth+markwid, ey, linecolor, paint, canvas, 1);
						grap.DrawLine(ex, excely, ex, ey, linecolor, paint, canvas, 1);
					}
					else
					{
						// Data rows write each series value into its own table row under the
						// matching category.
						for(int j=0;j<count;j++)
						{
							if(i==1)
							{
								clipRect_.SetRect(ex, ey, ChartViewActivity.this.columngap / 2 + markwid,ChartViewActivity.this.maxProptextH[j]);
								rect.SetRect(ex, emHeight-3+ey, ChartViewActivity.this.columngap / 2 + markwid,ChartViewActivity.this.maxProptextH[j]);
							}
							else
							{
								clipRect_.SetRect(ex, ey, markwid,ChartViewActivity.this.maxProptextH[j]);
								rect.SetRect(ex, emHeight-3+ey, markwid,ChartViewActivity.this.maxProptextH[j]);
							}
							
							if (prop[j] < row.get(i).rowItem.size()) 
							{
								String cellText = row.get(i).rowItem.get(prop[j]).cellItem;
								if (prop[j] < row.get(i).rowItem.size()) 
								{
									grap.DrawString(cellText,paint, nameColor, rect, 1, 3, false, false, true,
										canvas,clipRect_);
								}
								// ey advances only when the row has the cell, so a missing cell
								// moves the later values of that column up one table row.
								ey += ChartViewActivity.this.maxProptextH[j];
							}
						}
					}	
					
					// Columns advance by markwid, the first data column by an extra columngap/2 to
					// line up with the first category label, and a vertical rule closes each
					// column through the category strip.
					if(i==1)
					{
						excelx = excelx+markwid+ChartViewActivity.this.columngap/2;
					}
					else
					{
						excelx+=markwid;
					}
					grap.DrawLine(excelx, ey, excelx, excely - ChartViewActivity.this.maxProptextH[count], linecolor, paint, canvas, 1);
				}	
			}
			
			//绘制泡泡文本
			if(isDrawText)
			{
				// The popup and focus outline are drawn last so they lie above bars and labels.
				if(popDrawText!=null&&popDrawText.length()>0)
				{
				    int popax = ChartViewActivity.this.mourseupX;
				    int popay = ChartViewActivity.this.mourseupY;
				    this.drawPopCanvas(popax,popay,popDrawText,popcolor,popbackgroundColor,canvas);
				}
			}
			if(isDrawfocusRect)
			{
				Paint p = new Paint();
				// The outline uses a new Paint, so the text settings left on the shared paint are
				// not involved.
				grap.DrawRectangle(focusRect.X, focusRect.Y, focusRect.Width, focusRect.Height, Color.rgb(255, 203, 46), p, canvas);
			}
		}
		
		/**
		 * 判断某坐标点是否在矩形内
		 * 
		 * @param x矩形左上角x坐标
		 * @param y矩形左上角y坐标
		 * @param w矩形的宽度
		 * @param h矩形的高度
		 * @param pointx点的x坐标
		 * @param pointy点的y坐标
		 * @return
		 */
		private boolean isInRectangle(int x, int y, int w, int h, int pointx,int pointy) {
			// Bounds are inclusive, so a point on the right or bottom edge (x + w, y + h) counts
			// as inside.
			boolean isIn = false;
			if (pointx >= x && pointx <= x + w) {
				if (pointy >= y && pointy <= y + h) {
					isIn = true;
				}
			}
			return isIn;
		}
		
		/**
		 * 绘制弹出文本，若文本为链接则打开链接
		 * 
		 * @param x
		 * @param y
		 * @param text
		 * @param textcolor
		 * @param background
		 * @param canvas_
		 */
		private void drawPopCanvas(int x, int y,String text,int textcolor,int background, Canvas canvas_) {
			// Text starting with any of these prefixes is treated as a link and opened instead of
			// drawn.
			if (text!=null && (text.startsWith("http") || text.startsWith("res")
					|| text.startsWith("sys") || text.startsWith("download@")
					|| text.startsWith("javascript:") || text.startsWith("file:")
					|| text.startsWith("script:") || text.startsWith("tel:") )
					|| text.startsWith("open:")
					|| text.startsWith("browser:")
					|| text.startsWith("ftp:")
					|| text.startsWith("sftp:")
					|| text.startsWith("sendsms:")
					|| text.startsWith("https:")) {
				String url = text;
				short target_ = 1;
				// A ';' splits the link from its target; the URL keeps the ';', and _self, _parent
				// and _top map to 0, 2 and 3, anything else to 1.
				int index = text.indexOf(';');
				if (index != -1) {
					url = text.substring(0, index + 1);
					String target = text.substring(index + 1);
					if (target.equalsIgnoreCase("_self")) {
						target_ = 0;
					} else if (target.equalsIgnoreCase("_parent")) {
						target_ = 2;
					} else if (target.equalsIgnoreCase("_top")) {
						target_ = 3;
					}
				}
				// The source chart resolves the URL, and its page opens it with the chart's own
				// context as the activity.
				String onclick = columnchart.getUrlPath(url);
				HtmlPage page = columnchart.getPage();
				AttributeLink link = new AttributeLink(onclick, target_);
				if (link != null && page != null) {
					page.handleLinkOpen(link, columnchart,false, (Activity) columnchart.con_);
				}
			} else {
				int textw = 0;
				int texth = 0;

				Paint p = new Paint();
				// Popup width is 50px for short text and half the screen width otherwise; the
				// height follows the wrapped text but is at least 50px.
				if (grap.getFontWidth(text, p) < 50) {
					textw = 50;
				} else {
					textw = Global.screenWidth_ / 2;
				}
				texth =grap .MeasureTextHeight(text, p, textw, true,2).height_;
				if (texth < 50) {
					texth = 50;
				}
				int textx = x;
				// The box is shifted left or up so it ends inside the visible width and height.
				if(x+textw>ChartViewActivity.this.width)
				{
					textx = ChartViewActivity.this.width - textw;
				}
				int texty = y;
				if(y+texth>ChartViewActivity.this.height)
				{
					texty = ChartViewActivity.this.height-texth;
				}
				Rect_ popRect = new Rect_();
				popRect.SetRect(textx,texty,textw,texth);
				grap .FillRectangle(popRect.X,
						popRect.Y,popRect.Width, popRect.Height, background, p, canvas_);
				
				int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
				Rect_ clipRect_ = new Rect_();
				Rect_ rect_ = new Rect_();
				clipRect_.SetRect(popRect.X,	popRect.Y,popRect.Width,popRect.Height);
				rect_.SetRect(popRect.X,popRect.Y+(emHeight-3),popRect.Width,
						popRect.Height);
				grap.DrawString(text, p,
						textcolor, rect_, 3, 3,
						false, false, true, canvas_, clipRect_);		
			}

		}
	}
	
	/**
	 * Full-screen view that paints ColumnChart2 at a movable origin and feeds touch input into the
	 * activity fields and the chart's isClick.
	 */
	public class GraphicalView2 extends View {
		/** The {@link AbstractChart} to be rendered. */
		private final AbstractChart mChart;
		/** The user interface thread handler. */
		private final Handler mHandler;
		/** The rectangle bounds of the graphical control. */
		protected Rect mRect = new Rect();
		/** A paint to draw the graphical control. */
		private final Paint mPaint = new Paint();

		public float dx;// x移动的距离
		public float dy;// y移动的距离
		private float oldX;// 移动之前的x坐标
		private float oldY;// 移动之前的y坐标
		/**
		 * Drawing origin and size passed to the chart; left2 and top2 change while dragging.
		 */
		private int top2;
		private int left2;
		private int width2;
		private int height2;

		/**
		 * Create a new graphical view.
		 * 
		 * @param context
		 *            the context
		 * @param chart
		 *            the chart to be drawn
		 */
		public GraphicalView2(Context context, AbstractChart chart, Rect rect) {
			super(context);
			mChart = chart;

			this.mRect = rect;

			mHandler = new Handler();
			top2 = mRect.top;

			left2 = mRect.left;
			width2 = mRect.width();
			height2 = mRect.height();
			// The width is always realWidth; the height is realHeight only when the chart scrolls,
			// otherwise the rect height.
			if (isScrolled) {
				this.height2 = realHeight;
			}
			width2 = realWidth;
		}

		/**
		 * This method is called when the view should render its content.
		 * 
		 * @param canvas
		 *            the canvas
		 */
		@Override
		protected void onDraw(Canvas canvas) 
		{
				super.onDraw(canvas);

				mChart.draw(canvas, left2, top2, width2, height2, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean z = true;
			int action = event.getAction();
			float newX = event.getX();
			float newY = event.getY();
			if (action == MotionEvent.ACTION_MOVE)
			{
				// oldX and oldY hold the last press position or the last accepted move position.
				if ((oldX >= 0) || (oldY >= 0)) 
				{
					boolean isContainX = false; // 标识本次x方向移动后是否仍在边界范围内。 

					dx = newX - oldX; // 计算x偏移量。

					// Horizontal pan keeps left2 between width - realWidth - 5 and 5; a move past
					// either end snaps to 0 or width - realWidth, e.g. width 480 and realWidth 800
					// allow -324 to 4 and snap to 0 or -320.
					int leftdx = left2 + (int) dx; // 判断移动后是否超过矩形区域边界。
					if (leftdx < 5
							&& leftdx > width - realWidth - 5) { // 容错=5。
						isContainX = true;
						left2 += (int) dx;
					} else if (dx >= 0) {
						left2 = 0;
					} else {
						left2 = width - realWidth;
					}

					boolean isContainY = false;
					dy = newY - oldY;
					// Vertical pan keeps top2 strictly between height - realHeight and 0;
					// otherwise it snaps to 0 when moving down or height - realHeight when moving
					// up.
					int topdy = top2 + (int) dy;
					if (topdy < 0
							&& topdy > height - realHeight) {
						isContainY = true;
						top2 += (int) dy;
					} else if (dy >= 0) {
						top2 = 0;
					} else {
						top2 = height - realHeight;
					}

					repaint();
					// 使图表跟随手指移动。
					if (isContainX) {
						// The anchor only moves on an accepted step, so after a clamped move the
						// next offset is measured from the old anchor.
						oldX = newX;
					}
					if (isContainY) {
						oldY = newY;
					}
				}
			}
			else if (action == MotionEvent.ACTION_DOWN) 
			{
				// A press clears the previous focus bar and sets isClick to 1 so the redraw finds
				// the bar under the finger.
				recordj = -1;
				ChartViewActivity.this.recHeight = 0;				
				oldX = event.getX();
				oldY = event.getY();
				ChartViewActivity.this.moursedownX = (int) oldX;
				ChartViewActivity.this.moursedownY = (int) oldY;
				setIsClick(1);
				repaint();
			} 
			else if(action == MotionEvent.ACTION_UP)
			{
				// The release point is kept for popup placement and the tap test; a release within
				// 5px of the press on both axes is a tap (2), anything else cancels the click
				// (-1).
				ChartViewActivity.this.mourseupX = (int) newX;
				ChartViewActivity.this.mourseupY = (int) newY;
				//点击事件
				if (ChartViewActivity.this.moursedownX >= ChartViewActivity.this.mourseupX - 5&& ChartViewActivity.this.moursedownX <= ChartViewActivity.this.mourseupX + 5 
						&& ChartViewActivity.this.moursedownY >= ChartViewActivity.this.mourseupY - 5 && ChartViewActivity.this.moursedownY <= ChartViewActivity.this.mourseupY + 5)
				{
					setIsClick(2);
				}
				else
				{
					setIsClick(-1);
				}		
				repaint();
			}
			else {
				// Other actions fall back to View's default handling.
				z = super.onTouchEvent(event);
			}
			return z;

		}

		public void repaint() {
			invalidate();
		}

		/**
		 * Writes the chart's isClick, which the next draw reads.
		 */
		public void setIsClick(int isClick_) {
			if (this.mChart != null) {
				this.mChart.isClick = isClick_;
			}
		}
	}
}
