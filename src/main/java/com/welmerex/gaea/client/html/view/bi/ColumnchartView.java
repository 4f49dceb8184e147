/*
 * Renders a column chart element. setParent loads default styles from /sys/biconfig.xml, then
 * reads the element's source, title, data and biconfig children in document order, fills an
 * in-memory table from CSV, XML or inline cells, and precomputes legend and bar sizes. getView
 * wraps an inner ColumnChart in an Android view whose onDraw calls ColumnChart.draw, which lays
 * out titles, legend, y axis, bars and an optional table from those shared fields. Row 0 of the
 * table is a header that names each property column; rows from 1 on are plotted. For an http
 * source, isHttpFile and getHttpUrl report the request, and setImageBody later parses the fetched
 * text from a file path and calls preferenceChanged.
 */
package com.welmerex.gaea.client.html.view.bi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/***************************************************************************************
* ColumnchartView 类介绍
*栈状图控件
* 对应于<columnchart>控件
***************************************************************************************/
public class ColumnchartView extends View {

	/***************************************************************************************
	 * public/protected/private 变量定义、初始化 名称后加_
	***************************************************************************************/
	public int dataType_;
	/**
	 * Raw src of the source child. For a local non-inline file setParent replaces it with
	 * getUrlPath's result, and getHttpUrl passes it to checkUrl.
	 */
	public String dataUrl_;
	public HtmlPage page;
	/**
	 * How the data is obtained: 5 for an http src, 4 for a local file or inline excel element
	 * parsed at once, 6 when nothing usable exists. It stays 0 if the element has no source child,
	 * which setParent then turns into an error.
	 */
	public int useDataType_;
	public Context con_ = null;
	
	//xml文件定义的数据部分
	public ExcelReport excel = new ExcelReport();
	public TitleReport title = new TitleReport();
	public DataReport data = new DataReport();
    public BiconfigReport biconfig = new BiconfigReport();//当前使用的配置信息(样式名指定的样式)

	public Biconfig bic = null;//biconfig.xml中所有配置信息
	/**
	 * Drawing bounds. getView sets them to 0,0 to width,height and hands this same Rect object,
	 * not a copy, to GraphicalView.
	 */
	public Rect rect = new Rect();
	
	/**
	 * Start at screen size. setSize can only shrink them, and getPreferredSpan reports them.
	 */
	public int width = 0;
	public int height = 0;
	/**
	 * Measured only from the titletop element in setParent. It is zeroed when showtitle is false
	 * and raised to 10 when the legend is on top.
	 */
	public int columnTitleHeight = 0;//图表标题高度
	/**
	 * Summed per legend entry in setParent. For a right legend each entry adds max(text height,
	 * minHeight) plus 5; for a top or bottom legend it counts wrapped rows of minHeight.
	 */
	public int propareaH = 0; //属性区高度
	/**
	 * Total legend width for top or bottom legends, each entry adding its text width plus 25. draw
	 * uses it to centre a one-row legend.
	 */
	public int propareaW = 0; //属性区宽度
	/**
	 * Shared text and shape helper used for all measuring and drawing in this view.
	 */
	public Graphic grap = new Graphic();
	
	/**
	 * Smallest height, in pixels, of a legend row or legend entry, used both when sizing in
	 * setParent and when drawing.
	 */
	public int minHeight = 30;//最小高度
	public GraphicalView mView = null;
	/**
	 * The single excel child of an inline source. It is null when the source is not inline or has
	 * the wrong shape.
	 */
	public Element pDataEle_ = null;
	//属性域间距
	public int propAreaSpace = 10;//宽
	
	/**
	 * Used as the width of the right legend's text column and of the y-title strip on the left.
	 */
	public int maxTextWidth = 0;//属性域或x/y轴范围最大宽
	
	/**
	 * Column indexes into each table row, one per propcol, filled in setParent by
	 * BiUtil.converToInt. draw and getMaxDataNum skip any index past a row's length.
	 */
	public int[] prop = null;//所有属性列转成int型(例如：$A,$B==>0,1)
    /**
     * Has one slot per property column plus a final slot. Slots 0..n-1 hold the tallest text in
     * each property column and slot n the tallest category name. getMaxDataNum only ever raises
     * them; setParent reallocates the array.
     */
    public int[] maxProptextH = new int[1];//属性域或标签的高度

    /**
     * Recomputed by getMaxDataNum on every draw. It is never below 0, because the search starts at
     * 0, so negative values do not lower it.
     */
    public double MaxDataNum_ = (double)0;//所有excel中属性列的最大值
    /**
     * Vertical distance between y-axis gridlines. It is also the pixel height of one Mark step of
     * a bar.
     */
    public int lineHeight_ = 0;//每级线条的高度
    
    public int columngap = 0;//柱与柱的间距
    public int columnspace = 0;
    public int column = 0;//柱宽度
    /**
     * Width of one category group along the x axis: all its bars, the spaces between them and one
     * gap. Set at the end of setParent.
     */
    public int cellTextWidth = 0;//栈状图单元格的总宽度
	/**
	 * Set by draw when the plot area comes out shorter than Utils.getScreenHeightNum(200).
	 */
	public boolean isScrolled = false;
	
	/**
	 * Full chart size, computed at the end of draw. The width is at least the screen width.
	 */
	public int realWidth = 0;//栈状图控件真实宽度
	public int realHeight = 0;//栈状图控件真实高度
	
	/**
	 * Filled lazily in setImageBody from the top activity when still null.
	 */
	private Context mContext;
	
	
	/***************************************************************************************
	 * 构造函数
	***************************************************************************************/
	
	//构造函数
	public ColumnchartView(Element tag) {
		// Base View setup runs first; the screen-sized defaults and font metrics follow. Element
		// children are only read later, in setParent.
		super(tag);
		setPropertiesFromAttributes();
	}

	/**
	 * Reads no element attributes. It fetches the page, creates an empty style store, sets a
	 * screen-based size and derives widths from the normal font.
	 */
	private void setPropertiesFromAttributes() {
		//读取xml属性，设置成员变量
		page = getPage();
		bic = new Biconfig();
		width = Global.screenWidth_;
		// Screen height minus twice the task-bar height, scaled through
		// Utils.getAnScreenHeightNum.
		height = Global.screenHeight_ - Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_*2);
		
		Paint p = new Paint();// 字体的宽度要根据字体大小和字体类型来设置
		p.setTextSize(Font.FONT_NORMAL);
		// Width of a fixed sample string at the normal font size, plus 4 pixels.
		maxTextWidth = grap.getFontWidth("\u793a\u4f8b\u6587\u5b57", p)+4;
		
		// Twice the normal font size, so each gridline step fits about two lines of small text.
		lineHeight_ = Font.FONT_NORMAL * 2;
	}

	/***************************************************************************************
	 * 行为方法，比如click、事件处理
	***************************************************************************************/
	
	@Override
	public void setParent( View parent ) {
		// Runs the whole parse once the view is attached. The order is defaults from the style
		// file, then the element's children in document order, then data loading and size
		// precomputation; getView and draw rely on everything set here.
		super.setParent( parent );
		
		//解析本地的xml文件
		String path ="/sys/biconfig.xml";
		// Must come before the loop, because a biconfig child looks up its named classes in bic,
		// which this call fills.
		getDefaultStyle(path);
		
		Element Root = pElement_;
        int cnt = Root.getElementCount();
		// With no children, nothing below runs, so prop stays null and every size keeps its
		// constructor value.
		if (cnt > 0) {
			int i = 0;
			for (i=0;i<cnt;i++)	{
				Element el = Root.getElement(i);
				if (el != null) {
					String name = el.getName();
					if (name.equalsIgnoreCase("source")) {
						AttributeSet set = el.getAttributes();
						// type picks dataType_: csv gives 1 and xml gives 2. Anything else is an
						// inline source, which needs exactly one child named excel (3); otherwise
						// it gets 0.
						String type = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE), "");
						if ( type.equalsIgnoreCase("csv") ) {
							dataType_ = 1;
						}
						else if ( type.equalsIgnoreCase("xml") ) {
							dataType_ = 2;
						}
						else
						{
							dataType_ = 3;
							int n=el.getElementCount();
							if ( n==1 ) {
								pDataEle_ = el.getElement(0);
								// A null child or a null name throws here. Either way it is
								// handled like a child not named excel: the inline source is
								// rejected with dataType_ 0.
								try {
									if ( !pDataEle_.getName().equalsIgnoreCase("excel") ) {
										pDataEle_ = null;
										dataType_ = 0;
									}
								}catch(Exception e) {
									pDataEle_ = null;
									dataType_ = 0;
								}
							}
							else {
								pDataEle_ = null;
								dataType_ = 0;
							}
							
						}
						String src = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC), "");
						dataUrl_ = src;
						// Order of checks: an http src wins over everything, even an inline excel
						// element; then inline data; then a local path that must exist on disk.
						// With none of these the chart is marked in error. Example: src a.csv of
						// type csv gives 4 with the resolved path, or 6 plus an error if the file
						// is missing.
						if ( src.length() > 0 && src.startsWith("http") ) {
							useDataType_ = 5;
							isHttpFile = true;
						}
						else if ( dataType_ == 3 ) {
							if ( pDataEle_ != null ) useDataType_ = 4;
							else useDataType_ = 6;
						}
						else if ( src.length() > 0 ) {
							useDataType_ = 4;
							dataUrl_ = getUrlPath( dataUrl_ );
							File ffile = new File(dataUrl_);
							if (!ffile.exists()) {
								useDataType_ = 6;
								isErr = true;
							}
						}
						else {
							useDataType_ = 6;
							isErr = true;
						}
					}
					
					else if (name.equalsIgnoreCase("title"))
					{
						//标题部分
						int titleCount = el.getElementCount();
						for (int j=0;j<titleCount;j++){
							Element elm = el.getElement(j);
							String titlename = elm.getName();
							// The text comes only from the value attribute of the first child of
							// titletop. The style attribute of titletop itself gives colour,
							// weight, size and style.
							if ("titletop".equalsIgnoreCase(titlename)) {
								Element EleTitletop = elm.getElement(0);
								if ( EleTitletop != null ) { 
									AttributeSet set = EleTitletop.getAttributes();
									title.textTop = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
								}
								AttributeSet set = elm.getAttributes();

								String topfont = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE), "");
								title.fontTop = topfont;
								FontStyle fs = FontStyle.getFontStyle(topfont);
								if ("TRANSPARENT".equalsIgnoreCase(fs.color)) {
									title.fstyle.color = "black";
								} else {
									title.fstyle.color = fs.color;
								}
								title.fstyle.font_weight = fs.font_weight;
								title.fstyle.font_size = fs.font_size;
								title.fstyle.font_style = fs.font_style;
								
								Paint paint = new Paint();
								paint.setColor( CSSUtil.parseColor( title.fstyle.color, Color.BLACK, true ) );  
								
								 // Applies the same skew and fake-bold that draw uses before
								 // measuring, so columnTitleHeight reflects the rendered title
								 // font.
								 if ( FontStyle.convertStyle( title.fstyle.font_style) )
									{
										paint.setTextSkewX(-0.25f);
									}
									if ( FontStyle.convertWeight( title.fstyle.font_weight ) )
									{
										paint.setFakeBoldText(true);
									}
									
									int fsize = FontStyle.convertSize( title.fstyle.font_size,Font.FONT_NORMAL );
									paint.setTextSize( fsize);
									
									columnTitleHeight = Graphic.getSingleHeight(fsize, title.textTop, paint);
									paint.setTextSkewX(0f);
									paint.setFakeBoldText(false);
							}
							else if ("titlex".equalsIgnoreCase(titlename)) {
								Element EleTitlex = elm.getElement(0);
								if ( EleTitlex != null ) { 
									AttributeSet set = EleTitlex.getAttributes();
									title.textX = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
								}
								AttributeSet set = elm.getAttributes();
								String xfont = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE), "");
								title.fontX = xfont;
								FontStyle fs = FontStyle.getFontStyle(xfont);
								if ("TRANSPARENT".equalsIgnoreCase(fs.color)) {
									title.fXstyle.color = "black";
								} else {
									title.fXstyle.color = fs.color;
								}
								title.fXstyle.font_weight = fs.font_weight;
								title.fXstyle.font_size = fs.font_size;
								title.fXstyle.font_style = fs.font_style;
							}
							else if ("titley".equalsIgnoreCase(titlename)) {
								Element EleTitley = elm.getElement(0);
								if ( EleTitley != null ) { 
									AttributeSet set = EleTitley.getAttributes();
									title.textY = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
								}
								AttributeSet set = elm.getAttributes();
								String yfont = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE), "");
								title.fontY = yfont;
								FontStyle fs = FontStyle.getFontStyle(yfont);
								if ("TRANSPARENT".equalsIgnoreCase(fs.color)) {
									title.fYstyle.color = "black";
								} else {
									title.fYstyle.color = fs.color;
								}
								title.fYstyle.font_weight = fs.font_weight;
								title.fYstyle.font_size = fs.font_size;
								title.fYstyle.font_style = fs.font_style;
							}
						}
					}	
					else if (name.equalsIgnoreCase("data"))
					{
						//数据部分
						int dataCount = el.getElementCount();
						int propcolCount = 0;
						for (int j=0;j<dataCount;j++)
						{
							Element elm = el.getElement(j);
							String dataname = elm.getName();
							if (dataname != null && dataname.equalsIgnoreCase("namecol"))
							{
								Element namecolChild = elm.getElement(0);//文本子标签
								if ( namecolChild != null ) { 
									AttributeSet set = namecolChild.getAttributes();
									String nameCol = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
									data.nameCol = nameCol;
								}
							}
							else if (dataname != null && dataname.equalsIgnoreCase("propcol"))
							{
								// Every propcol element is counted, even an invalid one. A value
								// that is missing, empty or lacks a leading $ marks an error and
								// is not added, so propCol and attachCol always grow together.
								propcolCount++;
								Element namecolChild = elm.getElement(0);//文本子标签
								if ( namecolChild != null ) { 
									AttributeSet set = namecolChild.getAttributes();
									String value = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
									if (value != null && value.length() != 0 && value.startsWith("$"))
									{
										AttributeSet set2 = elm.getAttributes();
										String attachCol = set2.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ATTACHCOL), "");
										
										data.propCol.add(value);
										data.attachCol.add(attachCol);
									}
									else
									{
										isErr = true;	
									}
								}
								else
								{
									isErr = true;	
								}
							}
										
						}
						// A data element with no propcol at all is an error.
						if (propcolCount == 0)
						{
							isErr = true;	
						}
						

					}
					else if (name.equalsIgnoreCase("biconfig"))
					{
						//样式部分
						AttributeSet set = el.getAttributes();
						String layoutClass = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LAYOUTCLASS), "");
						String colorClass = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_COLORCLASS), "");
						biconfig.layoutclass = layoutClass;
						biconfig.colorclass = colorClass;

						//如果biconfig.xml里存在相关本地化样式，biconfig覆盖biconfig.xml
						String layoutclass = biconfig.layoutclass.toUpperCase();
						String colorclass = biconfig.colorclass.toUpperCase();
						
						// A named class that exists replaces the class A defaults field by field;
						// an unknown name keeps them.
						LayoutReport lay = bic.arrLayMap.get(layoutclass);
						if (lay != null)
						{
							biconfig.lay.showtitle = lay.showtitle;
							biconfig.lay.showtitlex = lay.showtitlex;
							biconfig.lay.showtitley = lay.showtitley;
							biconfig.lay.proparea = lay.proparea;
					        biconfig.lay.xstyle = lay.xstyle;
					        biconfig.lay.ystyle = lay.ystyle;
							biconfig.lay.showaxisy = lay.showaxisy;
							biconfig.lay.columngap = lay.columngap;
							biconfig.lay.columnspace = lay.columnspace;
							biconfig.lay.columnlabelformat = lay.columnlabelformat;
							biconfig.lay.columnlabeldirection = lay.columnlabeldirection;
							biconfig.lay.showline = lay.showline;
							biconfig.lay.column = lay.column;
						}

						ColorReport col = bic.arrColMap.get(colorclass);
						if (col != null)
						{					
							biconfig.col.backgroundcolor = col.backgroundcolor;
							biconfig.col.backgroundimg = col.backgroundimg;
							biconfig.col.nameareaCol = col.nameareaCol;
							biconfig.col.labelcolor = col.labelcolor;
							biconfig.col.popColor = col.popColor;
							biconfig.col.popBackGroundColor =  col.popBackGroundColor ;
							biconfig.col.columncolors = col.columncolors;
							biconfig.col.lineColor = col.lineColor;
						}
						
						// Inline layout and color children override single fields of the style
						// chosen above. An empty attribute leaves the earlier value.
						int Count = el.getElementCount();
						for (int j=0;j<Count;j++)
						{
							Element elm = el.getElement(j);
							if (elm != null)
							{
								String elmname = elm.getName();
								if ("layout".equalsIgnoreCase(elmname))
								{
									//layout样式
									AttributeSet freeLayoutStyle = elm.getAttributes();
									String showtitle = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWTITLE), "");
									String showtitlex = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWTITLEX), "");
									String showtitley = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWTITLEY), "");
									String proparea = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_PROPAREA), "");
									String xstyle = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_XSTYLE), "");
									String ystyle = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_YSTYLE), "");
									String showaxisy = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWAXISY), "");
									String columngap = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_COLUMNGAP), "");
									String columnspace = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_COLUMNSPACE), "");
									String columnlabelformat = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_COLUMNLABELFORMAT), "");
									String columnlabeldirection = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_COLUMNLABELDIRECTION), "");
									String showline = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWLINE), "");
									String column = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_COLUMNWIDTH), "");
									
									//判断标题是否显示
							        if (showtitle != null && showtitle.length() > 0)
							        {
							            biconfig.lay.showtitle = "true".equalsIgnoreCase(showtitle);
							        }
							        //判断是否显示X标题
							        if (showtitlex != null && showtitlex.length() > 0)
							        {
							            biconfig.lay.showtitlex = "true".equalsIgnoreCase(showtitlex);
							        }
									//判断是否显示Y标题
							        if (showtitley != null && showtitley.length() > 0)
							        {
							            biconfig.lay.showtitley = "true".equalsIgnoreCase(showtitley);
							        }
									//判断属性区
							        if (proparea != null && proparea.length() > 0)
							        {
							            // A value is kept only when it is not left and the CSSUtil
							            // check returns true. Any other value, left included,
							            // hides the legend.
							            if (!"left".equalsIgnoreCase(proparea) && CSSUtil.isNameareaError(proparea))
							            {
							                biconfig.lay.proparea = proparea;
							            }
							            else
							            {
							                biconfig.lay.proparea = "hidden";
							            }
							        }
									//判断xstyle
							        if (xstyle != null && xstyle.length() > 0)
							        {
							            if (CSSUtil.isXstyleError(xstyle))
							            {
							                biconfig.lay.xstyle = xstyle;
							            }
							            else
							            {
							                biconfig.lay.xstyle = "label";
							            }
							        }
									//判断ystyle
							        if (ystyle != null && ystyle.length() > 0)
							        {
							            if (CSSUtil.isYstyleError(ystyle))
							            {
							                biconfig.lay.ystyle = ystyle;
							            }
							            else
							            {
							                biconfig.lay.ystyle = "normal";
							            }
							        }
									//判断是否显示Y轴
							        if (showaxisy != null && showaxisy.length() > 0)
							        {
							            biconfig.lay.showaxisy = "true".equalsIgnoreCase(showaxisy);
							        }
									//单元格间距
							        if (columngap != null && columngap.endsWith("em"))
							        {
							            biconfig.lay.columngap = columngap;
							        }
									//对挤栈状：栈与栈间距
							        if (columnspace != null && columnspace.endsWith("em"))
							        {
							            biconfig.lay.columnspace = columnspace;
							        }
									//数字格式
							        if (columnlabelformat != null && columnlabelformat.length() > 0)
							        {
							            if (CSSUtil.isLabelFormatError(columnlabelformat))
							            {
							                biconfig.lay.columnlabelformat = columnlabelformat;
							            }
							            else
							            {
							                biconfig.lay.columnlabelformat = "";
							            }
							        }
									//标签显示方式
							        if (columnlabeldirection != null && columnlabeldirection.length() > 0)
							        {
							            if (CSSUtil.isLabelDirectionError(columnlabeldirection))
							            {
							                biconfig.lay.columnlabeldirection = columnlabeldirection;
							            }
							            else
							            {
							                biconfig.lay.columnlabeldirection = "x";
							            }
							        }
									//判断是否显示内部线框
							        if (showline != null && showline.length() > 0)
							        {
							            if (CSSUtil.isShowTitleError(showline))
							            {
							                biconfig.lay.showline = showline;
							            }
							            else
							            {
							                biconfig.lay.showline = "false";
							            }
							        }
									//柱宽度
							        if (column != null && column.endsWith("em"))
							        {
							            biconfig.lay.column = column;
							        }
								}
								else if ("color".equalsIgnoreCase(elmname))
								{	
									//color样式
									AttributeSet freeColorStyle = elm.getAttributes();
									String backgroundcol = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_BACKGROUNDCOLOR), "");
									String backgroundimg = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_BACKGROUNDIMAGE), "");
									String namecolStr = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAMECOLOR), "");
									String lablecol = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LABELCOLOR), "");
									String popColor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_POPCOLOR), "");
									String popBackGroundColor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_POPBACKGROUNDCOLOR), "");
									String Columncolors = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_COLUMNCOLORS), "");
									String lineColor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LINECOLOR), "");
									//判断背景颜色
							        if (backgroundcol != null && backgroundcol.length() > 0)
							        {
							            if (CSSUtil.parseColorError(backgroundcol))
							            {
							                biconfig.col.backgroundcolor = backgroundcol;
							            }
							            else
							            {
							                biconfig.col.backgroundcolor = "#00000000";
							            }
							        }

									//判断背景图URL
					                if (!"".equalsIgnoreCase(backgroundimg))
					                {
					                    biconfig.col.backgroundimg = backgroundimg;
					                }
									//属性区和轴颜色
							        if (namecolStr != null && namecolStr.length() > 0)
							        {
							            // TRANSPARENT is refused for the name, label and pop
							            // colours. Like any value the check rejects, it becomes
							            // black.
							            if (CSSUtil.parseColorError(namecolStr) && !"TRANSPARENT".equalsIgnoreCase(namecolStr))
							            {
							                biconfig.col.nameareaCol = namecolStr;
							            }
							            else
							            {
							                biconfig.col.nameareaCol = "black";
							            }
							        }
									//标签颜色
							        if (lablecol != null && lablecol.length() > 0)
							        {
							            if (CSSUtil.parseColorError(lablecol) && !"TRANSPARENT".equalsIgnoreCase(lablecol))
							            {
							                biconfig.col.labelcolor = lablecol;
							            }
							            else
							            {
							                biconfig.col.labelcolor = "black";
							            }
							        }
									//判断popColor
							        if (popColor != null && popColor.length() > 0)
							        {
							            if (CSSUtil.parseColorError(popColor) && !"TRANSPARENT".equalsIgnoreCase(popColor))
							            {
							                biconfig.col.popColor = popColor;
							            }
							            else
							            {
							                biconfig.col.popColor = "black";
							            }
							        }
									//判断popBackGroundColor
							        if (popBackGroundColor != null && popBackGroundColor.length() > 0)
							        {
							            if (CSSUtil.parseColorError(popBackGroundColor))
							            {
							                biconfig.col.popBackGroundColor = popBackGroundColor;
							            }
							            else
							            {
							                biconfig.col.popBackGroundColor = "white";
							            }
							        }
									//判断柱颜色
							        if (Columncolors != null && Columncolors.length() > 0)
							        {
							            if (CSSUtil.isSectorColorsError(Columncolors))
							            {
							                biconfig.col.columncolors = Columncolors;
							            }
							            else
							            {
							                // A rejected list falls back to five fixed colours.
							                // draw indexes the list modulo its length, so it may
							                // be shorter than the number of property columns.
							                biconfig.col.columncolors = "#efddd9;#dfc3c0;#c1a8a4;#b1928f;#a07b73";
							            }
							        }
									//判断线框颜色
							        if (lineColor != null && lineColor.length() > 0)
							        {
							            if (CSSUtil.isSectorColorsError(lineColor))
							            {
							                biconfig.col.lineColor = lineColor;
							            }
							            else
							            {
							                biconfig.col.lineColor = "black";
							            }
							        }
								}
							}
						}	
					}
				}
			}
			
			// Only a local file or inline data is parsed here. An http source waits for
			// setImageBody, and a missing source (useDataType_ still 0) becomes an error.
			if ( !isErr ) {
				if ( useDataType_ == 4 ) {
					parseData( dataUrl_ );
				}
				else if ( useDataType_ == 5 ) {
					isHttpFile = true;
				}
				else if ( useDataType_ == 0 ) {
					isErr = true;
				}
			}
			
			// The excel xstyle draws a table under the bars instead of a legend, so every
			// legend-sizing branch below requires it to be off.
			boolean xstyle = "excel".equalsIgnoreCase(biconfig.lay.xstyle);
	        int nameareaw = 0;
	        Paint paint_ = new Paint();
			paint_.setTypeface(null);
			// The legend is measured at the fixed normal size and default typeface, the same
			// settings draw uses for legend text.
			paint_.setTextSize( Font.FONT_NORMAL );//字符大小固定
			
			int propCount = data.propCol.size();
			// Both arrays are rebuilt from the property-column count. The extra slot of
			// maxProptextH is reserved for category names.
			prop = new int[propCount];
			maxProptextH = new int[propCount+1];
			ArrayList<ExcelRowReport> row = excel.item;
			//计算高度
			String[] nameItem = new String[prop.length];
	        for (i = 0; i < prop.length; i++)//属性区标签高度
	        {
	            // Converts the column reference such as $B to an index, passing i+2 as the
	            // fallback.
	            prop[i] = BiUtil.converToInt(data.propCol.get(i),i+2);
	            // Legend labels come from header row 0. An empty table, or a header too short for
	            // the index, gives an empty label.
	            if (row.size() > 0 && prop[i] < row.get(0).rowItem.size()) //获取values的标签
	            {
	                String cell = row.get(0).rowItem.get(prop[i]).cellItem;
	                nameItem[i] = cell;

	            }
	            else
	            {
	                nameItem[i] = "";
	            }

				// Usable legend width: the full width less propAreaSpace, e.g. 480 - 10 = 470.
				int propWidth = width-propAreaSpace;

				
				//计算属性区高度
				if (!xstyle && "hidden".equalsIgnoreCase(biconfig.lay.proparea))
				{
				    //隐藏
				    propareaH = 0;
				}
				else
				{
				    if (!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea))
				    {
				    	
				    	// Right legend: the entry height is the wrapped text height at
				    	// maxTextWidth, raised to minHeight, plus 5 between entries. Example:
				    	// heights 14 and 40 give 30+5 + 40+5 = 80.
				    	int fh = grap.MeasureTextHeight(nameItem[i], paint_, maxTextWidth, true, 2).height_;
				        if (fh < minHeight) { fh = minHeight ; }
				        propareaH = propareaH + fh + 5;
				    }
				    else if (!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom".equalsIgnoreCase(biconfig.lay.proparea)))
				    {
				        // Top or bottom legend: the entry width is the text width plus 20 for the
				        // colour square and 5 of spacing.
				        int fw = grap.getFontWidth(nameItem[i], paint_)+20 + 5;
				        propareaW = propareaW + fw ;
				        if (fw > propWidth)
				        {
				        	// An entry wider than a row takes whole rows by itself, rounded up.
				        	// Example: fw 1000 over 470 gives 2.13, so 3 rows, i.e. 90 with
				        	// minHeight 30.
				        	float shang = (float)fw / propWidth;
				            if (shang > (int)shang)
				            {
				                propareaH += ((int)shang + 1) * minHeight;
				            }
				            else
				            {
				                propareaH += (int)shang * minHeight;
				            }
				        }
				        else
				        {
				            // Otherwise entries share a row until the next one would overflow,
				            // which adds a row. Example: widths 200, 200, 200 in 470 fill 400,
				            // then the third starts a second row.
				            if (nameareaw + fw > propWidth)
				            {
				                propareaH += minHeight;
				                nameareaw = fw;
				            }
				            else
				            {
				                nameareaw += fw;
				            }
				        }
				    }
				}
	        } 
	        
	        // Axis titles are switched off when they have no text, whatever the style says.
	        if (title.textX == null || title.textX.length() == 0) { biconfig.lay.showtitlex = false; }
	        if (title.textY == null || title.textY.length() == 0) { biconfig.lay.showtitley = false; }

	        if (biconfig.lay.showtitle == false) { columnTitleHeight = 0; }//标题高度
	        if ("top".equalsIgnoreCase(biconfig.lay.proparea) && columnTitleHeight <= 10) { columnTitleHeight = 10; }//当属性区在标题上方，且标题不存在时，柱子与顶端禁止10的留白
	        // Adds the first legend row, because the loop above only counts the extra wrapped
	        // rows. The three-entry example then ends at 60.
	        if (!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom".equalsIgnoreCase(biconfig.lay.proparea))) { propareaH = propareaH + minHeight; } //属性区在上或下微调
			
	        // BiUtil.getFontSize turns the em strings into pixels from the given base size. A gap
	        // of 0 or less falls back to 1em, so groups never touch.
	        columngap = BiUtil.getFontSize(biconfig.lay.columngap, Font.FONT_NORMAL + 3, false);//单元格间距，不能为0
	        if (columngap <= 0) { columngap = BiUtil.getFontSize("1em", Font.FONT_NORMAL + 3, false); }
	        
	        columnspace = BiUtil.getFontSize(biconfig.lay.columnspace, 0, false);//栈与栈间距
	        // The space between bars in a group may be 0; a non-positive result is recomputed from
	        // 0em.
	        if (columnspace <= 0) { columnspace = BiUtil.getFontSize("0em", 0, false); }
	        
	        column = BiUtil.getFontSize(biconfig.lay.column, Font.FONT_NORMAL + 3, true);//柱宽度
	        // Example: bars 20 wide, 3 property columns, space 0 and gap 15 give 20*3 + 0*2 + 15 =
	        // 75 per group.
	        cellTextWidth = column*propCount+columnspace*(propCount-1)+columngap*1;
		}
	}
	
	/**
	 * Set when src starts with http; read through isHttpFile().
	 */
	private boolean isHttpFile = false;
	/**
	 * Set for any bad source, missing propcol, rejected fetched content or empty download. While
	 * it is set, draw skips the y-axis numbers, but bars still draw from any rows already parsed.
	 */
	private boolean isErr = false;//数据解析错误
	
	/**
	 * Parses fetched text into table rows according to dataType_. Any text containing <html is
	 * rejected and marks an error. An inline source (3) adds nothing here.
	 */
	private void parseHttpData( String cellData ) {
		if ( cellData.indexOf("<html")>=0 ) {
			isErr = true;
		}
		else if ( dataType_ == 2 ) {
			// XML layout: each row child becomes a table row and each of its cell children a cell,
			// holding the cell's text.
			DomElement Root = DomParser.parseXmlText( cellData );
	    	if (Root != null) {
	            ArrayList<DomElement> datas = Root.selectChildNodes("row");
	            if (datas != null) {
	                for (int i = 0; i < datas.size(); i++) {
	                    DomElement data = datas.get(i);
	                    ArrayList<DomElement> values = data.selectChildNodes("cell");
	                    if (values != null) {
	                        ExcelRowReport row = new ExcelRowReport();
	                        ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
	                        for (int j = 0; j < values.size(); j++) {
	                            DomElement Domvalue = values.get(j);
	                            String value = Domvalue.getText();
	                            ExcelColReport c = new ExcelColReport();
	                            c.cellItem = value;
	                            r.add(c);
	                        }
	                        row.rowItem = r;
	                        excel.item.add(row);
	                    }
	                }
	            }
	            // The parsed tree is released once its rows have been copied.
	            Root.release();
	    	}
	    	else isErr = true;
		}
		else if ( dataType_ == 1 ){
        	// Lines are split on LF or CRLF, and empty lines are skipped. Cells are split on every
        	// comma, with no quoting, and Java's split drops trailing empty cells, so a,b, gives
        	// two cells.
        	String [] lines = cellData.split("\n|\r\n");
            if (lines != null)
            {
                int Count = lines.length;
                for (int i = 0; i < Count; i++) {
                    String line = lines[i];
                    if (line != null && line.length() != 0) {
                        ExcelRowReport row = new ExcelRowReport();
                        ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
                        String[] items = line.split("\\,");
                        int itemCount = items.length;
                        for (int j = 0; j < itemCount; j++) {
                            ExcelColReport c = new ExcelColReport();
                            c.cellItem = items[j];
                            r.add(c);
                        }
                        row.rowItem = r;
                        excel.item.add(row);
                    }
                }
            }
            else isErr = true;//excel读取失败
		}
	}
	
	//解析本地的数据文件
	private void parseData( String filepath ) {
		// Fills the table from a local path or from the inline element; setParent calls it only
		// when useDataType_ is 4. A failure leaves the table as it was and does not set isErr.
		if ( dataType_ == 2 ) {
			Context context = AppActivityManager.getTopActivity();
	    	DomElement Root = DomParser.parseXmlFile(filepath, context);
	    	if (Root != null) {
	            ArrayList<DomElement> datas = Root.selectChildNodes("row");
	            if (datas != null) {
	                for (int i = 0; i < datas.size(); i++) {
	                    DomElement data = datas.get(i);
	                    ArrayList<DomElement> values = data.selectChildNodes("cell");
	                    if (values != null) {
	                        ExcelRowReport row = new ExcelRowReport();
	                        ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
	                        for (int j = 0; j < values.size(); j++) {
	                            String value = values.get(j).getText();
	                            ExcelColReport c = new ExcelColReport();
	                            c.cellItem = value;
	                            r.add(c);
	                        }
	                        row.rowItem = r;
	                        excel.item.add(row);
	                    }
	                }
	            }
	    	}
		}
		else if ( dataType_ == 1 ){
			// An empty path returns before any read.
			if ( filepath == null || filepath.length() == 0 ) return;
			
			Context context = AppActivityManager.getTopActivity();
			byte[] csv = FileUtil.readFileBytes(filepath, context);
			String contents;
			try {
				// Decodes the bytes as UTF-8. A failed read throws here and is caught, leaving the
				// table empty.
				contents = new String(csv, "UTF-8");
			} catch (Exception e) {
				return;
			}
	       	String [] lines = contents.split("\n|\r\n");
            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    if (line != null && line.length() != 0) {
                        ExcelRowReport row = new ExcelRowReport();
                        ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
                        String[] items = line.split("\\,");
                        int itemCount = items.length;
                        for (int j = 0; j < itemCount; j++) {
                            ExcelColReport c = new ExcelColReport();
                            c.cellItem = items[j];
                            r.add(c);
                        }
                        row.rowItem = r;
                        excel.item.add(row);
                    }
                }
            }
		}
		else if ( dataType_ == 3 && pDataEle_ != null ) {
			int cnt = pDataEle_.getElementCount();
			for(int i=0;i<cnt;i++) {
				ExcelRowReport row = new ExcelRowReport();
				Element el = pDataEle_.getElement(i);
				if ( el != null ) {
					ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
					for (int j = 0; j < el.getElementCount(); j++) {
						Element cellElm = el.getElement(j);
						Element valueElm = cellElm.getElement(0);//文本子标签
						String value = "";
						if ( valueElm != null ) { 
							AttributeSet set = valueElm.getAttributes();
							value = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
						}
						ExcelColReport c = new ExcelColReport();
						c.cellItem = value;
						r.add(c);
					}
					row.rowItem = r;
					excel.item.add(row);
				}
			}// end for
		}
	}
	
	/**
	 * Reads every columnchart layout and color class from the style file into bic's maps, keyed by
	 * the class attribute, then copies class A into biconfig as the starting style. Boolean
	 * attributes are true only for the text true, in any case; other fields are copied as raw
	 * strings. A file that fails to parse leaves biconfig at its built-in defaults.
	 */
	private void getDefaultStyle(String filepath) {
		Context context = AppActivityManager.getTopActivity();
    	DomElement Root = DomParser.parseXmlFile(filepath, context);
    	if (Root != null) {
    		
    		DomElement DomLayoutClass = Root.selectChildNode("layoutclasses");
            if (DomLayoutClass != null) {
                DomElement DomPieChartLayout = DomLayoutClass.selectChildNode("columnchart");
                if (DomPieChartLayout != null) {
                    ArrayList<DomElement> list = DomPieChartLayout.selectChildNodes("layout");
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            DomElement DomLayout = list.get(i);
                            String Class = DomLayout.getAttribute("class");
                            String showtitle = DomLayout.getAttribute("showtitle");
							String showtitlex = DomLayout.getAttribute("showtitlex");
							String showtitley = DomLayout.getAttribute("showtitley");
                            String proparea = DomLayout.getAttribute("proparea");
                            String xstyle = DomLayout.getAttribute("xstyle");
                            String ystyle = DomLayout.getAttribute("ystyle");
                            String showaxisy = DomLayout.getAttribute("showaxisy");
                            String columngap = DomLayout.getAttribute("columngap");
                            String columnspace = DomLayout.getAttribute("columnspace");
                            String columnlabelformat = DomLayout.getAttribute("columnlabelformat");
                            String columnlabeldirection = DomLayout.getAttribute("columnlabeldirection");
                            String showline = DomLayout.getAttribute("showline");
                            String column = DomLayout.getAttribute("columnwidth");
                            
			                LayoutReport lay = new LayoutReport();
		                    lay.showtitle = "true".equalsIgnoreCase(showtitle)?true:false;
		                    lay.showtitlex = "true".equalsIgnoreCase(showtitlex)?true:false;
		                    lay.showtitley = "true".equalsIgnoreCase(showtitley)?true:false;
		                    lay.proparea = proparea;
		                    lay.xstyle = xstyle;
		                    lay.ystyle = ystyle;
		                    lay.showaxisy = "true".equalsIgnoreCase(showaxisy)?true:false;
		                    lay.columngap = columngap;
		                    lay.columnspace = columnspace;
		                    lay.columnlabelformat = columnlabelformat;
		                    lay.columnlabeldirection = columnlabeldirection;
		                    lay.showline = showline;
		                    lay.column = column;
		                    bic.arrLayMap.put(Class, lay);
                        }
                    }
                }
            }

            // Class A is the starting style; a biconfig child can later switch to another class
            // and override single fields.
            LayoutReport lay = bic.arrLayMap.get("A");
            if (lay != null) {
	                biconfig.lay.showtitle = lay.showtitle;
					biconfig.lay.showtitlex = lay.showtitlex;
					biconfig.lay.showtitley = lay.showtitley;
	                biconfig.lay.proparea = lay.proparea;
                  biconfig.lay.xstyle = lay.xstyle;
                  biconfig.lay.ystyle = lay.ystyle;
	                biconfig.lay.showaxisy = lay.showaxisy;
	                biconfig.lay.columngap = lay.columngap;
	                biconfig.lay.columnspace = lay.columnspace;
	                biconfig.lay.columnlabelformat = lay.columnlabelformat;
	                biconfig.lay.columnlabeldirection = lay.columnlabeldirection;
	                biconfig.lay.showline = lay.showline;
	                biconfig.lay.column = lay.column;
            }
            
            DomElement DomColorClass = Root.selectChildNode("colorclasses");
            if (DomColorClass != null)
            {
                DomElement DomPieChartColor = DomColorClass.selectChildNode("columnchart");
                if (DomPieChartColor != null)
                {
                    ArrayList<DomElement> list = DomPieChartColor.selectChildNodes("color");
                    if (list != null)
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            DomElement DomColor = list.get(i);
                            String Class = DomColor.getAttribute("class");
                            String backgroundcolor = DomColor.getAttribute("backgroundcolor");
                            String columnColors = DomColor.getAttribute("columncolors");
                            String backgroundimage = DomColor.getAttribute("backgroundimg");
                            String nameareaCol = DomColor.getAttribute("namecolor");
                            String labelcolor = DomColor.getAttribute("labelcolor");
                            String lineColor = DomColor.getAttribute("linecolor");
														String popcolor = DomColor.getAttribute("popcolor");
                            String popbackgroundColor = DomColor.getAttribute("popbackcolor");

							ColorReport col = new ColorReport();
							col.backgroundcolor = backgroundcolor;
							col.columncolors = columnColors;
							col.backgroundimg = backgroundimage;
							col.nameareaCol = nameareaCol;
							col.labelcolor = labelcolor;
							col.lineColor = lineColor;
							col.popColor =  popcolor;
							col.popBackGroundColor = popbackgroundColor;
							bic.arrColMap.put( Class, col );	                        	
                        }
                    }
                }
            }

			ColorReport col = bic.arrColMap.get("A");
			if (col != null)
			{
				biconfig.col.backgroundcolor = col.backgroundcolor;
				biconfig.col.backgroundimg = col.backgroundimg;
				biconfig.col.nameareaCol = col.nameareaCol;
				biconfig.col.labelcolor = col.labelcolor;
				biconfig.col.popColor = col.popColor;
				biconfig.col.popBackGroundColor = col.popBackGroundColor;
				biconfig.col.columncolors = col.columncolors;
				biconfig.col.lineColor = col.lineColor;
			}
            
    	}
	}

	/***************************************************************************************
	 * 生成具体的Android组件，并增加到Android组件树中
	***************************************************************************************/
	@Override
	public void setSize( int width, int height, Context con ) {
		// Only ever shrinks. A positive size smaller than the current one replaces both the field
		// and size; anything else is ignored. Example: with width 480, setSize(300, …) is taken
		// and setSize(600, …) is not.
		if ( width>0 && this.width>width ) {
			this.size.width_ = width;
			this.width = width;
		}
		if ( height>0 && this.height>height ) {
			this.size.height_ = height;
			this.height = height;
		}
	}

	@Override
	public int getPreferredSpan( int axis, Context con ) {
		// Axis 0 is width and 1 is height; any other axis gives 0. Each call also stores the value
		// into size, which draw reads as its real drawing area.
		switch (axis) {
		case 0:
			size.width_ = this.width;
			return this.width;
		case 1:
			size.height_ = this.height;
			return this.height;
		}
		return 0;
	}

	@Override
	public android.view.View getView( Context con ) {
		// Each call resets rect to the current width and height and builds a fresh view around a
		// new ColumnChart.
		con_ = con;
		rect.top = 0;
		rect.left = 0;
		rect.right = width;
		rect.bottom = height;
		
		AbstractChart mChart = new ColumnChart(con);
		mView = new GraphicalView(con, mChart, rect);
		mView.setId(viewId);
		try {
			// A non-empty background colour is parsed with transparent as the fallback. Any
			// failure while setting the colour or image is printed, and the view is still
			// returned.
			if ((biconfig.col.backgroundcolor).length() > 0) {
				int bgcolor = CSSUtil.parseColor(biconfig.col.backgroundcolor, Color.TRANSPARENT, true);
				mView.setBackgroundColor(bgcolor);
			}
			String imageSrc = getUrlPath(biconfig.col.backgroundimg);
			Bitmap mBitmap = null;
			// Paths that begin with the app's fixed image-folder prefix lose their first 42
			// characters and have backslashes turned into slashes before FileUtil.getBitmap. Other
			// paths are passed as they are.
			if (imageSrc.startsWith("\\data\\data\\com.welmerex.gaea.client\\files\\image")) {
				mBitmap = FileUtil.getBitmap(imageSrc.substring(42).replace('\\', '/'), con);
			} else {
				mBitmap = FileUtil.getBitmap(imageSrc, con);
			}
			if (mBitmap != null) {
				mView.setBackgroundDrawable(new BitmapDrawable(mBitmap));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A tap opens a preview page in the current window. The page is a small document holding a
		// report element of type columnchart, and it goes to the window manager module with this
		// view attached as reportView_.
		mView.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(android.view.View v) {
				StringBuffer s = new StringBuffer(100);
				s.append("<html>\r\n");
				s.append("<body style=\"background-color:#FFFFFF;margin:0\" >\r\n");
				s.append("<report type=\"columnchart\" ispreview=\"true\">\r\n");
				s.append("</report>\r\n");
				s.append("</body>\r\n");
				s.append("<menubar show=\"false\" />  ");
				s.append("</html>");
			
				OpenPageEvent event = new OpenPageEvent();
				event.xhtml_ = s.toString();
				event.target_ = 1;
				event.isNewWindow_ = false;
				event.reportType_ = 1;
				event.reportView_ = ColumnchartView.this;
				((WinManagerModule)EventManager.getInstance().getModule(Module.MODULE_WINMANAGER)).handleEvent(event, con);
			}
		});
		return mView;
	}
	
    /**
     * Parsed data table. item holds rows in source order; row 0 is the header that names the
     * property columns.
     */
    public class ExcelReport {
        private int columnCount = 0;
        public ArrayList<ExcelRowReport> item = new ArrayList<ExcelRowReport>(0);
        
        public int getColumnCount(){

        	return columnCount;
        }

        public void setColumnCount(int value){ columnCount = value; }
    }
    /**
     * Title texts and their raw and parsed font styles, filled in setParent and read by draw.
     */
    public class TitleReport
    {
        public String fontTop = "";
        public String textTop = "";
        public String fontX = "";
        public String textX = "";
        public String fontY = "";
        public String textY = "";
        public FontStyle fstyle = new FontStyle();
        public FontStyle fXstyle = new FontStyle();
        public FontStyle fYstyle = new FontStyle();
    }
    /**
     * Column references from the data child. propCol and attachCol get one entry each per valid
     * propcol.
     */
    public class DataReport
    {
        /**
         * Column holding each row's category name, shown under its bar group.
         */
        public String  nameCol = "$A";    //默认有
        public ArrayList<String> propCol = new ArrayList<String>(0);
        public ArrayList<String> attachCol = new ArrayList<String>(0);
    }
    /**
     * Colour settings kept as raw strings; getView and draw parse them to ints when drawing.
     */
    public class ColorReport
    {
        public String backgroundcolor = "";
        public String backgroundimg = "";
        public String nameareaCol = "";
        public String labelcolor = "";
        public String popColor = "";
        public String popBackGroundColor = "";
        public String columncolors = "";
        public String lineColor = "";
    }
    /**
     * Layout settings. These defaults apply only when the style file has no class A and no class
     * or override changes them.
     */
    public class LayoutReport
    {
        public boolean showtitle = false;
        public boolean showtitlex = false;
		public boolean showtitley = false;
        public String proparea = "";
        public String xstyle = "label";
        public String ystyle = "normal";
        public boolean showaxisy = false;
        public String columngap = "";
        public String columnspace = "0";
        public String columnlabelformat = "";
        public String columnlabeldirection = "";
    	public String showline = "";
    	public String column = "";
    }
    public class ExcelRowReport
    {
        public ArrayList<ExcelColReport> rowItem = new ArrayList<ExcelColReport>(0);
    }
    public class ExcelColReport
    {
        public String cellItem = "";
    }
    /**
     * The style in effect. It starts from class A, then takes a named class, then inline
     * overrides, in that order.
     */
    public class BiconfigReport
    {
        private String layoutclass = "A";
        private String colorclass = "A";

        public LayoutReport lay = null;
        public ColorReport col = null;

        /**
         * Creates its own layout and colour objects, so later copies fill these fields instead of
         * sharing objects from bic's maps.
         */
        public BiconfigReport()
        {
            lay = new LayoutReport();
            col = new ColorReport();
        }
        
    }
    /**
     * Every class read from the style file, by class name, for layout and for colour.
     */
    public class Biconfig
    {
		//所有layoutclass/colorclass的集合
		HashMap<String, LayoutReport> arrLayMap = new HashMap<String, LayoutReport>(0);
		HashMap<String,ColorReport> arrColMap = new HashMap<String, ColorReport>(0);
		 
		public void init( String src, Context con, String type ) {
		}
	}
	
	/**
	 * Android view that only forwards drawing: onDraw passes mRect's bounds to the chart, along
	 * with one Paint kept for the view's lifetime.
	 */
	public class GraphicalView extends android.view.View {
	    
		protected Rect mRect = new Rect(); 
	    private final AbstractChart mChart;

	    /**
	     * The same Paint is reused on every draw. draw clears skew and fake-bold after each title
	     * so one title's style does not carry over.
	     */
	    private final Paint mPaint = new Paint();
	    
	    public GraphicalView(Context context, AbstractChart chart, Rect rect) {
	      super(context);
	      mChart = chart;
	      mRect = rect;
	    } 

	    ///////////////////////////////////////////////////////////////////////////////
	    // Graphical View Methods
	    ///////////////////////////////////////////////////////////////////////////////
	    @Override
	    protected void onDraw(Canvas canvas) {
	      super.onDraw(canvas);
	      
	      int top = mRect.top;
	      int left = mRect.left;
	      int width = mRect.width();
	      int height = mRect.height();

	      mChart.draw(canvas, left, top, width, height, mPaint);
	    }
	}
	
	/**
	 * Keeps no state of its own; draw reads everything from the enclosing view.
	 */
	public class ColumnChart extends AbstractChart {

	   public ColumnChart(Context con) {
	   }
	
	   /**
	    * Draws in a fixed order: top title, x title at the bottom, y title on the left, legend,
	    * then the plot in whatever space is left, and for the excel style a table under it. It
	    * also stores realWidth and realHeight at the end.
	    */
	   @Override
	   public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		   // The area comes from size, which getPreferredSpan or setSize set. x and y only offset
		   // the drawing; the passed width and height are not used.
		   int width_ = ColumnchartView.this.size.width_;
	       int columnHeight = ColumnchartView.this.size.height_;
	       int realChartW = 0;
	       int realChartH = 0;
		   int chartX = x;
		   int chartY = y;
		   
		   //第一步绘制最上方的标题
        	if (biconfig.lay.showtitle)//biconfig.xml文件里使用标题
            {
                Rect_ clipRect_ = new Rect_();
                clipRect_.X = chartX;
                clipRect_.Y = chartY;
                clipRect_.Width = width_;
                clipRect_.Height = columnTitleHeight;

                // The text box sits one line height less 3 below the clip box. Every label in this
                // method uses the same offset.
                int emHeight = Graphic.getSingleHeight(FontStyle.convertSize(title.fstyle.font_size, Font.FONT_NORMAL));
								Rect_ rect = new Rect_();
								rect.X = chartX;
								rect.Y = emHeight-3 + chartY;
								rect.Width = width_;
								rect.Height = columnTitleHeight;

                int color = CSSUtil.parseColor(title.fstyle.color, Color.BLACK, true);
                
                if ( FontStyle.convertStyle( title.fstyle.font_style) )
            	{
            		paint.setTextSkewX(-0.25f);
            	}
            	if ( FontStyle.convertWeight( title.fstyle.font_weight ) )
            	{
            		paint.setFakeBoldText(true);
            	}
            	paint.setTextSize( FontStyle.convertSize(title.fstyle.font_size , Font.FONT_NORMAL));
                
                grap.DrawString(title.textTop, paint, color, rect, 1, 1, true, false, true, canvas, clipRect_);
                // realChartH and realChartW add up what each step uses, giving the full chart size
                // at the end.
                realChartH = realChartH + columnTitleHeight;
                paint.setTextSkewX(0f);
            	paint.setFakeBoldText(false);
            }
            
    		//第二步绘制底部的标题X
    		boolean xstyle = "excel".equalsIgnoreCase(biconfig.lay.xstyle);
        	int xheight = 0;
            if (biconfig.lay.showtitlex)
            {//标题部分
                int fXsize = FontStyle.convertSize(title.fXstyle.font_size , Font.FONT_NORMAL);
                int color = CSSUtil.parseColor(title.fXstyle.color, Color.BLACK, true);
                
                if ( FontStyle.convertStyle( title.fXstyle.font_style) )
            	{
            		paint.setTextSkewX(-0.25f);
            	}
            	if ( FontStyle.convertWeight( title.fXstyle.font_weight ) )
            	{
            		paint.setFakeBoldText(true);
            	}
                paint.setTextSize(fXsize);

                xheight = Graphic.getSingleHeight(fXsize, title.textX, paint);
                Rect_ clipRect_ = new Rect_();
                clipRect_.X = chartX;
                // The x title sits in a strip xheight tall at the very bottom of the chart.
                clipRect_.Y = chartY + columnHeight - xheight;
                clipRect_.Width = width_;
                clipRect_.Height = xheight;

                int emHeight = Graphic.getSingleHeight(fXsize);
								Rect_ rect = new Rect_();
								rect.X = chartX;
								rect.Y = chartY + columnHeight - xheight +(emHeight-3);
								rect.Width = width_;
								rect.Height = xheight;

                grap.DrawString(title.textX, paint, color, rect, 1, 1, true, false, true, canvas, clipRect_);
                realChartH = realChartH + xheight;
                paint.setTextSkewX(0f);
            	paint.setFakeBoldText(false);
            }
            
	        //第三步绘制左侧的标题Y
	        int maxTextWid = 0;//y轴右边文字的最大宽度
            if (biconfig.lay.showtitley)
            {
                int fYsize = FontStyle.convertSize(title.fYstyle.font_size,Font.FONT_NORMAL);
                int color = CSSUtil.parseColor(title.fYstyle.color, Color.BLACK, true);
                
                if ( FontStyle.convertStyle( title.fYstyle.font_style) )
            	{
            		paint.setTextSkewX(-0.25f);
            	}
            	if ( FontStyle.convertWeight( title.fYstyle.font_weight ) )
            	{
            		paint.setFakeBoldText(true);
            	}
            	paint.setTextSize(fYsize);

                Rect_ clipRect_ = new Rect_();
                clipRect_.X = chartX;
                clipRect_.Y = chartY;
                clipRect_.Width = maxTextWidth;
                clipRect_.Height = columnHeight;

                int emHeight = Graphic.getSingleHeight(fYsize);
								Rect_ rect = new Rect_();
								rect.X = chartX;
								rect.Y = emHeight-3 + chartY;
								rect.Width = maxTextWidth;
								rect.Height = columnHeight;
                              //设置每个Field的title在其区域内居中显示，上下左右都居中显示在区域内
                grap.DrawString(title.textY, paint, color, rect, 1, 1, false, false, true, canvas, clipRect_);
                
                // Set only when a y title is shown, so the plot shifts right by maxTextWidth then
                // and by 0 otherwise.
                maxTextWid = maxTextWidth;
                realChartW = realChartW + maxTextWidth;
                paint.setTextSkewX(0f);
            	paint.setFakeBoldText(false);
            }

            //样式
            int labelColor = CSSUtil.parseColor(biconfig.col.labelcolor, Color.BLACK, true);
            int nameColor = CSSUtil.parseColor(biconfig.col.nameareaCol, Color.BLACK, true);
            // Bar colours from the list. Every use takes the index modulo the list length, so
            // colours repeat when there are more property columns than colours.
            int[] columnColor = FontStyle.getSectorColors(biconfig.col.columncolors);
            int columnSize = columnColor.length;

            if (!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea))
            {//属性区在右
                paint.setTypeface(null);
                paint.setTextSize(Font.FONT_NORMAL);//获取系统默认字体大小

                int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
                // Places the legend at the right edge. Example: width 480, propAreaSpace 10,
                // maxTextWidth 60 give 480 - 5 + 2 - 80 = 397.
                int propAreaX = chartX + width_ - (propAreaSpace / 2) + 2 - (maxTextWidth + 20);//x轴右侧预留20之后的空间作为矩形区域,剩余右侧作为label标签显示空间
                // Centres the legend block vertically. Example: height 600 and propareaH 140 start
                // it 230 below chartY.
                int propAreaY = chartY + (columnHeight - propareaH) / 2;//区的高度等于所有区的title单独占的高度，上下都预留了一个矩形的高度，因此区域居中不用减去这写矩形的高度
                ArrayList<ExcelRowReport> row = excel.item;

                if (prop != null)
                {
                    int count1 = prop.length;

                    String[] nameItem = new String[count1];
                    Rect_ clipRect_ = new Rect_();
                    Rect_ rect = new Rect_();

                    for (int i = 0; i < count1; i++)
                    {
                        if (row.size() > 0 && prop[i] < row.get(0).rowItem.size()) //获取values的标签
                        {
                            String cell = row.get(0).rowItem.get(prop[i]).cellItem;
                            nameItem[i] = cell;
                            
                        }
                        else
                        {
                            nameItem[i] = "";
                        }

                        int fh = grap.MeasureTextHeight(nameItem[i], paint, maxTextWidth, true, 2).height_;

                        // The 18x18 square is centred against the raw text height; the height is
                        // raised to minHeight only afterwards, for spacing. Example: fh 14 puts
                        // the square 2 above the entry top.
                        grap.FillRectangle(propAreaX, (fh - 18) / 2 + propAreaY, 18, 18, columnColor[i % columnSize], paint, canvas);//固定绘制18*18的图标
                        if (fh < minHeight) { fh = minHeight; }//每个区域的高度最小也要最初设定的minHeight

                        clipRect_.SetRect(propAreaX + 20, propAreaY, maxTextWidth, fh);
						rect.SetRect(propAreaX + 20, emHeight-3 + propAreaY, maxTextWidth, fh);
                        grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, false, false, true, canvas, clipRect_);

                        // This step matches the sum made in setParent, so the block fits the
                        // centring above.
                        propAreaY = propAreaY + fh + 5;//每个矩形
                    }//end for
                }//endif
            }
            else if (!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom".equalsIgnoreCase(biconfig.lay.proparea)))
            {//属性区在上/下
                paint.setTypeface(null);
                paint.setTextSize(Font.FONT_NORMAL);

                int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
                int propAreaX = chartX + (propAreaSpace / 2);
                int propAreaY = chartY + columnTitleHeight;
                int propWidth = width_ - propAreaSpace;

                // propareaH equals minHeight only for a one-row legend, which is centred. Example:
                // propWidth 470 and propareaW 300 start it 85 in from the left margin.
                if (propareaH == minHeight) //属性区只有矩形的高度
                {
                    propAreaX = (propAreaSpace / 2) + chartX + ((propWidth - propareaW) / 2);
                }

                if ("bottom".equalsIgnoreCase(biconfig.lay.proparea))
                {
                    // A bottom legend sits just above the x-title strip.
                    propAreaY = chartY + (columnHeight - xheight - propareaH);
                }

                ArrayList<ExcelRowReport> row = excel.item;
                if (prop != null)
                {
                    int count = prop.length;
                    int nameh = 0;
                    String[] nameItem = new String[count];
                    Rect_ clipRect_ = new Rect_();
                    Rect_ rect = new Rect_();

                    for (int i = 0; i < count; i++)
                    {
                        if (row.size() > 0 && prop[i] < row.get(0).rowItem.size())
                        {
                            String cell = row.get(0).rowItem.get(prop[i]).cellItem;
                            nameItem[i] = cell;
                        }
                        else
                        {
                            nameItem[i] = "";
                        }
                        // Same width formula as setParent, so rows break where the height was
                        // counted.
                        int fw = grap.getFontWidth(nameItem[i], paint)+20 + 5;
                        if (fw > propWidth)
                        {
                        	float shang = (float)fw / propWidth;
                            if (shang > (int)shang)
                            {
                                nameh = ((int)shang + 1) * minHeight;
                            }
                            else
                            {
                                nameh = (int)shang * minHeight;
                            }

                            // An over-wide entry takes its own block nameh tall. If the row
                            // already holds entries, it first moves down one row to the left
                            // margin.
                            if (propAreaX == chartX + (propAreaSpace / 2))
                            {
                                clipRect_.SetRect(propAreaX + 20, propAreaY, width_ - propAreaSpace, nameh);
                                rect.SetRect(propAreaX + 20, emHeight-3 + propAreaY, width_ - propAreaSpace, nameh);
                                grap.FillRectangle(propAreaX, propAreaY, 18, 18, columnColor[i % columnSize], paint, canvas);//小图标固定绘制18*18的大小样式
                            }
                            else
                            {
                                propAreaX = chartX + (propAreaSpace / 2);
                                propAreaY = propAreaY + minHeight;

                                clipRect_.SetRect(propAreaX + 20, propAreaY, width_ - propAreaSpace, nameh);
                                rect.SetRect(propAreaX + 20, emHeight-3 + propAreaY, width_ - propAreaSpace, nameh);
                                grap.FillRectangle(propAreaX, propAreaY, 18, 18, columnColor[i % columnSize], paint, canvas);
                            }
                            grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, false, false, true, canvas, clipRect_);
                            propAreaY = propAreaY + nameh;
                        }
                        else
                        {
                            //测量后的宽度和属性区宽度相比较
                            if (propAreaX + fw > width_ - propAreaSpace)
                            {
                                propAreaX = (propAreaSpace / 2) + chartX;
                                propAreaY = propAreaY + minHeight;

                                clipRect_.SetRect(propAreaX + 20, propAreaY, fw, minHeight);
                                rect.SetRect(propAreaX + 20, emHeight-3 + propAreaY, fw, minHeight);
                                grap.FillRectangle(propAreaX, propAreaY, 18, 18, columnColor[i % columnSize], paint, canvas);
                                grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, false, false, true, canvas, clipRect_);
                            }
                            else
                            {
                                grap.FillRectangle(propAreaX, propAreaY, 18, 18, columnColor[i % columnSize], paint, canvas);

                                clipRect_.SetRect(propAreaX + 20, propAreaY, fw, minHeight);
                                rect.SetRect(propAreaX + 20, emHeight-3 + propAreaY, fw, minHeight);
                                grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, false, false, true, canvas, clipRect_);
                            }

                            propAreaX += fw;
                        }
                    }
                }//endif
            }

	        //第四步绘制中间的Excel或者柱状
            int count = 0;
            if (prop != null)
            {
                count = prop.length;//$B/B等属性列数
            }
            paint.setTypeface(null);
            //获取最大值作为Y轴，加载所有的所有属性列，
            paint.setTextSize(Font.FONT_NORMAL);

            // Also refreshes maxProptextH, which the height calculation below needs, so this must
            // run before the plot area is sized.
            MaxDataNum_ = getMaxDataNum(cellTextWidth, paint);
            
			int columnX = chartX;
			int columnY = chartY;
			int columnWidth = width_;
			//先设置区域，再绘制部分
            if (!xstyle && "hidden".equalsIgnoreCase(biconfig.lay.proparea))
            {
				// Hidden legend: the plot takes all space right of the y title, between the top
				// title and the x title.
				columnX = columnX + maxTextWid;
				columnY = columnY + columnTitleHeight;
				columnWidth = width_ - maxTextWid;
				columnHeight = columnHeight - columnTitleHeight - xheight;
            }
            else if (!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea))
            {//属性区在右侧
				columnX = columnX + maxTextWid;
				columnY = columnY + columnTitleHeight;
				// Right legend: its column, maxTextWidth plus 20 plus half of propAreaSpace, is
				// also taken from the plot width.
				columnWidth = width_ - maxTextWid - ((propAreaSpace / 2) + (maxTextWidth + 20));
				columnHeight = columnHeight - columnTitleHeight - xheight;
				realChartW = realChartW + ((propAreaSpace / 2) + (maxTextWidth + 20));
            }
            else if (!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom".equalsIgnoreCase(biconfig.lay.proparea)))
            {//属性区在上侧-同时需要增高属性区高度

				columnX = columnX + maxTextWid;
				columnY = columnY + columnTitleHeight;
                if ("top".equalsIgnoreCase(biconfig.lay.proparea))
                {
					// A top legend pushes the plot down by its height; a bottom one only shortens
					// it.
					columnY = columnY + propareaH;
                }
				columnWidth = width_ - maxTextWid;
				columnHeight = columnHeight - columnTitleHeight - xheight - propareaH;

				realChartH = realChartH + propareaH;
            }
            // The last maxProptextH slot makes room for category names under the bars. In excel
            // style every table row height is also subtracted.
            columnHeight -= maxProptextH[count];
            if (xstyle) {
            	columnHeight = columnHeight - columnTitleHeight - xheight;
            	for(int k=0;k<count;k++) {
            		columnHeight -= maxProptextH[k];
            		realChartH = realChartH + maxProptextH[k];
            	}
            	realChartH = realChartH + maxProptextH[count];
            }
            else {
            	realChartH = realChartH + maxProptextH[count];
            }
            
            // A plot shorter than the minimum still counts the minimum in realChartH.
            if (columnHeight < Utils.getScreenHeightNum(200)) {
           isScrolled = true;
           realChartH = realChartH + Utils.getScreenHeightNum(200);
            }
            else realChartH = realChartH + columnHeight;
            //y轴上下留白
			int spaceMark = Graphic.getSingleHeight(Font.FONT_NORMAL, "1800",  paint)*2/3;
            int level = (columnHeight - (spaceMark )) / lineHeight_;
            int MaxMark = (int) MaxDataNum_;
            int Mark;
            // original style: the step is MaxMark / level plus 1, so the top line always exceeds
            // the largest value. Example: 95 over 12 levels gives 7 + 1 = 8, so the top line is
            // 96.
            if (biconfig.lay.ystyle.equalsIgnoreCase("original")) {
                if (level != 0)
                    Mark = MaxMark / level + 1;
                else
                    Mark = MaxMark;
            }
            else {
                // Otherwise the maximum and then the step go through BiUtil.getLargerInteger
                // whenever BiUtil.isInteger rejects them.
                if (!BiUtil.isInteger(MaxMark)) {
                    MaxMark = BiUtil.getLargerInteger(MaxMark);
                }
                if (level != 0)
                    Mark = MaxMark / level;
                else
                    Mark = MaxMark;
                if (!BiUtil.isInteger(Mark)) {
                    Mark = BiUtil.getLargerInteger(Mark);
                }
            }
			// The top tick label, Mark*level, is the widest. Its width plus 6 reserves the label
			// column left of the axis.
			String strMarkwid = String.valueOf(Mark * level);
            paint.setTypeface(null);
            paint.setTextSize(Font.FONT_NORMAL);
            //获取区域最大宽度
			int markwid = grap.getFontWidth(strMarkwid, paint)+6;
			// Keeps the measured label width, because in excel style markwid is widened to
			// cellTextWidth for the table.
			int markwidbak = markwid;
			int markheight = Graphic.getSingleHeight(Font.FONT_NORMAL, strMarkwid, paint);
            boolean showaxisy = biconfig.lay.showaxisy;
            boolean showline = "true".equalsIgnoreCase(biconfig.lay.showline);
			boolean showvalue = false;
			String labformat = biconfig.lay.columnlabelformat;
			// Values are shown on bars only when the label format holds $VALUE, in any case.
			if (labformat != null && labformat.toUpperCase().indexOf("$VALUE") >= 0 ) showvalue = true;

			
			//-------绘制部分--------//
			if (xstyle) {
				// Excel style: the first table column, holding the property names, takes
				// cellTextWidth, so the bars start after it.
				if (markwid < cellTextWidth) markwid = cellTextWidth;
				columnX = columnX + maxTextWid + cellTextWidth;
				columnY = columnY + columnTitleHeight;
				columnWidth = width_ - maxTextWid - cellTextWidth;
				realChartW = cellTextWidth*(excel.item.size()-1)+realChartW+columngap/2+2;
			}
			else {
				columnX = columnX + markwid;
				columnWidth = columnWidth - markwid;
				realChartW = cellTextWidth*(excel.item.size())+realChartW;
			}
			realChartW = realChartW + markwid;
			int linecolor = CSSUtil.parseColor(biconfig.col.lineColor, Color.BLACK, true);
			
			Rect_ clipRect_ = new Rect_();
			Rect_ rect = new Rect_();
			int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
			//绘制Y轴的标签线
            for (int i = 0; i <= level; i++) {
                int pointx =columnX ;
				int pointy = columnY+ columnHeight - lineHeight_ * i;
				if (showline || i == 0) 
					grap.DrawLine(pointx, pointy, pointx + columnWidth, pointy, linecolor, paint, canvas, 1.0f);
                if (i != level && showaxisy)
					grap.DrawLine(pointx, pointy,pointx, pointy-lineHeight_, linecolor, paint, canvas, 1.0f);

                int numMark = i * Mark;
				
				// The 0 label sits above the baseline. Every other label is centred on its
				// gridline.
				if (i == 0) {
					clipRect_.SetRect(pointx-markwidbak, pointy - markheight, markwidbak, markheight);
					rect.SetRect(pointx-markwidbak, pointy - markheight+(emHeight-3), markwidbak,  markheight);
				}
				else {
					clipRect_.SetRect(pointx-markwidbak, pointy - markheight / 2, markwidbak, markheight);
					rect.SetRect(pointx-markwidbak, pointy - markheight / 2+(emHeight-3), markwidbak,  markheight);
				}
				
                if (!isErr) {
					grap.DrawString(String.valueOf(numMark), paint, Color.BLACK, rect, 1, 3, true, false, false, canvas, clipRect_);
				}
            }

			// Bars grow up from the baseline at coly; colx moves right one group at a time.
			int colx = columnX;
			int coly = columnY + columnHeight;
			ArrayList<ExcelRowReport> row = excel.item;
            //先绘制柱状/Excel内容,
        	int maxcolWidth = columnWidth;
        	Rect_ clipRect1 = new Rect_();
			// Plot area used to clip bars, so a bar taller than the area does not run into the
			// titles or legend.
			clipRect1.SetRect(columnX, columnY, maxcolWidth, columnHeight);
			// Data starts at row 1, because row 0 is the header used for the legend and table
			// labels.
			for (int i = 1; i < row.size(); i++) {
				int cellx = colx + columngap;
                int celly = coly;
                for (int j = 0; j < count; j++) {
                    //先绘制栈状，再计算绘制x字体
					
                    if (prop[j] < row.get(i).rowItem.size()) {
                        String cell = row.get(i).rowItem.get(prop[j]).cellItem;
						// Bar height is value / Mark steps of lineHeight_. Example: 45 with Mark
						// 10 and lineHeight_ 32 gives 4.5 * 32 = 144 pixels. Text that does not
						// parse counts as 0.
						int cellH = (int) (Utils.parseToFloat(cell, 0) / Mark * lineHeight_);
						// The clip is saved and restored around each bar so it does not affect the
						// labels drawn next.
						canvas.save();
						canvas.clipRect(clipRect1.X, clipRect1.Y, clipRect1.X+clipRect1.Width, clipRect1.Y+clipRect1.Height);
						grap.FillRectangle(cellx, celly - cellH, column, cellH, columnColor[j % columnSize], paint, canvas);
						canvas.restore();
                        //数值标记
						if(showvalue) {
							// Keeps one decimal and drops a trailing .0, so 12 shows as 12 and
							// 12.34 as 12.3.
							DecimalFormat df = new DecimalFormat("0.0");
							String num = df.format(Utils.parseToFloat(cell, 0));
							if(num.lastIndexOf(".0")!=-1) {
								num = num.replaceAll("\\.0$", "");
							}
							// The whole format is upper-cased before $VALUE is replaced, so other
							// text in it appears in capitals.
							String labfor = labformat.toUpperCase().replace("$VALUE", num);
							int labwid = Graphic.getSingleWidth(Font.FONT_NORMAL, labfor) + 4;
							// Centres a label wider than its bar. Example: a label 40 wide over a
							// bar 20 wide starts 10 to the left of the bar.
							int labX = (labwid - column) / 2;
							Rect_ clipRect2 = new Rect_();
							Rect_ rect2 = new Rect_();
							clipRect2.SetRect(clipRect1.X, columnY, maxcolWidth, columnHeight - cellH);
							rect2.SetRect(cellx - labX, celly - cellH - 3,labwid,  emHeight);
							// For direction y, the canvas is turned -90 degrees about the bar's
							// top-left corner and shifted to centre the text across the bar's
							// width, so the text runs upward from the bar top.
							if ((biconfig.lay.columnlabeldirection).equalsIgnoreCase("y")) {
								canvas.save();
								float rotateX = cellx;
								canvas.rotate(-90, rotateX, celly - cellH);
								canvas.translate(0, (column - (emHeight - 3)) / 2 + (emHeight - 3));
								rect2.X = cellx;
								grap.DrawString(labfor, paint, labelColor, rect2, 0, 1, false, false, false, canvas, clipRect2);
								canvas.restore();
							}
							else
								grap.DrawString(labfor, paint, labelColor, rect2, 3, 3, false, false, true, canvas, clipRect2);
						}// end show value
						cellx = cellx + column;
						// The space comes only between bars of one group, not after the last one.
						if (j != count-1) cellx = cellx + columnspace;
                    }
                }
                
                //绘制x/y字体
                String text = "";
                // Index of the name column, with 0 as the fallback. Rows too short for it get an
                // empty name.
                int nameIndex = BiUtil.converToInt(data.nameCol, 0);//nameIndex若不是数字就取不到名字，就为0 // $A==>1
                if ( row.get(i).rowItem.size() > 0 && nameIndex >= 0 && nameIndex < row.get(i).rowItem.size()) {  // $A==>row.get(i).rowItem取A列每行数据
                    text = row.get(i).rowItem.get(nameIndex).cellItem;//A列每行的数据的内容添加到字符串数组
				}
				// The first group starts one full gap in from the axis, so its name box also takes
				// half a gap more width.
				if ( i == 1 ) {
					clipRect_.SetRect(colx, coly, cellTextWidth + columngap / 2, maxProptextH[count]);
					rect.SetRect(colx, emHeight-3 + coly, cellTextWidth + columngap / 2, maxProptextH[count]);
				}
				else {
					clipRect_.SetRect(columngap / 2 + colx, coly, cellTextWidth, maxProptextH[count]);
					rect.SetRect(columngap / 2 + colx, emHeight-3 + coly, cellTextWidth, maxProptextH[count]);
				}
				Rect_ clipRect2 = new Rect_();
				clipRect2.SetRect(clipRect1.X, (clipRect1.Y + clipRect1.Height), maxcolWidth, maxProptextH[count]);
				grap.DrawString(text, paint, nameColor, rect, 1, 3, false, false, true, canvas, clipRect2);
				

				// The next group starts where this group's last bar ended.
				colx = cellx;
			}
			
			//绘制Excel页面
			if (xstyle) {
				// Excel table under the bars. Column i=0 lists property names with colour squares,
				// and each later column lists one row's values, with lines drawn between rows and
				// columns.
				int excelx = columnX - markwid;
				int excely = columnY + columnHeight + maxProptextH[count];
				for ( int i=0;i<row.size();i++ ) {
					int ex = excelx;
					int ey = excely;
					if (i==0) {
						for ( int j = 0; j < count; j++ ) {
							int fh =0;
							clipRect_.SetRect(ex+20, ey, markwid-20,  maxProptextH[j]);
							rect.SetRect(ex+20, emHeight-3 + ey, markwid-20,  maxProptextH[j]);
		                    if (prop[j] < row.get(i).rowItem.size() ) {
		                        String cell = row.get(i).rowItem.get(prop[j]).cellItem;
		                        grap.DrawString(cell, paint, nameColor, rect, 1, 3, false, false, true, canvas, clipRect_);
		                    
								
		                        fh = grap.MeasureTextHeight(cell, paint, markwid-20, true, 2).height_;//由于有柱状图标所以预留了20的空位置，之后绘制面积区域
		                        
		                	
		                    }
							// Short text gets a square 2 pixels smaller than its height, centred
							// in the 20-pixel gutter. Example: fh 14 gives a 12x12 square at ex+4.
							// Taller text gets the fixed 18x18 square, centred.
							if (fh - 18 <= 0){
								int dx = (20 - (fh-2))/2;
				                grap.FillRectangle(ex+dx, ey+2, fh-2, fh-2, columnColor[j % columnSize], paint, canvas);
							}
							else
							grap.FillRectangle(ex+1, (fh-18)/2+ey, 18, 18, columnColor[j % columnSize], paint, canvas);//小图标固定绘制18*18的大小样式
		                	grap.DrawLine(ex, ey, ex + columnWidth + markwid, ey, linecolor, paint, canvas, 1.0f);
		                    ey = ey + maxProptextH[j];
		                }
						grap.DrawLine(ex, ey, ex + columnWidth + markwid, ey, linecolor, paint, canvas, 1.0f);
						grap.DrawLine(ex, excely, ex, ey, linecolor, paint, canvas, 1.0f);
					}
					else {
						for ( int j = 0; j < count; j++ ) {
							
							// The first data column is widened by half a gap so that it lines up
							// with the first bar group.
							if (i == 1) {
								clipRect_.SetRect(ex, ey, columngap/2+markwid,  maxProptextH[j]);
								rect.SetRect(ex, emHeight-3 + ey,columngap/2+ markwid,  maxProptextH[j]);
							}
							else {
								clipRect_.SetRect(ex, ey, markwid,  maxProptextH[j]);
								rect.SetRect(ex, emHeight-3 + ey, markwid,  maxProptextH[j]);
							}	
		                    if (prop[j] < row.get(i).rowItem.size() ) {
		                        String cell = row.get(i).rowItem.get(prop[j]).cellItem;
								if (prop[j] < row.get(i).rowItem.size() ) {
				                    grap.DrawString(cell, paint, nameColor, rect, 1, 3, false, false, true, canvas, clipRect_);
								}
		                        ey = ey + maxProptextH[j];
		                    }
		                }
					}
					
					// Columns then advance by markwid, which in excel style is at least
					// cellTextWidth, keeping pace with the bar groups.
					if (i == 1) excelx = excelx + markwid + columngap/2;//首部柱边距判定，之后的列和单元格一致
					else excelx = excelx + markwid;
                	grap.DrawLine(excelx, ey, excelx, excely-maxProptextH[count], linecolor, paint, canvas, 1.0f);
				}
				
			}
			// The width reported never drops below the screen width.
			if ( realChartW < Global.screenWidth_ ) realWidth = Global.screenWidth_;
			else realWidth = realChartW;
			realHeight = realChartH;
			
	   }
	}
	/**
	 * Returns the largest numeric cell in the property columns of rows 1 and up, and raises
	 * maxProptextH along the way. Category-name and value heights are measured at width wid;
	 * header labels at wid - 20, since 20 is left for the colour square. An empty table returns 0
	 * and leaves the heights unchanged.
	 */
	public double getMaxDataNum(int wid, Paint p) {
		double max = 0;
		int count = 0;
		if (prop != null) count =  prop.length;
		ArrayList<ExcelRowReport> row = excel.item;
		int nameIndex = BiUtil.converToInt(data.nameCol, 0);
        // Row 0 is skipped here because it holds labels, not values; its heights are measured in
        // the loop below.
        for (int i = 1; i < row.size(); i++) {
		//获取Excel第一列的名字时需要单独计算高度
			if ( row.get(i).rowItem.size() > 0 && nameIndex >= 0 && nameIndex < row.get(i).rowItem.size() ) {
				String cellName = row.get(i).rowItem.get(nameIndex).cellItem;
				int h = grap.MeasureTextHeight(cellName, p, wid, true, 2).height_;
				if ( maxProptextH[count] < h ) maxProptextH[count] = h;
			}

            for (int j = 0; j < count; j++) {
                if (prop[j] < row.get(i).rowItem.size()) { // $Aa
                    String cell = row.get(i).rowItem.get(prop[j]).cellItem;
                    //比较大小
                    float num = Utils.parseToFloat(cell, 0);
                    if (max < num) {
                        max = num;
                    }
					int h = grap.MeasureTextHeight(cell, p, wid, true, 2).height_;
					if ( maxProptextH[j] < h ) maxProptextH[j] = h;
                }
            }
        }
		for (int i = 0; i < count; i++) {
			if ( row.size() > 0 && prop[i] < row.get(0).rowItem.size() )
            {
                String cell = row.get(0).rowItem.get(prop[i]).cellItem;
				int h = grap.MeasureTextHeight(cell, p, wid-20, true, 2).height_;
				if ( maxProptextH[i] < h ) maxProptextH[i] = h;
            }
		}
        return max;
    }
  
    /**
     * True when the source src starts with http.
     */
    public boolean isHttpFile() {
		return isHttpFile;
	}
	/**
	 * URL for fetching an http source, from dataUrl_ through checkUrl.
	 */
	public String getHttpUrl() {
		return checkUrl(dataUrl_);
	}
	
	@Override
	public void setImageBody( String path ) {
		String content = FileUtil.getFileInputString( path, null );
		if ( content==null || content.length()<=0 ) {
			isErr = true;
		}
		else {
			try {
				parseHttpData(content);
			}catch ( Exception e1 ) {
				e1.printStackTrace();
			}
			
			if (mContext == null )
				mContext = AppActivityManager.getTopActivity();
			try {
				preferenceChanged(null, 0, 0);
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}


}
