/*
 * Holds one table cell's id, row and cell position, HTML content, and span counts that default to
 * one.
 */
package com.welmerex.gaea.client.html.view.table;

public class TableCell {
	public String id_ = "";
	public int colspan_ = 1;// 默认值为1
	public int rowspan_ = 1;
	public int rowIndex;
	public int cellIndex;

	public String innerHTML_ = "";
}
