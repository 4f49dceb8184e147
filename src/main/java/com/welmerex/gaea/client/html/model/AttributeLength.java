/*
 * Holds a length that is either a percentage of a reference value or a plain number, which can be
 * scaled to screen units along the width or the height; getLength resolves it to pixels.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.util.Utils;

/**
 * 
 * 长度类
 * 
 */
public class AttributeLength {

	public boolean isPercent_;
	public int value_;
	public boolean isTransfrom_;
	public boolean isWidthbase_;

	public AttributeLength(boolean isPercent, int value) {
		isPercent_ = isPercent;
		value_ = value;
		isTransfrom_ = true;
		isWidthbase_ = true;
	}

	public AttributeLength(boolean isPercent, int value, boolean isTransform,
			boolean isWidthbase) {
		isPercent_ = isPercent;
		value_ = value;
		isTransfrom_ = isTransform;
		isWidthbase_ = isWidthbase;
	}

	/**
	 * With both flags left false, getLength returns value_ unchanged.
	 */
	public AttributeLength() {
	}

	public int getLength(int refer) {
		if (isPercent_) {
			// Example: value_ 50 with refer 320 gives 50*320/100 = 160; integer division
			// truncates.
			return value_ * refer / 100;
		} else {
			if (isTransfrom_) {
				if (isWidthbase_) {
					return Utils.getScreenWidthNum(value_);
				} else {
					return Utils.getScreenHeightNum(value_);
				}
			} else {
				return value_;
			}
		}
	}
}
