/*
 * Keeps the logged-in user's settings and the app's menu data in one shared instance that is
 * created on first use. Each text value has an init method that stores it in memory and saves it
 * as a preference. Its getter falls back to that preference, with a default, whenever the field is
 * null or empty. init loads the user's shortcut list from a per-user JSON file and the menu tree
 * from a fixed JSON file; getShortMenus then joins the two by matching shortcut ids against leaf
 * menu entries. updateShortmenus and initShortcut change the shortcut list and rewrite that file,
 * whose path depends on the stored login user id.
 */
package com.welmerex.custom.login.mainview;

import android.content.Context;

import com.welmerex.custom.login.model.CustomLoginMemuItem;
import com.welmerex.custom.login.model.CustomLoginShortMemuItem;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomLoginGlobal {
	/**
	 * Shared instance handed out by getGlobal, created on its first call.
	 */
	private static CustomLoginGlobal gInstance_=null;
	private String blogAll;
	private String cm_trade_type;
	private String loginuserid;
	private String logintenantid;
	private String loginname;
	private String imageUploadUrl;
	
	/**
	 * The user's shortcut entries in file order; initShortcut and initShortData replace the whole
	 * list.
	 */
	public ArrayList<CustomLoginShortMemuItem> shortObjArray = new ArrayList<CustomLoginShortMemuItem>();
	/**
	 * Top-level menu groups parsed by initMenuData, each holding a tree of sub-entries.
	 */
	public ArrayList<CustomLoginMemuItem> menuObjArray = new ArrayList<CustomLoginMemuItem>();
	
	public static CustomLoginGlobal getGlobal() {
		if (gInstance_ == null) {
			gInstance_ = new CustomLoginGlobal();
		}
		return gInstance_;
	}
	
	/**
	 * Saving with the application context lets getBlogAll recover the value after the in-memory
	 * field is lost.
	 */
	public void initBlogAll(String value){
		blogAll = value;
		ActivityUtil.savePreference(ExmobiApp.getInstance().getApplicationContext(), "login_blog_all", blogAll);
	}	
	
	public String getBlogAll(Context context){
		// An empty string counts as unset, so the preference is read again on each call until a
		// non-empty value is cached; the default is "1".
		if(blogAll == null || blogAll.length() == 0){
			blogAll = ActivityUtil.getPreference(context, "login_blog_all", "1");
		}
		return blogAll;
	}	
	
	public void initCmTradeType(String value){
		cm_trade_type = value;
		ActivityUtil.savePreference(ExmobiApp.getInstance().getApplicationContext(), "login_cm_trade_type", cm_trade_type);
	}	
	
	public String getCmTradeType(Context context){
		// Same lazy pattern as getBlogAll; the default here is an empty string, and the same holds
		// for the user id, tenant id and name getters below.
		if(cm_trade_type == null || cm_trade_type.length() == 0){
			cm_trade_type = ActivityUtil.getPreference(context, "login_cm_trade_type", "");
		}
		return cm_trade_type;
	}	
	
	public void initLoginUserId(String userid){
		loginuserid = userid;
		ActivityUtil.savePreference(ExmobiApp.getInstance().getApplicationContext(), "login_person_userid", loginuserid);
	}	
	
	public String getLoginUserId(Context context){
		if(loginuserid == null || loginuserid.length() == 0){
			loginuserid = ActivityUtil.getPreference(context, "login_person_userid", "");
		}
		return loginuserid;
	}	

	public void initLoginTenantId(String tenantid){
		logintenantid = tenantid;
		ActivityUtil.savePreference(ExmobiApp.getInstance().getApplicationContext(), "login_person_tenantid", logintenantid);
	}	
	
	public String getLoginTenantId(Context context){
		if(logintenantid == null || logintenantid.length() == 0){
			logintenantid = ActivityUtil.getPreference(context, "login_person_tenantid", "");
		}
		return logintenantid;
	}	
	
	public void initImageUploadUrl(String url){
		imageUploadUrl = url;
		ActivityUtil.savePreference(ExmobiApp.getInstance().getApplicationContext(), "login_url_imageupload", imageUploadUrl);
	}	
	
	public String getImageUploadUrl(Context context){
		if(imageUploadUrl == null || imageUploadUrl.length() == 0){
			// When nothing has been saved, a fixed image host address is returned.
			imageUploadUrl = ActivityUtil.getPreference(context, "login_url_imageupload", "http://image.host.example/");
		}
		return imageUploadUrl;
	}	
	
	public void initLoginName(String name){
		loginname = name;
		ActivityUtil.savePreference(ExmobiApp.getInstance().getApplicationContext(), "login_person_name", loginname);
	}	
	
	public String getLoginName(Context context){
		if(loginname == null || loginname.length() == 0){
			loginname = ActivityUtil.getPreference(context, "login_person_name", "");
		}
		return loginname;
	}	
	
	/**
	 * Builds the per-user shortcut file path, e.g. user id "u42" gives "data/sys/pershort_u42";
	 * with no id stored every caller gets "data/sys/pershort_".
	 */
	public String getPerShortPath(Context context) {
		if(loginuserid == null || loginuserid.length() == 0){
			loginuserid = ActivityUtil.getPreference(context, "login_person_userid", "");
		}
		return "data/sys/pershort_" + loginuserid;
	}

	public void init(Context context){
		initAuthData(context);
	}

	//本地加载的快捷菜单和菜单数据
	private void initAuthData(Context context) {
		initShortData(context);
		initMenuData(context);
	}

	//保存展现的快捷菜单元素列表
	public void initShortcut(ArrayList<CustomLoginShortMemuItem> shortcutlist,String path){
		// The caller's list object itself becomes the in-memory list, so later changes the caller
		// makes to it show up here; it is then written to path.
		shortObjArray = shortcutlist;
		saveShortcut(shortObjArray,path);
	}
	
	//加载到短目录数据
	public void initShortData(Context context) {
		
		// Reads the file only when the list is empty, so a list already set through initShortcut
		// is kept.
		if(shortObjArray == null || shortObjArray.size() <= 0){
			//从用户短目录文件加载
			shortObjArray = getShortmenusFromFile(context);	
		}
				
	}
	
	
	//从用户文件目录加载
	public ArrayList<CustomLoginShortMemuItem> getShortmenusFromFile(Context context){
		ArrayList<CustomLoginShortMemuItem> perShorcutArray = new ArrayList<CustomLoginShortMemuItem>();
			
		String shortmenu = FileUtil.readTxtFile(getPerShortPath(context),context);
		JSONArray shortArray;
		try{
			
				// If the text is not a JSON array, or an element fails to parse, the catch below
				// ends the loop and the entries parsed so far are returned.
				shortArray = new JSONArray(shortmenu);
				if(shortArray != null){
					for(int i=0; i<shortArray.length();i++){
						CustomLoginShortMemuItem shortmenuitem=new CustomLoginShortMemuItem();
						JSONObject shortItem = shortArray.getJSONObject(i);
						// Keys that are absent leave the item's own field defaults in place.
						if (shortItem.has("id")) 
							shortmenuitem.id = shortItem.getString("id");
						if(shortItem.has("force"))
							shortmenuitem.force = shortItem.getBoolean("force");
						if(shortItem.has("isFromNet"))
							shortmenuitem.isFromNet = shortItem.getBoolean("isFromNet");
						if(shortItem.has("isShow"))
							shortmenuitem.isShow = shortItem.getBoolean("isShow");
							
						perShorcutArray.add(shortmenuitem);
						
						
					}
				}
			
		}catch(Exception e){
			;
		}
		
		return perShorcutArray;
	}


	//加载到菜单数据
	public void initMenuData(Context context){
		
		
		// Clearing first keeps repeated calls from adding the groups twice.
		menuObjArray.clear();
		
		String menus = FileUtil.readTxtFile("data/sys/client_auth_menus.json",context);
		JSONArray menusArray;
		try{
			
			menusArray = new JSONArray(menus);
			if(menusArray != null){				
				for(int i=0; i<menusArray.length();i++){
					CustomLoginMemuItem item = new CustomLoginMemuItem();
					JSONObject menusItem = menusArray.getJSONObject(i);
					if (menusItem.has("id")) 
						item.id = menusItem.getString("id");
					if (menusItem.has("name")) 
						item.name = menusItem.getString("name");
					if (menusItem.has("icon")) 
						item.icon = menusItem.getString("icon");
					if (menusItem.has("menu")) {
						// The value is read as a string and parsed again, so "menu" may hold
						// either a nested array or a string containing JSON array text.
						String menu = menusItem.getString("menu");
						JSONArray menuArray= new JSONArray(menu);
						if(menuArray != null){
							for(int j=0;j<menuArray.length();j++){
								JSONObject  menuItem= menuArray.getJSONObject(j);
								CustomLoginSubMemuItem subitem = getSubMenuItem(menuItem);
								item.subMenuArray.add(subitem);
							}
						}
					}
					// An exception anywhere jumps past the outer loop: groups already added stay,
					// and the failing group and all later ones are dropped.
					menuObjArray.add(item);
				}
			}
		}catch(Exception e){
			;
		}
		
	}

	
	//递归加载子目录项数据
	private CustomLoginSubMemuItem getSubMenuItem (JSONObject menuItem) {
		
		// Builds one node and, recursively, its children; a failure stops filling this node but
		// still returns it, so the parent keeps the partly filled item.
		CustomLoginSubMemuItem item = new CustomLoginSubMemuItem ();
		
		try{
			if(menuItem.has("id"))
				item.id = menuItem.getString("id");
			if(menuItem.has("name"))
				item.name = menuItem.getString("name");
			if(menuItem.has("url"))
				item.url = menuItem.getString("url");
			if(menuItem.has("icon"))
				item.icon = menuItem.getString("icon");
			if(menuItem.has("locm"))
				item.locm = menuItem.getString("locm");
			if(menuItem.has("va"))
				item.va = menuItem.getString("va");
			if(menuItem.has("isnew"))
				item.isnew = menuItem.getString("isnew");
			if(menuItem.has("parent"))
				item.parent = menuItem.getString("parent");
			if(menuItem.has("sequ"))
				item.sequ = menuItem.getString("sequ");
			if(menuItem.has("menu")){
				String menu = menuItem.getString("menu");
				JSONArray menuArray= new JSONArray(menu);
				if(menuArray != null){
					for(int j=0; j<menuArray.length();j++){
						JSONObject  submenuItem = menuArray.getJSONObject(j);
						CustomLoginSubMemuItem subitem = getSubMenuItem(submenuItem);
						item.subMenuArray.add(subitem);
					}
				}
				
			}

		}catch(Exception e){
			;
		}
		return item;
	}

	/**
	 * Sets the visibility of the shortcut whose id matches shortitem and saves the list. An entry
	 * that is not from the network and is hidden is removed, while network entries stay with
	 * isShow false. An id that is not listed is added only when isshow is true, through the
	 * last-index branch or, for an empty list, the block after the loop. Hiding an id that is not
	 * listed changes and writes nothing.
	 */
	public void updateShortmenus(Context context,CustomLoginSubMemuItem shortitem, boolean isshow) {
		
		//构建内存快捷目录数据及文件保存
		if(shortObjArray == null)
			shortObjArray = getShortmenusFromFile(context);
					
		boolean isFind = false;
		for(int i=0;i<shortObjArray.size();i++){
			CustomLoginShortMemuItem shortmenuItem = shortObjArray.get(i);
			if(shortitem.id.equals(shortmenuItem.id)){					
				shortmenuItem.isShow = isshow;
				if(shortmenuItem.isFromNet == false && shortmenuItem.isShow == false)
					shortObjArray.remove(i);				
				
				saveShortcut(shortObjArray,getPerShortPath(context));				
				
				break;
			}else if(i==shortObjArray.size() -1 && isFind == false && isshow == true){
				CustomLoginShortMemuItem newshortmenu = new CustomLoginShortMemuItem();
				newshortmenu.id = shortitem.id;
				newshortmenu.force = false;
				newshortmenu.isFromNet = false;
				newshortmenu.isShow = true;				
								
				shortObjArray.add(newshortmenu);
			
				saveShortcut(shortObjArray,getPerShortPath(context));
				break;
			}
		}
		// Covers an empty list, where the loop above never runs.
		if(shortObjArray.size() == 0 && isshow == true){
			CustomLoginShortMemuItem newshortmenu = new CustomLoginShortMemuItem();
			newshortmenu.id = shortitem.id;
			newshortmenu.force = false;
			newshortmenu.isFromNet = false;
			newshortmenu.isShow = true;
			shortObjArray.add(newshortmenu);
			saveShortcut(shortObjArray,getPerShortPath(context));
		}
			
	}

	/**
	 * Returns the isShow flag of the first entry with this id, or false when the id is not in the
	 * list.
	 */
	public boolean isShowShortcut(Context context,String id) { 
		//加载内存快捷目录数据
		if(shortObjArray == null)
			shortObjArray = getShortmenusFromFile(context);
		
		for(int i=0;i<shortObjArray.size();i++){
			CustomLoginShortMemuItem shortmenuItem = shortObjArray.get(i);
			if(id.equals(shortmenuItem.id)){
				return shortmenuItem.isShow;
			}
		
		}
		return false;
	}

	/**
	 * Writes id, force, isFromNet and isShow per entry; if building fails partway, the partial
	 * array still overwrites the file.
	 */
	private void saveShortcut(ArrayList<CustomLoginShortMemuItem> shortcutArray,String path) {
		JSONArray holderArray=new JSONArray();
		try{
			for(int i=0;i<shortcutArray.size();i++){
				CustomLoginShortMemuItem shortitem = shortcutArray.get(i);
				JSONObject holder=new JSONObject();			
				holder.put("id", shortitem.id);
				holder.put("force", shortitem.force);
				holder.put("isFromNet", shortitem.isFromNet);
				holder.put("isShow", shortitem.isShow);
				
				holderArray.put(holder);
			}			
			
		} catch (Exception e) {
		}		
		
		String shortMenu = holderArray.toString();
		FileUtil.writeTxtFile(path, shortMenu);
	}
	
	
	/**
	 * For each shown shortcut, searches each group's direct children in order for the first leaf
	 * with that id. It copies the shortcut's flags onto that menu node itself, which is shared
	 * with menuObjArray, and adds the node to the result. Shortcuts without a matching leaf are
	 * left out, and the output keeps shortcut order; an empty menu tree gives an empty result.
	 */
	public ArrayList<CustomLoginSubMemuItem> getShortMenus(Context context) {		
		//加载内存快捷目录数据
		if(shortObjArray == null)
			shortObjArray = getShortmenusFromFile(context);
		
		ArrayList<CustomLoginSubMemuItem> items = new ArrayList<CustomLoginSubMemuItem> ();
		for (int i = 0; i < shortObjArray.size(); i++) {
			 CustomLoginShortMemuItem item = shortObjArray.get(i);
			 if(item.isShow){					 
				 boolean isFind = false;
				 
				 for (int j = 0; j < menuObjArray.size(); j++) {
					 CustomLoginMemuItem menuitem = menuObjArray.get(j);
					 for (int k = 0; k < menuitem.subMenuArray.size(); k++){
						 CustomLoginSubMemuItem submenuitem = menuitem.subMenuArray.get(k);
						 
						CustomLoginSubMemuItem findvalue = getSubMenu(item.id,submenuitem);
						if(findvalue == null) continue;
						
						isFind = true;
						findvalue.force = item.force;
						findvalue.isFromNet = item.isFromNet;
						findvalue.isShow = item.isShow;
						items.add(findvalue);
						
							
						// Stops at the first match inside this group, and isFind then ends the
						// search over further groups.
						break;
					 }
					 
					 if(isFind) break;
				 }
			 }
		}
		
		return items;
	}
	
	/**
	 * Depth-first search that compares ids only on leaves, so a node with children is never
	 * returned even when its own id matches; a null or empty id matches nothing.
	 */
	private CustomLoginSubMemuItem getSubMenu(String id,CustomLoginSubMemuItem item) {
		CustomLoginSubMemuItem menuvalue = null;
		
		if(item.subMenuArray.size() > 0){
			 for (int i = 0; i < item.subMenuArray.size(); i++) {
				 CustomLoginSubMemuItem subitem = item.subMenuArray.get(i);
					 
				menuvalue = getSubMenu(id,subitem);
				if(menuvalue != null)
					return  menuvalue;
			 }
			 
		} else if(id != null && id.length() > 0){
			 if(item.id != null && id.equals(item.id)){
				 menuvalue = item;	
			 }
		}	 
		return menuvalue;
	}

	/**
	 * Returns a new list holding the same item objects; an index outside the range gives an empty
	 * list.
	 */
	public ArrayList<CustomLoginSubMemuItem> getSubMenus(int index) {
		ArrayList<CustomLoginSubMemuItem> subitems = new  ArrayList<CustomLoginSubMemuItem>();
		if(index >=0 && index < menuObjArray.size()){
			CustomLoginMemuItem item = menuObjArray.get(index);
			
			subitems.addAll(item.subMenuArray);
		}
		
		return subitems;
	}

	/**
	 * Collects the direct children of every group, keeping the first entry for each id.
	 */
	public ArrayList<CustomLoginSubMemuItem> getAllSubMenus() {
		ArrayList<CustomLoginSubMemuItem> subitems = new  ArrayList<CustomLoginSubMemuItem>();
		
		//遍历所有一级目录下的所有菜单数据
		for (int i = 0; i<  menuObjArray.size(); i++){
			CustomLoginMemuItem item = menuObjArray.get(i);
			
			for (int j = 0; j<  item.subMenuArray.size(); j++){
				CustomLoginSubMemuItem item1 = item.subMenuArray.get(j);
				
				//a.数据ID为空
				//b.所有菜单数据
				boolean isExisted = false;
				for(int k=0;k < subitems.size();k++){
					CustomLoginSubMemuItem item2 = subitems.get(k);
					// The empty-id test sits inside this loop, which does not run while subitems
					// is still empty. An entry with an empty id is therefore added only if it
					// comes first, and later ones are dropped.
					if(item1.id == null || item1.id.length() ==0 ){
						isExisted = true;
						break;
					}else if(item1.id.equals(item2.id)){
						isExisted = true;
						break;
					}
				}
				if(isExisted == false)
					subitems.add(item1);
			}
		}
		
		return subitems;
	}
	
}
