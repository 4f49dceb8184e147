/*
 * Builds and draws a line chart for a report element: it reads the element's child tags, loads the
 * table rows, and paints titles, a legend, a value axis, a marker per data point and lines that
 * join them. The constructor sizes the view from the screen. setParent first loads layout and
 * colour classes from a system XML file, then applies the element's own source, title, data and
 * biconfig settings, loads rows from a local file or inline markup, and precomputes the legend
 * height. getView wraps ColumnChart in a GraphicalView, whose onDraw calls ColumnChart.draw, which
 * reads all of this shared state. For http sources, isHttpFile and getHttpUrl expose the address,
 * and setImageBody parses the fetched text and asks for a relayout. In excel.item, row 0 holds the
 * column headers used as series names, and each later row is one point along the x axis.
 */
package com.welmerex.gaea.client.html.view.bi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CSSTable;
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
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class CurveChartView extends View{
	/**
	 * Marker shape codes produced by getNodes from the curvenodes setting. draw draws a circle for
	 * 1, a triangle for 2 and a square for 3; any other code draws no marker.
	 */
	private static int CURVENODE_NONE = 0;
	private static int CURVENODE_ROUND = 1;
	private static int CURVENODE_TRIANGEL = 2;
	private static int CURVENODE_RECTANGLE = 3;
	private static int CURVENODE_HEXAGON = 4;
		
	public Context con_ = null;
	/**
	 * The loaded table. Each row is a list of cell strings; row 0 gives the series names and rows
	 * 1 onward give the plotted values.
	 */
	public ExcelReport excel = new ExcelReport();
	public TitleReport title =new TitleReport();
	public DataReport data = new DataReport();	
	public BiconfigReport biconfig = new BiconfigReport();	
	/**
	 * Holds the layout and colour classes read by getDefaultStyle, keyed by their class attribute.
	 * setParent looks them up when the element names a class.
	 */
	public Biconfig bic = null;
	public Rect rect = new Rect();
	
	/**
	 * Starts at screen size in setPropertiesFromAttributes; setSize can only make it smaller, and
	 * draw reads the copy in size.width_.
	 */
	public int width = 0;
	public int height = 0;
	/**
	 * Pixel height of the top title, measured in setParent with its styled paint. It is zeroed
	 * when showtitle is off and raised to at least 10 when the legend sits on top.
	 */
	public int columnTitleHeight = 0;
	
	/**
	 * Legend height that setParent adds up row by row for the right, top or bottom placement.
	 * propareaW is the summed item width used to centre a single top or bottom row.
	 */
	public int propareaH = 0;
	public int propareaW = 0;
	
	public Graphic grap = new Graphic();
	
	/**
	 * Smallest height of one legend row and the row height used when legend items wrap.
	 */
	public int minHeight = 30;
	public GraphicalView mView = null;	
	public Element pDataEle_ = null;
	public int propAreaSpace = 10;  //属性区域左右预留空间
		
	public int maxTextWidth = 0;                                      //最长的属性名	
	/**
	 * Column index of each series in the rows, from data.propCol through BiUtil.converToInt; an
	 * entry that does not convert falls back to its position plus 2.
	 */
	public int[] prop = null;                                           //属性对应的列数
	/**
	 * Sized as series count plus one by setParent and filled by getMaxDataNum: entry k is the
	 * tallest cell text of series k, and the last entry is the tallest category name under the x
	 * axis.
	 */
	public int[] maxProptextH = null;                                   //属性区域每行的最大高度
	
	/**
	 * Set from the source type attribute: 1 for csv, 2 for xml, 3 for inline markup, and 0 when
	 * inline markup lacks a single excel child.
	 */
	public int dataType_;                                             //数据类型，分别为csv,xml,xhtml
	//用户填写的数据访问路径
	public String dataUrl_;
	
	public double MaxDataNum_ = 0.0;                                    //一列数据中的最大值
	public double MinDataNum_ = 0.0;                                    //一列数据中的最小值
	/**
	 * Value of the lowest axis tick. Only the original_e and normal_e axis styles set it, and each
	 * point is shifted down by it in pixels.
	 */
	public int startMark_ = 0; 
	/**
	 * Pixel gap between two axis ticks: twice the normal font size.
	 */
	public int lineHeight_ = 0;
	/**
	 * Horizontal step per data row and width of each category label; setParent sets it equal to
	 * maxTextWidth.
	 */
	public int cellTextWidth = 0;
	/**
	 * Line width for the joining segments, kept within 1 to 5 when read from the layout element.
	 */
	public int curveline_ = 1;
	
	/**
	 * Set by draw when the plot would be shorter than 200 scaled pixels. realWidth and realHeight
	 * get the full chart size from the same pass.
	 */
	public boolean isScrolled = false;                                  //是否需要滚动
	public int realWidth = 0;
	public int realHeight = 0;	
	private Context mContext;
	private boolean isErr;
	
	public HtmlPage page;
	/**
	 * Which data path setParent takes: 4 parses now from a file or inline markup, 5 waits for a
	 * download, 6 has no data.
	 */
	public int useDataType_;
	
	public CurveChartView(Element elem){
		super(elem);
		setPropertiesFromAttributes();
	}
	
	/**
	 * Fills the defaults that setParent relies on. Height leaves room for twice the task bar.
	 * maxTextWidth is the width of a fixed four-character sample in the normal font plus 4, and it
	 * sets the legend text, left title and cell widths.
	 */
	private void setPropertiesFromAttributes(){	
		page = getPage();	
		bic = new Biconfig();
		
		width = Global.screenWidth_;
		height = Global.screenHeight_ - Utils.getAnScreenHeightNum(Global.getGlobal().taskBarHeight_*2);
		Paint p = new Paint();
		p.setTextSize(com.welmerex.gaea.client.os.Font.FONT_NORMAL);
		maxTextWidth = grap.getFontWidth("示例公司",p)+4;
		lineHeight_ = com.welmerex.gaea.client.os.Font.FONT_NORMAL*2;
	}
	
	/**
	 * Order matters: default classes are loaded first so class A is already in biconfig and the
	 * maps are filled before a biconfig tag asks for a class. Rows are parsed after the child loop
	 * because the parse needs dataType_ and the path from the source tag. Legend sizing comes last
	 * because it reads the header row. draw indexes prop and maxProptextH without a null check, so
	 * this must run before the first draw.
	 */
	public void setParent(View parent)
	{
		super.setParent(parent);
		
		//先取默认样式文件中与curvechart相关的classes值
		getDefaultStyle("/sys/biconfig.xml");
		
		final String BICONFIG = "biconfig";
		
		Element Root=pElement_;
		int cnt=Root.getElementCount();
		
		//解析source数据
		if(cnt>0){
			for (int i = 0; i < cnt; i++) {
				final Element el = Root.getElement(i);
				if (el != null) {					
					
					String name = el.getName();
					// An unrecognised type falls into the inline branch. That branch accepts only
					// exactly one child named excel; otherwise it clears pDataEle_ and sets
					// dataType_ to 0.
					if (name.equalsIgnoreCase("source")){
						AttributeSet set = el.getAttributes();
						String type = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE),"");
						if(type.equalsIgnoreCase("csv")){//csv
							dataType_ = 1;
						}else if(type.equalsIgnoreCase("xml")){//xml
							dataType_ = 2;
						}else{//xhtml
							dataType_ = 3;
							
							//获取source节点下面定义excel的元素
							int n = el.getElementCount();
							if(n == 1)
							{
								pDataEle_ = el.getElement(0);
								try
								{
									if(!pDataEle_.getName().equalsIgnoreCase("excel"))
									{
										pDataEle_ = null;
										dataType_ = 0;
									}
								}
								catch(Exception e)
								{
									pDataEle_ = null;
									dataType_ = 0;
								}
							}
							else
							{
								pDataEle_ = null;
								dataType_ = 0;
							}
						}
						
						// The data path is chosen in this order. An address beginning with http
						// gives 5 whatever the type. An inline source gives 4 with an excel child
						// and 6 without one. A local path is resolved with getUrlPath and gives 4
						// only if the file exists. Anything else gives 6 and marks the view as
						// failed.
						String src = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC),"");
						dataUrl_ = src;
						if(dataUrl_.length()>0 && dataUrl_.startsWith("http")){
							useDataType_ = 5;							
							isHttpFile = true;
						}else if(dataType_==3){
							if(pDataEle_!=null){
								useDataType_ = 4;
							}else{
								useDataType_ = 6;
							}
						}else if(dataUrl_.length()>0){
							useDataType_ = 4;
							dataUrl_ = getUrlPath(dataUrl_);
							if(!(new File(dataUrl_)).exists()){
								useDataType_ = 6;
								isErr = true;
							}
						}else{
							useDataType_ = 6;
							isErr = true;
						}
						
					}
					
					//解析title元素
					else if (name.equalsIgnoreCase("title")){	
						// For titletop, the text comes from the value attribute of the first child
						// and the style from the tag's style string. A TRANSPARENT colour becomes
						// black. The title height is measured here with a paint set up the same
						// way draw will set it.
						final String TITLETOP = "titletop";
						final String TITLEX = "titlex";
						final String TITLEY = "titley";
										
						int titleCount = el.getElementCount();				
						for(int j = 0; j < titleCount; j++){			
							final  Element elm = el.getElement(j);
							final String titlename = elm.getName();		
							
							if(TITLETOP.equalsIgnoreCase(titlename)){
								Element EleTitletop = elm.getElement(0);
								if (EleTitletop != null){
									AttributeSet set = EleTitletop.getAttributes();
									title.textTop = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
								}					
								
								AttributeSet set = elm.getAttributes();					
								String topfont = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE),"");
								
								title.fontTop =	topfont;
								FontStyle fs = getFontStyle(topfont);								
								if("TRANSPARENT".equalsIgnoreCase(fs.color)){	
									title.fstyle.color =  "black";
								}
								else
								{
									title.fstyle.color =  fs.color;
								}
								title.fstyle.font_weight =  fs.font_weight;
								title.fstyle.font_size =  fs.font_size;
								title.fstyle.font_style = fs.font_style;
								
								Paint paint = new Paint();
								paint.setColor(CSSUtil.parseColor(	title.fstyle.color, Color.BLACK, true));
								if( convertStyle (title.fstyle.font_style)){
									paint.setTextSkewX(-0.25f);
								}
								if(convertWeight(title.fstyle.font_weight)){							
									paint.setFakeBoldText(true);					
								}
								int fsize = convertSize(title.fstyle.font_size, Font.FONT_NORMAL);
								paint.setTextSize(fsize);
								//算出标题高度	
								columnTitleHeight = Graphic.getSingleHeight(fsize, title.textTop, paint);
								
								paint.setTextSkewX(0.0f);
								paint.setFakeBoldText(false);
								
							}else if(TITLEX.equalsIgnoreCase(titlename)){
								Element EleTitlex = elm.getElement(0);
								if (EleTitlex != null){
									AttributeSet set = EleTitlex.getAttributes();
									title.textX =  set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
								}					
								
								AttributeSet set = elm.getAttributes();								
								String xfont = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE),"");
								title.fontX = xfont;
								FontStyle fs = getFontStyle(xfont);
								if("TRANSPARENT".equalsIgnoreCase(fs.color)){
									title.fXstyle.color =  "black";
								}
								else
								{
									title.fXstyle.color =  fs.color;
								}
								title.fXstyle.font_weight =  fs.font_weight;
								title.fXstyle.font_size =  fs.font_size;
								title.fXstyle.font_style =  fs.font_style;
								
							}else if(TITLEY.equalsIgnoreCase(titlename)){
								Element EleTitley = elm.getElement(0);
								if (EleTitley != null){
									AttributeSet set = EleTitley.getAttributes();
									title.textY = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
								}	
								
								AttributeSet set = elm.getAttributes();								
								String yfont = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE),"");
								title.fontY = yfont;
								FontStyle fs = getFontStyle(yfont);	
								if("TRANSPARENT".equalsIgnoreCase(fs.color)){	
									title.fYstyle.color =  "black";
								}
								else
								{
									title.fYstyle.color =  fs.color;
								}
								title.fYstyle.font_weight =  fs.font_weight;
								title.fYstyle.font_size =  fs.font_size;
								title.fYstyle.font_style =  fs.font_style;
							}		
						}
					}
					
					//解析data元素
					else if (name.equalsIgnoreCase("data")){
						// namecol keeps the last value seen. Each propcol with a child adds its
						// value and its attachcol together, so propCol and attachCol stay the same
						// length and share indices.
						final String DATANAMECOL = "namecol";
						final String DATAPROPCOL = "propcol";
						
						int dataCount = el.getElementCount();				
						for(int j = 0; j < dataCount; j++){			
							final  Element elm = el.getElement(j);
							final String dataname = elm.getName();	
							
							//取namecol中的列数
							if(dataname!=null && dataname.equalsIgnoreCase(DATANAMECOL)){
								Element namecolChild = elm.getElement(0);
								if(namecolChild != null){
									AttributeSet set = namecolChild.getAttributes();
									String nameCol = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
									data.nameCol = nameCol;
								}
							}else if(dataname!=null && dataname.equalsIgnoreCase(DATAPROPCOL)){	
								Element namecolChild = elm.getElement(0);
								if(namecolChild!=null){
									AttributeSet set = namecolChild.getAttributes();
									String value = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),""); 
									
									AttributeSet set2 = elm.getAttributes();
									String attachCol = set2.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ATTACHCOL),"");
									data.propCol.add(value);
									data.attachCol.add(attachCol);
								}
							}
							
						}							
					}
					
					//解析biconfig元素
					else if (name.equalsIgnoreCase(BICONFIG)){				
						
						AttributeSet set = el.getAttributes();						
						biconfig.layoutclass = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LAYOUTCLASS),"");
						biconfig.colorclass = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_COLORCLASS),"");
						
						//若指定了布局类型，但默认样式文件定义的此类型中没有相应的样式，则将此类型赋为与其默认值
						LayoutReport lay =bic.arrLayMap.get(biconfig.layoutclass.toUpperCase());
						if(lay!=null){
							biconfig.lay.showtitle = lay.showtitle;
							biconfig.lay.showtitlex = lay.showtitlex;
							biconfig.lay.showtitley = lay.showtitley;
							biconfig.lay.proparea = lay.proparea;
							biconfig.lay.xstyle = lay.xstyle;
							biconfig.lay.ystyle = lay.ystyle;
							biconfig.lay.showaxisy = lay.showaxisy;
							biconfig.lay.curveNodes = lay.curveNodes;
							biconfig.lay.curvelabelformat = lay.curvelabelformat;
							biconfig.lay.showline = lay.showline;
						}
						//若指定了颜色类型，但默认样式文件定义的此类型中没有相应的样式，则将此类型赋为与其默认值
						ColorReport col = bic.arrColMap.get(biconfig.colorclass.toUpperCase());
						if(col!=null){
							biconfig.col.backgroundcolor = col.backgroundcolor;
							biconfig.col.backgroundimg = col.backgroundimg;
							biconfig.col.nameareaCol = col.nameareaCol;
							biconfig.col.labelcolor = col.labelcolor;
							biconfig.col.popColor = col.popColor;
							biconfig.col.popBackGroundColor = col.popBackGroundColor;
							biconfig.col.curvecolors = col.curvecolors;
							biconfig.col.lineColor = col.lineColor;
						}
						
						//biconfig节点中有layout或color元素
						int Count = el.getElementCount();				
						for(int j = 0; j < Count; j++){			
							final  Element elm = el.getElement(j);
							if (elm != null)
							{	
								String elmname=elm.getName();
								//layout
								if ("layout".equalsIgnoreCase(elmname))
								{
									//取layout节点的属性值
									AttributeSet freeLayoutStyle = elm.getAttributes();
									
									String showtitle = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWTITLE),"");
									String showtitlex = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWTITLEX),"");
									String showtitley = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWTITLEY),"");
									String proparea = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_PROPAREA),"");									
									String xstyle = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_XSTYLE),"");									
									String ystyle = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_YSTYLE),"");
									String showaxisy = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWAXISY),"");
									String curvelabelformat = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CURVELABELFORMAT),"");
									String curveline = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CURVELINE),"");
									String curveNodes = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CURVENODES), "");
									// An optional px suffix is removed, the rest is parsed with a
									// default of 1 and then clamped. For example "8px" becomes 5
									// and "0" becomes 1.
									if(!curveline.trim().equals("")){
										if(curveline.toLowerCase().endsWith("px")){
											curveline = curveline.substring(0, curveline.length()-2);
										}
										curveline_ = Utils.parseToInt(curveline, 1);
										if(curveline_ > 5){
											curveline_ = 5;
										}
										if(curveline_ < 1){
											curveline_ = 1;
										}
									}
									String showline = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWLINE), "");
									
									//比较layout节点的属性值是否正确，若错误，则赋为与其默认值
									if(showtitle!=null && showtitle.length()>0){										
										// Each layout attribute overrides the class value only
										// when present. When CSSUtil.isShowTitleError returns true
										// the flag becomes whether the text is "true"; otherwise
										// the flag is false.
										if(CSSUtil.isShowTitleError(showtitle)){
											biconfig.lay.showtitle = "true".equalsIgnoreCase(showtitle);
										}else{
											biconfig.lay.showtitle = false;
										}
									}
						
									if(showtitlex!=null && showtitlex.length()>0){						
										if(CSSUtil.isShowTitleError(showtitlex)){
											biconfig.lay.showtitlex = "true".equalsIgnoreCase(showtitlex);
										}else{
											biconfig.lay.showtitlex = false;
										}
									}
									
									if(showtitley!=null && showtitley.length()>0){										
										if(CSSUtil.isShowTitleError(showtitley)){
											biconfig.lay.showtitley = "true".equalsIgnoreCase(showtitley);
										}else{
											biconfig.lay.showtitley = false;
										}
									}
									
									// "left", or any value that CSSUtil.isNameareaError returns
									// false for, hides the legend; other values are kept as the
									// placement name.
									if(proparea!=null && proparea.length()>0){
										if("left".equalsIgnoreCase(proparea) || !CSSUtil.isNameareaError(proparea)){
											biconfig.lay.proparea = "hidden";
										}else{									
											biconfig.lay.proparea = proparea;									
										}
									}
									
									// xstyle is kept when CSSUtil.isXstyleError returns true and
									// becomes "label" otherwise. Only "excel" changes drawing, by
									// putting a value table under the plot.
									if(xstyle!=null && xstyle.length()>0){
										if (CSSUtil.isXstyleError(xstyle)){
											biconfig.lay.xstyle = xstyle;
										}else{
											biconfig.lay.xstyle = "label";									
										}
									}					
									
									if(ystyle!=null && ystyle.length()>0){				
										if(CSSUtil.isYstyleError(ystyle)){
											biconfig.lay.ystyle =ystyle;
										}else{
											biconfig.lay.ystyle = "normal";
										}
									}
									
									if(showaxisy!=null && showaxisy.length()>0){				
										if(CSSUtil.isShowTitleError(showaxisy)){
											biconfig.lay.showaxisy =  "true".equalsIgnoreCase(showaxisy);
										}else{
											biconfig.lay.showaxisy =  false;
										}
									}
									
									// Only the presence of $VALUE, in any case, matters later: it
									// turns on value labels, and the whole format is then
									// upper-cased when drawn.
									if(curvelabelformat != null && curvelabelformat.length() > 0){
										if(CSSUtil.isLabelFormatError(curvelabelformat)){
											biconfig.lay.curvelabelformat = curvelabelformat;
										}else{
											biconfig.lay.curvelabelformat = "";
										}
									}
									// curveline_ is copied on every layout tag, so without a
									// curveline attribute it keeps its earlier value, which starts
									// at 1.
									biconfig.lay.curveline = curveline_;
									if(showline != null && showline.length() > 0){
										if(CSSUtil.isShowTitleError(showline)){
											biconfig.lay.showline = showline;
										}else{
											biconfig.lay.showline = "false";
										}
									}
									// A blank curvenodes attribute leaves the class value in
									// place.
									if(!curveNodes.trim().equals("")){											
										biconfig.lay.curveNodes = curveNodes;
									}
								}							
								
								//color	
								else if ("color".equalsIgnoreCase(elmname))
								{
									// Each colour attribute overrides the class value only when
									// non-empty. CSSUtil.parseColorError returning true keeps the
									// value; otherwise a fixed fallback is used for each field.
									AttributeSet freeColorStyle = elm.getAttributes();
									
									String backgroundcol = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_BACKGROUNDCOLOR),"");
									String backgroundimg = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_BACKGROUNDIMAGE),"");
									String namecolStr = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAMECOLOR),"");//namecol
									String lablecol = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LABELCOLOR),"");
									String popColor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_POPCOLOR),"");
									String popBackGroundColor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_POPBACKGROUNDCOLOR),"");
									String curvecolors = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CURVECOLORS), "");
									String lineColor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LINECOLOR), "");
									
									if(backgroundcol!=null && backgroundcol.length()>0){				
										if(CSSUtil.parseColorError(backgroundcol)){
											biconfig.col.backgroundcolor = backgroundcol;
										}else{
											biconfig.col.backgroundcolor = "#00000000" ;
										}
									}
									
									// The background image path is taken as written; getView
									// resolves it with getUrlPath.
									if(!("".equalsIgnoreCase(backgroundimg))){				
										biconfig.col.backgroundimg = backgroundimg;
									}
									
									if(namecolStr!=null && namecolStr.length()>0){	
										// For name and label colours, a rejected value or
										// TRANSPARENT becomes black, so the text stays visible.
										if(!CSSUtil.parseColorError(namecolStr) || "TRANSPARENT".equalsIgnoreCase(namecolStr)){			
											biconfig.col.nameareaCol = "black";
										}else{
											biconfig.col.nameareaCol = namecolStr;
										}
									}	
							
									if(lablecol!=null && lablecol.length()>0){
										if(!CSSUtil.parseColorError(lablecol) || "TRANSPARENT".equalsIgnoreCase(lablecol)){
											biconfig.col.labelcolor = "black";
										}else{
											biconfig.col.labelcolor =  lablecol;
										}
									}	
									
									if(popColor != null && popColor.length() > 0){
										if(CSSUtil.parseColorError(popColor) && !"TRANSPARENT".equalsIgnoreCase(popColor)){
											biconfig.col.popColor = popColor;
										}else{
											biconfig.col.popColor = "black";
										}
									}
									
									if(popBackGroundColor != null && popBackGroundColor.length() > 0){
										if(CSSUtil.parseColorError(popBackGroundColor)){
											biconfig.col.popBackGroundColor = popBackGroundColor;
										}else{
											biconfig.col.popBackGroundColor = "white";
										}
									}
									
									// Both curvecolors and the line colour are checked with
									// CSSUtil.isSectorColorsError. A rejected curvecolors list
									// falls back to a fixed five-entry list separated by
									// semicolons.
									if(curvecolors != null && curvecolors.length() > 0){
										if(CSSUtil.isSectorColorsError(curvecolors)){
											biconfig.col.curvecolors = curvecolors;
										}else{
											biconfig.col.curvecolors = "#efddd9;#dfc3c0;#c1a8a4;#b1928f;#a07b73";
										}
									}	

									if(lineColor != null && lineColor.length() > 0){
										if(CSSUtil.isSectorColorsError(lineColor)){
											biconfig.col.lineColor = lineColor;
										}else{
											biconfig.col.lineColor = "black";
										}
									}	
								}								
							}
						}					
					}
				}
			}
		
		}
		//判断数据元素中接下来是执行解析什么数据
		if(useDataType_ == 4){
			// Local and inline data are loaded now. Downloads wait for setImageBody, which appends
			// rows the same way. useDataType_ is still 0 only when no source tag was present.
			parseData(dataUrl_);
		}else if(useDataType_==5){
			isHttpFile = true;	
		}else if(useDataType_ == 0){// dataType_未给出
			isErr = true;
		}
		
		// In excel mode every legend branch below is skipped, because the series names are drawn
		// in the table instead.
		boolean xstyle = "excel".equalsIgnoreCase(biconfig.lay.xstyle);
		int nameareaw = 0;//第一行已经装入的列名区域的总宽度
		//计算属性区域长度和宽度
		Paint paint_ = new Paint();
		paint_.setTypeface(null);
		paint_.setTextSize(Font.FONT_NORMAL);
		int propCount = data.propCol.size();
		// prop gets one slot per propcol, and maxProptextH one more for the category name row,
		// which getMaxDataNum fills later.
		prop = new int[propCount];//得出每个属性名称相对于列的总的偏移量
		maxProptextH = new int[propCount+1];
		
		ArrayList<ExcelRowReport> row = excel.item;
		String[] nameItem = new String[prop.length];
		for(int i=0; i<prop.length; i++){
			prop[i] = BiUtil.converToInt(data.propCol.get(i),i+2);
			
			// The legend name is the header cell of the series column, or "" when there are no
			// rows or the row is too short.
			if(row.size()>0 && prop[i]<row.get(0).rowItem.size()){
				String cell = row.get(0).rowItem.get(prop[i]).cellItem;
				nameItem[i] = cell;
			}else{
				nameItem[i] = "";
			}			
			
			int propWidth = width - propAreaSpace;
			// For right placement the items stack vertically, each taking its measured text height
			// (at least minHeight) plus 5. Three short names therefore give 3 × (30 + 5) = 105.
			// draw steps by the same amounts.
			if(!xstyle && "hidden".equalsIgnoreCase(biconfig.lay.proparea)){	
				propareaH = 0;
			}else if(!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea)){
				int fh =   grap.MeasureTextHeight(nameItem[i], paint_, maxTextWidth, true, 2).height_;
				if(fh<minHeight){
					fh=minHeight;
				}
				propareaH = propareaH + fh+5; 					
			}else if(!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom".equalsIgnoreCase(biconfig.lay.proparea))){
				int fw = grap.getFontWidth(nameItem[i], paint_)+30 + 5 ;	
				propareaW +=fw;				
				// An item wider than the usable width takes ceil(fw / propWidth) rows. With
				// propWidth 470 and fw 1000, 1000/470 = 2.13, which gives 3 rows of 30, so 90.
				// This branch does not change nameareaw.
				if(fw>propWidth){
					//属性项需要占用的行数（向上取整）
					float shang = (float)fw/propWidth;
					if(shang>(int)shang){
						propareaH = propareaH + (((int)shang+1)*minHeight);
					}
					else
					{				
						propareaH = propareaH + ((int)shang*minHeight);	
					}				
				}
				else if(nameareaw+fw>propWidth){																
					// Wrapping: widths 200, 200, 200 in 470 give 200 and 400 on the first row, and
					// the third starts a new row that adds 30. The final +30 for the first row
					// makes 60 in total.
					propareaH = propareaH+minHeight;	
					nameareaw = fw;					
				}
				else
				{
					nameareaw += fw;
				}	
				
			}			
		}		
		// An empty x or y title turns its display off whatever the layout says, so draw reserves
		// no space for it.
		if(title.textX == null || title.textX.length()==0){
			biconfig.lay.showtitlex = false;
		}		
		if(title.textY == null || title.textY.length()==0){
			biconfig.lay.showtitley = false;
		}	
		
		if(!biconfig.lay.showtitle){
			columnTitleHeight = 0;
		}		
		
		// A top legend keeps at least 10 pixels below the title even when the title is hidden.
		if("top".equalsIgnoreCase(biconfig.lay.proparea) && columnTitleHeight <= 10){
			columnTitleHeight = 10;
		}
		
		if(!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom".equalsIgnoreCase(biconfig.lay.proparea))){
			propareaH+=minHeight;
		}
		
		cellTextWidth = maxTextWidth;
	}
	
	/**
	 * Parses downloaded text into excel.item, appending to any rows already there. Text containing
	 * "<html" marks the view as failed instead. Only the xml and csv types are handled here.
	 */
	private void parseHttpData(String cellData){

		if(cellData.indexOf("<html")>=0){
			isErr= true;
		}else{			
			// For xml, each row child of the root becomes a row and each cell child's text becomes
			// a cell. A root that fails to parse marks the view as failed.
			if(dataType_ == 2){						
				DomElement Root;
				Root=DomParser.parseXmlText(cellData);
				if(Root!=null)
				{
					ArrayList<DomElement> datas;
					datas=Root.selectChildNodes("row");
					
					if(datas!=null){
						for (int i = 0; i < datas.size(); i++) {
							//按行取数据
							DomElement data;
							data=datas.get(i);
							
							ArrayList<DomElement> values;
							values=data.selectChildNodes("cell");
							
							if(values!=null){
								ExcelRowReport row = new ExcelRowReport();
								ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
								
								//通过属性获得数据
								for(int j=0;j<values.size();j++)
								{
									DomElement Domvalue;
									Domvalue=values.get(j);
									
									String value;							
									value=Domvalue.getText();
									
									ExcelColReport c = new ExcelColReport();
									c.cellItem = value;
									r.add(c);
								}
								
								row.rowItem = r;
								excel.item.add(row);
							}						
						}
					}
				}else{
					isErr= true;
				}				
			}else if(dataType_ == 1){
				// For csv, lines are split on \n or \r\n and empty lines are skipped. Each line is
				// split on commas with no quote handling, and String.split drops trailing empty
				// fields, so "a,b," yields two cells.
				String[] lines = cellData.split("\n|\r\n");				
				if(lines!=null)
				{
					int Count=lines.length;
					for (int i = 0; i < Count; i++) {					
						
						String line = lines[i];
						if(line==null || line.length()==0){
							continue;
						}
						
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
				else
				{
					isErr =true;
				}						
			}
		}
	}
	
	//通过数据访问路径读取本地xml或csv文件，解析数据
	private void parseData(String filepath){
		if(dataType_ == 2){						
			DomElement Root;
			//读取xml，生成DOM树，获取根节点
			Context context = AppActivityManager.getTopActivity();
			// The file is parsed with the top activity as context. A null root leaves the table
			// empty without marking an error.
			Root=DomParser.parseXmlFile(filepath,context);				
			if(Root!=null)
			{
				final String ROW = "row";
				final String CELL = "cell";
				
				ArrayList<DomElement> datas;
				datas=Root.selectChildNodes(ROW);
				
				if(datas!=null){
					for (int i = 0; i < datas.size(); i++) {
						//按行取数据
						DomElement data;
						data=datas.get(i);
						
						ArrayList<DomElement> values;
						values=data.selectChildNodes(CELL);
						
						if(values!=null){
							ExcelRowReport row = new ExcelRowReport();
							ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);
							
							//取数据
							for(int j=0;j<values.size();j++)
							{
								DomElement Domvalue;
								Domvalue=values.get(j);
								
								String value;							
								value=Domvalue.getText();
								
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
			
		}else if(dataType_ == 1){
			if( filepath != null && filepath.length()!=0){
	
				//如果存在，且有数据,继续程序
				Context context = AppActivityManager.getTopActivity();

				byte[] csv;
		    	csv=FileUtil.readFileBytes(filepath, context);	
		  
		    	String contents;
		    // Decoding as UTF-8 happens inside a try. If it throws, including for a null byte
		    // array, the method returns with no rows.
		    try{
		    	contents = new String(csv, "UTF-8"); 
		    }
		    catch (Exception e) {  
		    	return; 
		    } 
				String[] lines = contents.split("\n|\r\n");				
				if(lines!=null)
				{
					int Count=lines.length;
					for (int i = 0; i < Count; i++) {					
						
						String line = lines[i];
						if(line==null || line.length()==0){
							continue;
						}
						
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
				//如果不存在，或没数据，退出，不执行任何空表解析语句		
						
		}else if(dataType_ == 3){		
			//获得     <src type="xhtml">中的内容     
			if(pDataEle_ != null){
				// Inline data: each child of the excel tag is a row and each grandchild a cell. A
				// cell's text is the value attribute of its first child, or "" when it has none.
				int cnt=pDataEle_.getElementCount();
				for(int i=0;i<cnt;i++)
				{		
					ExcelRowReport row = new ExcelRowReport();
					
					final Element el = pDataEle_.getElement(i);
					if (el != null) 
					{
						ArrayList<ExcelColReport> r = new ArrayList<ExcelColReport>(0);				
				
						int ecnt = el.getElementCount();
						for(int j=0;j<ecnt;j++){
					    //将获得的节点解析
							Element cellElm = el.getElement(j);
							Element valueElm = cellElm.getElement(0);	
							String value = "";
							if(valueElm!=null)
							{
								AttributeSet set = valueElm.getAttributes();
								value = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");	
							}
							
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
	
	//取默认样式文件中的默认样式
	private void getDefaultStyle(String filepath)
	{
		// Reads layoutclasses/curvechart/layout and colorclasses/curvechart/color from the given
		// file into bic, keyed by each tag's class attribute. Class A, if present, is then copied
		// into biconfig as the baseline that the element's settings override. A file that fails to
		// parse leaves every default unchanged.
		Context context = AppActivityManager.getTopActivity();
		//读取xml，生成DOM树，获取根节点
		DomElement Root;
		Root=DomParser.parseXmlFile(filepath,context);
		//获取layoutclasses节点
		if(Root!=null){
			DomElement DomLayoutClass = Root.selectChildNode("layoutclasses");
			if(DomLayoutClass!=null)
			{
				DomElement DomPieChartLayout = DomLayoutClass.selectChildNode("curvechart");
				if(DomPieChartLayout!=null)
				{		
					//得layoutclasses下面所有layout节点
					ArrayList<DomElement> list = DomPieChartLayout.selectChildNodes("layout");
					if(list!=null)
					{
						for(int i=0;i<list.size();i++)
						{
							DomElement DomLayout = list.get(i);
							//分别取layout节点的属性值
							String Class = DomLayout.getAttribute("class");
							String showtitle = DomLayout.getAttribute("showtitle");
							String showtitlex = DomLayout.getAttribute("showtitlex");
							String showtitley = DomLayout.getAttribute("showtitley");
							String proparea = DomLayout.getAttribute("proparea");
							String xstyle = DomLayout.getAttribute("xstyle");
							String ystyle = DomLayout.getAttribute("ystyle");
							String showaxisy = DomLayout.getAttribute("showaxisy");
							String curvelabelformat = DomLayout.getAttribute("curvelabelformat");
							String curveline = DomLayout.getAttribute("curveline");
							String showline = DomLayout.getAttribute("showline");
							String curveNodes = DomLayout.getAttribute("curvenodes");
							
							LayoutReport lay = new LayoutReport();
							lay.showtitle = "true".equalsIgnoreCase(showtitle);
							lay.showtitlex = "true".equalsIgnoreCase(showtitlex);
							lay.showtitley = "true".equalsIgnoreCase(showtitley);
							lay.proparea = proparea;
							lay.xstyle = xstyle;
							lay.ystyle = ystyle;
							lay.showaxisy = "true".equalsIgnoreCase(showaxisy);
							lay.curveNodes = curveNodes;
							lay.curvelabelformat = curvelabelformat;
							// Out-of-range values here fall back to 1, not to the nearest bound:
							// "9" becomes 1 here but 5 when set on the element's layout tag.
							int curveLine = Utils.parseToInt(curveline, 1);
							if(curveLine < 1 || curveLine > 5){
								curveLine = 1;
							}
							lay.curveline = curveLine;
							lay.showline = showline;
							
							// A later tag with the same class replaces the earlier one in the map.
							bic.arrLayMap.put(Class, lay);			
						}
					}
				}
			}
			
			LayoutReport lay =bic.arrLayMap.get("A"); 
			if(lay!=null){
				biconfig.lay.showtitle = lay.showtitle;
				biconfig.lay.showtitlex = lay.showtitlex;
				biconfig.lay.showtitley = lay.showtitley;
				biconfig.lay.proparea = lay.proparea;
				biconfig.lay.xstyle = lay.xstyle;
				biconfig.lay.ystyle = lay.ystyle;
				biconfig.lay.showaxisy = lay.showaxisy;
				
				biconfig.lay.curveNodes = lay.curveNodes;
				biconfig.lay.curvelabelformat = lay.curvelabelformat;	
				biconfig.lay.showline = lay.showline;
			}
			
			
			//获取colorclasses节点
			DomElement DomColorClass = Root.selectChildNode("colorclasses");
			// Colour classes are read the same way, with the attribute names popbackcolor and
			// namecolor mapped to popBackGroundColor and nameareaCol.
			if(DomColorClass!=null)
			{	
				DomElement DomPieChartColor = DomColorClass.selectChildNode("curvechart");
				if(DomPieChartColor!=null)
				{
					//得colorclasses下面所有color节点
					ArrayList<DomElement> list = DomPieChartColor.selectChildNodes("color");
					if(list!=null)
					{				
						for(int i=0;i<list.size();i++)
						{
							DomElement DomColor = list.get(i);
							//分别获得color节点的属性值							
							String Class = DomColor.getAttribute("class"); 
							String backgroundcolor = DomColor.getAttribute("backgroundcolor");
							String curvecolors = DomColor.getAttribute("curvecolors");
							String backgroundimage = DomColor.getAttribute("backgroundimg");
							String nameareaCol = DomColor.getAttribute("namecolor");//namecolor
							
							String labelcolor = DomColor.getAttribute("labelcolor");
							String lineColor = DomColor.getAttribute("linecolor");
							String popcolor = DomColor.getAttribute("popcolor");
							String popbackgroundColor = DomColor.getAttribute("popbackcolor");
							
						
							ColorReport col = new ColorReport();
							col.backgroundcolor = backgroundcolor;
							col.curvecolors = curvecolors;
							col.backgroundimg = backgroundimage;
							col.nameareaCol = nameareaCol;
							col.labelcolor = labelcolor;
							col.lineColor = lineColor;
							col.popColor = popcolor;
							col.popBackGroundColor = popbackgroundColor;
							bic.arrColMap.put(Class, col);
											
						}
					}
				}
			}	
		
			ColorReport col = bic.arrColMap.get("A");
			if(col!=null){
				biconfig.col.backgroundcolor = col.backgroundcolor;
				biconfig.col.backgroundimg = col.backgroundimg;
				biconfig.col.nameareaCol = col.nameareaCol;
				biconfig.col.labelcolor = col.labelcolor;
				biconfig.col.popColor = col.popColor;
				biconfig.col.popBackGroundColor = col.popBackGroundColor;
				biconfig.col.curvecolors = col.curvecolors;
				biconfig.col.lineColor = col.lineColor;
			}
		
		}
	}
	
	//重置视图大小为指定的大小
	public void setSize(int width, int height,Context context) {
		
		// Only shrinking is applied: a positive size smaller than the current one updates both the
		// field and size. From 800 a request for 600 applies, and one for 900 is ignored.
		if(width>0 && this.width>width)
		{
			size.width_ = width;	
			this.width = width;
		}
		
		if(height>0 && this.height>height)
		{			
			size.height_ = height;
			this.height = height;
		}		
	}

	//确定视图的尺寸以指定的方向矢量为基础
	public int getPreferredSpan(int axis,Context context) {		
		
		// Axis 0 reports width and axis 1 height, each also written into size so draw sees it; any
		// other axis returns 0.
		int value = 0;
		
		switch (axis) {
		case 0:	
			size.width_=width;
			value = width;			
			break;

		case 1:	
			size.height_=height;
			value = height;			
			break;
		}
		
		return value;
	}

	//返回表示由这个view模型生成的标签的原始view	
	public android.view.View getView(Context context) {
		
		// Keeps the context, sizes the drawing rectangle to the full view, builds the chart view,
		// applies the background, and installs the click handler.
		con_ = context;

		// 设置表格的区域
		rect.top = 0; //y
		// The origin is always 0,0, so draw receives x = y = 0 from GraphicalView.onDraw.
		rect.left = 0; //x
		rect.right = width ; // x+w
		rect.bottom = height; //y+h	
		
        // 生成Chart
        AbstractChart mChart = new ColumnChart(context);
       
        // 生成View
        mView = new GraphicalView(context, mChart, rect);
        mView.setId(viewId);
        
        try
        {	        
	        // 设置背景颜色及背景图片
	        if(biconfig.col.backgroundcolor.length()>0){
	        	// A background colour that does not parse falls back to transparent.
	        	int bgcolor = CSSUtil.parseColor(biconfig.col.backgroundcolor, Color.TRANSPARENT, true);
	        	mView.setBackgroundColor(bgcolor);
	        }	
	        String imageSrc = getUrlPath(biconfig.col.backgroundimg);
	        Bitmap mBitmap;
	        // That prefix is 41 characters, so substring(42) also drops the separator after files.
	        // The remaining path begins at image, and its backslashes are turned into slashes for
	        // FileUtil.getBitmap.
	        if(imageSrc.startsWith("\\data\\data\\com.welmerex.gaea.client\\files\\image")){
	            mBitmap = FileUtil.getBitmap(imageSrc.substring(42).replace('\\', '/'),context);
	        }else{
	            mBitmap = FileUtil.getBitmap(imageSrc,context);
	        }
	        // Any exception while setting the background is caught and ignored, so the view is
	        // still returned, just without it.
	        if(mBitmap != null){
	        	Drawable mBitmapDrawable = new BitmapDrawable(mBitmap);    	
				mView.setBackgroundDrawable(mBitmapDrawable);
	        }	        	       
        }
        catch (Exception e) {
		}     
		
        //点击事件 - 打开编辑器
        mView.setOnClickListener(new android.view.View.OnClickListener() {
			//点击跳转界面
			@Override
			public void onClick(android.view.View v) {
				// 打开并编辑一张wrt报表，并加以浏览					
				StringBuffer s = new StringBuffer(100);
				// A click opens a preview page whose only body is a curvechart report tag. This
				// view travels with the event as reportView_ so the window manager can show the
				// same chart.
				s.append("<html>\r\n");
				s.append("<body style=\"background-color:#FFFFFF;margin:0\" >\r\n");
	
				s.append("<report type=\"curvechart\" ispreview=\"true\">\r\n");
				s.append("</report>\r\n");
				s.append("</body>\r\n");
				s.append("<menubar show=\"false\" />  ");
				s.append("</html>");
				
				OpenPageEvent event = new OpenPageEvent();
				event.xhtml_ = s.toString();
				event.target_ = 1;
				event.isNewWindow_ = false;
				event.reportType_ = 1;
				event.reportView_ = CurveChartView.this;				

				WinManagerModule winModule = (WinManagerModule) EventManager
						.getInstance()
						.getModule(Module.MODULE_WINMANAGER);
				winModule.handleEvent(event,context);
			}
		}); 
		
        return mView;
	}
	
	//定义和图形有关的方法
	public class ColumnChart extends AbstractChart{	
		
		/**
		 * The context is not used.
		 */
		public ColumnChart(Context con){
			
		}
				
		 /**
		  * Lays the chart out in this order: title, x title, y title, legend, plot area, axis
		  * ticks, point markers and labels, category names, joining lines, then the optional value
		  * table. Sizes come from size, not from the width and height arguments. realChartW and
		  * realChartH gather the full extent, which is stored in realWidth and realHeight at the
		  * end.
		  */
		 public void draw(Canvas canvas, int x, int y, int width, int height,
		            Paint paint) {
			
			int width_ = size.width_;
			int columnHeight = size.height_;
			
			
			int realChartW = 0;
			int realChartH = 0;
			int chartX = x, chartY = y;			
			
			//画大标题
			if(biconfig.lay.showtitle){
				// The clip box is the title band, and the text box is the same band moved down by
				// emHeight - 3. Every string drawn in this method uses that same offset.
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = width_;
				clipRect_.Height = columnTitleHeight;
				
				int emHeight = Graphic.getSingleHeight( convertSize(title.fstyle.font_size,Font.FONT_NORMAL));
				Rect_ rect = new Rect_();
				rect.X = chartX; 
				rect.Y = emHeight-3 + chartY;
				rect.Width = width_;
				rect.Height = columnTitleHeight;
				
				int color = CSSUtil.parseColor(title.fstyle.color, Color.BLACK, true);	
				if( convertStyle (title.fstyle.font_style)){
					paint.setTextSkewX(-0.25f);
				}
				if(convertWeight(title.fstyle.font_weight)){							
					paint.setFakeBoldText(true);					
				}
				paint.setTextSize(convertSize(title.fstyle.font_size,Font.FONT_NORMAL));
				//添加大标题文字						
				grap.DrawString(title.textTop,paint,color,rect,1,1,true,false,true,canvas,clipRect_);	
				realChartH += columnTitleHeight;
				
				// The Paint is shared by the whole draw and kept by GraphicalView, so skew and
				// bold are reset after each styled title to keep them off later text.
				paint.setTextSkewX(0.0f);
				paint.setFakeBoldText(false);	
			}
			
			boolean xstyle = "excel".equalsIgnoreCase(biconfig.lay.xstyle);
			//画底标题
			int xheight = 0;
			// The x title is measured here; xheight is later taken off the plot height, and a
			// bottom legend is placed above it.
			if(biconfig.lay.showtitlex){
				int fXsize = convertSize(title.fXstyle.font_size,Font.FONT_NORMAL);
				int color = CSSUtil.parseColor(title.fXstyle.color, Color.BLACK, true);	
								
				if( convertStyle (title.fXstyle.font_style)){
					paint.setTextSkewX(-0.25f);
				}
				if(convertWeight(title.fXstyle.font_weight)){							
					paint.setFakeBoldText(true);					
				}
				paint.setTextSize(fXsize);
				//算出一份自适应标题高度					
				xheight = Graphic.getSingleHeight(fXsize, title.textX,paint);					
				
				// The band sits at the bottom edge: its top is the chart height minus the measured
				// title height.
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY+columnHeight-xheight;
				clipRect_.Width = width_;
				clipRect_.Height = xheight;
				
				int emHeight = Graphic.getSingleHeight( fXsize );
				Rect_ rect = new Rect_();
				rect.X = chartX; 
				rect.Y = chartY+columnHeight-xheight + (emHeight-3);
				rect.Width = width_;
				rect.Height = xheight;
				//添加底标题文字
				grap.DrawString(title.textX,paint,color,rect,1,1,true,false,true,canvas,clipRect_);	
				realChartH += xheight;
				
				paint.setTextSkewX(0.0f);
				paint.setFakeBoldText(false);	
			}
			
			//画左标题
			int maxTextWid = 0;			
			// The y title gets a column maxTextWidth wide on the left, and maxTextWid moves the
			// plot right by that amount.
			if(biconfig.lay.showtitley){	
				int fYsize = convertSize(title.fYstyle.font_size,Font.FONT_NORMAL);				
				int color = CSSUtil.parseColor(title.fYstyle.color, Color.BLACK, true);	
				
				if( convertStyle (title.fYstyle.font_style)){
					paint.setTextSkewX(-0.25f);
				}
				if(convertWeight(title.fYstyle.font_weight)){							
					paint.setFakeBoldText(true);					
				}
				paint.setTextSize(fYsize);
				
				
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = chartX;
				clipRect_.Y = chartY;
				clipRect_.Width = maxTextWidth;
				clipRect_.Height = columnHeight;
				
				int emHeight = Graphic.getSingleHeight( fYsize );
				Rect_ rect = new Rect_();
				rect.X = chartX+0; 
				rect.Y = emHeight-3 + chartY;
				rect.Width = maxTextWidth;
				rect.Height = columnHeight;
				//添加左标题文字				
				grap.DrawString(title.textY,paint,color,rect,1,1,false,false,true,canvas,clipRect_);
				maxTextWid = maxTextWidth;
				realChartW += maxTextWidth;
				
				paint.setTextSkewX(0.0f);
				paint.setFakeBoldText(false);	
			}			
			
			//画属性区域 
			int labelColor = CSSUtil.parseColor(biconfig.col.labelcolor, Color.BLACK, true);
			int nameColor = CSSUtil.parseColor(biconfig.col.nameareaCol, Color.BLACK, true);
			//颜色的多样设置
			int[] curveColor = getSectorColors(biconfig.col.curvecolors);
			// Series j uses colour j and marker j modulo the list lengths, so with 5 colours
			// series 5 reuses colour 0. An empty curvenodes gives one code 0, so no markers are
			// drawn.
			int[] curveNodes = getNodes(biconfig.lay.curveNodes);
			int curveSize = curveColor.length;
			
			// Right legend: each item has a marker 9 pixels in, a 30-pixel sample line at y + 8,
			// and its name starting 30 pixels in. Rows step by the same height + 5 that setParent
			// used, and the block is centred vertically on propareaH.
			if(!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea)){
				paint.setTypeface(null);
				paint.setTextSize(Font.FONT_NORMAL);
				int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
				// The left edge sits maxTextWidth + 20 from the right, less half the side margin
				// plus 2.
				int propAreaX = chartX + width_ - propAreaSpace/2 + 2 - (maxTextWidth + 20);                                                 //属性区域的左上角x坐标
				int propAreaY = chartY + (columnHeight - propareaH)/2;                 
				ArrayList<ExcelRowReport> row = excel.item;
				int count = 0;
				if(prop!=null)
					count = prop.length;	
				
				String[] nameItem = new String[count];
				Rect_ clipRect_ = new Rect_();
				Rect_ rect = new Rect_();
				for(int i=0;i<count;i++){
					if(row.size()>0 && prop[i]<row.get(0).rowItem.size()){
						String cell = row.get(0).rowItem.get(prop[i]).cellItem;
						nameItem[i] = cell;
					}else{
						nameItem[i] = "";
					}
					
					// Heights are measured with the normal font at maxTextWidth, the same as in
					// setParent, so the rows match the precomputed total.
					int fh =   grap.MeasureTextHeight(nameItem[i], paint, maxTextWidth, true, 2).height_;
					// draw node
					switch (curveNodes[i%curveNodes.length]){
					case 1:
						grap.FillCircle(propAreaX+9, propAreaY+2, 6, curveColor[i%curveSize], paint, canvas);
						break;
					case 2:
						grap.FillTriangle(propAreaX+9, propAreaY+2, 12, curveColor[i%curveSize], paint, canvas);
						break;
					case 3:
						grap.FillRectangle(propAreaX+9, propAreaY+2, 12, 12, curveColor[i%curveSize], paint, canvas);
						break;
					}
					// draw line
					grap.DrawLine(propAreaX, propAreaY+8, propAreaX+30, propAreaY+8, curveColor[i%curveSize], paint, canvas, 2);
					if(fh<minHeight){
						fh = minHeight;
					}
					clipRect_.SetRect (propAreaX+30, propAreaY, maxTextWidth, fh);
					rect.SetRect (propAreaX+30, emHeight-3 + propAreaY, maxTextWidth, fh);				
					//添加右侧属性名				
					grap.DrawString(nameItem[i],paint,labelColor,rect,3,3,false,false,true,canvas,clipRect_);

					propAreaY = propAreaY + fh + 5;
				}
			}else if(!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom".equalsIgnoreCase(biconfig.lay.proparea))){
				paint.setTypeface(null);
				paint.setTextSize(Font.FONT_NORMAL);
				int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
				int propAreaX = chartX + propAreaSpace/2;                                                 //属性区域的左上角x坐标
				int propAreaY = chartY + columnTitleHeight;                 
				int propWidth = width_ - propAreaSpace;
				// A single row is centred: with propWidth 470 and propareaW 300, the row starts
				// (470 - 300) / 2 = 85 pixels past the left margin.
				if(propareaH==minHeight){
					propAreaX = propAreaSpace/2 + chartX + (propWidth-propareaW)/2;
				}
				// A bottom legend is placed just above the x title, using the xheight measured
				// earlier in this pass.
				if("bottom".equalsIgnoreCase(biconfig.lay.proparea)){
					propAreaY = chartY + (columnHeight - xheight - propareaH);
				}
				ArrayList<ExcelRowReport> row = excel.item;
				int count = 0;
				if(prop!=null)
					count = prop.length;	
				
				String[] nameItem = new String[count];
				Rect_ clipRect_ = new Rect_();
				Rect_ rect = new Rect_();
				int nameh = 0;
				for(int i=0;i<count;i++){
					if(row.size()>0 && prop[i]<row.get(0).rowItem.size()){
						String cell = row.get(0).rowItem.get(prop[i]).cellItem;
						nameItem[i] = cell;
					}else{
						nameItem[i] = "";
					}
					
					int fw =   grap.getFontWidth(nameItem[i], paint)+30+5;	
					

					// An item wider than the line gets ceil(fw / propWidth) rows of minHeight. It
					// is drawn in place if x is at the left margin, otherwise on a new line, and y
					// then moves past its rows.
					if(fw>propWidth){
						float shang = (float)fw/propWidth;
						if(shang>(int)shang){
							nameh = ((int)shang+1)*minHeight ;								
						}
						else
						{
							nameh = (int)shang*minHeight;		
						}	
						// True only when x is still at the left margin, that is, nothing is on the
						// current line yet.
						if(propAreaX==propAreaSpace/2+chartX){
							//属性项从左点到右点，总长度大于边界
							clipRect_.SetRect(propAreaX + 30, propAreaY, width_ - propAreaSpace, nameh);
							rect.SetRect(propAreaX + 30, emHeight-3 + propAreaY, width_ - propAreaSpace, nameh);
						// draw node
						switch (curveNodes[i%curveNodes.length]){
						case 1:
							grap.FillCircle(propAreaX+9, propAreaY+2, 6, curveColor[i%curveSize], paint, canvas);
							break;
						case 2:
							grap.FillTriangle(propAreaX+9, propAreaY+2, 12, curveColor[i%curveSize], paint, canvas);
							break;
						case 3:
							grap.FillRectangle(propAreaX+9, propAreaY+2, 12, 12, curveColor[i%curveSize], paint, canvas);
							break;
						}
						// draw line
						grap.DrawLine(propAreaX, propAreaY+8, propAreaX+30, propAreaY+8, curveColor[i%curveSize], paint, canvas, 2);
						//添加属性名
						grap.DrawString(nameItem[i],paint,labelColor,rect,3,3,false,false,true,canvas,clipRect_);
						}
						else
						{
							propAreaX = chartX + propAreaSpace/2;
							propAreaY = propAreaY + minHeight;									
							clipRect_.SetRect(propAreaX+30, propAreaY, width_ - propAreaSpace, nameh);
							rect.SetRect(propAreaX+30, emHeight-3 + propAreaY, width_ - propAreaSpace, nameh);
							// draw node
							switch (curveNodes[i%curveNodes.length]){
							case 1:
								grap.FillCircle(propAreaX+9, propAreaY+2, 6, curveColor[i%curveSize], paint, canvas);
								break;
							case 2:
								grap.FillTriangle(propAreaX+9, propAreaY+2, 12, curveColor[i%curveSize], paint, canvas);
								break;
							case 3:
								grap.FillRectangle(propAreaX+9, propAreaY+2, 12, 12, curveColor[i%curveSize], paint, canvas);
								break;
							}
							// draw line
							grap.DrawLine(propAreaX, propAreaY+8, propAreaX+30, propAreaY+8, curveColor[i%curveSize], paint, canvas, 2);
							grap.DrawString(nameItem[i],paint,labelColor,rect,3,3,false,false,true,canvas,clipRect_);	
					
						}	
						propAreaY = propAreaY + nameh;						
					}					
					else 
					{
						// An item that would pass the right margin starts a new line at the left
						// margin, one minHeight lower.
						if(propAreaX+fw>width_-propAreaSpace){
							//如果属性项的宽度添加后超出了右边界							
							propAreaX = chartX + propAreaSpace/2;
							propAreaY = propAreaY + minHeight;	
							clipRect_.SetRect(propAreaX+30, propAreaY, fw, minHeight);
							rect.SetRect(propAreaX+30, emHeight-3 + propAreaY, fw, minHeight);
							// draw node
							switch (curveNodes[i%curveNodes.length]){
							case 1:
								grap.FillCircle(propAreaX+9, propAreaY+2, 6, curveColor[i%curveSize], paint, canvas);
								break;
							case 2:
								grap.FillTriangle(propAreaX+9, propAreaY+2, 12, curveColor[i%curveSize], paint, canvas);
								break;
							case 3:
								grap.FillRectangle(propAreaX+9, propAreaY+2, 12, 12, curveColor[i%curveSize], paint, canvas);
								break;
							}
							// draw line
							grap.DrawLine(propAreaX, propAreaY+8, propAreaX+30, propAreaY+8, curveColor[i%curveSize], paint, canvas, 2);
							grap.DrawString(nameItem[i],paint,labelColor,rect,3,3,false,false,true,canvas,clipRect_);							
						}
						else
						{//属性项能在当前行添加
							clipRect_.SetRect(propAreaX+30, propAreaY, fw, minHeight);
							rect.SetRect(propAreaX+30, emHeight-3 + propAreaY, fw, minHeight);														
							// draw node
							switch (curveNodes[i%curveNodes.length]){
							case 1:
								grap.FillCircle(propAreaX+9, propAreaY+2, 6, curveColor[i%curveSize], paint, canvas);
								break;
							case 2:
								grap.FillTriangle(propAreaX+9, propAreaY+2, 12, curveColor[i%curveSize], paint, canvas);
								break;
							case 3:
								grap.FillRectangle(propAreaX+9, propAreaY+2, 12, 12, curveColor[i%curveSize], paint, canvas);
								break;
							}
							// draw line
							grap.DrawLine(propAreaX, propAreaY+8, propAreaX+30, propAreaY+8, curveColor[i%curveSize], paint, canvas, 2);
							grap.DrawString(nameItem[i],paint,labelColor,rect,3,3,false,false,true,canvas,clipRect_);							
						}
						// Each item moves the cursor right by its own width, the same width
						// setParent added to propareaW.
						propAreaX = propAreaX + fw;
					}	
				}
			}			
				
			
			int count = 0;
			if(prop!=null)
				count = prop.length;	
			
			//画表格内容			
			paint.setTypeface(null);
			paint.setTextSize(Font.FONT_NORMAL);
			
			// Recomputes the data range and the text heights in maxProptextH on every draw, using
			// the cell width as the wrap width.
			getMaxDataNum(cellTextWidth,paint);
			int columnX = chartX;                                             //表格内容的左上角x坐标
			int columnY = chartY;
			int columnWidth = width_; 
			
			// The plot area depends on where the legend is. Every case leaves room for the y title
			// on the left and for the top and x titles. The right case also gives up half the side
			// margin plus maxTextWidth + 30, and the top and bottom cases give up propareaH.
			if(!xstyle && "hidden".equalsIgnoreCase(biconfig.lay.proparea)){
				columnX = chartX + maxTextWid;                    
				columnY = chartY + columnTitleHeight;
				columnWidth = width_ - maxTextWid;
				columnHeight = columnHeight - columnTitleHeight - xheight; 
				
			}else if(!xstyle && "right".equalsIgnoreCase(biconfig.lay.proparea)){
				columnX = chartX + maxTextWid;                         
				columnY = chartY + columnTitleHeight;
				columnWidth = width_ - maxTextWid - (propAreaSpace/2+(maxTextWidth+30));
				columnHeight = columnHeight - columnTitleHeight - xheight; 	
				realChartW += propAreaSpace/2+(maxTextWidth+30);
			}else if(!xstyle && ("top".equalsIgnoreCase(biconfig.lay.proparea) || "bottom".equalsIgnoreCase(biconfig.lay.proparea))){
				columnX = chartX + maxTextWid;                    
				columnY = chartY + columnTitleHeight;
				if("top".equalsIgnoreCase(biconfig.lay.proparea)){
					columnY += propareaH;	
				}
				columnWidth = width_ - maxTextWid;
				columnHeight = columnHeight - columnTitleHeight - xheight - propareaH; 
				
				realChartH += minHeight;
			}
			
			//表格区域减去名称行的高度
			columnHeight=columnHeight-maxProptextH[count];		
			
			// The category name row has just been taken off the height. In excel mode the plot
			// also loses each series row of the table, and because the legend branches were
			// skipped, the title heights are taken off here instead.
			if(xstyle){
				columnHeight = columnHeight - columnTitleHeight - xheight;					
				for(int k=0;k<count;k++){
					columnHeight = columnHeight-maxProptextH[k];
					realChartH += maxProptextH[k];
				}				
				realChartH += maxProptextH[count];		
			}
			else
			{
				realChartH += maxProptextH[count];				
			}
			
			// Below 200 scaled pixels the view is flagged as scrolling and the reported height
			// counts 200, even though ticks are laid out in the smaller height.
			if(columnHeight<Utils.getScreenHeightNum(200)){				
				isScrolled = true;
				realChartH += Utils.getScreenHeightNum(200);
			}else{
				realChartH += columnHeight;
			}		

			
			//画竖轴
			int spaceMark = Graphic.getSingleHeight(Font.FONT_NORMAL, "1800", paint)*2/3;
			// Number of tick steps that fit: with a plot 400 high, spaceMark 12 and lineHeight_
			// 32, (400 - 12) / 32 = 12 steps.
			int level = (columnHeight-spaceMark)/lineHeight_;       
			
			// The axis top is the whole part of the largest value plus one, so 57.3 gives 58. Mark
			// is the value of one step.
			int MaxMark = (int)MaxDataNum_ + 1;
			int Mark = 0;
			
			if(biconfig.lay.ystyle.equalsIgnoreCase("original"))
			{//原始模式
				// original style: 58 over 12 steps gives 4 + 1 = 5 per step, so the ticks run 0 to
				// 60. With no room for a step, one step covers the whole range.
				if (level != 0)
					Mark = (MaxMark / level) + 1;
				else
					Mark = MaxMark;
			}
			else if(biconfig.lay.ystyle.equalsIgnoreCase("original_e")){
				// original_e starts the axis at the whole part of the smallest value minus one,
				// but never below 0, and divides only the remaining range into steps.
				int max = (int)MaxDataNum_ + 1;
				int min = (int)MinDataNum_ - 1;
				if(min < 0) min = 0;
				startMark_ = min;
				MaxMark = max - min;				
				if (level != 0)
					Mark = (MaxMark / level) + 1;
				else
					Mark = MaxMark;
			}
			else if(biconfig.lay.ystyle.equalsIgnoreCase("normal_e")){
				// normal_e uses the same start. Both range and step go through BiUtil.isInteger
				// and BiUtil.getLargerInteger, and a step they reject becomes 5.
				int max = (int)MaxDataNum_ + 1;
				int min = (int)MinDataNum_ - 1;
				if(min < 0) min = 0;
				startMark_ = min;
				MaxMark = max - min;				
				if(!BiUtil.isInteger(MaxMark))
				{				
					MaxMark = BiUtil.getLargerInteger(MaxMark);				
				}
				if (level != 0){
					Mark = MaxMark / level;					
				}
				else
					Mark = MaxMark;
				
				if(!BiUtil.isInteger(Mark))
				{					
					Mark = 5;					
				}
				
			}else
			{
				
				// Default style: the axis starts at 0, and the top and the step are passed through
				// the same BiUtil checks, with the step replaced by BiUtil.getLargerInteger when
				// rejected.
				if(!BiUtil.isInteger(MaxMark))
				{					
					MaxMark = BiUtil.getLargerInteger(MaxMark);					
				}
				
				if (level != 0)
					Mark = MaxMark / level;
				else
					Mark = MaxMark;
				
				if(!BiUtil.isInteger(Mark))
				{
					Mark = BiUtil.getLargerInteger(Mark);
				}

			}
			
			// The widest tick label is taken to be the top tick, Mark × level, and its width plus
			// 6 sets the label column.
			String strMarkwid = String.valueOf(Mark*level);
			paint.setTypeface(null);
			paint.setTextSize(Font.FONT_NORMAL);
			int markwid = grap.getFontWidth(strMarkwid, paint)+6;
			int markwidbak = markwid;
			int markheight = Graphic.getSingleHeight(Font.FONT_NORMAL, strMarkwid, paint);		
			
			boolean showaxisy = biconfig.lay.showaxisy;
			// showline draws every grid line; without it only the base line at the first tick is
			// drawn.
			boolean showline = "true".equalsIgnoreCase(biconfig.lay.showline);
			boolean showvalue = false;
			String labformat = biconfig.lay.curvelabelformat;
			if(labformat != null && labformat.toUpperCase().indexOf("$VALUE")>=0){
				showvalue = true;
			}
			
			// In excel mode the table's first column is at least one cell wide, and the plot
			// starts after the y title plus one cell. Otherwise the plot starts after the tick
			// label column.
			if(xstyle){
				if(markwid<cellTextWidth)
					markwid=cellTextWidth;		
				columnX = columnX + maxTextWid + cellTextWidth;                    
				columnY += columnTitleHeight;
				columnWidth = width_ - maxTextWid-cellTextWidth;				

				realChartW = ((cellTextWidth) * (excel.item.size()-1)) + realChartW + 2;
			}else{
				columnX = columnX + markwid;                    
				columnWidth = columnWidth - markwid;
				
				realChartW += ((cellTextWidth) * (excel.item.size()));
				
			}			
			realChartW += markwid;
			
			int linecolor = CSSUtil.parseColor(biconfig.col.lineColor, Color.BLACK, true);
			
			Rect_ clipRect_ = new Rect_();
			Rect_ rect = new Rect_();
			int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
			
			// Ticks go from the bottom (i = 0) to i = level, lineHeight_ apart. Each label reads i
			// × Mark + startMark_ and sits in a box markwidbak wide just left of the axis.
			for(int i=0;i<=level;i++){
				int pointx = columnX ;
				int pointy = columnY+columnHeight-lineHeight_*i ;
				

				//画横向刻度线				
				if(showline || i == 0)
					grap.DrawLine(pointx, pointy,pointx+columnWidth , pointy , linecolor, paint, canvas, 1);
				//画竖轴上的分段线
				if(i!=level && showaxisy){
					// When showaxisy is set, a short vertical piece joins this tick to the next,
					// so together they form the axis line.
					grap.DrawLine(pointx, pointy, pointx,pointy-lineHeight_ , linecolor, paint, canvas, 1);
				}
				
				//添加刻度值
				int numMark = i*Mark+startMark_;
				// The bottom label sits entirely above the base line; the others are centred on
				// their tick.
				if(i == 0)
				{
					clipRect_.SetRect(pointx - markwidbak, pointy - markheight  ,
							markwidbak, markheight );
					
					rect.SetRect(pointx - markwidbak, pointy - markheight + (emHeight-3),
							markwidbak, markheight  );
				}
				else
				{
					clipRect_.SetRect(pointx-markwidbak, pointy-markheight/2  ,
							markwidbak, markheight);
					
					rect.SetRect(pointx-markwidbak, pointy-markheight/2 + (emHeight-3),
							markwidbak, markheight);
				}

				grap.DrawString(String.valueOf(numMark),paint,Color.BLACK,rect,1,3,true,false,false,canvas,clipRect_);				
			}
			

			// Each data row from index 1 is one x position, cellTextWidth apart, starting at the
			// plot's left edge.
			ArrayList<ExcelRowReport> row = excel.item;
						
			int colx = columnX;                                                                           
			int coly =columnY+columnHeight;   
			int maxcolWidth = columnWidth; 
			
			if(row.size()>0){				
			
				
				//画每条曲线
				CurveInfo[][] curveInfoList = new CurveInfo[count][row.size()-1];
				// curveInfoList[j][i - 1] keeps the point of series j for row i, so the joining
				// pass can run after every marker is drawn.
				Rect_ clipRect1 = new Rect_();
				clipRect1.SetRect (columnX, columnY, maxcolWidth,columnHeight);
				
				for(int i=1;i<row.size();i++){
					int cellx = colx;
					int celly = coly;
					// Moves the base down by startMark_ in pixels, so values measured from zero
					// line up with ticks that start at startMark_. With startMark_ 10, Mark 5 and
					// lineHeight_ 32 the base drops 64, and a value of 20 rises 128, ending two
					// steps above the tick labelled 10.
					celly += (int)(startMark_ * lineHeight_ * 1.0/Mark + 0.5);

					for(int j=0;j<count;j++){	
							//画圆点
						if(prop[j]<row.get(i).rowItem.size()){
							// A row too short for this series leaves a null point and no marker;
							// the joining pass skips any pair that includes it.
							String cell = row.get(i).rowItem.get(prop[j]).cellItem;
							
							// Text that does not parse as a number counts as 0 and is drawn on the
							// zero level.
							float valueHeight = Utils.parseToFloat(cell, 0.0F)/ Mark;
							int cellH = (int)(valueHeight*lineHeight_);
							CurveInfo curveinfo = new CurveInfo();
							curveinfo.startx = cellx;
							curveinfo.starty = celly - cellH;
							curveInfoList[j][i-1] = curveinfo;
							
							// With a right legend, markers whose centre is past the plot's right
							// edge are not drawn.
							if(cellx+cellTextWidth/2>columnX+maxcolWidth && 
									"right".equalsIgnoreCase(biconfig.lay.proparea)){}else{ 	
								canvas.save();
								// draw node
								switch (curveNodes[j%curveNodes.length]){
								case 1:
									grap.FillCircle(cellx+maxTextWidth/2-5, celly - cellH - 5, 5, curveColor[j%curveSize],
											paint, canvas);
									break;
								case 2:
									grap.FillTriangle(cellx+maxTextWidth/2-5, celly - cellH - 5, 10, curveColor[j%curveSize],
											paint, canvas);
									break;
								case 3:
									Rect r = new Rect(0, 0, 10, 10);
									r.offset(cellx+maxTextWidth/2-5, celly - cellH - 5);
									grap.FillRectangle(r, curveColor[j%curveSize], paint, canvas);
									break;
								}
								canvas.restore();
							}
							if(showvalue){
								// The value is printed with one decimal and a trailing .0 removed,
								// so 12.0 shows as 12 and 12.34 as 12.3. The format is upper-cased
								// before $VALUE is replaced, so "$value units" shows as "12
								// UNITS".
								DecimalFormat df = new DecimalFormat("0.0");
								String num = df.format(Utils.parseToFloat(cell, 0.0F));
								if(num.lastIndexOf(".0")!=-1)
									num = num.replaceAll("\\.0$", "");
								String labfor = labformat.toUpperCase().replace("$VALUE", num);
								int labwid = Graphic.getSingleWidth( Font.FONT_NORMAL,labfor)+4; 
								int labX = (cellTextWidth-labwid)/2;
								Rect_ clipRect2 = new Rect_();
								Rect_ rect2 = new Rect_();
								// The label is clipped to the part of the plot above its point.
								clipRect2.SetRect (clipRect1.X, columnY, maxcolWidth, columnHeight-cellH);
								rect2.SetRect (cellx +labX, celly - cellH - 3, labwid, emHeight );
								grap.DrawString(labfor,paint,labelColor,rect2,1,3,false,false,true,canvas,clipRect2);
							}
						
						
						}
						
					}
					String text = "";
					// The category name comes from data.nameCol (column 0 when it does not
					// convert) and is drawn under the axis, clipped to the name row band.
					int nameIndex = BiUtil.converToInt(data.nameCol,0);
					if(row.get(i).rowItem.size()>0 && nameIndex>= 0 && nameIndex<row.get(i).rowItem.size()){	
						text = row.get(i).rowItem.get(nameIndex).cellItem;
					}
					
					if(i == 1)
					{
						clipRect_.SetRect (colx, coly, cellTextWidth,maxProptextH[count]);
						rect.SetRect (colx, emHeight-3 + coly, cellTextWidth,maxProptextH[count]);
					}
					else
					{
						clipRect_.SetRect (colx, coly, cellTextWidth,maxProptextH[count]);
						rect.SetRect (colx, emHeight-3 +  coly, cellTextWidth,maxProptextH[count]);
					}
					
					Rect_ clipRect2 = new Rect_();
					clipRect2.SetRect (clipRect1.X, clipRect1.Y+clipRect1.Height, maxcolWidth,maxProptextH[count]);
					grap.DrawString(text,paint,nameColor,rect,1,3,false,false,true,canvas,clipRect2);
					
					// The next row starts one cell to the right of this one.
					colx = cellx + cellTextWidth;	
				}
				
				//开始连线
				for(int i=0;i<count;i++){
					// Each series is joined segment by segment from the previous row to this one,
					// at the middle of each cell, with width curveline_.
					for(int j=1;j<row.size()-1;j++){
						// Both ends must exist; a missing cell breaks the line at that row instead
						// of bridging it.
						if(curveInfoList[i][j]!= null && curveInfoList[i][j-1]!= null){
							if(curveInfoList[i][j].startx+cellTextWidth/2>columnX+maxcolWidth && 
									"right".equalsIgnoreCase(biconfig.lay.proparea))break;
							// Anti-aliasing is turned on for the shared paint and is not turned
							// off, so it stays on for the rest of the draw.
							paint.setAntiAlias(true);						
							grap.DrawLine(curveInfoList[i][j-1].startx+cellTextWidth/2, curveInfoList[i][j-1].starty, 
									curveInfoList[i][j].startx+cellTextWidth/2, curveInfoList[i][j].starty , 
									curveColor[i%curveSize], paint, canvas, curveline_);
						}
					}	
				}
								
				//画excel
				if(xstyle){
					// Value table under the plot: row 0 fills the first column with series names
					// and colour squares, and each later row adds a column of its cell values,
					// separated by vertical lines.
					int excelx = columnX-markwid;
					int excely = columnY+columnHeight+maxProptextH[count];
									
					for(int i=0;i<row.size();i++){
						int ex = excelx;
						int ey = excely;
						
						if(i==0){
							for(int j=0;j<count;j++){									
								int fh = 0;
								clipRect_.SetRect (ex+20, ey, markwid-20,maxProptextH[j]);
								rect.SetRect (ex+20, emHeight-3 + ey, markwid-20,maxProptextH[j]);
								if(prop[j]<row.get(i).rowItem.size()){
									String cell = row.get(i).rowItem.get(prop[j]).cellItem ;
									grap.DrawString(cell,paint,nameColor,rect,1,3,false,false,true,canvas,clipRect_);	
									fh =   grap.MeasureTextHeight(cell, paint, markwid-20, true, 2).height_;
								}
								//添加颜色点 
								if(fh-18<=0){
									// The swatch fits the text height: a 16-pixel name gets a
									// 14-pixel square centred in the 20-pixel gutter, (20 - 14) /
									// 2 = 3 from the left, while taller text gets an 18-pixel
									// square centred vertically.
									int dx = (20-(fh-2))/2;
									grap.FillRectangle(ex+dx, ey+2, fh-2, fh-2, curveColor[j%curveSize], paint, canvas);	  
								}else{
									grap.FillRectangle(ex+1, (fh-18)/2+ey, 18, 18, curveColor[j%curveSize], paint, canvas);	  
								}
								grap.DrawLine(ex, ey, ex+columnWidth+markwid, ey, linecolor, paint, canvas, 1);	
								
								ey = ey + maxProptextH[j];
							}	
							grap.DrawLine(ex, ey, ex+columnWidth+markwid, ey, linecolor, paint, canvas, 1);
							grap.DrawLine(ex, excely, ex, ey, linecolor, paint, canvas, 1);	  
						}else{
							for(int j=0;j<count;j++){
								if(i == 1)
								{
									clipRect_.SetRect (ex, ey, markwid,maxProptextH[j]);
									rect.SetRect (ex, emHeight-3 + ey, markwid,maxProptextH[j]);
								}
								else
								{
									clipRect_.SetRect (ex, ey, markwid,maxProptextH[j]);
									rect.SetRect (ex, emHeight-3 +  ey, markwid,maxProptextH[j]);
								}
								
								// y advances only when the cell exists, so a missing cell pulls
								// the later values of that column up one slot.
								if(prop[j]<row.get(i).rowItem.size()){
									String cell = row.get(i).rowItem.get(prop[j]).cellItem ;
									if(prop[j]<row.get(i).rowItem.size())
										grap.DrawString(cell,paint,nameColor,rect,1,3,false,false,true,canvas,clipRect_);
									ey = ey + maxProptextH[j];		
								}								
								
							}							
							
						}
						if(i==1){
							excelx += markwid;
						}else{
							excelx += markwid;
						}

						// Each column is closed by a vertical line from the table bottom up to the
						// top of the category name band.
						grap.DrawLine(excelx, ey, excelx, excely-maxProptextH[count], linecolor, paint, canvas, 1);
					}
				}
				
				// The reported width is never less than the screen width; the reported height is
				// the summed chart height.
				if(realChartW<Global.screenWidth_){
					realWidth = Global.screenWidth_;
				 }else{
					realWidth = realChartW;
				 }
					realHeight = realChartH;
					Log.i("chartdev: realWidth = "+realWidth+" , realHeight = "+realHeight);
			}
		 }
	}
	
	/**
	 * Android view that hands its canvas, its rectangle and one Paint kept across frames to the
	 * chart on every redraw.
	 */
	public class GraphicalView extends android.view.View {
		
		private Canvas canvas_ = null;
		protected Rect mRect = new Rect();
		private final AbstractChart mChart;
		private final Handler mHandler;	
		private final Paint mPaint = new Paint();
	
		private float oldX;
		private float oldY;
		
		public GraphicalView(Context context, AbstractChart chart,Rect rect) {
			super(context);
			mChart = chart;
			mRect = rect;		
		
			mHandler = new Handler();
		}
			
		/**
		 * The paint is reused across frames, which is why draw resets skew and bold after each
		 * styled text.
		 */
		protected void onDraw(Canvas canvas){
			super.onDraw(canvas);
			
			int top = mRect.top;
			int left = mRect.left;
			
			int width = mRect.width();
        	int height = mRect.height();
        	canvas_=canvas;
        	mChart.draw(canvas, left, top,width, height, mPaint);
		}
		
	}
	/**
	 * One named layout class. These defaults apply when neither the style file nor the element
	 * sets a value. xstyle "excel" and the proparea names steer draw.
	 */
	public static class LayoutReport
	{
		public boolean showtitle = false;
		public boolean showtitlex = false;
		public boolean showtitley = false;
		public String proparea = "";
		public String xstyle = "label";
		public String ystyle = "normal";	
		public boolean showaxisy = false;
			
		/**
		 * Line width read from the style file, already clamped there to the range 1 to 5.
		 */
		public int curveline;
		public String curvelabelformat = "";
		public String showline = "";
		protected String curveNodes = "";
	}
	
	/**
	 * The layout and colour in effect for this chart, named by class; each instance starts with
	 * fresh defaults and class A.
	 */
	public static class BiconfigReport
	{
		public String layoutclass = "A";
		public String colorclass = "A";
		public LayoutReport lay = null;
		public ColorReport col = null;
	    public BiconfigReport()
	    {
	    	lay = new LayoutReport();
	    	col = new ColorReport();
	    }	
	}
	
	/**
	 * One named colour class. Every field holds unparsed colour text, and curvecolors is a
	 * semicolon-separated list.
	 */
	public static class ColorReport
	{
		public String backgroundcolor = "";
		public String backgroundimg = "";
		public String nameareaCol = "";
		public String labelcolor = "";
		
		public String popColor = "";
		public String popBackGroundColor = "";
		public String curvecolors = "";
		public String lineColor = "";
	}
	
	/**
	 * Which table columns the chart reads: nameCol labels the x positions, and each propCol entry
	 * is one plotted series.
	 */
	public static class DataReport
	{
		public String nameCol = "$A"; //可以填制主要属性名的列数（字母形式）
		public ArrayList<String> propCol = new ArrayList<String>(0); //可以填制多个附加属性名的列数（字母形式）
		public ArrayList<String> attachCol = new ArrayList<String>(0);
	}
	
	public static class TitleReport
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
	 * Holds the parsed rows; the column count is only stored and returned here.
	 */
	public static class ExcelReport
	{
		private int columnCount = 0;
		public ArrayList<ExcelRowReport> item = new ArrayList<ExcelRowReport>(0);
		public int getColumnCount() {
			return columnCount;
		}
		public void setColumnCount(int columnCount) {
			this.columnCount = columnCount;
		}
	}
	
	public class ExcelRowReport
	{
		public ArrayList<ExcelColReport> rowItem = new ArrayList<ExcelColReport>(0);
	}
	
	public class ExcelColReport
	{
		public String cellItem = "";
	}
	
	//记录一列数据中最大的数值         
	public void getMaxDataNum(int wid, Paint p){
		// Max starts at 0, so when all values are negative the axis top is still 1. Min starts at
		// a large sentinel that any parsed value replaces.
		MaxDataNum_ = 0;                               
		MinDataNum_ = 999999999999999.0;                                   																										
		int count = 0;
		if(prop!=null)
			count = prop.length;
		
		ArrayList<ExcelRowReport> row = excel.item;
		int nameIndex = BiUtil.converToInt(data.nameCol,0);
		
		for(int i=1;i<row.size() ;i++){       //第一行没有
			//求出属性名部分文字的最大高度
			if(row.get(i).rowItem.size()>0 && nameIndex>= 0 && nameIndex<row.get(i).rowItem.size()){
				// Category names in rows 1 onward set the height of the name row under the axis.
				String cellName = row.get(i).rowItem.get(nameIndex).cellItem;
				int h = grap.MeasureTextHeight(cellName, p,  wid, true, 2).height_;
				if(maxProptextH[count]<h)
					maxProptextH[count]=h;
			}
			
			for(int j=0;j<count;j++){	
				// Series cells update the value range and the height of that series' table row.
				// The heights only grow across calls, because they are never reset.
				if(prop[j]<row.get(i).rowItem.size()){
					String cell = row.get(i).rowItem.get(prop[j]).cellItem ;
					float num;								
					num=Utils.parseToFloat(cell, 0);
					
					if(MaxDataNum_ < num){
						MaxDataNum_ = num;
					}
					
					if( MinDataNum_ > num){
						MinDataNum_ = num;
					}
					
					int h = grap.MeasureTextHeight(cell, p, wid, true, 2).height_ ;
					if(maxProptextH[j]<h){
						maxProptextH[j]=h;
					}
				}
			}                	
		}
		
		// Header names are measured 20 pixels narrower because the table's first column keeps that
		// much for the colour square.
		for(int i=0;i<count;i++){				
			if(row.size()>0 &&prop[i]<row.get(0).rowItem.size()){
				String cell = row.get(0).rowItem.get(prop[i]).cellItem ;
				int h = grap.MeasureTextHeight(cell, p, wid-20, true, 2).height_ ;
				if(maxProptextH[i]<h)maxProptextH[i]=h;
			}
		}
	}	 	
	
	/**
	 * True for oblique or italic; callers then slant the text with a skew of -0.25.
	 */
	public boolean convertStyle (String value){				
		if ("oblique".equalsIgnoreCase(value) || "italic".equalsIgnoreCase(value))
			return true;
		
		return false;
	}
	
	public boolean convertWeight(String value){			
		if ("bold".equalsIgnoreCase(value))
			return true;
		
		return false;
	}
	
	/**
	 * Wraps the text as a font-size declaration and lets CSSTable work out the size, passing
	 * defaultvalue on to its getFontSize.
	 */
	public int convertSize(String value, int defaultvalue){	
		HashMap<String, String> hcss=new HashMap<String, String>();
		hcss.put("font-size", value);
		
		CSSTable cst=new CSSTable();
		cst.beginCSS(hcss);
		return cst.getFontSize(defaultvalue);
	}
	
	/**
	 * Splits on semicolons and turns each entry into a colour with AttributeSet.parseColor.
	 * String.split always returns at least one entry, so an empty string still gives a one-entry
	 * array.
	 */
	public int[] getSectorColors(String value){
		String[] colorSplit = value.split("\\;");
		int count = colorSplit.length;
		int[] colors = null;
		if(count > 0){
			colors = new int[count];

			for(int i=0; i<count; i++){
				colors[i] = AttributeSet.parseColor(colorSplit[i]);
			}
		}
		return colors;
	}
	
	/**
	 * Maps each semicolon-separated name, ignoring case, to a marker code; unknown or empty names
	 * give 0. For example "round;;rectangle" gives 1, 0, 3.
	 */
	int[] getNodes(String value){
		String[] nodeSplit = value.split(";");
		int count = nodeSplit.length;
		int[] nodes = null;
		if(count > 0){
			nodes = new int[count];
			
			for(int i=0; i<count; i++){
				if(nodeSplit[i].equalsIgnoreCase("round")){
					nodes[i] = CURVENODE_ROUND;
				}else if(nodeSplit[i].equalsIgnoreCase("triangle")){
					nodes[i] = CURVENODE_TRIANGEL;
				}else if(nodeSplit[i].equalsIgnoreCase("rectangle")){
					nodes[i] = CURVENODE_RECTANGLE;
				}else if(nodeSplit[i].equalsIgnoreCase("hexagon")){
					nodes[i] = CURVENODE_HEXAGON;
				}else{
					nodes[i] = CURVENODE_NONE;
				}
			}
		}else{
			nodes = new int[5];
		}
		return nodes;
	}
	
	//解析Element中标题的字体样式描述
	public FontStyle getFontStyle(String value){
		// Reads "name:value" pairs separated by semicolons. "color:red;font-weight:bold" sets
		// colour and weight. A pair without exactly one colon is skipped, and names are not
		// trimmed, so " color" matches nothing.
		FontStyle fs = new FontStyle();
		if(value!=null && value.length()>0)
		{
			String[] fontSplit = value.split("\\;");
			if(fontSplit!=null && fontSplit.length>0)
			{
				int fCount = fontSplit.length;
				for(int k=0;k<fCount;k++)
				{
					String[] fSplit = fontSplit[k].split("\\:");
					if(fSplit!=null && fSplit.length == 2)
					{						
						if("color".equalsIgnoreCase(fSplit[0]))
							fs.color = fSplit[1];
						else if("font-weight".equalsIgnoreCase(fSplit[0]))
							fs.font_weight = fSplit[1];
						else if("font-size".equalsIgnoreCase(fSplit[0]))
							fs.font_size = fSplit[1];
						else if("font-style".equalsIgnoreCase(fSplit[0]))
							fs.font_style = fSplit[1];						
					}
				}
			}				
		}			
		return fs;
	}
	
	/**
	 * Class name to layout and class name to colour maps, filled from the style file by
	 * getDefaultStyle.
	 */
	public static class Biconfig
	{
		HashMap<String, LayoutReport> arrLayMap = new HashMap<String, LayoutReport>(0);
		HashMap<String, ColorReport> arrColMap = new HashMap<String, ColorReport>(0);		
		
		public Biconfig(){}
		
		public void init(String src, Context con, String type){}
	}
	
	/**
	 * Set in setParent when the source address begins with http; the data then arrives through
	 * setImageBody.
	 */
	private boolean isHttpFile  = false;
	public boolean isHttpFile()
	{
		return isHttpFile;
	}
	
	/**
	 * Returns the stored source address passed through checkUrl.
	 */
	public String getHttpUrl()
	{
		return checkUrl(dataUrl_); 
	}
	
	/**
	 * Pixel position of one data point. startx is the left edge of its cell, and lines are drawn
	 * from startx plus half a cell.
	 */
	class CurveInfo{
		private int startx;
		private int starty;
	}

	/**
	 * Receives downloaded data as a file path, appends its rows with parseHttpData, then calls
	 * preferenceChanged so the view is laid out again. Parse exceptions are printed and the
	 * relayout still runs, while empty or unreadable content marks the view as failed.
	 */
	@Override
	public void setImageBody(String path) {
		String content = FileUtil.getFileInputString(path,null);
		if(content!=null && content.length()>0){
			//解析http协议的数据
			try {
				parseHttpData(content);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(mContext == null){
				mContext = AppActivityManager.getTopActivity();
			}
			try{
				//刷新图表
				preferenceChanged(null,0,0);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			isErr = true;
		}
	}

}
