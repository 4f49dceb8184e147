/*
 * Lets scripts edit the data behind a ListView through its data manager. The manager holds two
 * lists, main items and expand items, and each list has matching add, set, remove, get and count
 * calls. Items arrive as JSON text; text that fails to parse is logged, and the call returns
 * without touching the list. refreshData explicitly notifies the manager's observers.
 * setDataManager must be called before any other member, since each one reads listView.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ListView;
import com.welmerex.gaea.client.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.ScriptRuntime;

public class JSListDataProviderValue extends JSCtrlValue{
       private static final long serialVersionUID = 112316879315L;
       private ListView listView;
       /**
        * Stores the ListView; each later call fetches its data manager again through
        * getDataManager.
        */
       public void setDataManager(ListView listview) {
	this.listView = listview;
    }
       public String getClassName() {
   		return "JSListDataProviderValue";
   	}
   	public String jsGet_objName(){
   		return "listdataprovider";
   	}
   	public Object jsGet_style(){
   		return super.jsGet_style();
   	}
   	public void jsFunction_clear(){
   	    this.listView.getDataManager().clear();
   	}
   	public void jsFunction_clearExpand(){
   	    this.listView.getDataManager().clearExpand();
   	}
   	
   /**
    * Parses the text into a JSONObject and appends it. For example, '{"row":{"title":"x"}}' is
    * added, while malformed text such as "{" only writes a log line.
    */
   public void jsFunction_appendItem(String item) {
	JSONObject json = null;
	try {
	    json = new JSONObject(item);
	} catch (JSONException e) {
	    Log.i("json parse error:" + item);
	    return;
	}
	this.listView.getDataManager().add(json);
   }
   
   public void jsFunction_appendExpandItem(String item) {
	JSONObject json = null;
	try {
	    json = new JSONObject(item);
	} catch (JSONException e) {
	    Log.i("json parse error:" + item);
	    return;
	}
	this.listView.getDataManager().addExpand(json);
   }
   
   public void jsFunction_refreshData(){
	this.listView.getDataManager().notifyObservers();
   }
   
   /**
    * Inserts at posi, which is passed to the manager without a range check here.
    */
   public void jsFunction_addItem(String item, int posi) {
	JSONObject json = null;
	try {
	    json = new JSONObject(item);
	} catch (JSONException e) {
	    Log.i("json parse error:" + item);
	    return;
	}
	this.listView.getDataManager().add(json, posi);
   }
   
   public void jsFunction_addExpandItem(String item, int posi) {
	JSONObject json = null;
	try {
	    json = new JSONObject(item);
	} catch (JSONException e) {
	    Log.i("json parse error:" + item);
	    return;
	}
	this.listView.getDataManager().addExpand(json, posi);
   }
   
   /**
    * Replaces the item at posi after the same parse check.
    */
   public void jsFunction_setItem(String item, int posi) {
	JSONObject json = null;
	try {
	    json = new JSONObject(item);
	} catch (JSONException e) {
	    Log.i("json parse error:" + item);
	    return;
	}
	this.listView.getDataManager().set(json, posi);
   }
   
   public void jsFunction_setExpandItem(String item, int posi) {
	JSONObject json = null;
	try {
	    json = new JSONObject(item);
	} catch (JSONException e) {
	    Log.i("json parse error:" + item);
	    return;
	}
	this.listView.getDataManager().setExpand(json, posi);
   }
   
   public void jsFunction_removeItem(int positon) {
	this.listView.getDataManager().remove(positon);
   }
   
   public void jsFunction_removeExpandItem(int position) {
	this.listView.getDataManager().removeExpand(position);
   }
   
   public int jsFunction_getCount(){
	return this.listView.getDataManager().size();
   }
   
   public int jsFunction_getExpandCount(){
	return this.listView.getDataManager().expandSize();
   }
   
   /**
    * Returns the stored item serialized back to JSON text.
    */
   public String jsFunction_getItem(int position) {
	return this.listView.getDataManager().get(position).toString();
   }
   
   public String jsFunction_getExpandItem(int position) {
	return this.listView.getDataManager().getExpand(position).toString();
   }
   
   /**
    * Reads item[position][id][attr]. For example, with item {"row":{"title":"x"}},
    * getValue(0,"row","title") gives "x". A missing id or attr raises JSONException, and the
    * method then returns null.
    */
   public Object jsFunction_getValue(int position, String id, String attr) {
   	Object obj =null;
		try {
			JSONObject jsonObject = this.listView.getDataManager()
					.get(position).getJSONObject(id);
			obj=jsonObject.get(attr);
		} catch (JSONException e) {
			return obj;
		}
		return obj;
}

   public Object jsFunction_getExpandValue(int position, String id, String attr) {
   	Object obj =null;
		try {
			JSONObject jsonObject = this.listView.getDataManager()
					.getExpand(position).getJSONObject(id);
			obj=jsonObject.get(attr);
		} catch (JSONException e) {
			return obj;
		}
		return obj;
   }
   
   /**
    * Writes attr into the nested object id of the item, always as a string via
    * ScriptRuntime.toString, so a script number 5 is stored as "5". Returns false when id is
    * missing or is not an object.
    */
   public boolean jsFunction_setValue(int position, String id, String attr,
	Object value) {
	boolean result = false;
	try {
	JSONObject jsonObject = this.listView.getDataManager().get(position);
	JSONObject jsonItem = jsonObject.getJSONObject(id);
	jsonItem.put(attr, ScriptRuntime.toString(value));
	result = true;
	} catch (JSONException e) {
	result = false;
	}
	return result;
   }
   
   /**
    * Same as setValue, but on the expand list.
    */
   public boolean jsFunction_setExpandValue(int position, String id,
	String attr, Object value) {
	boolean result = false;
	try {
	JSONObject jsonObject = this.listView.getDataManager().getExpand(position);
	JSONObject jsonItem = jsonObject.getJSONObject(id);
	jsonItem.put(attr, ScriptRuntime.toString(value));
	result = true;
	} catch (JSONException e) {
	result = false;
	}
	return result;
   }

   /**
    * blur and focus do nothing for a data provider.
    */
   public void jsFunction_blur(){
	//do nothing
   }
   public void jsFunction_focus(){
	//do nothing
   }
}
