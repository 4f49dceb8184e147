/*
 * Plain data holders for a chart's settings and source data: layout flags and labels, color
 * strings, column choices, title texts with font specs, and a grid of cell strings. The nested
 * classes hold values only, and their setters store what they are given without parsing or
 * checking. Turning the strings into usable values, such as colors or font styles, is left to
 * callers like FontStyle. BiconfigReport ties one LayoutReport and one ColorReport together, and
 * Biconfig keys such reports by string.
 */
package com.welmerex.gaea.client.html.view.bi;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class BiModel {

	static class Biconfig {
		/**
		 * Layout and color reports sit in separate maps, each keyed by a string the caller picks;
		 * nothing here keeps the two maps' keys in step.
		 */
		HashMap<String, LayoutReport> arrLayMap = new HashMap<String, LayoutReport>(0);
		HashMap<String, ColorReport> arrColMap = new HashMap<String, ColorReport>(0);
		
		public Biconfig(){
		}
		 
		public void init(String src, Context con, String type){ 
			
		}
	}
	
	/**
	 * The constructor fills lay and col with fresh instances, so both start non-null with every
	 * field at its empty or false default.
	 */
	static class BiconfigReport{
		 /**
		  * Class names default to "A" and are stored beside the reports; nothing in this class
		  * ties them to the values in lay or col.
		  */
		 String layoutclass = "A";
		 String colorclass  = "A";   
		 public LayoutReport lay = null;
		 public ColorReport col  = null;
		 
		 public BiconfigReport(){
			 lay = new LayoutReport();
			 col = new ColorReport(); 
		 }
	}
	
	static class LayoutReport{
		
		boolean showtitle = false;     //统计代表区域标题是否显示
		String namearea = "";         //统计代表区域
		String labelFormat = "";      //    x轴和柱形图属性单位
		boolean showtitlex = false;    //横轴标题是否显示
		boolean showtitley = false;       //纵轴标题是否显示
		String proparea="";     //属性区域
		String xstyle = "label";
		boolean showaxisy = false;
		/**
		 * columngap, columnlabelformat and showline are kept as raw text, so any number or flag in
		 * them has to be parsed by whoever reads them.
		 */
		String columngap = "";           //	柱形间间隔
		String columnlabelformat = "";   //	柱形图标注
		String showline = "";
		
		public LayoutReport() {
			
		}
		
		public  boolean getShowtitle(){
		    return showtitle;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setShowtitle( boolean value){
			showtitle = value;
		}
		public  boolean getShowtitlex(){
		    return showtitlex;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setShowtitlex( boolean value){
			showtitlex = value;
		}
		
		public  boolean getShowtitley(){
		    return showtitley;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setShowtitley( boolean value){
			showtitley = value;
		}
		
		
		 
		public  String getProparea(){
		    return proparea;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setProparea( String value){
			proparea = value;
		}
		
		
		 
		public  String getXstyle(){
		    return xstyle;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setXstyle( String value){
			xstyle = value;
		}
		
		
		 
		public  boolean getShowaxisy(){
		    return showaxisy;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setShowaxisy( boolean value){
			showaxisy = value;
		}
		
		
		 
		public  String getColumngap(){
		    return columngap;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setColumngap( String value){
			columngap = value;
		}
		
		
		 
		public  String getColumnlabelformat(){
		    return columnlabelformat;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setColumnlabelformat( String value){
			columnlabelformat = value;
		}
		
		
		 
		public  String getShowline(){
		    return showline;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setShowline( String value){
			showline = value;
		}
	}
	
	/**
	 * A ';'-separated color list such as columncolors can be turned into color ints with
	 * FontStyle.getSectorColors.
	 */
	static class ColorReport{
		String backgroundcolor = "";      //背景色
		String backgroundimg = "";        //背景图片
		/**
		 * sectorColors, nameareaCol, labelcolor, popcolor and popbackgroundColor have no
		 * accessors, so only code in this package can read or set them.
		 */
		String sectorColors = "";         //扇形色
		String nameareaCol = "";		  //字段颜色
		String labelcolor = "";           //标注的颜色
		String popcolor = "";             //浮动提示颜色
		String popbackgroundColor = "";   //浮动提示背景色
		String columncolors = "";         //柱形颜色
		
		public ColorReport() {
			
		}
		
		 
		public  String getBackgroundcolor(){
		    return backgroundcolor;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setBackgroundcolor( String value){
			backgroundcolor = value;
		}
		
		 
		public  String getBackgroundimg(){
		    return backgroundimg;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setBackgroundimg( String value){
			backgroundimg = value;
		}
	 
		public  String getColumncolors(){
		    return columncolors;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setColumncolors( String value){
			columncolors = value;
		}
	}
	
	static class DataReport{
		 /**
		  * The default "$A" is in the '$'-plus-letters form that BiUtil.converToInt reads; there
		  * "$A" gives 0 and "$C" gives 2, and text without '$' falls back to the caller's default.
		  */
		 String nameCol = "$A";       //取名字的字段，即X、Y轴字段，可选。默认是A列。     
		 ArrayList<String> propCol = new ArrayList<String>(0);   //属性字段。必填。
		 String attachCol = "";      //标注字段，可选。
		
		public DataReport() {
			
		}
		
		 
		public  String getNameCol(){
		    return nameCol;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setNameCol( String value){
			nameCol = value;
		}
		
		 
		/**
		 * Returns the held list itself, so a caller's changes show up in this report; setPropCol
		 * likewise keeps the given reference.
		 */
		public  ArrayList<String> getPropCol(){
		    return propCol;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setPropCol( ArrayList<String> value){
			propCol = value;
		}
		
		
		 
		public  String getAttachCol(){
		    return attachCol;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setAttachCol( String value){
			attachCol = value;
		}
	}
	
	static class TitleReport{
		
		/**
		 * The font strings are kept raw; FontStyle.getFontStyle can turn one such as
		 * "color:#f00;font-size:1.2em" into a FontStyle.
		 */
		String fontTop = "";       //头标题字体
		String textTop = "";       //头标题文字
		String fontX = "";         //横轴标题字体
		String textX = "";         //横轴标题文字
		String fontY = "";         //纵轴标题字体
		String textY = "";         //纵轴标题文字
 
		/**
		 * These FontStyle objects start empty, and the setters below change only the strings, not
		 * these objects.
		 */
		FontStyle fstyle = new FontStyle();
		FontStyle fXstyle = new FontStyle();
		FontStyle fYstyle = new FontStyle();
		
		public TitleReport() {
		 
		}
		
		 
		public  String getFontTop(){
		    return fontTop;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setFontTop( String value){			
			fontTop = value;
		}
		
		 
		public  String getTextTop(){
		    return textTop;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setTextTop( String value){
			textTop = value;
		}
		
		 
		public  String getFontX(){
		    return fontX;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setFontX( String value){
			fontX = value;
		}
		
		 
		public  String getTextX(){
		    return textX;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setTextX( String value){
			textX = value;
		}
		
		
		 
		public  String getFontY(){
		    return fontY;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setFontY( String value){
			fontY = value;
		}
		
		 
		public  String getTextY(){
		    return textY;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setTextY( String value){
			textY = value;
		}
	}
	
	static class ExcelReport{
		
		public ArrayList<ExcelRowReport> item = new ArrayList<ExcelRowReport>(0);
		/**
		 * columnCount is set by the caller and is not computed from item, so it can differ from
		 * the cell count of any row.
		 */
		int columnCount = 0;      //列字段的总数
		
		public ExcelReport() {
			
		}
		
		public int getColumnCount(){
			return columnCount;  
		}
		 
		public void setColumnCount( int value){
			columnCount = value;
		}
		
	}
	
	static class ExcelRowReport{
		ArrayList<ExcelColReport> rowItem = new ArrayList<ExcelColReport>(0);
		
		public ExcelRowReport() {
			
		}
		
		public  ArrayList<ExcelColReport> getRowItem(){
		    return rowItem;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setRowItem( ArrayList<ExcelColReport> value){
			rowItem = value;
		}
	}
	
	static class ExcelColReport {
		
		String cellItem = "";      //单元格字段内容
		
		public ExcelColReport() {
			
		}
		
		public  String getCellItem(){
		    return cellItem;
		}
		/**
		 * 设置
		 * @param value
		 */
		public  void setCellItem( String value){
			cellItem = value;
		}
	}
}
