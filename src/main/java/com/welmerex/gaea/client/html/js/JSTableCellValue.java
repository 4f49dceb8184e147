/*
 * Presents a table cell to scripts, backed either by a TdView or by the separate TableCell record
 * in tableCell. Getters read from tdView whenever it is set and otherwise fall back to tableCell.
 * The id and innerHTML setters write to each of the two that is non-null, so both stay consistent.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.TdView;
import com.welmerex.gaea.client.html.view.TrView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.table.TableCell;

public class JSTableCellValue extends JSCtrlValue {
	private static final long serialVersionUID = 6755047358893377359L;

	// //////////////////////////////
	// Variable Definitions //
	// //////////////////////////////

	private TdView tdView;

	public TableCell tableCell = new TableCell();
	
	@Override
	public void setView(View view) {
		super.setView(view);
		tdView = (TdView)view;
	}
	/**
	 * Sets the cell view without running the parent wrapper's setView.
	 */
	public void setTdView(TdView td){
		tdView = td;
	}
	// //////////////////////////////////////////////////////////////////
	// Field For JavaScript Begin //
	// //////////////////////////////////////////////////////////////////
	
	public String jsGet_id(){
		return tdView!=null?tdView.getID():tableCell.id_;
	}
	
	public void jsSet_id(String id){
		if(tdView != null){
			tdView.setID(id);
		}
		if(tableCell != null){
			tableCell.id_ = id;
		}
	}
	
	public int jsGet_colSpan(){
		return tdView!=null?tdView.colspan:tableCell.colspan_;
	}
	
	public int jsGet_rowSpan(){
		return tdView!=null?tdView.rowspan:tableCell.rowspan_;
	}
	
	public int jsGet_cellIndex(){
		return tdView!=null?tdView.cellIndex:tableCell.cellIndex;
	}
	
	public int jsGet_rowIndex(){
		// The row index comes from the cell's parent view, which must be a TrView or the cast
		// fails.
		return tdView!=null?((TrView)tdView.pParentView_).rowIndex:tableCell.rowIndex;
	}
	
	public String jsGet_innerHTML(){
		// Returns the view's HTML when a view is attached. Otherwise it returns the record's
		// innerHTML_, with null read as "".
		return tdView!=null?tdView.getInnerHtml():tableCell.innerHTML_ == null ? "":tableCell.innerHTML_;
	}
	
	public void jsSet_innerHTML(String innerHTML){
		if(tdView != null ){
			tdView.setInnerHtml(innerHTML);
		}
		if(tableCell != null){
			tableCell.innerHTML_ = innerHTML;
		}
	}
	
	// ////////////////////////////////////////////////////////////////////
	// Field For JavaScript End //
	// ////////////////////////////////////////////////////////////////////
	
	
	public String jsGet_objName() {
		return "tablecell";
	}
	
	public String getClassName(){
		return "TableCell";
	}
}
