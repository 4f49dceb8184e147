/*
 * Renders a pie chart element of the HTML view tree on Android, drawing slices, a legend, slice
 * labels and a tap popup straight onto a Canvas. setParent first loads layout and colour classes
 * from /sys/biconfig.xml, then reads the element's source, title, data and biconfig children and,
 * for local sources, fills the shared row table at once; remote data arrives later through
 * setImageBody. getPreferredSpan sizes the view and stores the legend height, getView wraps an
 * inner PieChart in a GraphicalView, and every draw reads the same outer fields. Touch positions
 * are kept in outer fields and reach the chart through its click flag.
 */
package com.welmerex.gaea.client.html.view.bi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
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

/**
 * Row 0 of the parsed table is a header; each later row is one slice, whose name, value and
 * attachment cells are picked by the column indexes held in data.
 */
public class PieChartView extends View {
	/**
	 * Used as the child name looked up under layoutclasses and colorclasses in the default style
	 * file.
	 */
	private final String reportType = "piechart";//模板类型
	//xml需要的属性值
	private final BiModel.ExcelReport excel = new BiModel.ExcelReport();
	private final BiModel.TitleReport title = new BiModel.TitleReport();
	private final BiModel.DataReport data = new BiModel.DataReport();
	/**
	 * Effective layout and colour settings: seeded from class "A" in getDefaultStyle, then
	 * replaced by a named class and finally by inline layout and color children in setParent.
	 */
	private final BiModel.BiconfigReport biconfig = new BiModel.BiconfigReport();
    /**
     * Class maps keyed by the class attribute exactly as written in the style file; setParent
     * upper-cases the requested name before lookup, so a class matches only if its key is written
     * in upper case.
     */
    private final BiModel.Biconfig bic = new BiModel.Biconfig();
	/**
	 * Chart bounds handed to GraphicalView; getView sets it to 0,0,width,height from the last size
	 * calculation.
	 */
	private final Rect rect = new Rect();
	//非xml需要的属性值
	private int width = Global.screenWidth_;
	private int height = 0;
	/**
	 * When positive, replaces the computed height in getPreferredSpan.
	 */
	private int contentHeight = 0;
	/**
	 * Recomputed in setParent from the title text and floored again in getPreferredSpan; draw uses
	 * it as the height of the title strip.
	 */
	private int pieTitleHeight = 0; //标题的高度
	private int minPieTitleHeight = 40; //标题最小高度
	/**
	 * One shared helper for every measurement and text or rectangle drawing in this view and its
	 * inner classes.
	 */
	private final Graphic grap = new Graphic();//基于当前的PAINT画笔对文字或者边框进行描绘。
	private final int minHeight = 30;
	/**
	 * Total legend height computed by getPreferredSpan; draw reuses it to shift and shrink the pie
	 * for top and bottom legends and to centre left and right legends.
	 */
	private int nameareah = 0;
	/**
	 * Press and release positions are written by the touch listener in getView and read by
	 * PieChart.draw for hit testing.
	 */
	private int moursedownX = 0;
	private int moursedownY = 0;
	private int mourseupX = 0;
	private int mourseupY = 0;
	/**
	 * 1 csv, 2 xml, 3 inline excel table; 0 marks an inline source without exactly one excel
	 * child.
	 */
	private int dataType_ = 0; //dptaType_=1.csv文件 ；dta_Type_=2.xml文件;dataType_=3,表格式   
	/**
	 * 4 means parse now in setParent, 5 means a remote source fetched later, 6 means nothing to
	 * load; it stays 0 only when no source child exists, which setParent turns into an error.
	 */
	private int useDataType_ = 0;//实际使用的类型  
	private String dataUrl_ = null; //当前的数据地址
	private GraphicalView mView = null;
	/**
	 * The single excel child of an inline source; each of its children is one row.
	 */
	private Element pDataEle_ = null;
	/**
	 * Horizontal margin, split half on each side, used for title wrap width and top or bottom
	 * legend lines.
	 */
	public int nameAreaSpace = 10; //左右需要留的空白部分 10px
	private boolean isHttpFile = false;  //是否是远程
	/**
	 * Set by getView; setImageBody falls back to the top activity when no view has been built yet.
	 */
	private Context mContext = null;
	/**
	 * Checked by GraphicalView on every draw; when true the waiting image is shown instead of the
	 * chart.
	 */
	private boolean isErr = false;  //是否出错

	/**
	 * Only stores the element; all parsing waits for setParent, which needs the parent and page to
	 * resolve paths.
	 */
	public PieChartView(Element elem) {
		super(elem); //初始化所有属性信息
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes() {
	}
	
	/**
	 * Defaults are loaded before the children are read so that named classes and inline layout or
	 * color children override them; the data is parsed last, once the source type and inline table
	 * are known.
	 */
	@Override
	public void setParent(View parent) {
		super.setParent(parent);
		//解析自定义XML文件配图
		String path = "/sys/biconfig.xml";
		getDefaultStyle(path);
		Element Root = pElement_;
		int cnt = Root.getElementCount();
		// With no children at all nothing is parsed and isErr stays false, so the error check at
		// the end runs only inside this branch.
		if (cnt > 0) {
			for (int i = 0; i < cnt; i++) {
				Element el = Root.getElement(i);
				if (el != null) {
					String name = el.getName();
					if (name.equalsIgnoreCase("source")) {
						//<source type="除去地址后的属性" src="图表数据地址"  />
						AttributeSet set = el.getAttributes();
						// Any type other than csv or xml, including an empty one, is taken as an
						// inline table.
						String type = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE), "");
						if (type.equalsIgnoreCase("csv")) {
							dataType_ = 1;
						} else if (type.equalsIgnoreCase("xml")) {
							dataType_ = 2;
						} else {
							dataType_ = 3;
							// An inline table needs exactly one child named excel; anything else
							// resets the type to 0, and the catch covers a child whose name cannot
							// be read.
							int n = el.getElementCount();
							if (n == 1) {
								pDataEle_ = el.getElement(0);
								try {
									if (!pDataEle_.getName().equalsIgnoreCase("excel")) {
										pDataEle_ = null;
										dataType_ = 0;
									} 
								} catch (Exception e) {
									pDataEle_ = null;
									dataType_ = 0;
								} 
							} else {
								pDataEle_ = null;
								dataType_ = 0;
							}
						}
						String src = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC), "");
						dataUrl_ = src;  //数据文件地址
						// A src starting with "http" marks the source remote whatever its type, so
						// the local branches below are skipped and dataUrl_ keeps the raw src.
						if ((src.length() > 0) && src.startsWith("http")) {
							useDataType_ = 5;
						} else if (dataType_ == 3) {
							if (pDataEle_ != null) {
								useDataType_ = 4;
							} else {
								useDataType_ = 6;
							}
						} else if (dataUrl_.length() > 0) {
							useDataType_ = 4;
							dataUrl_ = getUrlPath(dataUrl_);
							File rfile = new File(dataUrl_);
							if (!rfile.exists()) {
								useDataType_ = 6;
							} 
						} else {
							useDataType_ = 6;
						}
					} else if (name.equalsIgnoreCase("title")) {
						// Each titletop child supplies the title; its own first child carries the
						// text in the value attribute, and the titletop element carries the style.
						int titleCount = el.getElementCount();
						for (int j = 0; j < titleCount; j++) {
							Element elm = el.getElement(j);
							String titlename = elm.getName();
							//取值<titletop>标题</titletop>
							if ((titlename != null) && (titlename.equalsIgnoreCase("titletop"))) {
								Element EleTitletop = elm.getElement(0);
								if (EleTitletop != null) {
									AttributeSet set = EleTitletop.getAttributes();
									title.textTop = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
								}
								AttributeSet set = elm.getAttributes(); //取得样式fstyle美化样式信息
								String topfont = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE), "");
								title.fontTop = topfont;
								if ((topfont != null) && (topfont.length() > 0)) {
									// The style is split on ';' then ':', so
									// "color:red;font-size:20px" sets color red and font_size
									// "20px"; keys are matched case-insensitively but untrimmed,
									// so " color" with a leading space or a pair holding a second
									// colon is ignored.
									String[] fontSplit = topfont.split("\\;");
									if ((fontSplit != null) && (fontSplit.length > 0)) {
										int fCount = fontSplit.length;
										for (int k = 0; k < fCount; k++) {
											String[] fSplit = fontSplit[k].split("\\:");
											if ((fSplit != null) && (fSplit.length == 2)) {
												if ("color".equalsIgnoreCase(fSplit[0])) {
													// A TRANSPARENT title colour is replaced with black.
													if ("TRANSPARENT".equalsIgnoreCase(fSplit[1])) {
														title.fstyle.color="black";
													}else {
														title.fstyle.color = fSplit[1];
													}
												} else if ("font-weight".equalsIgnoreCase(fSplit[0])) {
													title.fstyle.font_weight = fSplit[1];
												} else if ("font-size".equalsIgnoreCase(fSplit[0])) {
													title.fstyle.font_size = fSplit[1];
												} else if ("font-style".equalsIgnoreCase(fSplit[0])) {
													title.fstyle.font_style = fSplit[1];
												}
											}
										}
									}
								}
								// A throwaway paint carrying the title's colour, skew, weight and
								// size, used only to measure the wrapped title height at width
								// minus the margin, wrapping at the given line limit.
								Paint paint = new Paint();
								paint.setColor(CSSUtil.parseColor(title.fstyle.color, Color.WHITE, true));
								if (FontStyle.convertStyle(title.fstyle.font_style)) {
									paint.setTextSkewX(-0.25f);
								}
								if (FontStyle.convertWeight(title.fstyle.font_weight)) {
									paint.setFakeBoldText(true);
								}
								paint.setTextSize(FontStyle.convertSize(title.fstyle.font_size, Font.FONT_NORMAL));
								pieTitleHeight = grap.MeasureTextHeight(title.textTop, paint, width-nameAreaSpace, true, 2).height_;
								// Height is floored at 40; an empty title then forces 10, so the
								// empty case wins over the floor.
								if (pieTitleHeight < minPieTitleHeight) {
									pieTitleHeight = minPieTitleHeight;
								}
								if (title.textTop.length() == 0) {
									pieTitleHeight = 10;
								}
								paint.setTextSkewX(0);
								paint.setFakeBoldText(false);
							} 
						} 
					} else if (name.equalsIgnoreCase("data")) {
						// propCount stops further propcol children once one valid column is read,
						// so only the first accepted data column is used.
						int propCount = 0;
						int dataCount = el.getElementCount();
						for (int j = 0; j < dataCount; j++) {
							Element elm = el.getElement(j);
							String dataname = elm.getName();
							// The name column index is kept as a string and converted when used,
							// with 0 as the fallback.
							if ((dataname != null) && (dataname.equalsIgnoreCase("namecol"))) {  //取值<namecol>中隐藏的索引</namecol>
								Element namecolChild = elm.getElement(0);
								if (namecolChild != null) {
									AttributeSet set = namecolChild.getAttributes();
									String nameCol = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
									data.nameCol = nameCol;
								}
							} else if ((dataname != null) && (dataname.equalsIgnoreCase("propcol")) && (propCount != 1)) {   //取值<propcol>中的数据索引</propcol>
								Element namecolChild = elm.getElement(0);
								if (namecolChild != null) {
									AttributeSet set = namecolChild.getAttributes();
									String value = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
									// A data column value must start with "$"; a rejected entry
									// sets the error flag without counting, so a later valid
									// propcol can still be read while the flag stays set.
									if ((value == null) || (value.length() == 0) || (!value.startsWith("$"))) {
										isErr = true;
									} else {
										if (!"".equals(value)) {
											data.propCol.add(value);
										}
										// The attachment column comes from the propcol element
										// itself, not from its value child.
										AttributeSet set2 = elm.getAttributes();
										String attachCol = set2.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ATTACHCOL), "");
										data.attachCol = attachCol;
										propCount++;
									}
								} else {
									isErr = true;
								} 
							} 
						} 
						// Without any accepted data column the chart is marked as failed.
						if (propCount == 0) {
							isErr = true;
						} 
					} else if (name.equalsIgnoreCase("biconfig")) {
						AttributeSet set = el.getAttributes();
						String layoutClass = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LAYOUTCLASS), "");
						String colorClass = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_COLORCLASS), "");
						biconfig.layoutclass = layoutClass;
						biconfig.colorclass = colorClass;

						// Class names are upper-cased before lookup; the reportType test compares
						// the field with itself, so whether the class is found alone decides.
						String layoutclass = biconfig.layoutclass.toUpperCase();
						String colorclass = biconfig.colorclass.toUpperCase();
						
						BiModel.LayoutReport lay = bic.arrLayMap.get(layoutclass);
						if ((lay != null) && reportType.equalsIgnoreCase(reportType)) {
							biconfig.lay.showtitle = lay.showtitle;
							biconfig.lay.namearea = lay.namearea;
							biconfig.lay.labelFormat = lay.labelFormat;
						}
						BiModel.ColorReport col = bic.arrColMap.get(colorclass);
						if ((col != null) && reportType.equalsIgnoreCase(reportType)) {
							biconfig.col.backgroundcolor = col.backgroundcolor;
							biconfig.col.backgroundimg = col.backgroundimg;
							biconfig.col.sectorColors = col.sectorColors;
							biconfig.col.nameareaCol = col.nameareaCol;
							biconfig.col.labelcolor = col.labelcolor;
							biconfig.col.popcolor = col.popcolor;
							biconfig.col.popbackgroundColor = col.popbackgroundColor;
						}

						// Inline layout and color children are applied last; only non-empty
						// attributes change anything.
						int Count = el.getElementCount();
						for (int j = 0; j < Count; j++) {
							Element elm = el.getElement(j);
							if (elm != null) {
								String elmname = elm.getName();
								
								if ("layout".equalsIgnoreCase(elmname)) {
									//<layout showtitle=”true” namearea=”right|left|top|bottom|hidden” labelformat=”$name$value”></layout>
									AttributeSet freeLayoutStyle = elm.getAttributes();
									String showtitle = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWTITLE), "");
									String namearea = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAMEAREA), "");
									String labelFormat = freeLayoutStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LABELFORMAT), "");
									
									if (showtitle != null && showtitle.length() > 0) {
										// A true result from the validator keeps the given value;
										// otherwise showtitle is forced to false.
										if (CSSUtil.isShowTitleError(showtitle)) {
											biconfig.lay.showtitle = "true".equalsIgnoreCase(showtitle);
										}else {
											biconfig.lay.showtitle = false;
										}
									}
									if (namearea != null && namearea.length() > 0) {
										// A rejected namearea falls back to "hidden", which gives
										// a square pie with no legend.
										if (CSSUtil.isNameareaError(namearea)) {
											biconfig.lay.namearea = namearea;
										}else {
											biconfig.lay.namearea = "hidden";
										}
									}
									if (labelFormat != null && labelFormat.length() > 0) {
										// A rejected label format becomes empty, which turns off
										// every slice label.
										if (CSSUtil.isLabelFormatError(labelFormat)) {
											biconfig.lay.labelFormat = labelFormat;
										}else {
											biconfig.lay.labelFormat = "";
										}
									}
								} else if ("color".equalsIgnoreCase(elmname)) {
									//<color backgroundcolor=”” sectorcolors=”” backgroundimg=”” namecolor=”” labelcolor=”” popcolor=”” popbackcolor=”” />
									AttributeSet freeColorStyle = elm.getAttributes();
									String backgroundcolor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_BACKGROUNDCOLOR), "");
									String backgroundimg = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_BACKGROUNDIMAGE), "");
									String sectorColors = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SECTORCOLORS), "");
									String nameareaCol = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAMECOLOR), "");
									String labelcolor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LABELCOLOR), "");
									String popcolor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_POPCOLOR), "");
									String popbackgroundColor = freeColorStyle.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_POPBACKGROUNDCOLOR), "");
									
									if (backgroundcolor != null && backgroundcolor.length() > 0) {
										// A rejected background colour falls back to the fixed
										// value written here.
										if (CSSUtil.parseColorError(backgroundcolor)) {
											biconfig.col.backgroundcolor = backgroundcolor;
										}else {
											biconfig.col.backgroundcolor = "#00000000";
										}
									}
									// The background image path is taken as given, without
									// validation.
									if (!"".equalsIgnoreCase(backgroundimg)) {
										biconfig.col.backgroundimg = backgroundimg;
									}
									
									if (sectorColors != null && sectorColors.length() > 0) {
										// A rejected list falls back to the same five colours that
										// getSectorColors uses as its built-in palette.
										if (CSSUtil.isSectorColorsError(sectorColors)) {
											biconfig.col.sectorColors = sectorColors;
										}else {
											biconfig.col.sectorColors = "#efddd9;#dfc3c0;#c1a8a4;#b1928f;#a07b73";
										}
									}
									if (nameareaCol != null && nameareaCol.length() > 0) {
										// Name, label and popup text colours also reject
										// TRANSPARENT and fall back to black; the popup background
										// falls back to white instead.
										if (CSSUtil.parseColorError(nameareaCol) && !"TRANSPARENT".equalsIgnoreCase(nameareaCol)) {
											biconfig.col.nameareaCol = nameareaCol;
										}else {
											biconfig.col.nameareaCol = "black";
										}
									}
									if (labelcolor != null && labelcolor.length() > 0) {
										if (CSSUtil.parseColorError(labelcolor) && !"TRANSPARENT".equalsIgnoreCase(labelcolor)) {
											biconfig.col.labelcolor = labelcolor;
										}else {
											biconfig.col.labelcolor = "black";
										}
									}
									if (popcolor != null && popcolor.length() > 0) {
										if (CSSUtil.parseColorError(popcolor) && !"TRANSPARENT".equalsIgnoreCase(popcolor)) {
											biconfig.col.popcolor = popcolor;
										}else {
											biconfig.col.popcolor = "black";
										}
									}
									if (popbackgroundColor != null && popbackgroundColor.length() > 0) {
										if (CSSUtil.parseColorError(popbackgroundColor)) {
											biconfig.col.popbackgroundColor = popbackgroundColor;
										}else {
											biconfig.col.popbackgroundColor = "white";
										}
									}
								}
							}
						}
					}
				}
			}
			//解析本地csv,xml,table等数据
			if (useDataType_ == 4) {
				parseData(dataUrl_);
			} else if (useDataType_ == 5) {
				isHttpFile = true;
			} else if (useDataType_ == 0) {
				isErr = true;
			}
		}
	}
	
	
	//解析http类型的数据
	private void parseHttpData(String cellData){
		if (cellData.indexOf("<html") >= 0) {
			isErr = true;
		} else {
			if (dataType_ == 2) {
				// XML data: each row child becomes one table row and each of its cell children one
				// cell, in document order; an unparsable document is an error here, unlike for
				// local files.
				DomElement Root = DomParser.parseXmlText(cellData);
				if (Root != null) {
					ArrayList<DomElement> datas = Root.selectChildNodes("row");
					if (datas != null) {
						for (int i = 0; i < datas.size(); i++) {
							DomElement data = datas.get(i);
							ArrayList<DomElement> values = data.selectChildNodes("cell");
							if (values != null) {
								BiModel.ExcelRowReport row = new BiModel.ExcelRowReport();
								ArrayList<BiModel.ExcelColReport> r = new ArrayList<BiModel.ExcelColReport>(0);
								for (int j = 0; j < values.size(); j++) {
									DomElement Domvalue = values.get(j);
									String value = Domvalue.getText();
									BiModel.ExcelColReport c = new BiModel.ExcelColReport();
									c.setCellItem(value);
									r.add(c);
								}
								row.setRowItem(r);
								excel.item.add(row);
							}
						}
					}
					Root.release();
				} else {
					isErr = true;
				}
			} else if (dataType_ == 1) {  //csv数据
				// CSV data: lines split on \n or \r\n, empty lines skipped, cells split on every
				// comma with no quoting, so "Name,Sales\nA,3" gives rows [Name, Sales] and [A, 3].
				String[] lines = cellData.split("\n|\r\n"); //解析数据行
				if (lines != null) {
					int Count = lines.length;
					for (int i = 0; i < Count; i++) {
						String line = lines[i];
						if (line == null || line.length() == 0) {
							continue;
						}
						BiModel.ExcelRowReport row = new BiModel.ExcelRowReport();
						ArrayList<BiModel.ExcelColReport> r = new ArrayList<BiModel.ExcelColReport>(0);  //数据项分割
						String[] items = line.split("\\,");
						int itemCount = items.length;
						for (int j = 0; j < itemCount; j++) {
							BiModel.ExcelColReport c = new BiModel.ExcelColReport();
							c.setCellItem(items[j]);
							r.add(c);
						}
						row.setRowItem(r);
						excel.item.add(row);
					}
				} else {
					isErr = true;
				}
			} 
		}
	}

    /**
     * Fills the table from a local source chosen by dataType_, appending rows; failures end
     * quietly without setting the error flag.
     */
    private void parseData(String filepath) {
	if (dataType_ == 2) {
		Context context = AppActivityManager.getTopActivity();
		// Parsed with the top activity as context; a file that fails to parse leaves the table
		// empty.
		DomElement Root = DomParser.parseXmlFile(filepath, context);
		if (Root != null) {
			ArrayList<DomElement> datas = Root.selectChildNodes("row");
			if (datas != null) {
				for (int i = 0; i < datas.size(); i++) {
					DomElement data = datas.get(i);
					ArrayList<DomElement> values = data.selectChildNodes("cell");
					if (values != null) {
						BiModel.ExcelRowReport row = new BiModel.ExcelRowReport();
						ArrayList<BiModel.ExcelColReport> r = new ArrayList<BiModel.ExcelColReport>(0);
						for (int j = 0; j < values.size(); j++) {
							DomElement Domvalue = values.get(j);
							String value = Domvalue.getText();
							BiModel.ExcelColReport c = new BiModel.ExcelColReport();
							c.setCellItem(value);
							r.add(c);
						}
						row.setRowItem(r);
						excel.item.add(row);
					}
				}
			}
			Root.release();
		}
	} else if (dataType_ == 1) {  //csv数据
		if (filepath == null || filepath.length() == 0) {
			return;
		}
		Context context = AppActivityManager.getTopActivity();
		// Bytes are decoded as UTF-8; a decoding failure, or a null byte array, which makes the
		// String constructor throw, ends in the catch and returns with no rows.
		byte[] csv = FileUtil.readFileBytes(filepath, context);
		String contents;
		try {
			contents = new String(csv, "UTF-8");
		} catch (Exception e) {
			return;
		}
		String[] lines = contents.split("\n|\r\n"); //解析数据行
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
				// Unlike the downloaded CSV, lines holding only whitespace are skipped as well.
				if (line == null || line.length() == 0 || line.trim().equalsIgnoreCase("")) {
					continue;
				}
				BiModel.ExcelRowReport row = new BiModel.ExcelRowReport();
				ArrayList<BiModel.ExcelColReport> r = new ArrayList<BiModel.ExcelColReport>(0);  //数据项分割
				String[] items = line.split("\\,");
				int itemCount = items.length;
				for (int j = 0; j < itemCount; j++) {
					BiModel.ExcelColReport c = new BiModel.ExcelColReport();
					c.setCellItem(items[j]);
					r.add(c);
				}
				row.setRowItem(r);
				excel.item.add(row);
			}
		}
	} else if (dataType_ == 3) {
		// Inline table: each excel child is a row and each row child a cell whose first child
		// holds the text in its value attribute; a cell without that child is dropped, shifting
		// later cells one column left.
		if (pDataEle_ == null)
			return;
		int cnt = pDataEle_.getElementCount();
		for (int i = 0; i < cnt; i++) {
			BiModel.ExcelRowReport row = new BiModel.ExcelRowReport();
			Element el = pDataEle_.getElement(i);
			if (el != null) {
				ArrayList<BiModel.ExcelColReport> r = new ArrayList<BiModel.ExcelColReport>(0);
				int elCount = el.getElementCount();
				for (int j = 0; j < elCount; j++) {
					Element cellElm = el.getElement(j);
					if (cellElm != null) {
						Element valueElm = cellElm.getElement(0);
						if (valueElm != null) {
							AttributeSet set = valueElm.getAttributes();
							String value = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
							BiModel.ExcelColReport c = new BiModel.ExcelColReport();
							c.setCellItem(value);
							r.add(c);
						}
					}
				}
				row.setRowItem(r);
				excel.item.add(row);
			}
		}
	}
}
	
	

	/**
	 * Reads the layout and colour classes for this chart type from the style file into the bic
	 * maps, then applies class "A" as the starting settings; a missing file leaves the BiModel
	 * defaults.
	 */
	private void getDefaultStyle(String filepath) {
		Context context = AppActivityManager.getTopActivity();
		DomElement Root = DomParser.parseXmlFile(filepath, context);
		if (Root == null) {
			return;
		}
		DomElement DomLayoutClass = Root.selectChildNode("layoutclasses");
		if (DomLayoutClass != null) {
			DomElement DomPieChartLayout = DomLayoutClass.selectChildNode(reportType);
			if (DomPieChartLayout != null) {
				ArrayList<DomElement> list = DomPieChartLayout.selectChildNodes("layout");
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						DomElement DomLayout = list.get(i);
						String Class = DomLayout.getAttribute("class");
						String showTitle = DomLayout.getAttribute("showtitle");
						String nameArea = DomLayout.getAttribute("namearea");
						String labelformat = DomLayout.getAttribute("labelformat");
						// Label formats from the style file are upper-cased; draw matches tokens
						// case-insensitively anyway.
						labelformat = labelformat.toUpperCase();

						BiModel.LayoutReport lay = new BiModel.LayoutReport();

						lay.showtitle = "true".equalsIgnoreCase(showTitle);
						lay.namearea = nameArea;
						lay.labelFormat = labelformat;

						bic.arrLayMap.put(Class, lay);
					}
				}
			}
			// Class "A" is applied only when the layoutclasses section exists; otherwise the
			// layout defaults stay.
			BiModel.LayoutReport lay = bic.arrLayMap.get("A");
			if (lay != null) {
				biconfig.lay.showtitle = lay.showtitle;
				biconfig.lay.namearea = lay.namearea;
				biconfig.lay.labelFormat = lay.labelFormat;
			}
		}

		DomElement DomColorClass = Root.selectChildNode("colorclasses");
		if (DomColorClass != null) {
			DomElement DomPieChartColor = DomColorClass.selectChildNode(reportType);
			if (DomPieChartColor != null) {
				ArrayList<DomElement> list = DomPieChartColor.selectChildNodes("color");
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						DomElement DomColor = list.get(i);
						String Class = DomColor.getAttribute("class");
						String backgroundcolor = DomColor.getAttribute("backgroundcolor");
						String sectorColors = DomColor.getAttribute("sectorcolors");
						String backgroundimage = DomColor.getAttribute("backgroundimg");
						String nameareaCol = DomColor.getAttribute("namecolor");
						String labelcolor = DomColor.getAttribute("labelcolor");
						String popcolor = DomColor.getAttribute("popcolor");
						String popbackgroundColor = DomColor.getAttribute("popbackcolor");

						BiModel.ColorReport col = new BiModel.ColorReport();

						col.backgroundcolor = backgroundcolor;
						col.backgroundimg = backgroundimage;
						col.sectorColors = sectorColors;
						col.nameareaCol = nameareaCol;
						col.labelcolor = labelcolor;
						col.popcolor = popcolor;
						col.popbackgroundColor = popbackgroundColor;

						bic.arrColMap.put(Class, col);
					}
				}
			}

			BiModel.ColorReport col = bic.arrColMap.get("A");
			if (col != null) {
				biconfig.col.backgroundcolor = col.backgroundcolor;
				biconfig.col.backgroundimg = col.backgroundimg;
				biconfig.col.sectorColors = col.sectorColors;
				biconfig.col.nameareaCol = col.nameareaCol;
				biconfig.col.labelcolor = col.labelcolor;
				biconfig.col.popcolor = col.popcolor;
				biconfig.col.popbackgroundColor = col.popbackgroundColor;
			}
		}
		Root.release();
	}

	/**
	 * Sizes can only shrink: with width 720, an offered 600 becomes the width while 800 is
	 * ignored; a height is kept only when below the last computed height, and the height is then
	 * recomputed with it.
	 */
	@Override
	public void setSize(int width, int height, Context context) {
		if (width > 0) {
			if (this.width>width) {
				size.width_ = width;
				this.width = width;
			}
		}

		if (height > 0) {
			if (this.size.height_>height) {
				this.contentHeight = height;
			} 
		}
		getPreferredSpan(1, context);
	}

	/**
	 * Axis 0 returns the width, axis 1 recomputes the full height and the legend height that draw
	 * reuses, and any other axis gives 0.
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0:
			size.width_ = width;
			return width;

		case 1:
			// Both totals start from zero because this runs on every layout pass and the legend
			// sums accumulate.
			height = 0;
			nameareah = 0;
			minPieTitleHeight = 40; //设置标题的最小高度
			
			if (pieTitleHeight < minPieTitleHeight) {
				pieTitleHeight = minPieTitleHeight;
			}
			if (title.textTop.length() == 0) {
				pieTitleHeight = 10;
			}
			
			if (reportType.equalsIgnoreCase("piechart")) {
				// For top and bottom legends nameareaw is the x cursor of the current legend line,
				// starting after half the margin.
				int nameareaw = 0;
				if ("top".equalsIgnoreCase(biconfig.lay.namearea) || "bottom".equalsIgnoreCase(biconfig.lay.namearea)) {
					nameareaw = nameAreaSpace/2;
				}
				// Left or right legend column width, 30% of the width minus 5; for width 720 that
				// is 211, and names wrap at 191 to leave 20 px for the colour swatch.
				int wid = (int)(width*0.3)-5; //左边区域的宽度 
				Paint paint_ = new Paint();
				paint_.setTypeface(null);
				paint_.setTextSize(Font.FONT_NORMAL);

				int nameIndex = BiUtil.converToInt(data.nameCol, 0); //名称列的索引值
				ArrayList<BiModel.ExcelRowReport> row = excel.item;
				int rsize = row.size();
				String[] nameItem;
				// The header row is not a slice; an empty table needs its own case since size
				// minus one would be negative.
				if (rsize == 0) {
					nameItem = new String[0];
				} else {
					nameItem = new String[row.size()-1]; //第一行为表头，不显示 
				}

				for (int i = 1; i < row.size(); i++) {
					// A row shorter than the name column gets an empty name.
					if (nameIndex < row.get(i).rowItem.size()) {
						String cell = row.get(i).rowItem.get(nameIndex).cellItem;
						nameItem[i-1] = cell;
				    } else {
				    	nameItem[i-1] = "";
				    }				    
					// A left or right legend entry takes its wrapped text height, at least 30,
					// plus a 5 px gap, so three one-line names add 105.
					if ("left".equalsIgnoreCase(biconfig.lay.namearea) || "right".equalsIgnoreCase(biconfig.lay.namearea)) {
						int fh = grap.MeasureTextHeight(nameItem[i-1], paint_, wid-20, true, 2).height_;
						if ( fh < 30) {
							fh = 30;
				    	}
						nameareah += fh+5;
					} else if ("top".equalsIgnoreCase(biconfig.lay.namearea) || "bottom".equalsIgnoreCase(biconfig.lay.namearea)) {
						// A top or bottom entry is its text width plus 20 for the swatch and 5 for
						// spacing.
						int fw = grap.getFontWidth(nameItem[i-1], paint_)+20+5;
						if (fw > (width-nameAreaSpace)) {
							// An entry wider than a whole line takes as many 30 px lines as the
							// ratio rounded up: with width 720 the line is 710, so an entry 1000
							// wide gives 1.41 and 60 px.
							float shang = (float)(fw)/(width-nameAreaSpace);
							int nameh;
							if (shang > (int)shang) {
								nameh = (((int)shang)+1)*30; 
							}else {
								nameh = ((int)shang)*30; 
							}
							nameareah += nameh;
						}else if ((nameareaw + fw) > (width-nameAreaSpace)) {
							nameareah += 30;
							nameareaw = fw+nameAreaSpace/2;
						} else {
							nameareaw += fw;
						}
					}
				}
	
				// A hidden title takes no height, except that a top legend keeps at least 10 px of
				// gap above it.
				if (!biconfig.lay.showtitle) {
					pieTitleHeight = 0;
				}
			
				if (("top".equalsIgnoreCase(biconfig.lay.namearea)) && (pieTitleHeight <= 10)) {
					pieTitleHeight = 10;
				}
				// Left or right legends: the height is 70% of the width, 504 for width 720, grown
				// to the legend height when that is taller.
				if (("left".equalsIgnoreCase(biconfig.lay.namearea)) || ("right".equalsIgnoreCase(biconfig.lay.namearea))) {
					height = (int)(width*0.7);
					if (nameareah > height) {
						height = nameareah;
					}
				} else if (("top".equalsIgnoreCase(biconfig.lay.namearea)) || ("bottom".equalsIgnoreCase(biconfig.lay.namearea))) {
					nameareah += 30;
					height = width;
					height += nameareah;
				} else if ("hidden".equalsIgnoreCase(biconfig.lay.namearea)) {
					height = width;
				}
				height += pieTitleHeight;
			}
			// A height given through setSize overrides the computed one.
			if (contentHeight > 0) {
				size.height_ = contentHeight;
				height = contentHeight;
			} else {
				size.height_ = height;
			}
			return height;
		default:
			return 0;
		}
	}
	
	/**
	 * Builds a fresh chart and host view sized by the last getPreferredSpan, with background
	 * colour, background image and touch handling; replacing mView also changes which view the
	 * touch listener invalidates.
	 */
	@Override
	public android.view.View getView(Context context) {
		mContext = context;
		rect.top = 0;
		rect.left = 0;
		rect.right = width;
		rect.bottom = height;
		AbstractChart mChart = new PieChart(context);
        mView = new GraphicalView(context, mChart, rect);
        mView.setId(this.viewId);
        try {
        	if (biconfig.col.backgroundcolor.length() > 0) {
        		int bgcolor = CSSUtil.parseColor(biconfig.col.backgroundcolor, 0, true);
				mView.setBackgroundColor(bgcolor); //设置背景色
        	}
        	// The image path is resolved against the page; a backslash path under the app's files
        	// image folder is cut down and turned into forward slashes before loading; any failure
        	// is printed and the chart is still returned.
        	String imageSrc = getUrlPath(biconfig.col.backgroundimg);
        	Bitmap mBitmap;
			if(imageSrc.startsWith("\\data\\data\\com.welmerex.gaea.client\\files\\image")) {
				mBitmap = FileUtil.getBitmap(imageSrc.substring(42).replace('\\', '/'), context);	
	        }else {
	        	mBitmap = FileUtil.getBitmap(imageSrc, context);
	        }
			if (mBitmap != null) {
	        	mView.setBackgroundDrawable(new BitmapDrawable(mBitmap)); //设置背景图
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Press stores the position and click state 1, release stores it with state 2, and both
        // request a redraw so draw can highlight a slice or open the popup; returning true on the
        // press is what lets Android deliver the later release, while other actions return false.
        mView.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(android.view.View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					moursedownX = (int)x;
					moursedownY = (int)y;
					mView.setIsClick(1); //按下
                    mView.invalidate();
                    return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mourseupX = (int)x;
					mourseupY = (int)y;
					mView.setIsClick(2); //抬起
                    mView.invalidate();
					return true;
				} 
				return false;
			}
        });
        return mView;
	}
	
	/**
	 * Turns a ';'-separated colour list into colours in order; a null or empty list, or any entry
	 * the validator rejects, returns the built-in five-colour palette, so "#ff0000;#00ff00" gives
	 * two colours but one bad entry gives the defaults.
	 */
	private int[] getSectorColors(String value) {
		int col[] = new int[]{
				CSSUtil.parseColor("#efddd9", Color.BLACK, true), 
				CSSUtil.parseColor("#dfc3c0", Color.BLACK, true), 
				CSSUtil.parseColor("#c1a8a4", Color.BLACK, true), 
				CSSUtil.parseColor("#b1928f", Color.BLACK, true), 
				CSSUtil.parseColor("#a07b73", Color.BLACK, true)
	    };
		if ((value != null) && (value.length() != 0)) {
			String[] colorSplit = value.split("\\;");
			int Count = 0;
			int minCount = 0;
			if (colorSplit != null) {
				Count = colorSplit.length;
			}
			if (Count > 0) {
				int color[];
				if (Count >= minCount) {
					color = new int[Count];
				} else {
					color = new int[minCount];
				}
				for (int i = 0; i < Count; i++) {
					boolean isError = CSSUtil.parseColorError(colorSplit[i]);
					if (!isError) {
						return col;
					}
					color[i] = CSSUtil.parseColor(colorSplit[i], Color.BLACK, true);
				}
				for (int i = Count; i < minCount; i++) {
					color[i] = Color.BLACK;
				}
				col = color;
			}
		} 
		return col;
	}
	
	/**
	 * Hosts the chart and draws it inside the bounds given at construction, not the view's
	 * measured size; isErr is read at each draw, so an error raised later appears on the next
	 * redraw.
	 */
	public class GraphicalView extends android.view.View {
		protected Rect mRect = new Rect();
		private final AbstractChart mChart;
		private final Paint mPaint = new Paint();
		private final Context mContext;
		
		public GraphicalView(Context context, AbstractChart chart, Rect rect) {
			super(context);
			mContext = context;
			mChart = chart;
			mRect = rect;
		}
		
		public void setIsClick(int isClick_) {
			if (mChart != null) {
				mChart.isClick = isClick_;
			}
        }
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (isErr) {
				// Failure image drawn at the top-left corner in place of the whole chart.
				Bitmap bitmap = FileUtil.getBitmap("/image/waiting.png", mContext);
				canvas.drawBitmap(bitmap, 0 ,0 ,mPaint);
			} else {
				int top = mRect.top;
			    int left = mRect.left;
			    int width = mRect.width();
			    int height = mRect.height();
			    mChart.draw(canvas, left, top, width, height, mPaint);
			}
		}
	}
	
	/**
	 * Draws a filled box and wrapped text at a fixed rectangle; the text box is lowered by one
	 * line height minus 3, the same offset every DrawString call in this file uses.
	 */
	public class PopUpView extends android.view.View {
		private Rect_ popRect = null;
		private Paint paint = null;
		private String text = null;
		private int textcolor, background;
		
		public PopUpView(Context context, Rect_ popRect_) {
			super(context);
			this.popRect = popRect_;
			this.paint = new Paint();
		}
		
		public void setAttribute(String text_, int textcolor_, int background_) {
			text = text_;
			textcolor = textcolor_;
			background = background_;
		}

		@Override
		protected void onDraw(Canvas canvas) { 
			super.onDraw(canvas);
			if ((popRect == null) || (paint == null)) {
				return;
			}
			grap.FillRectangle(popRect.X, 
					           popRect.Y, 
					           popRect.X+popRect.Width, 
					           popRect.Y+popRect.Height, 
					           background, 
					           paint, canvas);
			int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
			Rect_ clipRect_ = new Rect_();
	    	Rect_ rect_ = new Rect_();
			clipRect_.SetRect(popRect.X, popRect.Y, popRect.Width, popRect.Height);
			rect_.SetRect(popRect.X, popRect.Y + (emHeight - 3), popRect.Width, popRect.Height);
			grap.DrawString(text, paint, textcolor, rect_, 3, 3, false, false, true, canvas, clipRect_); 
		}
	}
	
	
	/**
	 * The chart drawn by GraphicalView; it reads the outer view's table, settings, sizes and touch
	 * positions, and paint_ measures top and bottom legend widths with the same font that
	 * getPreferredSpan uses.
	 */
	public class PieChart extends AbstractChart {
	    private final Context context;
 		private final Paint paint_;

	    public PieChart(Context con) {
	    	context = con;
	    	paint_ = new Paint();
	    	paint_.setTypeface(null);
			paint_.setTextSize(Font.FONT_NORMAL);
	    }
	    	    
	    /**
	     * Draws in a fixed order: title strip, slices with press highlight and release hit test,
	     * legend, slice labels, and the popup last so it covers the rest.
	     */
	    @Override  //绘制当前面板上图形的方式
		public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
	       boolean isDrawText = false;
	       int textIndex = 0;
	       int pieWidth = width;
		   int pieHeight = height;
		   int pieY = y;
		   paint.setStyle(Paint.Style.FILL);
		   // The title takes a strip of pieTitleHeight at the top, clipped to that strip, and the
		   // pie area starts below it.
		   if (biconfig.lay.showtitle) { //标题
				pieY = y + pieTitleHeight;
				pieHeight = height - pieTitleHeight;
				Rect_ clipRect_ = new Rect_();
				clipRect_.X = x; 
				clipRect_.Y = y; 
				clipRect_.Width = width; 
				clipRect_.Height = pieTitleHeight; 

				int emHeight = Graphic.getSingleHeight(FontStyle.convertSize(title.fstyle.font_size,Font.FONT_NORMAL));
				Rect_ rect = new Rect_();
				rect.X = x; 
				rect.Y = emHeight - 3 + y; 
				rect.Width = width;
				rect.Height = pieTitleHeight;
	            int color = CSSUtil.parseColor(title.fstyle.color, Color.BLACK, true);

				if (FontStyle.convertStyle(title.fstyle.font_style)) {
					paint.setTextSkewX(-0.25f);
				}
				if (FontStyle.convertWeight(title.fstyle.font_weight)) {
					paint.setFakeBoldText(true);
				}
				paint.setTextSize(FontStyle.convertSize(title.fstyle.font_size, Font.FONT_NORMAL));
				grap.DrawString(title.textTop, paint, color, rect, 1, 1, false, false, true, canvas, clipRect_);
				paint.setTextSkewX(0);
				paint.setFakeBoldText(false);
			} else {
				// With the title hidden the pie still starts pieTitleHeight down, which
				// getPreferredSpan set to 0, or 10 for a top legend.
				pieY = y + pieTitleHeight;
			}

			// Left and right legends take 30% of the width; a top legend pushes the pie down by
			// its height and a bottom legend only shortens the pie area.
			if ("left".equalsIgnoreCase(biconfig.lay.namearea)) {
				pieWidth = (int)(width*0.7);
				@SuppressWarnings("unused") int wid = (int)(width*0.3);//左边字体的区域宽度 
		    } else if ("right".equalsIgnoreCase(biconfig.lay.namearea)) {
		        pieWidth = (int)(width*0.7);  //显示右边名称区域时
		    } else if ("top".equalsIgnoreCase(biconfig.lay.namearea)) {
		        pieWidth = width;
		    	pieHeight -= nameareah;
				pieY += nameareah;
		    } else if ("bottom".equalsIgnoreCase(biconfig.lay.namearea)) { //显示底部名称区域时
		        pieWidth = width;
		    	pieHeight -= nameareah;
		    } else if ("hidden".equalsIgnoreCase(biconfig.lay.namearea)) { //不显示名称区域
		        pieWidth = width;
		    }				
	
			// Only the first data column is drawn; without one the index is -1 and every value is
			// empty, counting as 0.
			String prop = "";
			int size = data.propCol.size();
			if (size > 0)
			    prop = data.propCol.get(0);
			int propIndex = BiUtil.converToInt(prop, -1); //数据列的索引值
			int maxCount = 0;
			// One slice per row after the header; an empty table gives -1 and the slice loop does
			// not run.
			maxCount = excel.item.size() - 1;


			String attach = data.attachCol; //附加信息列的索引值
			int attachIndex = BiUtil.converToInt(attach, -1);
			ArrayList<BiModel.ExcelRowReport> row = excel.item;
			int rsize = row.size();
			String[] propItem;
			String[] attachItem;
			if (rsize == 0) {
				propItem = new String[0];
				attachItem = new String[0];
			} else {
				propItem = new String[row.size()-1]; //第一行为表头，不显示 
				attachItem = new String[row.size()-1]; //第一行为表头，不显示
			}
			int i;
			for (i = 1; i < row.size(); i++) {
				if ((propIndex >= 0) && (propIndex < row.get(i).rowItem.size())) {
					String cell = row.get(i).rowItem.get(propIndex).cellItem;
					propItem[i-1] = cell;
				} else {
					propItem[i-1] = "";
				}
				if ((attachIndex >= 0) && (attachIndex < row.get(i).rowItem.size())) {
					String cell = row.get(i).rowItem.get(attachIndex).cellItem;
					attachItem[i-1] = cell;
				} else {
					attachItem[i-1] = "";
				}
			}
			
			// Sum of all values; cells that do not parse as numbers count as 0.
			double total = 0.0;
			for (i = 0; i < propItem.length; i++) {
				total += Utils.parseToFloat(propItem[i], 0);
			}
			boolean isShowName_ = false;
			boolean isShowPerCent_ = false;
			boolean isShowValue_ = false;
			String labelF = biconfig.lay.labelFormat;
			// Tokens are found anywhere in the format, case-insensitively, so "$name$percent"
			// shows names and percentages but not values; the stacking order is fixed by the
			// label's quadrant, not by the format.
			if ((labelF != null) && (labelF.toUpperCase().indexOf("$NAME") >= 0)) {
				isShowName_ = true;
			}
			if ((labelF != null) && (labelF.toUpperCase().indexOf("$PERCENT") >= 0)) {
				isShowPerCent_ = true;
			}
			if ((labelF != null) && (labelF.toUpperCase().indexOf("$VALUE") >= 0)) {
				isShowValue_ = true;
			}

			int propColor[] = getSectorColors(biconfig.col.sectorColors);  //存放 RGB 色值的数组
			int propSize = propColor.length;
			int space = 5;  //空白间隔
			// Canvas angles run clockwise from 3 o'clock, so 270 starts the first slice at 12
			// o'clock and slices follow clockwise.
			float currentAngle = 270.0f;
			// Radius is half the smaller pie dimension after a 5 px margin on each side, so a 504
			// by 720 area gives 247.
			int mRadius = (Math.min(pieWidth, pieHeight) - 2 * space) / 2;
			if (mRadius < 0) {
				mRadius = 0;
			}
			// The pie is centred in its area, and a left legend moves it right by the 30% legend
			// column.
			int left = (pieWidth / 2) - (mRadius); //画预留边后图形的左边位置
			if ("left".equalsIgnoreCase(biconfig.lay.namearea)) {
				left += (int)(width*0.3);
			}
			int top = pieHeight / 2 + pieY - (mRadius); //画预留边后图形的上边位置
			int centerX = left + mRadius;
			int centerY = top + mRadius;
			//按下、抬起的位置是否在饼图内
			boolean isCircleInDown = BiUtil.isInCircle(moursedownX, moursedownY, centerX, centerY, mRadius);
			boolean isCircleInUp = BiUtil.isInCircle(mourseupX, mourseupY, centerX, centerY, mRadius);
            
			int popcolor = CSSUtil.parseColor(biconfig.col.popcolor,  Color.BLACK, true);
			int popbackgroundColor = CSSUtil.parseColor(biconfig.col.popbackgroundColor,  Color.WHITE, true);
			float totalangle = 0;
			RectF oval = new RectF(centerX - mRadius, centerY - mRadius, centerX + mRadius, centerY + mRadius); // 饼状图边框
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			for (i = 0; i < maxCount; i++) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(propColor[(i % propSize)]);
				float value = Utils.parseToFloat(propItem[i], 0);
				float angle = (float) ((value / total) * 360.0);
				// Every slice except the last adds its share; the last takes 360 minus the running
				// sum, so three equal values give 120, 120 and 120 with rounding absorbed by the
				// last.
				if ((i != (maxCount - 1)) || (i == 0)) {			
					totalangle += angle;
				} else {
					// When the last slice's colour index wraps to 0, it would share the first
					// slice's colour and the two would touch at the start angle. propColor[1] is
					// used instead. With a single sector colour there is no alternative, so it is kept.
					if ((i % propSize == 0) && (propSize > 1)) {
						paint.setColor(propColor[1]);
					}
					angle = 360.0f - totalangle;
				}
				// Slices other than the last are drawn 2 degrees wider so each runs under the
				// start of the next, which paints over it; the last is drawn exactly so it does
				// not cover the first.
				if (i == maxCount - 1) {
					canvas.drawArc(oval, currentAngle, angle, true, paint); // 画圆弧
				} else {
					canvas.drawArc(oval, currentAngle, angle + 2, true, paint); // 画圆弧
				}
				// On a press the slice under the finger gets a stroke outline; setting the flag to
				// -1 stops later slices matching, and because no new touch restores it, the
				// outline shows only on the draw right after the press.
				if ((isClick == 1) && (isCircleInDown)) {
				    boolean isAreaDown = BiUtil.isInPie(moursedownX, moursedownY, centerX, centerY, mRadius, currentAngle, angle);
				    if (isAreaDown) {
				    	paint.setStyle(Paint.Style.STROKE);
					    paint.setColor(Color.rgb(255,203,46));
				    	canvas.drawArc(oval, currentAngle, angle, true, paint); // 画圆弧
	                	isClick = -1;
				    }
				}
				// On release a hit counts only when an attachment column is configured; the slice
				// index is remembered and the popup drawn after the labels.
				if ((isClick == 2) && (isCircleInUp)) {
					 boolean isArea = BiUtil.isInPie(mourseupX, mourseupY, centerX, centerY, mRadius, currentAngle, angle);
					 if ((attachIndex != -1) && (attach != null) && (attach.length() > 0) && isArea) {
					     isDrawText = true;
					     textIndex = i;
	                     isClick = -1;
					 }
				}
				currentAngle += angle;
			}
			
			String nameCol = data.nameCol;
			int nameIndex = BiUtil.converToInt(nameCol, 0); //名称列的索引值
			ArrayList<BiModel.ExcelRowReport> row2 = excel.item;
			rsize = row2.size();
			String[] nameItem;
			if (rsize == 0) {
				nameItem = new String[0];
			} else {
				nameItem = new String[row2.size()-1]; //第一行为表头，不显示 
			}
			int nameColor = CSSUtil.parseColor(biconfig.col.nameareaCol, Color.BLACK, true);
			int labelColor = CSSUtil.parseColor(biconfig.col.labelcolor, Color.BLACK, true);
			
			// Left legend: dy centres the list on the pie area; when the legend is shorter than
			// that area it is offset from the circle's top instead of pieY, and a taller legend
			// gets a negative dy and starts above pieY.
			if ("left".equalsIgnoreCase(biconfig.lay.namearea)) {
				//名称区域的字体属性
				paint.setTypeface(null);
				paint.setTextSize(Font.FONT_NORMAL);
				int namewid = (int)(width*0.3)-space;
				int dy = (pieHeight-nameareah)/2;
				int nameAreaX = x+2;
				int nameAreaY = pieY+dy;
				if (nameareah < pieHeight) {
					nameAreaY = top+dy;
				}
				for (i = 1; i < row2.size(); i++) {
					if (nameIndex < row2.get(i).rowItem.size()) {
						String cell = row2.get(i).rowItem.get(nameIndex).cellItem;
						nameItem[i-1] = cell;
					} else {
						nameItem[i-1] = "";
					}
					// Measured exactly as in getPreferredSpan so entry heights add up to
					// nameareah.
					int fh = grap.MeasureTextHeight(nameItem[i-1], paint, namewid-20, true, 2).height_;
					if ( fh < 30) {
						fh = 30;
					}
					// The swatch index repeats the slice colour rule, including the last slice
					// switching to colour 1 when it would wrap to colour 0: with 5 colours and 6
					// slices the sixth swatch and slice both use propColor[1].
					int remainder=(i-1)%propSize;
					if ((i == maxCount) && (i != 1) && (remainder == 0) && (propSize > 1)) {
						remainder = 1;
					}
					grap.FillRectangle(nameAreaX, nameAreaY, 18, 18, propColor[remainder], paint, canvas);
					Rect_ clipRect_ = new Rect_();
					clipRect_.SetRect(nameAreaX+20, nameAreaY, namewid-20, fh);
					int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
	            	Rect_ rect = new Rect_();
					rect.SetRect(nameAreaX+20, emHeight - 3 + nameAreaY, namewid-20, fh);
					grap.DrawString(nameItem[i-1], paint, nameColor, rect, 3, 3, false, false, true, canvas, clipRect_);
					nameAreaY = nameAreaY + fh + 5;
				}
				
		    } else if ("right".equalsIgnoreCase(biconfig.lay.namearea)) {
		    	//名称区域的字体属性
				paint.setTypeface(null);
				paint.setTextSize(Font.FONT_NORMAL);
				int namewid = (int)(width*0.3)-space;
				int dy = (pieHeight-nameareah)/2;
				// Right legend: the column starts where the 70% pie area ends.
				int nameAreaX = x+pieWidth;
				int nameAreaY = pieY+dy;
				if (nameareah < pieHeight) {
					nameAreaY = top+dy;
				}
				for (i = 1; i < row2.size(); i++) {
					if (nameIndex < row2.get(i).rowItem.size()) {
						String cell = row2.get(i).rowItem.get(nameIndex).cellItem;
						nameItem[i-1] = cell;
					} else {
						nameItem[i-1] = "";
					}
					int fh = grap.MeasureTextHeight(nameItem[i-1], paint, namewid-20, true, 2).height_;
					if ( fh < 30) {
						fh = 30;
					}
					int remainder=(i-1)%propSize;
					if ((i == maxCount) && (i != 1) && (remainder == 0) && (propSize > 1)) {
						remainder = 1;
					}

					grap.FillRectangle(nameAreaX, nameAreaY, 18, 18, propColor[remainder], paint, canvas);
					Rect_ clipRect_ = new Rect_();
					clipRect_.SetRect(nameAreaX+20, nameAreaY, namewid-20, fh);
					int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
		        	Rect_ rect = new Rect_();
					rect.SetRect(nameAreaX+20, emHeight - 3 + nameAreaY, namewid-20, fh);
					grap.DrawString(nameItem[i-1], paint, nameColor, rect, 3, 3, false, false, true, canvas, clipRect_);
					nameAreaY = nameAreaY + fh + 5;
				}
		    } else if (("top".equalsIgnoreCase(biconfig.lay.namearea)) || ("bottom".equalsIgnoreCase(biconfig.lay.namearea))) { //显示顶部或底部名称区域时
		    	//名称区域的字体属性
				paint.setTypeface(null);
				paint.setTextSize(Font.FONT_NORMAL);
				// A top legend starts right below the title; a bottom legend starts below the
				// square pie area, whose height getPreferredSpan took as the width.
				int nameAreaX = x+nameAreaSpace/2;//空白+方块的空白
				int nameAreaY = y+pieTitleHeight;
				if ("bottom".equalsIgnoreCase(biconfig.lay.namearea)) {
					nameAreaX = x+nameAreaSpace/2;
					nameAreaY = pieTitleHeight+y+width;
				}
				int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
				for (i = 1; i < row2.size(); i++) {
					if (nameIndex < row2.get(i).rowItem.size()) {
						String cell = row2.get(i).rowItem.get(nameIndex).cellItem;
						nameItem[i-1] = cell;
					} else {
						nameItem[i-1] = "";
					}
					// Widths use paint_, the same font as getPreferredSpan, so line breaks fall in
					// the same places.
					int fw = grap.getFontWidth(nameItem[i-1], paint_)+20+5;
					int remainder=(i-1)%propSize;
					if ((i == maxCount) && (i != 1) && (remainder == 0) && (propSize > 1)) {
						remainder = 1;
					}
					Rect_ clipRect_ = new Rect_();
	            	Rect_ rect = new Rect_();
					if (fw > (width-nameAreaSpace)) {
						float shang = (float)(fw)/(width-nameAreaSpace);
						int nameh;
						if (shang > (int)shang) {
							nameh = (((int)shang)+1)*30; 
						}else {
							nameh = ((int)shang)*30; 
						}
						if (nameAreaX == nameAreaSpace/2+x) {
							clipRect_.SetRect(nameAreaX+20, nameAreaY, (width-nameAreaSpace), nameh);
							rect.SetRect(nameAreaX+20, emHeight - 3 + nameAreaY, (width-nameAreaSpace), nameh);
							grap.FillRectangle(nameAreaX, nameAreaY, 18, 18, propColor[remainder], paint, canvas);
							grap.DrawString(nameItem[i-1], paint, nameColor, rect, 3, 3, false, false, true, canvas, clipRect_);
						}else {
							nameAreaX = x+nameAreaSpace/2;
							nameAreaY = nameAreaY+30;
							clipRect_.SetRect(nameAreaX+20, nameAreaY, (width-nameAreaSpace), nameh);
							rect.SetRect(nameAreaX+20, emHeight - 3 + nameAreaY, (width-nameAreaSpace), nameh);
							grap.FillRectangle(nameAreaX, nameAreaY, 18, 18, propColor[remainder], paint, canvas);
							grap.DrawString(nameItem[i-1], paint, nameColor, rect, 3, 3, false, false, true, canvas, clipRect_);						
						}
						nameAreaY = nameAreaY+nameh;
					}else {
						// Narrow entries flow left to right and wrap to a new 30 px line when they
						// would pass the line end.
						if ((nameAreaX+fw) > (width-nameAreaSpace)) {
							nameAreaX = x+nameAreaSpace/2;
							nameAreaY = nameAreaY+30;
							clipRect_.SetRect(nameAreaX+20, nameAreaY, fw, 30);
							rect.SetRect(nameAreaX+20, emHeight - 3 + nameAreaY, fw, 30);
							grap.FillRectangle(nameAreaX, nameAreaY, 18, 18, propColor[remainder], paint, canvas);
							grap.DrawString(nameItem[i-1], paint, nameColor, rect, 3, 3, false, false, true, canvas, clipRect_);
						}else {
							grap.FillRectangle(nameAreaX, nameAreaY, 18, 18, propColor[remainder], paint, canvas);
							clipRect_.SetRect(nameAreaX+20, nameAreaY, fw, 30);
							rect.SetRect(nameAreaX+20, emHeight - 3 + nameAreaY, fw, 30);
							grap.DrawString(nameItem[i-1], paint, nameColor, rect, 3, 3, false, false, true, canvas, clipRect_);
						}
						nameAreaX = nameAreaX+fw;
					}
				}
			} else {
				//不显示名称区域时，仅取名称供标签使用
				for (i = 1; i < row2.size(); i++) {
					if (nameIndex < row2.get(i).rowItem.size()) {
						String cell = row2.get(i).rowItem.get(nameIndex).cellItem;
						nameItem[i-1] = cell;
					} else {
						nameItem[i-1] = "";
					}
				}
			}

			// 画百分比、或者文字
            float totalpercent = 0.0f;
            Rect_ clipRect_ = new Rect_();
			Rect_ rect = new Rect_();
			paint.setTypeface(null);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(Font.FONT_NORMAL);
	        int offsetx = 10;
			// Labels need a data column; the angle keeps running from the slice loop, now one full
			// turn past 270, which leaves sin and cos and so every anchor unchanged.
			if ((size > 0) && (propIndex != -1)) {
				for (i = 0; i < maxCount; i++) {
					int xh = 0;
					float value = Utils.parseToFloat(propItem[i], 0);
					float angle = (float) ((value / total) * 360.0);
					// Using 90 minus the canvas angle means x = centre + r*cos(a) and y = centre +
					// r*sin(a) with y pointing down: a slice from 270 spanning 90 has its middle
					// at 315, giving an anchor on the upper right of the rim.
					double rAngle = Math.toRadians(90 - (currentAngle + (angle / 2))); //转化角度为弧度。
					
					double sinValue = Math.sin(rAngle);
					double cosValue = Math.cos(rAngle);

					int x1 = Math.round(centerX + (float) (mRadius * (sinValue)));
					int y1 = Math.round(centerY + (float) (mRadius * (cosValue)));
					// Percentages are rounded to one decimal and the last one is 100 minus the
					// rest, so values 1, 1 and 1 give 33.3, 33.3 and 33.4.
					float percent = Math.round((value / total) * 100.0 * 10.0) / 10.0f;
					if (i == maxCount-1) {
						percent = (100.0f - totalpercent);
					}else {
						totalpercent += percent;
					}
	                int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
					// Upper right: name, value and percent stack downward from the anchor, each
					// right-aligned to end at it, or 10 px right of it while that stays inside the
					// circle's right edge.
					if (y1 <= centerY && x1 >= centerX) {
						if (isShowName_) {
							int wid = grap.getFontWidth(nameItem[i], paint)+4;
							int hei = emHeight+2;
							int x2,y2;
							if (((x1 + offsetx) < (centerX + mRadius))) {
								x2 = x1 + offsetx - wid;
							} else {
								x2 = x1 - wid;
							}
							y2 = y1 ;
							clipRect_.SetRect(x2, y2, wid, hei);
							rect.SetRect(x2, emHeight - 3 + y2, wid, hei);
							grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, true, false, false, canvas, clipRect_);
							xh += hei;
						}
						if (isShowValue_) {
		                    int wid = grap.getFontWidth(propItem[i], paint)+4;
		                    int hei = emHeight+2;
		                    int x2,y2;
		                    if (((x1 + offsetx) < (centerX + mRadius))) {
		                    	x2 = x1 + offsetx - wid;
		                    }else {
		                    	x2 = x1 - wid;
		                    }
		                    y2 = y1 + xh ;
		                    clipRect_.SetRect(x2, y2, wid, hei);
			                rect.SetRect(x2, emHeight - 3 + y2, wid, hei);
			                grap.DrawString(propItem[i], paint, labelColor, rect, 3, 3, true, false, false, canvas, clipRect_);
			                xh += hei;
						}
						if (isShowPerCent_) {
							// "0.0" formatting then dropping a trailing ".0" turns 25.0 into "25%"
							// and leaves "33.3%".
							DecimalFormat df=new DecimalFormat("0.0");//设置保留位数 
		                    String per = df.format(percent);
		                    if (per.lastIndexOf(".0") != -1) {
		                        per = per.replaceAll("\\.0$", "");
		                    }
		                    per = per + "%";
		                    int wid = grap.getFontWidth(per, paint)+4;
		                    int hei = emHeight+2;
		                    int x2,y2;
		                    if (((x1 + offsetx) < (centerX + mRadius))) {
		                    	x2 = x1 + offsetx - wid;
		                    }else {
		                    	x2 = x1 - wid;
		                    }
		                    y2 = y1 + xh ;
		                    clipRect_.SetRect(x2, y2, wid, hei);
			                rect.SetRect(x2, emHeight - 3 + y2, wid, hei);
			                grap.DrawString(per, paint, labelColor, rect, 3, 3, true, false, false, canvas, clipRect_);
						}
					} else if (y1 <= centerY && x1 < centerX) {
						if (isShowName_) {
							int wid = grap.getFontWidth(nameItem[i], paint)+4;
							int hei = emHeight+2;
							int x2,y2;
							if (((x1 - offsetx) > (centerX - mRadius))) {
								x2 = x1 - offsetx;
							} else {
								x2 = x1;
							}
							y2 = y1 ;
							clipRect_.SetRect(x2, y2, wid, hei);
							rect.SetRect(x2, emHeight - 3 + y2, wid, hei);
							grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, true, false, false, canvas, clipRect_);
							xh += hei;
						}
						if (isShowValue_) {
		                    int wid = grap.getFontWidth(propItem[i], paint)+4;
		                    int hei = emHeight+2;
		                    int x2,y2;
		                    if (((x1 - offsetx) > (centerX - mRadius))) {
		                    	x2 = x1 - offsetx;
		                    }else {
		                    	x2 = x1;
		                    }
		                    y2 = y1 + xh ;
		                    clipRect_.SetRect(x2, y2, wid, hei);
			                rect.SetRect(x2, emHeight - 3 + y2, wid, hei);
			                grap.DrawString(propItem[i], paint, labelColor, rect, 3, 3, true, false, false, canvas, clipRect_);
			                xh += hei;
						}
						if (isShowPerCent_) {
							DecimalFormat df=new DecimalFormat("0.0");//设置保留位数 
		                    String per = df.format(percent);
		                    if (per.lastIndexOf(".0") != -1) {
		                        per = per.replaceAll("\\.0$", "");
		                    }
		                    per = per + "%";
		                    int wid = grap.getFontWidth(per, paint)+4;
		                    int hei = emHeight+2;
		                    int x2,y2;
		                    if (((x1 - offsetx) > (centerX - mRadius))) {
		                    	x2 = x1 - offsetx;
		                    }else {
		                    	x2 = x1;
		                    }
		                    y2 = y1 + xh ;
		                    clipRect_.SetRect(x2, y2, wid, hei);
			                rect.SetRect(x2, emHeight - 3 + y2, wid, hei);
			                grap.DrawString(per, paint, labelColor, rect, 3, 3, true, false, false, canvas, clipRect_);
			                xh += hei;
						}
					} else if (y1 > centerY && x1 >= centerX) {
	                    xh = emHeight+2;
	                    if (isShowPerCent_) {
		                    DecimalFormat df=new DecimalFormat("0.0");//设置保留位数 
		                    String per = df.format(percent);
		                    if (per.lastIndexOf(".0") != -1) {
		                        per = per.replaceAll("\\.0$", "");
		                    }
		                    per = per + "%";
		                    int wid = grap.getFontWidth(per, paint)+4;
		                    int hei = emHeight+2;
		                    int x2,y2;
		                    if (((x1 + offsetx) < (centerX + mRadius))) {
		                    	x2 = x1 + offsetx - wid;
		                    }else {
		                    	x2 = x1 - wid;
		                    }
		                    y2 = y1  - xh;
		                    clipRect_.SetRect(x2, y2, wid, hei);
			                rect.SetRect(x2, emHeight - 3 + y2, wid, hei);
			                grap.DrawString(per, paint, labelColor, rect, 3, 3, true, false, false, canvas, clipRect_);
			                xh += hei;
						}
	                    if (isShowValue_) {
		                    int wid = grap.getFontWidth(propItem[i], paint)+4;
		                    int hei = emHeight+2;
		                    int x2,y2;
		                    if (((x1 + offsetx) < (centerX + mRadius))) {
		                    	x2 = x1 + offsetx - wid;
		                    }else {
		                    	x2 = x1 - wid;
		                    }
		                    y2 = y1  - xh;
		                    clipRect_.SetRect(x2, y2, wid, hei);
			                rect.SetRect(x2, emHeight - 3 + y2, wid, hei);
			                grap.DrawString(propItem[i], paint, labelColor, rect, 3, 3, true, false, false, canvas, clipRect_);
			                xh += hei;
						}
	                    if (isShowName_) {
		                    int wid = grap.getFontWidth(nameItem[i], paint)+4;
		                    int hei = emHeight+2;
		                    int x2,y2;
		                    if (((x1 + offsetx) < (centerX + mRadius))) {
		                    	x2 = x1 + offsetx - wid;
		                    }else {
		                    	x2 = x1 - wid;
		                    }
		                    y2 = y1  - xh;
		                    clipRect_.SetRect(x2, y2, wid, hei);
			                rect.SetRect(x2, emHeight - 3 + y2, wid, hei);
			                grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, true, false, false, canvas, clipRect_);
			                xh += hei;
						}
	                    
					} else if (y1 > centerY && x1 < centerX) {
	                    xh = emHeight+2;
						if (isShowPerCent_) {
		                    DecimalFormat df=new DecimalFormat("0.0");//设置保留位数 
		                    String per = df.format(percent);
		                    if (per.lastIndexOf(".0") != -1) {
		                        per = per.replaceAll("\\.0$", "");
		                    }
		                    per = per + "%";
		                    int wid = grap.getFontWidth(per, paint)+4;
		                    int hei = emHeight+2;
		                    int x2,y2;
		                    if (((x1 - offsetx) > (centerX - mRadius))) {
		                    	x2 = x1 - offsetx;
		                    }else {
		                    	x2 = x1;
		                    }
		                    y2 = y1  - xh;
		                    clipRect_.SetRect(x2, y2, wid, hei);
			                rect.SetRect(x2, emHeight - 3 + y2, wid, hei);
			                grap.DrawString(per, paint, labelColor, rect, 3, 3, true, false, false, canvas, clipRect_);
			                xh += hei;
						}
						if (isShowValue_) {
		                    int wid = grap.getFontWidth(propItem[i], paint)+4;
		                    int hei = emHeight+2;
		                    int x2,y2;
		                    if (((x1 - offsetx) > (centerX - mRadius))) {
		                    	x2 = x1 - offsetx;
		                    }else {
		                    	x2 = x1;
		                    }
		                    y2 = y1  - xh;
		                    clipRect_.SetRect(x2, y2, wid, hei);
			                rect.SetRect(x2, emHeight - 3 + y2, wid, hei);
			                grap.DrawString(propItem[i], paint, labelColor, rect, 3, 3, true, false, false, canvas, clipRect_);
			                xh += hei;
						}
						if (isShowName_) {
		                    int wid = grap.getFontWidth(nameItem[i], paint)+4;
		                    int hei = emHeight+2;
		                    int x2,y2;
		                    if (((x1 - offsetx) > (centerX - mRadius))) {
		                    	x2 = x1 - offsetx;
		                    }else {
		                    	x2 = x1;
		                    }
		                    y2 = y1  - xh;
		                    clipRect_.SetRect(x2, y2, wid, hei);
			                rect.SetRect(x2, emHeight - 3 + y2, wid, hei);
			                grap.DrawString(nameItem[i], paint, labelColor, rect, 3, 3, true, false, false, canvas, clipRect_);
			                xh += hei;
						}
					}
					currentAngle += angle;
				}
			}
			// The popup is drawn only for a non-empty attachment cell of the released slice.
			if (isDrawText && (attachItem[textIndex] != null) && (!"".equals(attachItem[textIndex]))) {
				drawPopCanvas(mourseupX, mourseupY, centerX, centerY, mRadius, attachItem[textIndex], popcolor, popbackgroundColor, canvas);
			}
		}

       /**
        * Link-like text opens through the page instead of a popup: the part before the first ';'
        * is the URL and the rest the target, so "open:report;_self" opens "open:report" with
        * target "_self", and without ';' the target is "_blank"; the chart's context must be an
        * Activity for the cast.
        */
       private void drawPopCanvas(int x, int y, int centerx, int centery, int radius, String text, int textcolor, int background, Canvas canvas_) {
	    	String s = Utils.unescapeXml(text); //转义
    		if (s != null) {
    			if (s.startsWith("http") || 
    				s.startsWith("res") || 
    				s.startsWith("sys") || 
    				s.startsWith("download@") || 
    				s.startsWith("javascript:") || 
    				s.startsWith("file:") ||
    				s.startsWith("script:") ||
    				s.startsWith("tel:") || 
    				s.startsWith("open:") ||
    				s.startsWith("browser:") ||
    				s.startsWith("ftp:") ||
    				s.startsWith("sftp:") || 
    				s.startsWith("sendsms:") || 
    				s.startsWith("https:")){
    				
    				String url = s;
    				String target = "_blank";
    				int index = s.indexOf(';');  //取得分号在当前字符串中的位置
    				if (index != -1) {
    					url = s.substring(0, index);
    					target = s.substring(index+1).trim();
    				}
    				
    				String onclick = PieChartView.this.getUrlPath(url);
    				HtmlPage page = PieChartView.this.getPage();
    				AttributeLink link = Utils.linkHref(target, onclick);
    				if (link != null && page != null) {
    		            page.handleLinkOpen(link, PieChartView.this, false, (Activity)context);
    	        	} 
		    	} else {
		    		Paint p = new Paint();
		    		int textw;
		    		// Text narrower than 50 px gets a 50 px box, anything wider a box half the
		    		// screen width; the wrapped height is floored at 50.
		    		if (grap.getFontWidth(s,p) < 50) {  //字体宽度小于50即为小区域部分
		    			textw = 50;
		    		}else {
		    			Global global = Global.getGlobal();
		    			textw = global.screenWidth_/2;
		    		}
		    		int texth = grap.MeasureTextHeight(s,p,textw,true, 2).height_; //returns word wrap text height
		    		if (texth < 50) {
		    			texth = 50;
		    		}
		    		// The box sits at the screen middle, or at the touch x when the touch is left
		    		// of the pie centre.
		    		int textx = Global.screenWidth_/2;
		    		if (x < centerx) {
		    			textx = x;
		    		}
		    		int texty =y;
		    		// A box that would pass the view's bottom opens above the touch: with height
		    		// 504, a touch at 480 and a box of 50, it starts at 430.
		    		if (y + texth > PieChartView.this.height) {
		    			texty = y - texth;
		    		}
		    		
		    		Rect_ popRect = new Rect_();
		    		popRect.SetRect(textx,texty, textw, texth);
		    	    grap.FillRectangle(popRect.X, popRect.Y, popRect.Width, popRect.Height, background, p, canvas_);
					int emHeight = Graphic.getSingleHeight(Font.FONT_NORMAL);
		            Rect_ clipRect_ = new Rect_();
	            	Rect_ rect_ = new Rect_();
					clipRect_.SetRect(popRect.X, popRect.Y, popRect.Width, popRect.Height);
					rect_.SetRect(popRect.X, popRect.Y + (emHeight - 3), popRect.Width, popRect.Height);
					grap.DrawString(s, p, textcolor, rect_, 3, 3, false, false, true, canvas_, clipRect_);
		    	}
	    	} 
		}
	}
    
	/**
	 * Read by the host to decide whether the data at getHttpUrl must be downloaded before the
	 * chart has rows.
	 */
	public boolean isHttpFile() {
		return isHttpFile;
	}
	
	/**
	 * Uses the raw src, which for remote sources was never resolved through getUrlPath.
	 */
	public String getHttpUrl() {
		return checkUrl(dataUrl_);
	}
	
	/**
	 * Receives the downloaded data file, appends its rows and asks for a new layout, since the row
	 * count changes the legend and height; parse exceptions are printed but layout is still
	 * requested, and an empty or unreadable file only sets the error flag.
	 */
	@Override
	public void setImageBody(String path) {  //接口数据解析
		String content = FileUtil.getFileInputString(path, null);
		if ((content != null) && (content.length() > 0)) {
            try {
                parseHttpData(content);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (mContext == null) {
            	mContext = AppActivityManager.getTopActivity();
            }
            try {
            	preferenceChanged(null, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}else {
			isErr = true;
		}
	}
}
