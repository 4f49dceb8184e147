/*
 * Mutable holder for one grid cell's position, link, image, text and color, all public fields.
 */
package com.welmerex.gaea.client.html.view.jiugong;

public class JiuGongCell {
	public int row_;
	public int col_;
	public int celltextcolor = -1;
	public String href_ = "";
	public String target_ = "";
	public String imgPath_ = "";
	public String text_ = "";
	public boolean isInitconstCellRc_=false;
}
