/*
 * Holds one element's style properties as raw strings keyed by property name, and turns them on
 * demand into numbers the views use: pixel sizes (absolute, or a percentage of a size the caller
 * passes in), colors via CSSUtil, and small integer codes for display, visibility, alignment,
 * decoration and border style. Entries come in through beginCSS, addCSSTab or the setters, and a
 * later put for the same key replaces the earlier one. Nothing is cached, so every getter parses
 * the current string again. Border getters read the shorthand first and then the side-specific
 * longhand keys, so longhand values win.
 */
package com.welmerex.gaea.client.html.css;

import android.graphics.Typeface;
import android.widget.TextView;

import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CSSTable {
	// display;
	public static final int BLOCK_DISPLAY = 0x0000;
	public static final int NONE_DISPLAY = 0x0001;
	// visibility
	public static final int INHERIT_VISIBILITY = 0x0000;
	public static final int VISIBLE_VISIBILITY = 0x0001;
	public static final int HIDDEN_VISIBILITY = 0x0002;
	// border-style
	public static final int NONE = 0x0000;
	public static final int HIDDEN = 0x0001;
	public static final int DOTTED = 0x0002;
	public static final int DASHED = 0x0003;
	public static final int SOLID = 0x0004;
	public static final int DOUBLELINE = 0x0005;
	public static final int GROOVE = 0x0006;
	public static final int RIDGE = 0x0007;
	public static final int INSET = 0x0008;
	public static final int OUTSET = 0x0009;

	// css
	public HashMap<String, String> csstab = new HashMap<String, String>();

	/**
	 * Copies every entry into the table, overwriting matching keys but keeping keys not in hcss.
	 */
	public void beginCSS(HashMap<String, String> hcss) {
		Iterator<String> it = hcss.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			csstab.put(key, hcss.get(key));
		}
	}

	/**
	 * Missing or empty height gives 0; "50%" with sh 800 gives 50 * (800 * 0.01) = 400, while
	 * absolute values are scaled by Utils.getScreenWidthNum, the same conversion width uses.
	 */
	public int getStyleHeight(int sh) {
		boolean[] b = { false };

		int ivalue = 0;

		String heightStr = csstab.get("height");
		if (!(heightStr == null || heightStr.length() <= 0)) {
			ivalue = parseLength(heightStr, b);
			// b[0] was set by parseLength only when the value carried a "%" suffix.
			if (b[0])
				ivalue = (int) (ivalue * (sh * 0.01));
			else
				ivalue = Utils.getScreenWidthNum(ivalue);
		}
		return ivalue;
	}

	public void setStyleHeight(String height) {
		csstab.put("height", height);
	}

	/**
	 * Same rules as getStyleHeight: "25%" with sw 480 gives 25 * 4.8 = 120, other units go through
	 * Utils.getScreenWidthNum, missing gives 0.
	 */
	public int getStyleWidth(int sw) {
		boolean[] b = { false };

		int ivalue = 0;

		String widthStr = csstab.get("width");
		if (!(widthStr == null || widthStr.length() <= 0)) {
			ivalue = parseLength(widthStr, b);
			if (b[0])
				ivalue = (int) (ivalue * (sw * 0.01));
			else
				ivalue = Utils.getScreenWidthNum(ivalue);

		}
		return ivalue;
	}

	public void setStyleWidth(String width) {
		csstab.put("width", width);
	}

	/**
	 * An empty or missing value returns the default without calling the parser; transparency is
	 * not allowed here.
	 */
	public int getFontColor(int defaultColor) {
		String getStr = csstab.get("color");
		if (getStr != null && getStr.length() > 0)
			return CSSUtil.parseColor(getStr, defaultColor, false);
		return defaultColor;
	}

	public int getPreviewFontColor(int defaultColor) {
		String getStr = csstab.get("previewcolor");
		if (getStr != null && getStr.length() > 0)
			return CSSUtil.parseColor(getStr, defaultColor, false);
		return defaultColor;
	}

	public String getDisplay() {
		return csstab.get("display");
	}

	/**
	 * Matching is case-insensitive, and words other than "block" and "none" (for example "inline")
	 * leave defaultValue.
	 */
	public int getDisplay(int defaultValue) {
		int display = defaultValue;
		String getStr = csstab.get("display");
		if (getStr != null && getStr.length() > 0) {// find
			if (getStr.equalsIgnoreCase("block")) {
				display = BLOCK_DISPLAY;
			} else if (getStr.equalsIgnoreCase("none")) {
				display = NONE_DISPLAY;
			}
		}

		return display;
	}

	/**
	 * Null is ignored so an existing display value survives.
	 */
	public void setDisplay(String display) {
		if (display != null) {
			csstab.put("display", display);
		}
	}

	public int getVisibility(int defaultValue) {
		int visibility = defaultValue;
		String getStr = csstab.get("visibility");
		if (getStr != null && getStr.length() > 0) {// find
			if (getStr.equalsIgnoreCase("inherit")) {
				visibility = INHERIT_VISIBILITY;
			} else if (getStr.equalsIgnoreCase("visible")) {
				visibility = VISIBLE_VISIBILITY;
			} else if (getStr.equalsIgnoreCase("hidden")) {
				visibility = HIDDEN_VISIBILITY;
			}
		}

		return visibility;
	}

	public void setVisibility(String visibility) {
		if (visibility != null) {
			csstab.put("visibility", visibility);
		}
	}

	/**
	 * The raw value, possibly null, is handed straight to CSSUtil.calculateFontSize with no empty
	 * check here.
	 */
	public int getFontSize(int _fontsize) {
		String getStr = csstab.get("font-size");
		return CSSUtil.calculateFontSize(getStr, _fontsize);

	}

	public int getPreivewFontSize(int _fontsize) {
		String getStr = csstab.get("previewfont-size");
		return CSSUtil.calculateFontSize(getStr, _fontsize);

	}

	public int getCapFontSize(int _fontsize) {
		String getStr = csstab.get("cap-font-size");
		return CSSUtil.calculateFontSize(getStr, _fontsize);

	}

	public int getSndcapFontSize(int _fontsize) {
		String getStr = csstab.get("sndcap-font-size");

		return CSSUtil.calculateFontSize(getStr, _fontsize);
	}

	/**
	 * Returns 4 only for "italic", else 0; these are the codes getTextViewByFontWightAndFontStyle
	 * tests.
	 */
	public int getFontStyle() {
		int fontStyle = 0;
		String getStr = csstab.get("font-style");
		if (getStr != null) {
			if (getStr.equalsIgnoreCase("italic")) {
				fontStyle = 4;
			}
		}
		return fontStyle;
	}

	/**
	 * Only the word "bold" yields 2; numeric weights such as "700" keep the default.
	 */
	public int getFontWeight(int defaultWeight) {
		int fontWeight = defaultWeight;
		String getStr = csstab.get("font-weight");
		if (getStr != null) {
			if (getStr.equalsIgnoreCase("bold")) {
				fontWeight = 2;
			}
		}
		return fontWeight;
	}

	/**
	 * Applies a MONOSPACE typeface only when bold (2) or italic (4) is present; with neither, the
	 * TextView is left untouched.
	 */
	public static void getTextViewByFontWightAndFontStyle(int fontWeight, int fontStyle,
			TextView tv) {
		if (fontWeight == 2) {
			if (fontStyle == 4) {
				tv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
			} else {
				tv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			}
		} else {
			if (fontStyle == 4) {
				tv.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
			}
		}
	}

	/**
	 * The stored value, possibly null, goes straight to parseColor with transparency disabled.
	 */
	public int getBackgroundColor(int defaultColor) {
		return CSSUtil.parseColor(csstab.get("background-color"), defaultColor,
				false);
	}

	/**
	 * Same key as getBackgroundColor but passes true so parseColor may keep transparency.
	 */
	public int getBackgroundColorSupportTransparent(int defaultColor) {
		return CSSUtil.parseColor(csstab.get("background-color"), defaultColor,
				true);
	}

	public int getPrieviewBackgroundColor(int defaultColor) {
		return CSSUtil.parseColor(csstab.get("previewbackground-color"),
				defaultColor, false);
	}

	/**
	 * Extracts the path from url(...): for "url('bg.png')" sstr becomes 4, estr is 12 (the first
	 * ')'), both ends are quotes so they shrink to 5 and 11, giving "bg.png". Quotes are stripped
	 * only when both ends match; null when the key, "url(" or ")" is missing.
	 */
	public String getBackgroundImage() {
		String getStr = csstab.get("background-image");
		if (getStr != null && getStr.length() > 0) {// find
			String filename;
			int sstr = getStr.indexOf("url(");
			if (sstr != -1) {
				sstr += 4;
				int estr = getStr.indexOf(")");
				if (estr != -1) {
					// 判断是否有引号
					if ((getStr.charAt(sstr) == '\''
							&& getStr.charAt(estr - 1) == '\'')
							|| (getStr.charAt(sstr) == '\"'
									&& getStr.charAt(estr - 1) == '\"')) {
						sstr++;
						estr--;
					}
					filename = getStr.substring(sstr, estr);
					return filename;
				}
			}
		}
		return null;
	}

	/**
	 * Same url(...) extraction as getBackgroundImage, applied to the click-image key.
	 */
	public String getBackgroundClickImage() {
		String getStr = csstab.get("background-click-image");
		if (getStr != null && getStr.length() > 0) {// find
			String filename;
			int sstr = getStr.indexOf("url(");
			if (sstr != -1) {
				sstr += 4;
				int estr = getStr.indexOf(")");
				if (estr != -1) {
					if ((getStr.charAt(sstr) == '\''
							&& getStr.charAt(estr - 1) == '\'')
							|| (getStr.charAt(sstr) == '\"'
									&& getStr.charAt(estr - 1) == '\"')) {
						sstr++;
						estr--;
					}
					filename = getStr.substring(sstr, estr);
					return filename;
				}
			}
		}
		return null;
	}

	/**
	 * Same url(...) extraction, applied to the disabled-image key.
	 */
	public String getDisabledBackgroundImage() {
		String getStr = csstab.get("background-disabled-image");
		if (getStr != null && getStr.length() > 0) {// find
			String filename;
			int sstr = getStr.indexOf("url(");
			if (sstr != -1) {
				sstr += 4;
				int estr = getStr.indexOf(")");
				if (estr != -1) {
					if ((getStr.charAt(sstr) == '\''
							&& getStr.charAt(estr - 1) == '\'')
							|| (getStr.charAt(sstr) == '\"'
									&& getStr.charAt(estr - 1) == '\"')) {
						sstr++;
						estr--;
					}
					filename = getStr.substring(sstr, estr);
					return filename;
				}
			}
		}
		return null;
	}

	/**
	 * Checks suffixes in order px, em, % and parses the text before the first match, with 0 on a
	 * parse failure: "12px" gives 12 and false, "30%" gives 30 and true. "em" counts as an
	 * absolute number, not scaled by font size.
	 */
	public int parseLength(String length, boolean[] isRelative) {
		int pxidx = length.indexOf("px");
		if (pxidx != -1) {
			isRelative[0] = false;
			return Utils.parseToInt(length.substring(0, pxidx), 0);
		}

		pxidx = length.indexOf("em");
		if (pxidx != -1) {
			isRelative[0] = false;
			return Utils.parseToInt(length.substring(0, pxidx), 0);
		}

		pxidx = length.indexOf("%");
		if (pxidx != -1) {
			isRelative[0] = true;
			return Utils.parseToInt(length.substring(0, pxidx), 0);
		}
		// A unitless value leaves isRelative untouched, so callers preset it and the flag can
		// carry over from an earlier value.
		return Utils.parseToInt(length, 0);
	}

	/**
	 * Maps left, center and right to positions 0, 50 and 100; unknown words keep defaultAlign.
	 */
	public int getTextAlign(int defaultAlign) {
		int textAlign = defaultAlign;
		String getStr = csstab.get("text-align");
		if (getStr != null && getStr.length() > 0) // find
		{
			if (getStr.equalsIgnoreCase("left")) {
				textAlign = 0;
			} else if (getStr.equalsIgnoreCase("right")) {
				textAlign = 100;
			} else if (getStr.equalsIgnoreCase("center")) {
				textAlign = 50;
			}
		}
		return textAlign;
	}

	/**
	 * Inverse of getTextAlign; any number other than 0, 50 or 100 writes nothing.
	 */
	public void setTextAlign(int alignValue) {
		switch (alignValue) {
		case 0:
			csstab.put("text-align", "left");
			break;
		case 50:
			csstab.put("text-align", "center");
			break;
		case 100:
			csstab.put("text-align", "right");
			break;
		default:
			break;
		}
	}

	/**
	 * Top, middle and bottom map to 0, 50 and 100, mirroring getTextAlign.
	 */
	public int getVerticalAlign(int defaultAlign) {
		int verticalAlign = defaultAlign;
		String getStr = csstab.get("vertical-align");
		if (getStr != null && getStr.length() > 0) // find
		{
			if (getStr.equalsIgnoreCase("middle")) {
				verticalAlign = 50;
			} else if (getStr.equalsIgnoreCase("bottom")) {
				verticalAlign = 100;
			} else if (getStr.equalsIgnoreCase("top")) {
				verticalAlign = 0;
			}
		}
		return verticalAlign;
	}

	public void setVerticalAlign(int valignValue) {
		switch (valignValue) {
		case 0:
			csstab.put("vertical-align", "top");
			break;
		case 100:
			csstab.put("vertical-align", "bottom");
			break;
		case 50:
			csstab.put("vertical-align", "middle");
			break;
		default:
			break;
		}
	}

	/**
	 * Missing or empty gives -1. With style 8, any value other than "none" gives 8; otherwise only
	 * "underline" gives 8. So "line-through" yields 8 for style 8 and 0 for any other style.
	 */
	public int getTextDecoration(int style) {
		int textDecoration = 0;
		String textd = csstab.get("text-decoration");
		if (textd != null && textd.length() > 0) {
			if (style == 8) {
				if (!textd.equalsIgnoreCase("none")) {
					textDecoration = 8;
				}
			} else {
				if (textd.equalsIgnoreCase("underline")) {
					textDecoration = 8;
				}
			}
		} else {
			textDecoration = -1;
		}
		return textDecoration;
	}

	/**
	 * Parsed border for one side; a fresh instance has width, color and style 0 until a parser
	 * sets them.
	 */
	public static class CSSBorder {
		public static int parse(String str) {
			if (str.equalsIgnoreCase("none"))
				return NONE;

			if (str.equalsIgnoreCase("hidden"))
				return HIDDEN;
			if (str.equalsIgnoreCase("dotted"))
				return DOTTED;
			if (str.equalsIgnoreCase("dashed"))
				return DASHED;
			if (str.equalsIgnoreCase("solid"))
				return SOLID;
			if (str.equalsIgnoreCase("double"))
				return DOUBLELINE;
			if (str.equalsIgnoreCase("groove"))
				return GROOVE;
			if (str.equalsIgnoreCase("ridge"))
				return RIDGE;
			if (str.equalsIgnoreCase("inset"))
				return INSET;
			if (str.equalsIgnoreCase("outset"))
				return OUTSET;

			return NONE;
		}

		/**
		 * Holds the number from parseLength, a percentage when isRelative is true.
		 */
		int width; // actual width
		int color;
		int style;
		boolean isRelative;
	}

	/**
	 * Reads only the "border" shorthand and, on success, adds the same CSSBorder object four times
	 * (top, right, bottom, left), so changing one entry changes all four.
	 */
	public boolean getBorder(ArrayList<CSSBorder> borders) {// topBorder,rightBorder,bottomBorder,leftBorder
		CSSBorder b = new CSSBorder();
		String bd = csstab.get("border");
		if (bd == null || bd.length() <= 0) // !find
			return false;

		if (parseBorder(bd, b)) {
			for (int i = 0; i < 4; i++) {
				borders.add(b);
			}
			return true;
		}

		return false;
	}

	/**
	 * Needs at least two spaces: "2px solid #ff0000" gives width 2, style SOLID and the color of
	 * "#ff0000". The color is everything after the second space, so spaces inside it are kept.
	 */
	public boolean parseBorder(String bstr, CSSBorder cssBorder) {
		// [border-width] [border-style] [color]
		int spaceIdx1 = bstr.indexOf(" ");
		if (spaceIdx1 != -1) {
			int spaceIdx2 = bstr.indexOf(" ", spaceIdx1 + 1);
			if (spaceIdx2 != -1) {
				String bs = bstr.substring(0, spaceIdx1);
				boolean[] b = { false };
				// The existing relative flag is passed in because parseLength keeps it for
				// unitless widths.
				if (cssBorder.isRelative)
					b[0] = true;
				int length = parseLength(bs, b);
				cssBorder.isRelative = b[0];
				// A zero or unparsable width rejects the whole string, although isRelative has
				// already been written.
				if (length == 0)
					return false;

				cssBorder.width = length;

				String sty = bstr.substring(spaceIdx1, spaceIdx2);
				cssBorder.style = CSSBorder.parse(sty.trim());
				String col = bstr.substring(spaceIdx2 + 1);
				cssBorder.color = CSSUtil.parseColor(col, -1, false);
				return true;
			}
		}

		return false;
	}

	/**
	 * Applies shorthand, then color, then style, then width, so each later key overrides the
	 * shorthand. It always returns a border, with all fields 0 when no key is set.
	 */
	public CSSBorder parseBorder(String[] pName) {// name{border, topcolor,
													// topstyle, topwidth};

		CSSBorder border = new CSSBorder();

		String top = csstab.get(pName[0]);
		if (top != null && top.length() > 0)
			parseBorder(top, border);

		top = csstab.get(pName[1]);
		if (top != null && top.length() > 0)
			border.color = CSSUtil.parseColor(top, -1, false);

		top = csstab.get(pName[2]);
		if (top != null && top.length() > 0)
			border.style = CSSBorder.parse(top);

		top = csstab.get(pName[3]);
		if (top != null && top.length() > 0) {
			boolean[] b = { false };
			if (border.isRelative)
				b[0] = true;
			border.width = parseLength(top, b);
			border.isRelative = b[0];
		}
		return border;
	}

	public CSSBorder getBorderTop() {
		String[] pNames = { "border-top", "border-top-color", "border-top-style",
				"border-top-width" };
		return parseBorder(pNames);
	}

	public CSSBorder getBorderBottom() {
		String[] pNames = { "border-bottom", "border-bottom-color",
				"border-bottom-style", "border-bottom-width" };
		return parseBorder(pNames);
	}

	public CSSBorder getBorderLeft() {
		String[] pNames = { "border-left", "border-left-color", "border-left-style",
				"border-left-width" };
		return parseBorder(pNames);
	}

	public CSSBorder getBorderRight() {
		String[] pNames = { "border-right", "border-right-color",
				"border-right-style", "border-right-width" };
		return parseBorder(pNames);
	}

	/**
	 * Falls back to defaultColor only when the parsed color is -1, the value parseColor is given
	 * as its fallback.
	 */
	public int getBorderColor(int defaultColor) {// name{border, border-color,
													// border-style,
													// border-width};
		String[] props = { "border", "border-color", "border-style",
				"border-width" };
		CSSBorder b = parseBorder(props);
		if (b == null || b.color == -1)
			return defaultColor;
		return b.color;
	}

	/**
	 * Returns top, right, bottom, left. One value sets all four, a second sets right and left, a
	 * third sets bottom, a fourth sets left; further values are ignored. Negative values are
	 * clamped to 0.
	 */
	private int[] getMargin(int sw) {
		int[] pmvalues = new int[4];
		boolean[] b = { false };

		String marginStr = csstab.get("margin");
		if (marginStr != null) {
			ArrayList<String> arr = Utils.splitStr(marginStr.trim(), ' ');
			int size = arr.size();
			for (int i = 0; i < size; ++i) {
				int value = parseLength(String.valueOf(arr.get(i)), b);
				if (value < 0)
					value = 0;

				// With several values, a percentage in an even slot (top or bottom) becomes 0 and
				// in an odd slot is scaled by sw: "10% 5%" with sw 400 gives 0, 20, 0, 20. A lone
				// "10%" skips this and is treated as 10 absolute. Because b is reused across
				// values, a unitless value after a percentage is also treated as a percentage.
				if (b[0] && size > 1) {
					if (i % 2 == 0) 
						value = 0;
					else
						value = (value * sw) / 100;
				} else {
					value = Utils.getScreenWidthNum(value);
				}

				switch (i) {
				case 0:
					pmvalues[3] = value;
					pmvalues[2] = value;
					pmvalues[1] = value;
					pmvalues[0] = value;

					break;
				case 1:
					pmvalues[1] = value;
					pmvalues[3] = value;

					break;
				case 2:
					pmvalues[2] = value;

					break;
				case 3:
					pmvalues[3] = value;

					break;

				}

			}
		}

		return pmvalues;
	}

	/**
	 * Each margin getter reparses the whole margin string.
	 */
	public int getMarginTop(int sw) {
		int[] pmvalues = getMargin(sw);

		return pmvalues[0];
	}

	public int getMarginRight(int sw) {
		int[] pmvalues = getMargin(sw);

		return pmvalues[1];
	}

	public int getMarginBottom(int sw) {
		int[] pmvalues = getMargin(sw);

		return pmvalues[2];
	}

	public int getMarginLeft(int sw) {
		int[] pmvalues = getMargin(sw);

		return pmvalues[3];
	}

	/**
	 * A percentage returns -1 at once. A missing or zero value becomes -1 and is still passed to
	 * Utils.getScreenHeightNum, while other values are scaled by it.
	 */
	public int getlineheight() {
		boolean[] b = { false };

		int ivalue = -1;

		String heightStr = csstab.get("line-height");
		if (!(heightStr == null || heightStr.length() <= 0)) {
			ivalue = parseLength(heightStr, b);
			if (b[0])
				return -1;
		}
		if(ivalue==0)
			ivalue=-1;
		ivalue = Utils.getScreenHeightNum(ivalue);
		return ivalue;

	}

	/**
	 * Copies the other table's entries over this one's, replacing matching keys; the other table
	 * is only read.
	 */
	public void addCSSTab(CSSTable pCssTab) {
		csstab.putAll(pCssTab.getCSSTab());
	}

	/**
	 * Returns the live map, so changes made through it affect this table.
	 */
	public HashMap<String, String> getCSSTab() {
		return this.csstab;
	}

}
