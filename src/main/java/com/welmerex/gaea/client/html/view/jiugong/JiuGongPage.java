/*
 * Mutable holder for one page of cells: index, image, text, color, selected cell index, and its
 * cell list.
 */
package com.welmerex.gaea.client.html.view.jiugong;

import java.util.ArrayList;

public class JiuGongPage {
	public int pageIndex_;
	public String pageImg_;
	public String pageText_;
	public boolean noCell_=false;
	public int pagetextcolor = -1;
	public int selectCellIndex_;
	public ArrayList<JiuGongCell> cellList_ = new ArrayList<JiuGongCell>();
}
