/*
 * Holds process-wide text style state and helpers that turn CSS-like attribute strings into
 * values. initJSChangeCSS copies font size, colour, alignment, style, weight, background and line
 * height from a CSSTable into the static fields, and addCSSTableList appends to one shared list.
 * parseColor and parseColorError accept "#" or "0x" hex strings or the names in g_colorMap.
 * alignStringToInt maps words to 0, 50 or 100, which getalign and getValign turn into Gravity
 * flags. Despite their names, the isXxxError methods return true when a value has an accepted form
 * and false when it is empty or unknown.
 */
package com.welmerex.gaea.client.util;

import android.graphics.Color;
import android.view.Gravity;

import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.UIbase;

import java.util.ArrayList;
import java.util.HashMap;

public class CSSUtil {
	/**
	 * Current style, overwritten as a whole by initJSChangeCSS; the alignment uses the 0/50/100
	 * scale of alignStringToInt.
	 */
	public static int fontSize=Font.FONT_NORMAL;
	public static int fontColor=0xFFFFFFFF;
	public static int fontWeight=0;
	public static int fontStyle=Font.FONT_NORMAL;
	public static int fontAlign=0;
	public static int bgColor=0;
	public static int lingHeight=1;
	
	/**
	 * Shared by every caller and only ever appended to here; addCSSTableList returns this list
	 * itself.
	 */
	public static ArrayList<CSSTable> listCSSTable =new ArrayList<CSSTable>();
	
	 public static void initJSChangeCSS(CSSTable cssTable_){
		fontSize=cssTable_.getFontSize(Font.FONT_NORMAL);    //当前字体大小
		fontColor=cssTable_.getFontColor(0xFFFFFFFF);   //当前字体颜色
		// 50 is the centre value on the 0/50/100 alignment scale.
		fontAlign=cssTable_.getTextAlign(50);      // 当前字体对齐方式
		fontStyle=cssTable_.getFontStyle();     //当前字体类型	
		fontWeight=cssTable_.getFontWeight(0);    //当前字体加粗方式
		bgColor=cssTable_.getBackgroundColor(0);   //当前背景色
		lingHeight=cssTable_.getlineheight();
	}
	 
	 public static ArrayList<CSSTable> addCSSTableList(CSSTable csstable){
		 listCSSTable.add(csstable);
		 return listCSSTable;
	 }
	
    /**
     * Named colours for parseColor and parseColorError. Lookups are case-sensitive, so "Red" finds
     * nothing, and "transparent" maps to 0.
     */
    public static HashMap<String, Integer> g_colorMap = 
    	new HashMap<String, Integer>(0);
    static {
    	g_colorMap.put("black", new Integer(0xff000000));
    	g_colorMap.put("silver", new Integer(UIbase.COLOR_SILVER));
    	g_colorMap.put("gray", new Integer(0xff888888));
    	g_colorMap.put("white", new Integer(0xffffffff));
    	g_colorMap.put("red", new Integer(0xffff0000));
    	g_colorMap.put("green", new Integer(0xff00ff00));
    	g_colorMap.put("yellow", new Integer(0xffffff00));
    	g_colorMap.put("blue", new Integer(0xff0000ff));
        g_colorMap.put("transparent", new Integer(0x00000000));
    }


    /**
     * 将色彩信息由字符串格式转换为色彩数值格式.
     * @param value 输入的待转换色彩字符串
     * @param defColor 转换失败时使用的默认色彩值
     * @param isSupportTransparent 是否允许返回透明色
     * @return 经过转换得到的色彩值
     */
    public static int parseColor(String value, int defColor, boolean isSupportTransparent) {
        if (value == null || value.length() == 0) {
            return defColor;     // 传入的是空字符串
        }
        if (value.startsWith("#") || value.startsWith("0x")) { // 以0x为前缀或以#开头的字符串
        	try {
	            // replace turns every "0x" into "#", so "0xff0000" becomes "#ff0000" and parses to
	            // 0xFFFF0000; a malformed string throws and the catch returns defColor.
	            int color = Color.parseColor(value.replace("0x", "#"));
	            if( isSupportTransparent){
	            	return color;
	            }else{
	            	// Without transparency support, only a colour equal to 0 is refused; "#000000"
	            	// parses to 0xFF000000 and is kept.
	            	if( color != 0){
	                    return color;
	            	}else{
	                    return defColor;
	            	}
	            }
        	} catch (Exception e) {
        		return defColor;
        	}
        } else { // 字符串形式的颜色值
            // A name not in the map leaves defColor unchanged, and so does "transparent" when
            // transparency isn't allowed.
            Integer in = g_colorMap.get(value);
            if (in != null) {
            	if( isSupportTransparent){
            		defColor = in.intValue();
            	}else{
                	if( in.intValue() != 0){
                		defColor = in.intValue();
                	}
            	}
            }
        }
        return defColor;
    }


    /**
     * Returns true when value is a valid colour: exactly six hex digits after "#" or "0x", or a
     * key of g_colorMap. "#ff00aa" and "blue" pass, while "#fff" and the eight-digit "#ff00ff00"
     * fail, although parseColor accepts the latter.
     */
    public static boolean parseColorError(String value) {
        if (value == null || value.length() <= 0) {
            return false;     // 传入的是空字符串
        }

        if (value.startsWith("#") || value.startsWith("0x")) { // 以0x为前缀或以#开头的字符串
            String hexString = null;
            if (value.startsWith("#")){
            	hexString = value.substring(1);
            }else if (value.startsWith("0x")){
            	hexString = value.substring(2);
            }
            if (hexString == null ){ return false;}
            if(hexString.length() != 6) {
            	return false;
            }else {
            	for(int i = 0; i < 6; i++) {
            		if(!Utils.ishexdigit(hexString.charAt(i))) {
            			return false;
            		}
            	}
            }
        } else { // 字符串形式的颜色值
            Integer in = g_colorMap.get(value);
            
            if (in == null) {
                return false;
            }
        }
        return true;
    }


    /**
     * Maps left/top to 0, center/middle to 50 and right/bottom to 100, ignoring case and
     * surrounding spaces; any other word keeps defaultAlgin.
     */
    public static int alignStringToInt(String alignStr, int defaultAlgin) {
        int align = defaultAlgin;
        String s = alignStr.trim();

        if (s.equalsIgnoreCase("left") || s.equalsIgnoreCase("top")) {
            align = 0;
        } else if (s.equalsIgnoreCase("center") || s.equalsIgnoreCase("middle")) {
            align = 50;
        } else if (s.equalsIgnoreCase("right") || s.equalsIgnoreCase("bottom")) {
            align = 100;
        }
        return align;
    }

    /**
     * 0 gives Gravity.TOP and 100 gives Gravity.BOTTOM; every other value, 50 included, is centred
     * vertically.
     */
    public static int getValign(int va) {
        int valign = Gravity.CENTER_VERTICAL;  // 默认为居中
        if ( 0 == va ) {
            valign = Gravity.TOP;
        } else if (100 == va) {
            valign = Gravity.BOTTOM;
        }
        return valign;
    }

    /**
     * 50 centres horizontally and 100 aligns right; any other value falls back to left.
     */
    public static int getalign(int ali) {
        int align_ = Gravity.LEFT;    // 默认为左对齐
        if (50 == ali) {
            align_ = Gravity.CENTER_HORIZONTAL;
        } else if (100 == ali) {
            align_ = Gravity.RIGHT;
        }
        return align_;
    }
    /**
     * True only for "true" or "false", in any case.
     */
    public static boolean isShowTitleError(String value) {
    	if (value == null || value.length() == 0) { //<!-- 传入的是空字符串 -->
    		return false;
	    } else {
	    	if (value.equalsIgnoreCase("true")) {
	    		return true;
	    	} else if (value.equalsIgnoreCase("false")) {
	    		return true;
	    	}
	    }
    	
    	return false;
    }

    /**
     * True for right, top, bottom, hidden or left, in any case.
     */
    public static boolean isNameareaError(String value) {
    	if (value == null || value.length() == 0) { //<!-- 传入的是空字符串 -->
    		return false;
	    } else {
	    	if (value.equalsIgnoreCase("right")) {
	    		return true;
	    	} else if (value.equalsIgnoreCase("top")) {
	    		return true;
	    	} else if (value.equalsIgnoreCase("bottom")) {
	    		return true;
	    	} else if (value.equalsIgnoreCase("hidden")) {
	    		return true;
	    	} else if (value.equalsIgnoreCase("left")) {
	    		return true;
	    	}
	    }
    	
    	return false;
    }

    /**
     * True when the text contains $NAME, $PERCENT or $VALUE anywhere, ignoring case, as in "Total:
     * $value".
     */
    public static boolean isLabelFormatError(String value) {
    	if (value == null || value.length() == 0) { //<!-- 传入的是空字符串 -->
    		return false;
	    } else {
	    	if (value.toUpperCase().indexOf("$NAME") >= 0) {
	    		return true;
	    	} else if (value.toUpperCase().indexOf("$PERCENT") >= 0) {
	    		return true;
	    	} else if (value.toUpperCase().indexOf("$VALUE") >= 0) {
	    		return true;
	    	}
	    }
    	
    	return false;
    }

    /**
     * Any X or Y anywhere counts, so both "xy" and "box" return true.
     */
    public static boolean isLabelDirectionError(String value) {
    	if (value == null || value.length() == 0) { //<!-- 传入的是空字符串 -->
    		return false;
	    } else {
	    	if (value.toUpperCase().indexOf("X") >= 0) {
	    		return true;
	    	} else if (value.toUpperCase().indexOf("Y") >= 0) {
	    		return true;
	    	}
	    }
    	
    	return false;
    }

    /**
     * True only for "label" or "excel", in any case.
     */
    public static boolean isXstyleError(String value) {
    	if (value == null || value.length() == 0) { //<!-- 传入的是空字符串 -->
    		return false;
	    } else {
	    	if (value.equalsIgnoreCase("label")) {
	    		return true;
	    	} else if (value.equalsIgnoreCase("excel")) {
	    		return true;
	    	}
	    }
    	
    	return false;
    }

    /**
     * True only for normal, original, original_e or normal_e, in any case.
     */
    public static boolean isYstyleError(String value) {
    	if (value == null || value.length() == 0) { //<!-- 传入的是空字符串 -->
    		return false;
	    } else {
	    	if (value.equalsIgnoreCase("normal")) {
	    		return true;
	    	} else if (value.equalsIgnoreCase("original")) {
	    		return true;
	    	} else if (value.equalsIgnoreCase("original_e")) {
	    		return true;
	    	} else if (value.equalsIgnoreCase("normal_e")) {
	    		return true;
	    	}
	    }
    	
    	return false;
    }

    /**
     * Splits on ";" and returns false as soon as one part fails parseColorError. "#ff0000;blue"
     * passes, "red;;blue" fails on the empty middle part, and a trailing ";" is ignored because
     * split drops trailing empty strings.
     */
    public static boolean isSectorColorsError(String value) {
    	if (value == null || value.length() == 0) { //<!-- 传入的是空字符串 -->
    		return false;
	    }
    	
    	String[] colorSplit = value.split("\\;");
		int Count = 0;
		
		if( colorSplit != null)
		{
			Count = colorSplit.length;
		}
		
		for( int i = 0; i < Count; i++)
		{
			boolean isError = parseColorError(colorSplit[i]);
	    	if ( !isError ) {
	    		return false;
	    	}
		}
		
		return true;
    }
    
    /**
     * 计算字体大小
     */
    public static int calculateFontSize(String getStr,int defaultFontSize){
		// The result is always scaled from Font.FONT_NORMAL, not from defaultFontSize;
		// defaultFontSize is returned only for empty, unparsable or unknown input such as "12px".
		if(getStr==null||getStr.length()<=0){
			return defaultFontSize;
		}
		
		float fRetWidth = 1f;
		int iRetWidth=0;
		
		getStr = getStr.trim();
		getStr = getStr.toLowerCase();
		
		boolean endwith_em = getStr.endsWith("em");
		if(endwith_em){
			// replaceAll removes every "em", and the factor is then clamped to 0.8..4, so "10em"
			// acts as "4em" and "0.5em" as "0.8em".
			String tempStr = getStr.replaceAll("em", "");
			try {
				fRetWidth = Float.parseFloat(tempStr);
				
				if(fRetWidth < 0.8f){
					fRetWidth = 0.8f;
				}else if(fRetWidth > 4f){
					fRetWidth = 4f;
				}
			} catch (NumberFormatException e) {
				iRetWidth = defaultFontSize;
				return iRetWidth;
			}		
		}else{
			if(getStr.equals("small")){
				fRetWidth = 0.8f;
			}else if(getStr.equals("large")){
				fRetWidth = 1.5f;
			}else if(getStr.equals("normal")){
				fRetWidth = 1f;
			}else{
				iRetWidth = defaultFontSize;
				return iRetWidth;
			}
		}
		
		// Adding 0.5 before the int cast rounds to the nearest integer; "2em" gives
		// Font.FONT_NORMAL doubled.
		return iRetWidth = (int)(Font.FONT_NORMAL*fRetWidth+0.5f);
    }

}
