/*
 * Renders a curve (line) chart preview for a page whose report view is a CurveChartView. The
 * constructor copies that view's parsed report, configuration and layout numbers into this object.
 * getView then wraps a ColumnChart drawer in a GraphicalView. On every repaint, ColumnChart.draw
 * lays out the titles, the legend, the y-axis scale, one marker per series per data row, the
 * joining lines, an optional table of values and a tap pop-up. GraphicalView turns drags into
 * scroll offsets and turns presses and releases into the chart's isClick state. The mouse fields
 * and recordj/recHeight are shared between the touch handler and draw, so a tap only takes effect
 * on the repaints that follow it.
 */
package com.welmerex.gaea.client.html.view.bi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

public class CurveChartPreviewView extends com.welmerex.gaea.client.html.view.View {

	private boolean isErr;
	public HtmlPage page;
	public Context con_ = null;
	private CurveChartView curveView = null;
	public CurveChartView.ExcelReport excel = new CurveChartView.ExcelReport();
	public CurveChartView.TitleReport title = new CurveChartView.TitleReport();
	public CurveChartView.DataReport data = new CurveChartView.DataReport();
	public CurveChartView.BiconfigReport biconfig = new CurveChartView.BiconfigReport();
	public CurveChartView.Biconfig bic =null;
	public Rect rect = new Rect();
	public int width = 0;
	public int height = 0;
	public int columnTitleHeight = 0;
	public int propareaH = 0;
	public int propareaW = 0;
	public Graphic grap = new Graphic();
	public int minHeight=30;
	public GraphicalView mView = null;
	public Element pDataEle_ = null;
	public String dataUrl_;
	public int propAreaSpace=10;
	public int maxTextWidth=0;//功能注释：需要推算出x轴坐标文字的长度

	/**
	 * Column indexes of the plotted series, one entry per curve; null means no series is drawn.
	 */
	public int[] prop=null;
	/**
	 * Tallest wrapped text height per series row, with one extra slot at index prop.length for the
	 * row of category names, so it needs at least prop.length + 1 entries.
	 */
	public int[] maxProptextH=null;
	public double MaxDataNum_=0;
	public double MinDataNum_=0;//最小数量变量，实现从数据最小处算起
	/**
	 * Value at the bottom grid line; only the "original_e" and "normal_e" y styles change it from
	 * the copied value.
	 */
	public int startMark_=0;
	/**
	 * Pixel distance between horizontal grid lines; draw divides by it, so it must be positive.
	 */
	public int lineHeight_=0;
	/**
	 * Width given to one category's value label and its tap area under or above each data point.
	 */
	public int cellTextWidth=0;
	public int dataType_;
	public int useDataType_;
	private int curveline_ = 1;
	public boolean isScrolled = false;//is need show bar and scroll
	public int realWidth = 0;//the true width
	public int realHeight = 0;//the true height
	
	//功能注释：鼠标按下和弹起，目前是点击表示
	private int moursedownX=0;
	private int moursedownY=0;
	private int mourseupX=0;
	private int mourseupY=0;
	
	/**
	 * Series index and pixel height of the point hit by the last press; the press resets them and
	 * draw uses them on the release pass to find the attached pop-up text.
	 */
	int recordj = -1;
	int recHeight = 0;

	/**
	 * Pixel position of one drawn data point, kept so the joining lines can be drawn after all
	 * markers.
	 */
	class CurveInfo{
		private int startx,starty;
	}
    /**
     * Reads the page's report view at once, so the page's reportView_ must already hold a
     * CurveChartView when this element is built.
     */
    public CurveChartPreviewView(Element elem) {
    	 super(elem);
 		 setPropertiesFromAttributes();
    }
    @Override
    public void setParent(View parent) {
    	super.setParent(parent);
    }

	 /**
	  * Object fields (report sections, rect, grap, prop, maxProptextH) are shared references with
	  * the CurveChartView, so changes made here reach it too. Primitive fields are snapshots taken
	  * at this moment.
	  */
	 private void setPropertiesFromAttributes() {
		HtmlPage htmlpage = getPage();
		curveView =(CurveChartView) htmlpage.reportView_;
		page = htmlpage;
		excel = curveView.excel;
		title = curveView.title;
		data = curveView.data;
		biconfig = curveView.biconfig;
		bic = curveView.bic;
		rect = curveView.rect;
		// The canvas size comes from the screen rather than from the report view, minus twice the
		// task bar height converted by Utils.
		width = Global.screenWidth_;
		height = Global.screenHeight_ - Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_*2);
		columnTitleHeight = curveView.columnTitleHeight;
		propareaH = curveView.propareaH;
		propareaW = curveView.propareaW;
		grap = curveView.grap;
		minHeight = curveView.minHeight;
		dataType_ = curveView.dataType_;
		useDataType_ = curveView.useDataType_;
		dataUrl_ = curveView.dataUrl_;
		propAreaSpace=curveView.propAreaSpace;
		maxTextWidth=curveView.maxTextWidth;
		prop=curveView.prop;
		maxProptextH=curveView.maxProptextH;
		MaxDataNum_=curveView.MaxDataNum_;
		MinDataNum_ = curveView.MinDataNum_;
		startMark_=curveView.startMark_;
		lineHeight_=curveView.lineHeight_;
		curveline_=curveView.curveline_;
		cellTextWidth=curveView.cellTextWidth;
		isScrolled=curveView.isScrolled;
		realWidth=curveView.realWidth;
		realHeight=curveView.realHeight;
		
    }
	   /**
	    * Builds the drawable view over the full screen-sized rect, then applies the configured
	    * background colour and background image.
	    */
	   @Override
	    public android.view.View getView(final Context context) {
		   con_ = context;
	        // rect is the same object as the report view's rect, so these assignments also resize
	        // the report view's rectangle.
	        rect.top = 0;
			rect.left = 0;
			rect.right = width;
			rect.bottom = height;
			// The chart needs the fields copied in the constructor, and its draw method reads them
			// on every repaint.
			AbstractChart mChart = new ColumnChart(context);
			mView = new GraphicalView(context, mChart,rect);
			mView.setId(viewId);
	        try{
		        //设置背景色和背景图
		        if(biconfig.col.backgroundcolor.length()>0){
		        	// An empty colour string keeps the view's default background.
		        	int bgcolor = CSSUtil.parseColor(biconfig.col.backgroundcolor, 0, true);
		        	mView.setBackgroundColor(bgcolor);
		        }
	        	// Any exception thrown while setting the background is ignored, and the view is
	        	// returned without that background.
	        	String imageSrc = getUrlPath(biconfig.col.backgroundimg);
	        	Bitmap mBitmap = null;
	        	// The literal prefix runs through the backslash after "files" and is 42 characters
	        	// long, so the substring starts at "image". The backslashes are then turned into
	        	// forward slashes before the bitmap lookup.
	        	if (imageSrc.startsWith("\\data\\data\\com.welmerex.gaea.client\\files\\image")) {
	        		//去掉应用文件目录前缀，保留image目录
	        		imageSrc = imageSrc.substring(42);
	        		imageSrc = imageSrc.replace('\\', '/');
	        		mBitmap = FileUtil.getBitmap(imageSrc, context);
	        	} else {
	        		mBitmap = FileUtil.getBitmap(imageSrc, context);
	        	}
		        if (mBitmap != null){
		        	BitmapDrawable  mBitmapDrawable = new BitmapDrawable(mBitmap);	        	
			        mView.setBackgroundDrawable(mBitmapDrawable);
		        }
	        }catch(Exception e){
	        	
	        }
		return mView;
	    }

    /**
     * Turns a column reference such as "$C" into a zero-based index; for example "$C" gives 2.
     * Null, empty input, input without a leading '$' or input with a non-letter after it returns
     * defaultInt, while "$" alone returns 0.
     */
    public int converToInt(String nameCol,int defaultInt){
		int result = defaultInt;
		if(nameCol== null || nameCol.length() ==0 || !nameCol.startsWith("$"))
			return result;
		nameCol = nameCol.toUpperCase();
		result = 0;
		// Walks from the last character down to index 1, so the '$' is skipped. Each letter adds
		// (letter - 'A') times 26 to the power of its distance from the end; "$AB" gives 0*26 + 1
		// = 1.
		for(int i = nameCol.length()-1;i> 0;i--){
			char c = nameCol.charAt(i);
			if(c<'A' || c>'Z')
				return defaultInt;
			result +=(c-65)*(int)Math.pow(26, nameCol.length()-i-1);
		}
		return result;
	}
	
	/**
	 * Acts on the text attached to a tapped point. Text that begins with a link scheme opens that
	 * link, and any other text is painted in a box near (x, y).
	 */
	private void drawPopCanvas(int x,int y,String popText,int popTextColor,int popBgColor,Canvas canvas){
		String displaytext = Utils.unescapeXml(popText);
		if(displaytext != null 
				&& (displaytext.startsWith("http") || displaytext.startsWith("res") 
						|| displaytext.startsWith("sys") || displaytext.startsWith("download@")
						|| displaytext.startsWith("javascript:") || displaytext.startsWith("file:")
						|| displaytext.startsWith("script:") || displaytext.startsWith("tel:")) || displaytext.startsWith("open:")
						 || displaytext.startsWith("browser:") || displaytext.startsWith("ftp:") || displaytext.startsWith("sftp:")
						 || displaytext.startsWith("sendsms:") || displaytext.startsWith("https:")){
			
				String target = "_blank";
				String url = displaytext;
				target = "_blank";
				// An optional ";target" suffix names the link target; without it the target stays
				// "_blank".
				int index = displaytext.indexOf(';');
				if (index != -1) {
					url = displaytext.substring(0, index);
					target = displaytext.substring(index + 1).trim();
				}

				// The URL is resolved by the report view, and the link only opens when Utils
				// returns an attribute and the page is known.
				url = curveView.getUrlPath(url);
				HtmlPage parentpage = page;
				final AttributeLink attr = Utils.linkHref(target, url);
				if(attr!=null && parentpage!=null)
					parentpage.handleLinkOpen(attr, curveView, false, (Activity)con_);
		}else{
			Paint p = new Paint();
			int textw = grap.getFontWidth(displaytext, p);
			// Box width is 50 when the text is narrower than 50 and half the screen width
			// otherwise. Height is the wrapped text height, but at least 50.
			if (textw < 50){
				textw = 50;
			} else {
				textw = Global.screenWidth_/2;
			}
			int texth = grap.MeasureTextHeight(displaytext, p, textw, true, 2).height_;
			if (texth < 50){
				texth = 50;
			}
			// Moves the box left or up so it ends inside the canvas; for x 900, width 1080 and box
			// width 540, textx becomes 540.
			int textx = x;
			if ( x+textw > width){
				textx = width - textw;
			}
			int texty = y;
			if ( y+texth > height){
				texty = height - texth;
			}
			Rect_ popRect = new Rect_();
			popRect.SetRect(textx, texty, textw, texth);
			
			grap.FillRectangle(popRect.X, popRect.Y, popRect.Width, popRect.Height,
					popBgColor, p, canvas);
			
			int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL); 
			Rect_ clipRect_ = new Rect_();
			Rect_ rect_ = new Rect_();
			clipRect_.SetRect(popRect.X, popRect.Y, popRect.Width, popRect.Height);
			// The text rectangle is shifted down by the font height minus 3, the same baseline
			// offset used for every label in this file.
			rect_.SetRect(popRect.X, popRect.Y + (emHeight - 3), 
					popRect.Width, popRect.Height);
			grap.DrawString(displaytext, p, popTextColor,
					rect_, 3, 3, false, false, true, canvas, clipRect_);
		}
	}
	//获得组数据中的最大数
	public double getMaxDataNum(int width, Paint paint){

		// Returns the largest series value over all data rows, never less than 0 because it starts
		// at 0. It also raises maxProptextH to the tallest wrapped text per series row and for the
		// name row. These entries only grow here and are never reset.
		double result=0;
		int num=0;
		if(prop != null)
			num=prop.length;
		ArrayList<CurveChartView.ExcelRowReport> row = excel.item;
		int nameIndex = converToInt(data.nameCol,0);
		int h = 0;
		// Row 0 holds the series names, so data rows start at index 1.
		for(int i=1;i<row.size();i++){
			if(row.get(i).rowItem.size()>0 && nameIndex>=0 && nameIndex<row.get(i).rowItem.size()){
				String text = row.get(i).rowItem.get(nameIndex).cellItem;
				h = grap.MeasureTextHeight(text, paint, width, true, 2).height_;
				// The slot after the series slots records the height of the category name row.
				if(maxProptextH[num]<h)
					maxProptextH[num]=h;
			}
			for(int j=0;j<num;j++){
				if(prop[j]>=row.get(i).rowItem.size())
					continue;
				String text = row.get(i).rowItem.get(prop[j]).cellItem;
		        float floatNum = Utils.parseToFloat(text, 0.0f);
				// Cells that do not parse fall back to 0, so they never raise the maximum.
				if(result<floatNum)
					result=floatNum;
				//开始算高度
				h = grap.MeasureTextHeight(text, paint, width, true, 2).height_;
				if(maxProptextH[j]<h)
					maxProptextH[j]=h;
			}
		}
		//相关属性
		for(int i=0;i<num;i++){
			// Header names are measured 20 pixels narrower, matching the space left for the colour
			// square in the table's first column.
			if(row.size()>0){
				if(prop[i]<row.get(0).rowItem.size()){
					String text = row.get(0).rowItem.get(prop[i]).cellItem;
					h = grap.MeasureTextHeight(text, paint, width-20, true, 2).height_;
					if(maxProptextH[i]<h)
						maxProptextH[i]=h;
				}
			}
		}
				
		
		return result;
	}
	// 内嵌类
	public class ColumnChart extends AbstractChart
	{

		public ColumnChart(Context con)
		{
		}
		    
		
		/**
		 * Paints the whole chart in one pass inside the given origin and size. The order is:
		 * titles, legend, scale computation, grid and y labels, points with names and tap
		 * handling, joining lines, the optional table, and finally the pop-up so it lies on top.
		 */
		@Override
		public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint)
		{
			int chartX = x;
			int chartY = y;
			
			Rect_ focusRect = new Rect_();
			boolean isDrawText = false;
			String popDrawText = "";
			
			//功能注释：画图表 

			if(biconfig.lay.showtitle){//如果显示表格总标题
				// The main title fills a band of columnTitleHeight at the top of the chart.
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = width;
				clipRect_.Height = columnTitleHeight;
				
				int fsize = FontStyle.convertSize(title.fstyle.font_size, Font.FONT_NORMAL);
				int emHeight = Graphic.getSingleHeight(fsize); 
				Rect_ rect = new Rect_(); 
				rect.X = chartX;
				rect.Y = chartY + (emHeight - 3);
				rect.Width = width;
				rect.Height = columnTitleHeight;
				//设置字体颜色
				int fcolor = CSSUtil.parseColor(title.fstyle.color, 0xff000000, true);
				if(FontStyle.convertStyle(title.fstyle.font_style)){//如果字体样式不为空
					paint.setTextSkewX(-0.25f);
				}
	 			if(FontStyle.convertWeight(title.fstyle.font_weight)){//如果字体权重
	 				paint.setFakeBoldText(true);
	 			} 
				paint.setTextSize(fsize);
				grap.DrawString(title.textTop, paint, fcolor,
						rect, 1, 1, true, false, true, canvas, clipRect_);
				// The shared paint is reset after each styled title so later text is not skewed or
				// bold.
				paint.setTextSkewX(0f);
				paint.setFakeBoldText(false);
			}	
			
			// The "excel" x style replaces the legend with a table of values under the plot, and
			// every legend branch below is skipped.
			boolean xstyle = "excel".equalsIgnoreCase(biconfig.lay.xstyle);
			int xheight = 0; 
			if(biconfig.lay.showtitlex){//如果显示X轴标题
				int fXsize = FontStyle.convertSize(title.fXstyle.font_size, Font.FONT_NORMAL);
				int fXcolor = CSSUtil.parseColor(title.fXstyle.color, 0xff000000, true);
				if(FontStyle.convertStyle(title.fXstyle.font_style)){//如果字体样式不为空
					paint.setTextSkewX(-0.25f);
				}
				if(FontStyle.convertWeight(title.fXstyle.font_weight)){//如果字体权重
					paint.setFakeBoldText(true);
				} 
				//X轴标题高度
				paint.setTextSize(fXsize);
				// The x-axis title sits in a band of this height at the bottom; xheight stays 0
				// when the title is hidden.
				xheight = Graphic.getSingleHeight(fXsize, title.textX, paint);
				
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY + height - xheight;
				clipRect_.Width = width;
				clipRect_.Height = xheight;
				
				int emHeight = Graphic.getSingleHeight(fXsize); 
				Rect_ rect = new Rect_(); 
				rect.X = chartX;
				rect.Y = chartY + height -xheight + (emHeight - 3);
				rect.Width = width;
				rect.Height = xheight;
				grap.DrawString(title.textX, paint, fXcolor, 
						rect, 1, 1, true, false, true, canvas, clipRect_ );
				paint.setTextSkewX(0f);
				paint.setFakeBoldText(false);
			}else{
				xheight = 0;
			}
			
			int maxTextWid = 0;
			if(biconfig.lay.showtitley){//如果显示Y轴标题
				int fYsize = FontStyle.convertSize(title.fYstyle.font_size, Font.FONT_NORMAL);
				int fYcolor = CSSUtil.parseColor(title.fYstyle.color, 0xff000000, true);
				if(FontStyle.convertStyle(title.fYstyle.font_style)){//如果字体样式不为空
					paint.setTextSkewX(-0.25f);
				}
				if(FontStyle.convertWeight(title.fYstyle.font_weight)){//如果字体权重
					paint.setFakeBoldText(true);
				} 
				//Y轴标题字体大小
				paint.setTextSize(fYsize);
				
				
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = maxTextWidth;
				clipRect_.Height = height;
				
				int emHeight = Graphic.getSingleHeight(fYsize); 
				Rect_ rect = new Rect_(); 
				rect.X = chartX;
				rect.Y = chartY + (emHeight - 3);
				rect.Width = maxTextWidth;
				rect.Height = height;
				grap.DrawString(title.textY, paint, fYcolor, 
						rect, 1, 1, false, false, true, canvas, clipRect_);
				// maxTextWid reserves a left strip for the y title only when it is shown.
				maxTextWid = maxTextWidth;				
				paint.setTextSkewX(0f);
				paint.setFakeBoldText(false);
			}else{
				maxTextWid = 0;
			}
			
			
			
			int labelColor = CSSUtil.parseColor(biconfig.col.labelcolor, 0xff000000, true);
			int nameColor = CSSUtil.parseColor(biconfig.col.nameareaCol, 0xff000000, true);
			//对曲线颜色的处理，变成数组
			int[] curveColor = FontStyle.getSectorColors(biconfig.col.curvecolors);
			//设置曲线节点类型
			int[] curveNodes = getNodes(biconfig.lay.curveNodes);
			// Series beyond the colour count reuse colours cyclically through i % curveSize, and
			// markers cycle the same way over curveNodes.
			int curveSize = curveColor.length;
			
			//绘制右侧图例
			if (!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea)){
				//默认字体实现方式 
		        paint.setTypeface(null);
		        paint.setTextSize(Font.FONT_NORMAL);
				int fsize = Font.FONT_NORMAL;
				int emHeight = Graphic.getSingleHeight(fsize); 
				// Places the legend column at the right edge; for width 800, propAreaSpace 10 and
				// maxTextWidth 100 it starts at chartX + 677.
				int propAreaX = chartX + width - propAreaSpace/2 + 2 - (maxTextWidth + 20);
				// The legend block of height propareaH is centred vertically in the chart.
				int propAreaY = chartY + (height - propareaH)/2;
				ArrayList<CurveChartView.ExcelRowReport> row = excel.item;
				if(prop != null){
			
					int num=prop.length;
					final String[] nameItem = new String[num];
					Rect_ clipRect_ = new Rect_();
					Rect_ rect = new Rect_();
					for(int i=0;i<num;i++){
						if(row.size()>0){
							if(prop[i]<row.get(0).rowItem.size()){
								String text = row.get(0).rowItem.get(prop[i]).cellItem;
								nameItem[i]=text;
							}else{
								nameItem[i]="";
							}
						}else{
							nameItem[i]="";
						}
						// Each entry shows a marker, a 30-pixel line sample and the wrapped name.
						// Marker codes 1 to 3 draw a circle, triangle or square, and codes 0 and 4
						// have no case, so they draw no marker.
						int fh = grap.MeasureTextHeight(nameItem[i], paint, maxTextWidth, true, 2).height_;
						
						//添加绘制点
						//设置曲线节点类型
						 
						switch(curveNodes[i%curveNodes.length])
						{
						case 1:
							grap.FillCircle(propAreaX + 9, propAreaY + 2, 6.0f, curveColor[i % curveSize], paint, canvas);
							break;
						case 2:
							grap.FillTriangle(propAreaX + 9, propAreaY + 2, 12.0f, curveColor[i % curveSize], paint, canvas);
							break;
						case 3:
							grap.FillRectangle(propAreaX + 9, propAreaY + 2, 12.0f, 12.0f, curveColor[i % curveSize], paint, canvas);
							break;
					
						}
						grap.DrawLine(propAreaX, propAreaY + 8, propAreaX + 30, propAreaY + 8, curveColor[i % curveSize], paint, canvas, 2.0f);
						
						if(fh<minHeight)
							fh=minHeight;
						clipRect_.SetRect(propAreaX + 30, propAreaY, maxTextWidth, fh);
						rect.SetRect(propAreaX + 30, emHeight - 3 + propAreaY, maxTextWidth, fh);
						grap.DrawString(nameItem[i], paint, labelColor, 
								rect, 3, 3, false, false, true, canvas, clipRect_ );
						// Entries stack downwards, each at least minHeight tall plus a 5-pixel
						// gap.
						propAreaY+=fh+5;
					}
					
				}
				
			} else if (!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) 
					|| "bottom".equalsIgnoreCase(biconfig.lay.proparea))){
				//默认字体实现方式 
		        paint.setTypeface(null);
		        paint.setTextSize(Font.FONT_NORMAL);
				int fsize = Font.FONT_NORMAL;
				int emHeight = Graphic.getSingleHeight(fsize); 
				// The top or bottom legend flows entries left to right from the left margin and
				// wraps onto new rows of minHeight.
				int propAreaX = chartX + propAreaSpace/2;
				int propAreaY = chartY + columnTitleHeight;
				int propWidth = width - propAreaSpace;
				// When the whole legend width fits, the first row is centred instead of starting
				// at the margin.
				if (propareaW <= propWidth){
					propAreaX = chartX + propAreaSpace/2 + (propWidth - propareaW)/2;
				}
				if ("bottom".equalsIgnoreCase(biconfig.lay.proparea)){
					// The bottom legend sits just above the x title band.
					propAreaY = chartY + (height - xheight - propareaH);
				}
				
				ArrayList<CurveChartView.ExcelRowReport> row = excel.item;
				if(prop != null){
			
					int num=prop.length;
					final String[] nameItem = new String[num];
					Rect_ clipRect_ = new Rect_();
					Rect_ rect = new Rect_();
					int i=0;
					int nameh=0;
					for(i=0;i<num;i++){
						if(row.size()>0){
							if(prop[i]<row.get(0).rowItem.size()){
								String text = row.get(0).rowItem.get(prop[i]).cellItem;
								nameItem[i]=text;
							}else{
								nameItem[i]="";
							}
						}else{
							nameItem[i]="";
						}
						// Entry width is the name width plus the 30-pixel line sample and a
						// 5-pixel gap.
						int fw = grap.getFontWidth(nameItem[i], paint) + 30 + 5;
						if(fw > propWidth){
							// Names wider than a legend row take whole rows of minHeight. For
							// example, fw 350 with propWidth 300 gives f 1.17 and sets nameh to 2 *
							// minHeight.
							float f = (float)fw/(float)propWidth;
							int j = (int)f;
							if(f > j){
								nameh = (j+1) * minHeight;
							}else{
								nameh = j * minHeight;
							}
							// The wide entry is drawn on the current row only when the cursor is
							// exactly at the left margin; otherwise it starts a new row first.
							if(propAreaX == chartX+propAreaSpace/2){//如果前面没有图例
								//如果之前没有单元格写入 则直接从头写
								clipRect_.SetRect(propAreaX + 30, propAreaY, width - propAreaSpace, nameh);
								rect.SetRect(propAreaX + 30, emHeight - 3 + propAreaY, width - propAreaSpace, nameh);
								
								//添加绘制点
								//设置曲线节点类型
								 
								switch(curveNodes[i%curveNodes.length])
								{
								case 1:
									grap.FillCircle(propAreaX + 9, propAreaY + 2, 6.0f, curveColor[i % curveSize], paint, canvas);
									break;
								case 2:
									grap.FillTriangle(propAreaX + 9, propAreaY + 2, 12.0f, curveColor[i % curveSize], paint, canvas);
									break;
								case 3:
									grap.FillRectangle(propAreaX + 9, propAreaY + 2, 12.0f, 12.0f, curveColor[i % curveSize], paint, canvas);
									break;
							
								}
								grap.DrawLine(propAreaX, propAreaY + 8, propAreaX + 30, propAreaY + 8, curveColor[i % curveSize], paint, canvas, 2.0f);
								
								grap.DrawString(nameItem[i], paint, labelColor, 
										rect, 3, 3, false, false, true, canvas, clipRect_ );
							}else{
								// After a wide entry propAreaX is left at the margin and propAreaY
								// moves past all its rows, so the next entry starts a fresh row.
								propAreaX = chartX + propAreaSpace/2;
								propAreaY += minHeight;
								clipRect_.SetRect(propAreaX + 30, propAreaY, width - propAreaSpace, nameh);
								rect.SetRect(propAreaX + 30, emHeight - 3 + propAreaY, width - propAreaSpace, nameh);
								
								
								
								//添加绘制点
								//设置曲线节点类型
								 
								switch(curveNodes[i%curveNodes.length])
								{
								case 1:
									grap.FillCircle(propAreaX + 9, propAreaY + 2, 6.0f, curveColor[i % curveSize], paint, canvas);
									break;
								case 2:
									grap.FillTriangle(propAreaX + 9, propAreaY + 2, 12.0f, curveColor[i % curveSize], paint, canvas);
									break;
								case 3:
									grap.FillRectangle(propAreaX + 9, propAreaY + 2, 12.0f, 12.0f, curveColor[i % curveSize], paint, canvas);
									break;
							
								}
								grap.DrawLine(propAreaX, propAreaY + 8, propAreaX + 30, propAreaY + 8, curveColor[i % curveSize], paint, canvas, 2.0f);
								grap.DrawString(nameItem[i], paint, labelColor, 
										rect, 3, 3, false, false, true, canvas, clipRect_ );
							}
							propAreaY += nameh;
							
						} else {
							// Wraps when the entry would pass the right margin, for example at
							// cursor 250 with fw 80 and a limit of 300.
							if(propAreaX + fw > width - propAreaSpace){
								propAreaX = chartX + propAreaSpace/2;
								propAreaY += minHeight;
								clipRect_.SetRect(propAreaX + 30, propAreaY, fw, minHeight);
								rect.SetRect(propAreaX + 30, emHeight - 3 + propAreaY, fw, minHeight);
								
								//添加绘制点
								//设置曲线节点类型
								 
								switch(curveNodes[i%curveNodes.length])
								{
								case 1:
									grap.FillCircle(propAreaX + 9, propAreaY + 2, 6.0f, curveColor[i % curveSize], paint, canvas);
									break;
								case 2:
									grap.FillTriangle(propAreaX + 9, propAreaY + 2, 12.0f, curveColor[i % curveSize], paint, canvas);
									break;
								case 3:
									grap.FillRectangle(propAreaX + 9, propAreaY + 2, 12.0f, 12.0f, curveColor[i % curveSize], paint, canvas);
									break;
							
								}
								grap.DrawLine(propAreaX, propAreaY + 8, propAreaX + 30, propAreaY + 8, curveColor[i % curveSize], paint, canvas, 2.0f);
								grap.DrawString(nameItem[i], paint, labelColor, 
										rect, 3, 3, false, false, true, canvas, clipRect_ );
								
							} else {
								clipRect_.SetRect(propAreaX + 30, propAreaY, fw, minHeight);
								rect.SetRect(propAreaX + 30, emHeight - 3 + propAreaY, fw, minHeight);

								//设置曲线节点类型
								 
								switch(curveNodes[i%curveNodes.length])
								{
								case 1:
									grap.FillCircle(propAreaX + 9, propAreaY + 2, 6.0f, curveColor[i % curveSize], paint, canvas);
									break;
								case 2:
									grap.FillTriangle(propAreaX + 9, propAreaY + 2, 12.0f, curveColor[i % curveSize], paint, canvas);
									break;
								case 3:
									grap.FillRectangle(propAreaX + 9, propAreaY + 2, 12.0f, 12.0f, curveColor[i % curveSize], paint, canvas);
									break;
							
								}
								grap.DrawLine(propAreaX, propAreaY + 8, propAreaX + 30, propAreaY + 8, curveColor[i % curveSize], paint, canvas, 2.0f);
								
								grap.DrawString(nameItem[i], paint, labelColor, 
										rect, 3, 3, false, false, true, canvas, clipRect_ );
							}
							// The cursor moves right by the entry width after each entry that fits
							// in one row.
							propAreaX += fw;
						}
						
						
					}
					
				}
			}

			int count=0;//相关属性
			if(prop != null)
				count=prop.length;
			paint.setTypeface(null);
			paint.setTextSize(Font.FONT_NORMAL);
			// Recomputed on each draw with the default font, and maxProptextH is refreshed along
			// the way.
			MaxDataNum_ = getMaxDataNum(cellTextWidth, paint);
			
			int columnX=chartX;
			int columnY=chartY;
			int columnWidth=width;
			int columnHeight=height;
			
			// The plot area leaves room for the y title and the top title band, and for the right
			// legend or one legend row when those are used.
			if(!xstyle && "hidden".equalsIgnoreCase(biconfig.lay.proparea)){
				columnX=chartX+maxTextWid;
				columnY=chartY+columnTitleHeight;
				columnWidth=width-maxTextWid;
				columnHeight=height-columnTitleHeight-xheight;
			} else if(!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea)){
				columnX=chartX+maxTextWid;
				columnY=chartY+columnTitleHeight;
				columnWidth=width-maxTextWid-(propAreaSpace/2+(maxTextWidth+30));
				columnHeight=height-columnTitleHeight-xheight;
			} else if(!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom".equalsIgnoreCase(biconfig.lay.proparea))){
				columnX=chartX+maxTextWid;
				columnY=chartY+columnTitleHeight;
				if("top".equalsIgnoreCase(biconfig.lay.proparea)){
					columnY += minHeight;
				}
				columnWidth=width-maxTextWid;
				columnHeight=height-columnTitleHeight-xheight-minHeight;
			}
			// Subtracts the band for the category names drawn under the plot.
			columnHeight=columnHeight-maxProptextH[count];
			
			// In table mode the plot also gives up the title band, the x title band and one table
			// row per series.
			if(xstyle){
				columnHeight = columnHeight - columnTitleHeight - xheight;
				for(int i=0;i<count;i++)
					columnHeight-=maxProptextH[i];
			}
			
			int spaceMark=Graphic.getSingleHeight(Font.FONT_NORMAL, "1800", paint);

			// Keeps two thirds of a digit's height free at the top so the highest label is not cut
			// off.
			int columnMark=columnHeight-spaceMark*2/3;
			
		
						
			//功能注释：获取每段的值
			int Mark=0;
			// level is the count of grid intervals that fit; for a columnMark of 310 and
			// lineHeight_ of 30 it is 10.
			int level=columnMark/lineHeight_;//功能注释：获得 等级的级别
			int MaxMark = (int)(MaxDataNum_)+1;
			//判断y轴格式数据并计算y轴的值
			if(biconfig.lay.ystyle.equalsIgnoreCase("original")){//数据原型
				// For example, MaxDataNum_ 95.4 gives MaxMark 96; with level 10 the step is 96 /
				// 10 + 1 = 10, so the axis tops out at 100.
				if(level!=0)
					Mark=(MaxMark)/(level)+1;
				else
					Mark=(MaxMark);
			} else if(biconfig.lay.ystyle.equalsIgnoreCase("original_e")){
				// The "_e" styles start the axis just below the smallest value, but never below 0,
				// and scale only the range above it.
				int max = (int)(MaxDataNum_) + 1; 				//最大值
				int min = (int)(MinDataNum_) - 1;
				if(min < 0){
					min = 0;//如果最小值是负数 用0代替
				}
				startMark_ = min;
				MaxMark = max - min;
				if (level != 0){
					Mark=(MaxMark)/(level)+1;
				}else{
					Mark=(MaxMark);
				}
			} else if(biconfig.lay.ystyle.equalsIgnoreCase("normal_e")){ 
				int max = (int)(MaxDataNum_) + 1; 				//最大值
				int min = (int)(MinDataNum_) - 1;
				if(min < 0){
					min = 0;//如果最小值是负数 用0代替
				}
				startMark_ = min;
				MaxMark = max - min;
				// Here and in the default branch, BiUtil decides whether the range and the step
				// must be raised; in "normal_e" a rejected step becomes 5.
				if (!BiUtil.isInteger(MaxMark)){
					MaxMark = BiUtil.getLargerInteger(MaxMark);
				}
				if(level != 0){
					Mark = MaxMark/level;
				}else{
					Mark = MaxMark;
				}
				if(!BiUtil.isInteger(Mark)){
					Mark = 5;
				}
			} else {
				if (!BiUtil.isInteger(MaxMark)){
					MaxMark = BiUtil.getLargerInteger(MaxMark);
				}
				if(level != 0){
					Mark = MaxMark/level;
				}else{
					Mark = MaxMark;
				}
				if(!BiUtil.isInteger(Mark)){
					Mark = BiUtil.getLargerInteger(Mark);
				}
			}
			// The top label Mark*level is taken as the widest y label, and its width plus 6
			// reserves the label column.
			String strMarkwid = String.valueOf(Mark*level);
	        paint.setTypeface(null);
	        paint.setTextSize(Font.FONT_NORMAL);
			int markwid=grap.getFontWidth(strMarkwid, paint)+6;
			int markwidbak = markwid;
			int markheight=Graphic.getSingleHeight(Font.FONT_NORMAL, strMarkwid, paint);
			boolean showaxisy = biconfig.lay.showaxisy;
			//功能注释：画线，首先画出水平线，根据每行距离
			boolean showline = "true".equalsIgnoreCase(biconfig.lay.showline);
			boolean showvalue = false; 
			String labformat = biconfig.lay.curvelabelformat;
			if(labformat !=null && labformat.toUpperCase().indexOf("$VALUE")>=0)
				showvalue = true;
			// In table mode the label column is at least one cell wide, so the first table column
			// lines up under the y labels.
			if(xstyle){
				if(markwid < cellTextWidth){
					markwid = cellTextWidth;
				}
				columnX=columnX + maxTextWid + cellTextWidth;
				columnY=columnY+columnTitleHeight;
				columnWidth=width -maxTextWid -cellTextWidth;
			} else {
				columnX=columnX+markwid;
				columnWidth=columnWidth-markwid;
			}
				
			
			//功能注释： 画y轴带数字
			int linecolor = CSSUtil.parseColor(biconfig.col.lineColor, 0xff000000, true);
			//功能注释：画y轴 并添加数字
			Rect_ clipRect_ = new Rect_();
			Rect_ rect = new Rect_();
			int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL); 
			// Draws level + 1 grid positions from the baseline up, each lineHeight_ apart, with
			// the label i*Mark + startMark_.
			for(int i = 0;i<=level;i++){
				//功能注释：画y轴 锚定点
				int pointx = columnX;
				int pointy = columnY+columnHeight-lineHeight_*i;
				// The baseline is always drawn, and the other grid lines only when showline is
				// "true".
				if(showline || i==0){
					grap.DrawLine(pointx,pointy,pointx+columnWidth,pointy,linecolor,paint, canvas, 1.0f);
				}
				//功能注释：画线
				if(i!=level && showaxisy)
					grap.DrawLine(pointx,pointy,pointx,pointy-lineHeight_,linecolor,paint, canvas, 1.0f);
				//功能注释：添加刻度所对应的数量
				int numMark=i*Mark + startMark_;
				// The baseline label sits above its line so it does not fall into the name band,
				// and the other labels are centred on their lines.
				if(i==0){
					clipRect_.SetRect(pointx-markwidbak, pointy-markheight, markwidbak, markheight);
					rect.SetRect(pointx-markwidbak, pointy-markheight + (emHeight - 3), markwidbak, markheight);
				} else {
					clipRect_.SetRect(pointx-markwidbak,pointy-markheight/2,markwidbak,markheight);
					rect.SetRect(pointx-markwidbak,pointy-markheight/2 + (emHeight - 3), markwidbak,markheight);
					
				}
				grap.DrawString(String.valueOf(numMark), paint, 0xff000000,
						rect, 1, 3, true, false, false, canvas, clipRect_ );
			}
			
			//功能注释：绘制图标

			int popcolor =CSSUtil.parseColor(biconfig.col.popColor, 0xff000000, true);
			int popbackgroundColor =CSSUtil.parseColor(biconfig.col.popBackGroundColor, 0x00000000, true);
			
			int colx=columnX;
			int coly=columnY+columnHeight;
			ArrayList<CurveChartView.ExcelRowReport> row = excel.item;
			int maxcolWidth = columnWidth;
			if(row.size()>0){

				// One slot per series per data row; a slot stays null when that row has no cell
				// for the series, and the joining loop skips it.
				CurveInfo[][] curveInfoList = new CurveInfo[count][row.size()-1];
				
				Rect_ clipRect1 = new Rect_();
				clipRect1.SetRect(columnX, columnY, maxcolWidth, columnHeight);
				
				for(int i=1;i<row.size();i++){
					int cellx=colx;
					// Moves the zero baseline down by startMark_ in pixels, so values are measured
					// from startMark_. With startMark_ 20, lineHeight_ 30 and Mark 10, a value of
					// 50 ends 90 pixels above coly, the third grid line.
					int celly=coly + (int)(startMark_*lineHeight_*1.0/Mark+0.5);
					
					//功能注释：添加图形和标题
					for(int j=0;j<count;j++){
						if(prop[j]>=row.get(i).rowItem.size())
							continue;
						String text = row.get(i).rowItem.get(prop[j]).cellItem;

						float floatNum = Utils.parseToFloat(text, 0.0f); 
						// The pixel height is the value divided by the step, times the grid
						// spacing.
						int cellH = (int) (floatNum / Mark * lineHeight_);

						CurveInfo curveinfo = new CurveInfo();
						curveinfo.startx = cellx;
						curveinfo.starty = celly - cellH;
						curveInfoList[j][i-1] = curveinfo;
						
						// With the right legend, points whose centre passes the plot's right edge
						// are not drawn, though their positions are still stored.
						if(cellTextWidth/2 + cellx <= columnX+maxcolWidth || 
								!"right".equalsIgnoreCase(biconfig.lay.proparea)){//功能注释：右边图例时超出区域的点不画
							//功能注释：画轴点采用矩型填充的方式
							canvas.save();
							switch(curveNodes[j % curveNodes.length]){
							case 1:
								grap.FillCircle(maxTextWidth/2+cellx - 5, 
									celly - cellH - 5, 5.0f, 
									curveColor[j % curveSize], paint, canvas);
								break;
							case 2:
								grap.FillTriangle(maxTextWidth/2 + cellx -5,
										celly - cellH - 5,
										10.0f, curveColor[j % curveSize], paint, canvas);
								break;
							case 3:
								Rect r = new Rect(0, 0, 10,10);
								r.offset(maxTextWidth/2+cellx - 5, 
								celly - cellH - 5);
								grap.FillRectangle(r, curveColor[j % curveSize], paint, canvas);
								break;
							}
							canvas.restore();
						}
						//功能注释：获取点击就该色值
						
						if(isClick == 1 && BiUtil.isInRectangle(cellx-10,celly-cellH-10,50,50,moursedownX, moursedownY)){
							// A press counts as a hit inside a 50x50 box starting 10 pixels left
							// of and above the point; the last matching point wins.
							focusRect.SetRect(cellx, celly-cellH, 5, cellH);
							recordj = j;
							recHeight = cellH;
						}
						//功能注释：在曲线图的点的上方画出每个点的值，是否
						if(showvalue){
							// Values are shown with one decimal, and a trailing ".0" is dropped,
							// so 12.0 shows as "12" and 12.5 as "12.5".
							DecimalFormat df=new DecimalFormat("0.0");
							String num = df.format(Utils.parseToFloat(text, 0.0f));
							if(num.lastIndexOf(".0") != -1)
								num = num.replaceAll("\\.0$", "");
							// The whole format string is upper-cased before $VALUE is replaced, so
							// its other letters also show in capitals.
							String labfor = labformat.toUpperCase().replace("$VALUE", num);
							int labwid = Graphic.getSingleWidth(Font.FONT_NORMAL, labfor)+4;
							int labX = (cellTextWidth - labwid)/2;
							Rect_ clipRect2_ = new Rect_();
							Rect_ rect2 = new Rect_();
							// The value label is clipped to the plot area above the point.
							clipRect2_.SetRect(clipRect1.X, columnY,maxcolWidth, columnHeight - cellH);
							rect2.SetRect(cellx + labX, celly - cellH - 3, labwid, emHeight);
							grap.DrawString(labfor, paint, labelColor,
									rect2, 1, 3, false, false, true, canvas, clipRect2_ );
						}
					}
					String text = "";
					// The category name column comes from data.nameCol, and rows without that cell
					// show an empty name.
					int nameIndex = converToInt(data.nameCol,0);
					if(row.get(i).rowItem.size()>0 && nameIndex >= 0 && nameIndex < row.get(i).rowItem.size()){
						text = row.get(i).rowItem.get(nameIndex).cellItem;
					}
					//功能注释：每一组的名称
					
					if(i == 1 ){
						clipRect_.SetRect(colx, coly, cellTextWidth, maxProptextH[count]);
						rect.SetRect(colx, emHeight - 3 + coly, cellTextWidth, maxProptextH[count]);
					} else {
						clipRect_.SetRect(colx, coly, cellTextWidth, maxProptextH[count]);
						rect.SetRect(colx, emHeight - 3 + coly, cellTextWidth, maxProptextH[count]);
					}
					Rect_ clipRect2_ = new Rect_();
					// Names are clipped to the band directly under the plot, one cell wide per
					// row.
					clipRect2_.SetRect(clipRect1.X, clipRect1.Y + clipRect1.Height,maxcolWidth,maxProptextH[count]);
					grap.DrawString(text, paint, nameColor,
							rect, 1, 3, false, false, true, canvas, clipRect2_);
					
					// On the release pass, each row tests the release point against the strip from
					// that row's baseline up to the height recorded on the press.
					if(isClick == 2){
						int clickX = colx + 5;
						int clickY = coly - recHeight;
						int clickW = cellTextWidth - 5;
						int clickH = recHeight;
						
						String popText = "";
						String attCol = "";
						if(recordj != -1)
								attCol = data.attachCol.get(recordj);
						// The attached column for the recorded series is looked up by BiUtil's
						// converter; -1 or an out-of-range index leaves the pop-up text empty.
						int attachId= BiUtil.converToInt(attCol, -1);
						if(attachId>=0 && attachId < row.get(i).rowItem.size())
							popText = row.get(i).rowItem.get(attachId).cellItem;
						
						int pointx = mourseupX;
						int pointy = mourseupY;
						
						if(BiUtil.isInRectangle(clickX,clickY,clickW,clickH, pointx, pointy)){
							isDrawText=true;
							popDrawText=popText;
							// Setting isClick to -1 stops later rows from matching in the same
							// pass.
							isClick = -1;
						}
							
					}
					
					// Categories are spaced maxTextWidth pixels apart.
					colx=cellx + maxTextWidth;

				}
			
				//功能注释：绘制轴点的链接线
				
				for(int i=0;i<count;i++){
					// Joins each series' consecutive points with lines of width curveline_,
					// skipping pairs where either point is missing.
					for(int j=1;j<row.size()-1;j++){
						if(curveInfoList[i][j] == null || curveInfoList[i][j-1] == null)
							continue;
						// With the right legend, a series stops at its first point past the plot
						// edge.
						if(curveInfoList[i][j].startx + cellTextWidth/2 > columnX+maxcolWidth && 
								"right".equalsIgnoreCase(biconfig.lay.proparea)){//功能注释：右边图例 
							break;
						} 
						paint.setAntiAlias(true);
						grap.DrawLine(curveInfoList[i][j-1].startx+ cellTextWidth/2, 
								curveInfoList[i][j-1].starty, 
								curveInfoList[i][j].startx+ cellTextWidth/2, 
								curveInfoList[i][j].starty, 
								curveColor[i % curveSize], paint, canvas, curveline_);
					}
				}
				
				//excel数据表格处理
				if(xstyle)
				{
					// The table starts under the name band, with its first column under the y
					// labels and one column per row of the report.
					int excelx = columnX - markwid;
					int excely = columnY+columnHeight + maxProptextH[count];
					for(int i = 0;i<row.size(); i++){
						int ex = excelx;
						int ey = excely;
						// Row 0 fills the first column with series names, each preceded by a
						// colour square.
						if(i == 0){//背景单元格图中图例
							for(int j=0;j<count;j++){
								int fh = 0;
								clipRect_.SetRect(ex+20, ey, markwid - 20, maxProptextH[j]);
								rect.SetRect(ex+20, emHeight - 3 + ey, markwid - 20, maxProptextH[j]);
								if(prop[j]<row.get(i).rowItem.size()){
									String text = row.get(i).rowItem.get(prop[j]).cellItem;
									grap.DrawString(text, paint, nameColor,
											rect, 1, 3, false, false, true, canvas, clipRect_);
									
									fh = grap.MeasureTextHeight(text, paint, markwid - 20, true, 2).height_;
								}
								
								//绘制单元格前的趋势图形
								if (fh - 18 <=0){
									// Text no taller than 18 pixels gets a square of its height
									// minus 2, centred in 20 pixels; for a height of 14 that is a
									// 12-pixel square at an offset of 4.
									int dx = (20 - (fh - 2));
									dx = dx/2;
									grap.FillRectangle(ex + dx, ey + 2, fh - 2, fh - 2, curveColor[j % curveSize], paint, canvas);
								} else {
									grap.FillRectangle(ex + 1, (fh - 18)/2 + ey , 18.0f, 18.0f, curveColor[j % curveSize], paint, canvas);
								}
								// A horizontal rule is drawn across the full table width above
								// each series row, and another below the last one.
								grap.DrawLine(ex, ey, ex+columnWidth+markwid, ey, linecolor, paint, canvas, 1.0f);
										
								ey+=maxProptextH[j];
							}
							grap.DrawLine(ex, ey, ex+columnWidth+markwid, ey, linecolor, paint, canvas, 1.0f);
							grap.DrawLine(ex, excely, ex, ey, linecolor, paint, canvas, 1.0f);
							
						}else{//其他单元格
							for(int j=0;j<count;j++){
								if(i == 1){
									clipRect_.SetRect(ex, ey, markwid, maxProptextH[j]);
									rect.SetRect(ex, emHeight - 3 + ey, markwid, maxProptextH[j]);
								}else{
									clipRect_.SetRect(ex, ey, markwid, maxProptextH[j]);
									rect.SetRect(ex, emHeight - 3 + ey, markwid, maxProptextH[j]);
								}
								// Series missing from a shorter row are skipped without moving
								// down, so later values in that column shift up.
								if(prop[j]>=row.get(i).rowItem.size())
									continue;
								String text = row.get(i).rowItem.get(prop[j]).cellItem;
								if(prop[j]<row.get(i).rowItem.size())
									grap.DrawString(text, paint, nameColor,
											rect, 1, 3, false, false, true, canvas, clipRect_);
									
								ey+=maxProptextH[j];
							}
						}
						//画竖线
						if(i==1){
							excelx+=markwid;
						}else{
							excelx+=markwid;
						}
						// Each column ends with a vertical rule reaching up to the top of the name
						// band.
						grap.DrawLine(excelx, ey, excelx, excely - maxProptextH[count], linecolor, paint, canvas, 1.0f);
					}
									
				}
				
				
				//功能注释：点击后显示附加信息框
				if(isDrawText && popDrawText != null && popDrawText.length() > 0){
					// Drawn last so the box covers the chart beneath it.
					drawPopCanvas(mourseupX,mourseupY,popDrawText,popcolor,popbackgroundColor, canvas);
				}
			}
			
		}
	}

	/**
	 * Android view that paints the chart at scroll offsets and feeds touches back to it. Drags
	 * move the offsets, and press/release pairs become clicks.
	 */
	public class GraphicalView extends android.view.View
	{

		protected Rect mRect = new Rect();
	private final Paint mPaint= new Paint();
		private final AbstractChart mChart;
		private final Handler mHandler;
		private int top2;
		private int left2;
		private int width2;
		private int height2;
		private float oldX;
		private float oldY;
		public float dx;
		public float dy;
		
		public GraphicalView(Context context, AbstractChart chart,Rect rect)
		{
			super(context);
			mChart = chart;
			mRect = rect;
			mHandler = new Handler();
			top2 = mRect.top;
			left2 = mRect.left;
			width2 = mRect.width();
			height2 = mRect.height();
			if(isScrolled){
				height2 = realHeight;
			}
			// The drawn width is always the report's full width, while the height uses the full
			// height only when scrolling is enabled.
			width2 = realWidth;
		}


		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			// The offsets are negative or zero while scrolled, so the chart is painted shifted up
			// and left.
			mChart.draw(canvas, left2, top2, width2, height2, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean isScroll = true;
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			// Moves the offset by the drag distance while it stays inside the allowed range.
			// Otherwise it snaps to the nearest end: 0, or width - realWidth; for width 1080 and
			// realWidth 1500, a drag past -425 snaps to -420.
			if ( action == MotionEvent.ACTION_MOVE){
				if(oldX >= 0 || oldY >= 0)
				{
					dx = x - oldX;
					boolean isContainX = false;
					int leftdx = left2 + (int)dx;
					// The horizontal range has a 5-pixel slack at both ends, while the vertical
					// one has none.
					if(leftdx < 5 && leftdx > (width - realWidth-5))
					{					
						isContainX = true;
						left2 += (int)dx;						
					}
					else if(dx >= 0)
					{
						left2 = 0;
						isContainX = false;
					}
					else {
						left2 = (width - realWidth);
						isContainX = false;
					}
					
					boolean isContainY = false;
					dy = y - oldY;
					int topdy = top2 + (int)dy;
					if(topdy < 0 && topdy > (height - realHeight))
					{					
						isContainY = true;
						top2 += (int)dy;						
					}
					else if(dy >= 0)
					{
						top2 = 0;
						isContainY = false;
					}
					else {
						top2 = (height - realHeight);
						isContainY = false;
					}
					repaint();
					// The reference point only follows the finger while inside the range, so after
					// snapping, later moves are measured from the last point inside it.
					if (isContainX){
						oldX = x;
					}
					if (isContainY){
						oldY = y;
					}
				}
			}
			else if (action == MotionEvent.ACTION_DOWN){
				// A press clears the previous hit and sets isClick 1, so the next draw records
				// which point lies under the finger.
				recordj = -1;
				recHeight = 0;
				oldX = event.getX();
				oldY = event.getY();
				moursedownX = (int)oldX;
				moursedownY = (int)oldY;
				setIsClick(1);
				repaint();
			} else if (action == MotionEvent.ACTION_UP){
				mourseupX = (int)x;
				mourseupY = (int)y;
				// A release within 8 pixels of the press on both axes counts as a tap, and the
				// following draw looks for the pop-up text.
				if(moursedownX >= mourseupX-8 && moursedownX <= mourseupX+8 && moursedownY >= mourseupY-8 && moursedownY <= mourseupY+8){
					setIsClick(2);
				} else {
					setIsClick(-1);
				}
				repaint();
			} else {
				// Any other action goes to the default handling, and its result is returned.
				isScroll = super.onTouchEvent(event);
			}
			return isScroll;
		}
		
		public void repaint()
		{
			// Queues the invalidate on the looper of the thread that built this view instead of
			// invalidating inside the touch callback.
			mHandler.post(new Runnable() {
				public void run() {
					invalidate();
				}
			});
		}

		public void setIsClick(final int isClick){
			if(mChart!= null)
				mChart.isClick = isClick;
		}
		
	}
	
	//return the width (axis 0) or the height (axis 1) of the chart
	@Override
	public int getPreferredSpan(int axis, Context c) {
		// Axis 0 reports the full report width. Axis 1 reports the screen-based height, or the
		// full height when scrolling. The chosen value is also stored in size, and any other axis
		// gives 0.
		int ret = 0;
		switch(axis){
			case 0:
				size.width_ = this.realWidth;
				ret = realWidth;
				break;
			case 1:
				if (!isScrolled){
					size.height_ = this.height;
					ret = height;
				} else {
					size.height_ = this.realHeight;
					ret = realHeight;
				}
				break;
		}
		return ret;

	}
	
	//设置曲线节点
	int[] getNodes(String nodes){
		// Maps each ';'-separated name to a marker code, ignoring case; an unknown name gives
		// CURVENODE_NONE.
		String[] node = nodes.split(";");
		int size = node.length;
		int[] color = null;
		if(size > 0){
			color = new int[size];
			for (int i = 0; i < size; i++)
			{
				if (node[i].equalsIgnoreCase("round")){
					color[i] = CURVENODE_ROUND;
				} else if (node[i].equalsIgnoreCase("triangle")){
					color[i] = CURVENODE_TRIANGEL;
				} else if (node[i].equalsIgnoreCase("rectangle")){
					color[i] = CURVENODE_RECTANGLE;
				} else if (node[i].equalsIgnoreCase("hexagon")){
					color[i] = CURVENODE_HEXAGON;
				}else{
					color[i] = CURVENODE_NONE;
				}
			}
		}else{
			// A string made only of separators, such as ";", splits into no parts, so five zero
			// codes (no markers) are returned.
			color = new int[5];
		}
		return color;
	}
	
	 /**
	  * Codes 1 to 3 match the marker cases in draw; 0 and 4 have no case there, so they draw
	  * nothing.
	  */
	 private static int CURVENODE_NONE = 0;
	 private static int CURVENODE_ROUND = 1;
	 private static int CURVENODE_TRIANGEL = 2;
	 private static int CURVENODE_RECTANGLE = 3;
	 private static int CURVENODE_HEXAGON = 4;
    
}
