/*
 * Exposes a table row to Rhino scripts as the TableRow class, backed either by a rendered TrView
 * or, while no view is bound, by a TableRow mirror that records only cell ids and inner HTML.
 * insertCell always writes the mirror first. When a row view is bound, it also turns the cell into
 * a <td> string, parses that into a TdView and adds it to the row. The parent TableView is then
 * rebuilt and laid out again. A row filled while unbound becomes visible only when
 * JSTableValue.insertRow turns its mirror into markup.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.TableView;
import com.welmerex.gaea.client.html.view.TdView;
import com.welmerex.gaea.client.html.view.TrView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.table.TableCell;
import com.welmerex.gaea.client.html.view.table.TableRow;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class JSTableRowValue extends JSCtrlValue {
	private static final long serialVersionUID = -5908079158810789682L;

	@Override
	public void setView(View view) {
		super.setView(view);
		// The cast means setView accepts only a TrView; the mirror is left as it is, and from then
		// on the getters read from the view.
		this.trView=(TrView) view;
	}
    public void setTrView(TrView tr){
        this.trView=tr;
    }
	/**
	 * Null until setView or setTrView runs; the getters and both insertCell overloads check it to
	 * choose between the view and the mirror.
	 */
	private TrView trView;
	/**
	 * Public and updated by insertCell even when a view is bound, so it keeps the cell list that
	 * JSTableValue.trInnerHtml later turns into markup.
	 */
	public TableRow tableRow =new TableRow();
	
	@Override
	public String getClassName() {
		return "TableRow";
	}

	public String jsGet_id() {
		return trView!=null?trView.getID():tableRow.id_;
	}
	public void jsSet_id(String id) {
		 // Writes both targets, so the id holds whether the row is later inserted from its mirror
		 // or is already shown.
		 if(trView!=null){
	            trView.setID(id);
	        }
	        if(tableRow!=null){
	            tableRow.id_=id;
	        }
	}
	/**
	 * Each read builds new TableCell wrappers over the same cell views; while no row view is bound,
	 * over the mirror's cells.
	 */
	public Object jsGet_cells() {
		ArrayList<View> children = trView!=null?trView.childViews_:null;
		// The count comes from the view's children when bound, else from the mirror's cells; each
		// child is cast to TdView, so a row view must hold only cells.
		int len = children!=null?children.size():tableRow.tableCells.size();
		ArrayList<JSTableCellValue> nodes = new ArrayList<JSTableCellValue> (len);
		JSTableCellValue jsValue = null;
		for(int i = 0; i < len; i++){
			jsValue = (JSTableCellValue) JScript.js_context_.newObject(JScript.js_global, "TableCell", ScriptRuntime.emptyArgs);
			if(children!=null){
	        jsValue.setTdView((TdView) children.get(i));
			}else{
				jsValue.tableCell=tableRow.tableCells.get(i);
			}
	        nodes.add(jsValue);
		}
		return JScript.js_context_.newArray(JScript.js_global, nodes.toArray());
	}
	public int jsGet_rowIndex() {
        return trView!=null?trView.rowIndex:tableRow.rowIndex;
	}

	public static boolean jsFunction_insertCell(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		boolean z = false;
        // args[0] must be a TableCell script object and is read before the argument count is
        // checked; with three or more arguments the call returns false without inserting.
        JSTableCellValue tdview = (JSTableCellValue) args[0];
        if(args.length == 1){
        	z = ((JSTableRowValue) thisObj).insertCell(tdview);
        }else if(args.length == 2){
        	// Unparseable text leaves -1, which appends; a fractional value is truncated, so "2.7"
        	// inserts at 2.
        	int indexOption =-1;
			try {
				indexOption = (int)Double.parseDouble(args[1].toString());
			} catch (Exception e) {
			}
			z=((JSTableRowValue) thisObj).insertCell(tdview,indexOption);
        }
		return z;
	}
	
    public boolean insertCell(JSTableCellValue tdview, int index){
        // The mirror gets a copy of the cell's id and HTML, placed at index or appended when index
        // is out of range: with 3 cells, index 5 or -1 lands at 3.
        if(tableRow!=null&&tdview!=null&&tdview.tableCell!=null){
            TableCell tbc=new TableCell();
            tbc.id_=tdview.tableCell.id_;
            tbc.innerHTML_=tdview.tableCell.innerHTML_;
            int n=tableRow.tableCells.size();
            tableRow.tableCells.add(index < 0 || index > n-1 ? n : index, tbc);
        }
        // After the mirror update an unbound row returns false; a script can still fill a new row
        // this way before passing it to a table's insertRow.
        if(trView==null||tdview==null){
            return false;
        }
         String sb=tdInnerHtml(tdview.tableCell);
        ArrayList<View> children = trView.childViews_;
        // The cell markup is parsed as a standalone document and its root element turned into a
        // view, which is then bound to the script cell so later reads of that cell go through the
        // view.
        HtmlDocument doc=new HtmlDocument(trView.getPage());
        doc.loadXHtml(sb.toString());
        View view =ViewFactory.create(doc.getRootElement());
        if(view==null)return false;
        tdview.setTdView((TdView) view);
        view.setParent(trView);
        view.pParentView_=trView;
        
        int size = children.size();
        
        if(index < 0 || index > size-1){
        	children.add(size, view);
        }else{
        	children.add(index, view);
        }
        
    	// Renumbers every cell, since those after index have each shifted right by one.
    	for(int i = 0; i< children.size();i++){
    		TdView tdv = (TdView) children.get(i);
    		tdv.cellIndex = i;
    	}
    	
    	// The row's parent must be a TableView; initTableGroup and preferenceChanged rebuild the
    	// table's grid and ask for a new layout.
    	TableView tableView=(TableView) (trView.pParentView_);
    	tableView.initTableGroup();
    	tableView.preferenceChanged(null, 0, 0);
        return true;
    }
	
	public boolean insertCell(JSTableCellValue tdview) {
	    if(tableRow!=null&&tdview!=null&&tdview.tableCell!=null){
            TableCell tbc=new TableCell();
	        tbc.id_=tdview.tableCell.id_;
            tbc.innerHTML_=tdview.tableCell.innerHTML_;
	        tableRow.tableCells.add(tbc);
	    }
        if(trView!=null&&tdview!=null){
            String sb=tdInnerHtml(tdview.tableCell);
            ArrayList<View> children = trView.childViews_;
            HtmlDocument doc=new HtmlDocument(trView.getPage());
            doc.loadXHtml(sb.toString());
            View view =ViewFactory.create(doc.getRootElement());
            if(view==null)return false;
            tdview.setTdView((TdView) view);
            view.setParent(trView);
            
            // Both branches append, so only the new cell needs an index, the last position: a
            // third cell gets 2.
            if(children.size() > 0){
            	children.add(children.size(), view);
            }else{
            	children.add(view);
            }
            ((TdView) view).cellIndex = children.size()-1;
            TableView tableView=(TableView) (trView.pParentView_);
    		tableView.initTableGroup();
            tableView.preferenceChanged(null, 0, 0);
            return true;
        }
        return false;
	}
	/**
	 * Builds markup such as "<td id='c1' >text</td>", leaving out the id attribute when it is null
	 * or empty and inserting the inner HTML unescaped; a null cell gives an empty string.
	 */
	public static String tdInnerHtml(TableCell tc) {
		StringBuffer sb = new StringBuffer();
		if(tc!=null){
            sb.append("<td");
            if(tc.id_!=null&&tc.id_.length()>0){
                sb.append(" id='");
                sb.append(tc.id_);
                sb.append("' ");
            }
            sb.append(">");
            sb.append(tc.innerHTML_);
            sb.append("</td>");
	    }
	    return sb.toString();
	}
	public String jsGet_objName() {
		return "tablerow";
	}
}
