/*
 * Holds the identity, icon paths, home URL, layout rectangles and clicked state of one menu cell.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.os.Rect;

class MenuCell {
	public String id_;
	public String name_;
	public String icon_;
	public String selecticon_;
	public String homeurl_;
	
	public Rect rc_;
	public Rect imgrc_;
	public Rect captionrc_;
	
	public boolean isClicked_ = false;
	
	public MenuCell() {
	}
}
