/*
 * Exposes a TableView to Rhino scripts: row and column counts, row wrappers, lookups by row or
 * cell id, and row insertion and deletion. A new row is built from a TableRow script object by
 * turning its mirror cells into <tr><td> markup and parsing that with HtmlDocument and
 * ViewFactory. The resulting TrView is then spliced into the table's child views. Each change to
 * the child list is followed by initTableGroup and preferenceChanged, so the grid and layout are
 * rebuilt. Most getters read tableView without a null check, so setView must run first.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.TableView;
import com.welmerex.gaea.client.html.view.TdView;
import com.welmerex.gaea.client.html.view.TrView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.table.TableCell;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class JSTableValue extends JSCtrlValue{
	private static final long serialVersionUID = -6072121828860793440L;
	
	@Override
	public void setView(View view) {
		super.setView(view);
		// The cast ties this wrapper to table views.
		tableView = (TableView) view;
	}

	@Override
    public String getClassName() {
        return "JSTableValue";
    }

    /**
     * Each JSTableValue reads the table passed to its own setView.
     */
    public TableView tableView;

    public String jsGet_id(){
        return tableView.getID();
    }

    //表格行数，重要
    public String jsGet_rowSize(){
        // Returned as a decimal string such as "4", not as a number.
        return tableView.rowCnt +"";
    }
    
    //表格列数，重要
    public String jsGet_colSize(){
        return tableView.colCnt +"";
    }
    
    //获取所有row，重要
    public Object jsGet_rows() {
		// Each table child is cast to TrView; the wrappers are new on each read and bound only to
		// the view, so their own mirrors stay empty.
		ArrayList<View> children = tableView.childViews_;
		int len = children.size();
		ArrayList<JSTableRowValue> nodes = new ArrayList<JSTableRowValue> (len);
		JSTableRowValue jsValue = null;
		for(int i = 0; i < len; i++){
			jsValue = (JSTableRowValue) JScript.js_context_.newObject(JScript.js_global, "TableRow", ScriptRuntime.emptyArgs);
			jsValue.setTrView((TrView) children.get(i));
	        nodes.add(jsValue);
		}
		return JScript.js_context_.newArray(JScript.js_global, nodes.toArray());
	}
    
    //添加Row重要
    public static boolean jsFunction_insertRow(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
    	boolean z = false;
    	// The first argument must be a TableRow script object; a second is parsed and truncated,
    	// with unparseable text giving -1, which appends. Other argument counts return false.
    	JSTableRowValue trview = (JSTableRowValue) args[0];
    	if(args.length == 1){
    		z = ((JSTableValue) thisObj).insertRow(trview);
    	} else if(args.length == 2){
    		int indexOption = -1;
			try {
				indexOption = (int)Double.parseDouble(args[1].toString());
			} catch (Exception e) {
			}
    		z = ((JSTableValue)thisObj).insertRow(trview, indexOption);
    	}
		return z;
	}

    private boolean insertRow(JSTableRowValue trview, int index) {
        if(tableView==null||trview==null){
            return false;
        }
        // The row's mirror, not any bound view, supplies the markup, so cells added by insertCell
        // while the row was unbound appear here, and the script row is then rebound to the newly
        // built view.
        String sb=trInnerHtml(trview);
        ArrayList<View> children = tableView.childViews_;
        HtmlDocument doc=new HtmlDocument(tableView.getPage());
        doc.loadXHtml(sb.toString());
        View view =ViewFactory.create(doc.getRootElement());
        if(view!=null){
            trview.setTrView((TrView) view);
            view.setParent(tableView);
            view.pParentView_=tableView;
            int size = children.size();
            // A negative index, or one past the last row, appends: with 4 rows,
            // index 9 lands at 4.
            if(index < 0 || index > size-1){
            	children.add(size, view);
            }else{
            	children.add(index, view);
            }
            tableView.initTableGroup();
            tableView.preferenceChanged(null, 0, 0);
            return true;
        }
        return false;
    }
    
    private boolean insertRow(JSTableRowValue trview) {
        if(tableView==null||trview==null){
            return false;
        }
        String sb=trInnerHtml(trview);
        ArrayList<View> children = tableView.childViews_;
        HtmlDocument doc=new HtmlDocument(tableView.getPage());
        doc.loadXHtml(sb.toString());
        View view =ViewFactory.create(doc.getRootElement());
        if(view!=null){
            trview.setTrView((TrView) view);
            view.setParent(tableView);
            view.pParentView_=tableView;
            // Both branches append, so the new row always becomes the last child.
            if(children.size() > 0){
            	children.add(children.size(), view);
            }else{
            	children.add(view);
            }
            tableView.initTableGroup();
            tableView.preferenceChanged(null, 0, 0);
            return true;
        }
        return false;
    }
    /**
     * Produces for example "<tr id='r1' ><td>a</td><td>b</td></tr>", with cells in mirror order; a
     * null mirror gives an empty string.
     */
    private String trInnerHtml(JSTableRowValue trview){
    	StringBuffer sb=new StringBuffer();
    	if(trview.tableRow!=null){
    		sb.append("<tr");
            if(trview.tableRow.id_!=null&&trview.tableRow.id_.length()>0){
                sb.append(" id='");
                sb.append(trview.tableRow.id_);
                sb.append("' ");
            }
            sb.append(">");
            
            if(trview.tableRow!=null){
            	ArrayList<TableCell> tableCells=trview.tableRow.tableCells;
                for(int i=0;i<tableCells.size();i++){
                	TableCell tc=tableCells.get(i);
                    sb.append(JSTableRowValue.tdInnerHtml(tc));
                }
            }
            sb.append("</tr>");
    	}
        return sb.toString();
    }
    
    //通过ID获取row重要
    public Object jsFunction_getRowById(String id) {
    	// Compares the view's id_ field exactly and returns a fresh wrapper for the first match in
    	// row order, or null when none matches.
    	ArrayList<View> children = tableView.childViews_;
    	JSTableRowValue ctrlValue = null;
        int len = children.size();
        for(int i = 0; i < len; i++){
        	TrView trView = (TrView) children.get(i);
        	if(id.equals(trView.id_)){
        		ctrlValue = (JSTableRowValue) JScript.js_context_.newObject(JScript.js_global, "TableRow", ScriptRuntime.emptyArgs);
        		ctrlValue.setTrView((TrView) children.get(i));
            	return ctrlValue;
        	}
        }
		return ctrlValue;
	}
    //通过cell ID获取cell
    public Object jsFunction_getCellById(String id) {
    	// Scans rows, then each row's cells, in order and returns a wrapper for the first cell
    	// whose id_ equals id, or null; every row child is cast to TdView.
    	ArrayList<View> children_tb = tableView.childViews_;
    	int size_tb = children_tb.size();
    	boolean isReturn = false;
    	for(int i = 0; i < size_tb; i++){
    		TrView trView = (TrView) children_tb.get(i);
    		ArrayList<View> children_tr = trView.childViews_;
    		int size_tr = children_tr.size();
    		for(int j = 0; j < size_tr; j++){
    			TdView tdView = (TdView) children_tr.get(j);
    			if(id.equals(tdView.id_)){
    				JSTableCellValue ctrlValue = (JSTableCellValue) JScript.js_context_.newObject(JScript.js_global, "TableCell", ScriptRuntime.emptyArgs);
    				ctrlValue.setTdView((TdView) children_tr.get(j));
    				return ctrlValue;
                }
    		}
    		if(isReturn){
    			break;
    		}
    	}
    	return null;
    }
    
    //删除row
    public boolean jsFunction_deleteRow(String index) {
    	boolean z = false;
    	// The index arrives as text and is truncated, so "1.9" deletes row 1; unparseable text
    	// gives -1, and any index outside 0 to rows-1 returns false with nothing changed.
    	int indexOption =-1;
		try {
			indexOption = (int)Double.parseDouble(index);
		} catch (Exception e) {
		}
		ArrayList<View> children = tableView.childViews_;
		int len = children.size();
		if(indexOption < 0 || indexOption>=len)
			return false;
		else{
			// Removes only the child view; wrappers already handed to scripts keep referring to
			// the removed row.
			for (int i = 0; i < len; i++) {
				if(i==indexOption){
					children.remove(i);
					tableView.initTableGroup();
					tableView.preferenceChanged(null, 0, 0);
					return true;
				}
			}
		}
		return z;
	}

	public String jsGet_objName() {
		return "table";
	}
	
	/**
	 * Reads and writes the CSS class name on the table view itself.
	 */
	public String jsGet_className() {
		return tableView.getCssClassName();
    }
	public void jsSet_className(String className) {
        tableView.setCssClassName(className);
    }
	@Override
	public Object jsGet_style(){
        return super.jsGet_style();
    }
	
}
