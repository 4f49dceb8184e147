/*
 * Exposes one BasicDataBase to page scripts as a Rhino object whose jsFunction_ methods forward to
 * the database_ field. The constructor takes a database handed over through the static
 * JSUtil.tempDataBase slot, or creates one if the slot is empty. Only db_open does work of its
 * own: it resolves the script's folder against the current page's app before opening.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class JSDateBaseValue extends ScriptableObject{
	private static final long serialVersionUID = 7184917521283517643L;
	public BasicDataBase database_;
	public JSDateBaseValue() {
		// Takes the pending database from the static slot and clears the slot, so the next object
		// constructed does not pick up the same instance.
		if(JSUtil.tempDataBase!=null){
			database_ = JSUtil.tempDataBase;
			JSUtil.tempDataBase = null;
		}
		if(database_==null){
			database_ = new BasicDataBase();
		}
	}
	/**
	 * The arguments are Java strings, so a script's undefined arrives as the text "undefined" and
	 * becomes an empty path or key. Other paths are rooted under the app folder; for example,
	 * appid a1 and path data give <root>apps/a1/data/. Paths starting with sys: or res: go through
	 * Utils.getFileFullPath instead.
	 */
	public boolean jsFunction_db_open(String dataName,boolean isCreate,String path,String key){
		String dbPath = path.trim();
        String dbKey = key.trim();
        if(dbPath.equals("undefined")){
        	dbPath = "";
        }else{
        	HtmlPage page = Utils.getPageButAlertPage();
        	if (dbPath.startsWith("sys:") || dbPath.startsWith("res:")) {
        		dbPath = Utils.getFileFullPath(page.appid_, dbPath, page.pageLocation_, page.pushidentifier_);
			} else {
				dbPath = Global.getGlobal().getFileRootPath() + "apps/"
						+ page.appid_ + "/" + dbPath + "/";
			}
			dbPath = dbPath.replace("//", "/");
			dbPath = dbPath.replace("\\", "/");
        }
        if(dbKey.equals("undefined")){
        	dbKey = "";
        }
		return database_.open(dataName, isCreate, dbPath, dbKey);
	}
	public boolean jsFunction_db_rekey(String newkey) {
		return database_.rekey(newkey);
	}
	
	public void jsFunction_db_close(){
		database_.close();
	}
	
	public Object jsFunction_db_executeQuery(String sql){
		ArrayList<String[]> result = database_.executeQuery(sql);
		return JScript.js_context_.newArray(JScript.js_global, result.toArray());
	}
	public boolean jsFunction_db_executeUpdateNew(String sql, Object datas){
		// A script array gives one bind value per element, e.g. [1,"x"] gives ["1","x"]. Any other
		// value is taken as one comma-joined string and split on commas.
		String[] bindDatas;
		if (datas instanceof NativeArray) {
			NativeArray arr = (NativeArray) datas;
			int len = (int) ScriptRuntime.toNumber(ScriptableObject.getProperty(arr, "length"));
			bindDatas = new String[len];
			for (int i = 0; i < len; i++) {
				Object el = ScriptableObject.getProperty(arr, i);
				bindDatas[i] = (el == null || el == Undefined.instance || el == Scriptable.NOT_FOUND)
						? "" : ScriptRuntime.toString(el);
			}
		} else {
			// Java's split drops trailing empty pieces, so "a,," yields one bind value. A
			// non-array undefined becomes the single value "undefined".
			bindDatas = ScriptRuntime.toString(datas).split("\\,");
		}
		return database_.executeUpdate(sql, bindDatas);
		
	}
    public boolean jsFunction_db_executeUpdate(String sql){
		return database_.executeUpdate(sql);
		
	}
	public void jsFunction_db_setTimeOut(int time){
		database_.setTimeOut(time);    		
	}
	public boolean jsFunction_db_isTableExist(String tabName){
		return database_.isTableExist(tabName);
    }
	public void jsFunction_db_beginTransaction(){
		database_.beginTransaction();
    }
	public void jsFunction_db_commitTransaction(){
		// Marks the transaction successful immediately before committing it; no script method here
		// ends a transaction any other way.
		database_.setTransactionSuccessful();
		database_.commitTransaction();
    }
	
	public BasicDataBase getDataBase(){
		return database_;
	}
	@Override
	public String getClassName() {
		return "DataBase";
	}
	public String jsGet_objName(){   
	    return "datebase";
	}
}
