/*
 * Holds one table row's index, its id and its cells in order.
 */
package com.welmerex.gaea.client.html.view.table;

import java.util.ArrayList;

public class TableRow {
	public int rowIndex;
	public String id_;

	public ArrayList<TableCell> tableCells = new ArrayList<TableCell>(0);
}
