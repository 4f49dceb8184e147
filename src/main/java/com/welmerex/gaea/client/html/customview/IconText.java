/*
 * Holds the text, icon, color and font settings for one list row, which IconTextView reads when it
 * builds the row. With a CSSTable, size, style and weight come from it, with Font.FONT_NORMAL
 * passed for size and weight. Without one, size stays FONT_NORMAL and style and weight stay 0.
 * Instances sort by text.
 */
package com.welmerex.gaea.client.html.customview;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.os.Font;

public class IconText implements Comparable<IconText> {
	/**
	 * Default when no color is given; as an Android ARGB int, -1 is opaque white.
	 */
	private int mTextColor = -1;
	private String mText = "";
	private Drawable mIcon;
	private boolean mSelectable = false;
	private int textSize = Font.FONT_NORMAL;
	private int fontStyle;
	private int fontweight;

	/**
	 * Set only by the five-argument constructor; it stays null otherwise.
	 */
	public String id;

	public IconText(String text, Drawable bullet) {
		mIcon = bullet;
		mText = text;
	}

	public IconText(String text, Drawable bullet, Integer textColor, CSSTable css) {
		mIcon = bullet;
		mText = text;
		// A null textColor keeps the default -1.
		if (textColor != null) {
			mTextColor = textColor;
		}
		if (css != null) {
			textSize = css.getFontSize(Font.FONT_NORMAL);
			fontStyle = css.getFontStyle();
			fontweight = css.getFontWeight(Font.FONT_NORMAL);
		}
	}

	public IconText(String id, String text, Drawable bullet, Integer textColor, CSSTable css) {
		this.id = id;
		mIcon = bullet;
		mText = text;
		if (textColor != null) {
			mTextColor = textColor;
		}
		if (css != null) {
			textSize = css.getFontSize(Font.FONT_NORMAL);
			fontStyle = css.getFontStyle();
			fontweight = css.getFontWeight(Font.FONT_NORMAL);
		}
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public int getFontweight() {
		return fontweight;
	}

	public void setFontweight(int fontweight) {
		this.fontweight = fontweight;
	}

	public boolean isSelectable() {
		return mSelectable;
	}

	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void SetmTextColor(int color) {
		mTextColor = color;

	}

	public int getmTextColor() {
		return mTextColor;
	}

	/**
	 * Case-sensitive String ordering. A null text on this side throws IllegalArgumentException; a
	 * null text on the other side makes String.compareTo throw NullPointerException.
	 */
	public int compareTo(IconText other) {
		if (mText != null) {
			return mText.compareTo(other.getText());
		} else {
			throw new IllegalArgumentException();
		}
	}
}
