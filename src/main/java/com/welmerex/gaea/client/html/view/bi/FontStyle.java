/*
 * Holds one text style as strings and turns such strings into drawable values. getFontStyle parses
 * "key:value;key:value" text into a FontStyle. convertStyle, convertWeight and convertSize then
 * map its slant, weight and size to booleans and an int. getSectorColors turns a ';'-separated
 * color list into color ints.
 */
package com.welmerex.gaea.client.html.view.bi;

import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;

import java.util.HashMap;

public class FontStyle {

	public String color;               //颜色
	public String font_weight;         //字体加粗
	public String font_size;              //字体大小
	public String font_style;          //是否斜体
	public FontStyle() {
		color = "";
		font_weight = "";
		font_size = "";
		font_style = "";
	}
	public static FontStyle getFontStyle(String value) {
		FontStyle fs = new FontStyle();
		if(value == null || value.length() <= 0){
			return fs;
		}
		 // A part must split on ':' into exactly two pieces or it is skipped, and keys match
		 // ignoring case but untrimmed. Example: "color:#f00;font-weight:bold" sets color and
		 // font_weight, while " color:red" changes nothing.
		 String []fontSplit = value.split("\\;");
		 if(fontSplit != null && fontSplit.length >0){
			 int fCount = fontSplit.length;
			 for(int k = 0;k < fCount;k++){
				 String []fSplit = fontSplit[k].split("\\:");
				 if(fSplit == null || fSplit.length != 2) continue;
				 if("color".equalsIgnoreCase(fSplit[0])){
					 fs.color = fSplit[1];
				 }else if("font-weight".equalsIgnoreCase(fSplit[0])){
					 fs.font_weight = fSplit[1];
				 }else if("font-size".equalsIgnoreCase(fSplit[0])){
					 fs.font_size = fSplit[1];
				 }else if("font-style".equalsIgnoreCase(fSplit[0])){

					 fs.font_style = fSplit[1];
				 }
			 }
		 }
		return fs;
	}
	
	/**
	 * @param value
	 * @return
	 */
	public static boolean convertStyle(String value){
		if(value == null || value.length() == 0){
			return false;
		}
		if("oblique".equalsIgnoreCase(value) || "italic".equalsIgnoreCase(value)){
			return true;
		}
		return false;		
	}

	/**
	 * @param value
	 * @return
	 */
	public static boolean convertWeight(String value){
		if(value == null || value.length() == 0){
			return false;
		}
		// Only "bold" counts; a numeric weight such as "700" gives false.
		if("bold".equalsIgnoreCase(value)){
			return true;
		}
		return false;
	}
	
	
	/**
	 * @param value
	 * @param defaultvalue
	 * @return
	 */
	public static int convertSize(String value, int defaultvalue){						

		// The size is wrapped as a one-entry font-size map so CSSTable reads it as CSS, with
		// defaultvalue passed on.
		HashMap<String, String> hcss = new HashMap<String, String>();				
		hcss.put("font-size", value);				
		CSSTable cst = new CSSTable();
		cst.beginCSS(hcss);				
		return cst.getFontSize(defaultvalue);

	}

	/**
	 * @param value
	 * @return 配色组，使用；分割的多个颜色表示。
	 */
	public static int[] getSectorColors(String value){
		
		// value must be non-null; if the split yields no parts, as for ";", null is returned.
		String[] colorSplit=value.split("\\;");
		int count=colorSplit.length;
		int[] colors = null;
		if(count > 0){			
			colors = new int[count];
			for(int i=0;i<count;i++){
				colors[i] = AttributeSet.parseColor(colorSplit[i]);
			}
		}
		return colors;
	}
}
