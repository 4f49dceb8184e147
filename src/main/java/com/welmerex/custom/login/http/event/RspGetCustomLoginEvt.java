/*
 * Parses the login reply. Plain fields and the baseinfo, task, version and sessionparm blocks fill
 * this object's public fields and model objects. The name, tenant id, image URL, blog and
 * trade-type values are pushed into CustomLoginGlobal, and md5, short and menus are written to
 * files under data/sys. Once a user id is known, initShortDataByUserid merges the user's saved
 * shortcut list with the server list and hands the result to CustomLoginGlobal. The steps run in a
 * fixed order; any exception stops the rest and returns false, but global updates and files
 * written before it stay.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.model.CustomLoginLocTask;
import com.welmerex.custom.login.model.CustomLoginMyDataInfo;
import com.welmerex.custom.login.model.CustomLoginSessionparam;
import com.welmerex.custom.login.model.CustomLoginShortMemuItem;
import com.welmerex.custom.login.model.CustomLoginVersion;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspGetCustomLoginEvt extends RspCustomLoginEvent {
	/**
	 * These objects are created up front, so they are non-null even when the reply lacks their
	 * block; only the keys present overwrite their fields.
	 */
	public CustomLoginVersion versionObj=new CustomLoginVersion();
	public CustomLoginLocTask locObj=new CustomLoginLocTask();
	public CustomLoginSessionparam sessionObj=new CustomLoginSessionparam();
	public String code;
	public String message;
	public String first;
	public String noticemsg;
	public String pnsurl;
	public String name;
	
	public CustomLoginMyDataInfo mydatainfoObj=new CustomLoginMyDataInfo();
	
	public RspGetCustomLoginEvt() {
		super(101);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		try{
			JSONObject jsonObject = new JSONObject(jsonstr);
			boolean isHas;
			isHas = jsonObject.has("code");
			if(isHas){
				code = jsonObject.getString("code");
			}
			isHas = jsonObject.has("message");
			if(isHas){
				message = jsonObject.getString("message");
			}
			isHas = jsonObject.has("first");
			if(isHas){
				first = jsonObject.getString("first");
			}
			isHas = jsonObject.has("pnsurl");
			if(isHas){
				pnsurl = jsonObject.getString("pnsurl");
			}
			isHas = jsonObject.has("name");
			if(isHas){
				name = jsonObject.getString("name");
				CustomLoginGlobal.getGlobal().initLoginName(name);
			}
			isHas = jsonObject.has("tenantid");
			if(isHas){
				CustomLoginGlobal.getGlobal().initLoginTenantId(jsonObject.getString("tenantid"));
			}
			isHas = jsonObject.has("images_url");
			if(isHas){
				CustomLoginGlobal.getGlobal().initImageUploadUrl(jsonObject.getString("images_url"));
			}
			
			isHas = jsonObject.has("noticemsg");
			if(isHas){
				noticemsg = jsonObject.getString("noticemsg");
			}
			isHas=jsonObject.has("md5");
			if(isHas){
				FileUtil.writeTxtFile("data/sys/client_auth_md5", jsonObject.getString("md5"));//缓存内容的md5，检查更新的时候重要参数
			}
			
			String baseinfo = null;
			JSONObject baseinfoObject = null;
			isHas = jsonObject.has("baseinfo");
			if(isHas){
				baseinfo = jsonObject.getString("baseinfo");
				// Each nested block is read as text and parsed again; if it is not an object, this
				// throws and the whole parse ends with false.
				baseinfoObject = new JSONObject(baseinfo);
				if(baseinfoObject!=null){
					if(baseinfoObject.has("code"))
						mydatainfoObj.account = baseinfoObject.getString("code");
					if(baseinfoObject.has("name"))
						mydatainfoObj.name = baseinfoObject.getString("name");
					if(baseinfoObject.has("sex"))
						mydatainfoObj.sex = baseinfoObject.getString("sex");
					if(baseinfoObject.has("email"))
						mydatainfoObj.email = baseinfoObject.getString("email");
					if(baseinfoObject.has("mobile"))
						mydatainfoObj.mobile = baseinfoObject.getString("mobile");
					if(baseinfoObject.has("pic"))
						mydatainfoObj.pic = baseinfoObject.getString("pic");
					if(baseinfoObject.has("tenantName"))
						mydatainfoObj.tenantName = baseinfoObject.getString("tenantName");
					// getBoolean throws on a value that is not boolean, which stops the remaining
					// parse.
					if(baseinfoObject.has("mobileBind"))
						mydatainfoObj.mobileBind = baseinfoObject.getBoolean("mobileBind");
				}
			}
			
			isHas = jsonObject.has("task");
			if(isHas){
				locObj.task = jsonObject.getString("task");
				
				// taskinfo is read only when task is present.
				isHas = jsonObject.has("taskinfo");
				if(isHas){
					locObj.taskinfo = jsonObject.getString("taskinfo");
				}
			}
			
			String version = null;
			JSONObject versionObject = null;
			isHas = jsonObject.has("version");
			if(isHas){
				version = jsonObject.getString("version");
				versionObject = new JSONObject(version);
				if(versionObject!=null){
					if(versionObject.has("clientversion"))
						versionObj.clientversion = versionObject.getString("clientversion");
					if(versionObject.has("clienturl"))
						versionObj.clienturl = versionObject.getString("clienturl");
					// isforce and isinc become true only for the text 1 (in any case); any other
					// value gives false.
					if(versionObject.has("isforce"))
						versionObj.isforce = versionObject.getString("isforce").equalsIgnoreCase("1");
					if(versionObject.has("msg"))
						versionObj.msg = versionObject.getString("msg");
					if(versionObject.has("appversion"))
						versionObj.appversion = versionObject.getString("appversion");
					if(versionObject.has("appurl"))
						versionObj.appurl = versionObject.getString("appurl");
					if(versionObject.has("isinc"))
						versionObj.isIncUpdate = versionObject.getString("isinc").equalsIgnoreCase("1");
				}
			}
			
			String sessionparam = null;
			JSONObject sessionObject = null;
			isHas = jsonObject.has("sessionparm");
			if(isHas){
				sessionparam = jsonObject.getString("sessionparm");
				sessionObject = new JSONObject(sessionparam);
				if(sessionObject!=null){
					if(sessionObject.has("userid"))
						sessionObj.userid = sessionObject.getString("userid");
					if(sessionObject.has("chtype"))
						sessionObj.chtype = sessionObject.getString("chtype");
					if(sessionObject.has("chsiauth"))
						sessionObj.chsiauth = sessionObject.getString("chsiauth");
					if(sessionObject.has("loctype"))
						sessionObj.loctype = sessionObject.getString("loctype");
					if(sessionObject.has("pgpsto"))
						sessionObj.pgpsto = sessionObject.getString("pgpsto");
					if(sessionObject.has("cgpsto"))
						sessionObj.cgpsto = sessionObject.getString("cgpsto");
					if(sessionObject.has("googleto"))
						sessionObj.googleto = sessionObject.getString("googleto");
					if(sessionObject.has("baiduto"))
						sessionObj.baiduto = sessionObject.getString("baiduto");
					if(sessionObject.has("lbsrole"))
						sessionObj.lbsrole = sessionObject.getString("lbsrole");
				}
			}
			
			String shortMenu = null;
			isHas = jsonObject.has("short");
			if(isHas){
				shortMenu = jsonObject.getString("short");
				// The shortcut list is saved only when code is 2. This must happen before the
				// user-id block below, whose merge reads client_auth_short.
				if(code!=null && code.equals("2")){
					FileUtil.writeTxtFile("data/sys/client_auth_short", shortMenu);
				}
			}
			
			// 初始化快捷菜单
			if (sessionObj.userid != null && sessionObj.userid.length() > 0) {
				// Runs only when sessionparm supplied a non-empty userid; that id is registered
				// globally before the shortcut merge.
				CustomLoginGlobal.getGlobal().initLoginUserId(sessionObj.userid);
				
				String path = Global.getGlobal().getFileRootPath()
						+ "data/sys/client_auth_short.json";

				File file = new File(path);
				// An existing client_auth_short.json is renamed to the per-user name
				// pershort_<userid> before the merge reads that user's saved list.
				if (file.exists()) {
					file.renameTo(new File( Global.getGlobal().getFileRootPath()+ 
							"data/sys/pershort_"+sessionObj.userid));
				}
				initShortDataByUserid(sessionObj.userid);
			}
			
			String menus = null;
			isHas = jsonObject.has("menus");
			if(isHas){
				menus = jsonObject.getString("menus");
				// Menus are likewise written only when code is 2.
				if(code!=null && code.equals("2"))
					FileUtil.writeTxtFile("data/sys/client_auth_menus.json", menus);
			}
			
			isHas = jsonObject.has("blogall");
			if(isHas){
				CustomLoginGlobal.getGlobal().initBlogAll(jsonObject.getString("blogall"));
			}
			
			isHas = jsonObject.has("cm_trade_type");
			if(isHas){
				CustomLoginGlobal.getGlobal().initCmTradeType(jsonObject.getString("cm_trade_type"));
			}
			
		}
		catch(Exception e){
			// Any failure in the steps above lands here; work already done, such as global values
			// and written files, is not undone.
			Log.e("exception="+e.getMessage());
			return false;
		}
		
		return true;
	} 
	
	/**
	 * Builds the shortcut list in two passes: first the user's saved list from pershort_<userid>,
	 * then the server list from client_auth_short. They are merged so that new server items lead
	 * and saved items keep their order. Example: saved [C] and server [A, B] give [A, B, C]. Saved
	 * items marked as coming from the server that the server no longer lists are dropped at the
	 * end.
	 */
	private void initShortDataByUserid(String userid) {

		// idList mirrors pershortList index for index, so indexOf on an id finds the matching
		// item.
		ArrayList<String> idList = new ArrayList<String>();
		String shortmenu = null;
		CustomLoginShortMemuItem shortmenuitem = null;
		JSONArray shortArray = null;
		JSONObject shortItem = null;
		
		// Holds saved items that came from the server. Each id the server still lists is removed
		// in the second pass, so whatever remains is deleted.
		HashMap<String, CustomLoginShortMemuItem> localNetidHashMap = new HashMap<String, CustomLoginShortMemuItem>();
		ArrayList<CustomLoginShortMemuItem> pershortList=new ArrayList<CustomLoginShortMemuItem>();

		String personPath = "data/sys/pershort_" + userid;
		shortmenu = FileUtil.readTxtFile(personPath, null);
		// A read or parse failure in either pass is ignored; items gathered before it are kept and
		// the method goes on.
		try {
			shortArray = new JSONArray(shortmenu);

			if (shortArray != null) {
				for (int i = 0; i < shortArray.length(); i++) {
					shortmenuitem = new CustomLoginShortMemuItem();

					shortItem = shortArray.getJSONObject(i);

					if (shortItem.has("id")) {
						shortmenuitem.id = shortItem.getString("id");
					}

					shortmenuitem.force = false;
					if (shortItem.has("isFromNet")) {
						shortmenuitem.isFromNet = shortItem
								.getBoolean("isFromNet");

					} else {
						shortmenuitem.isFromNet = false;
					}

					if (shortItem.has("isShow")) {
						shortmenuitem.isShow = shortItem.getBoolean("isShow");
					} else {
						shortmenuitem.isShow = true;
					}

					// Saved items that are both hidden and local-only are dropped. Hidden server
					// items are kept, so a forced server entry can show them again.
					if (shortmenuitem.isFromNet || shortmenuitem.isShow) {
						if (shortmenuitem.isFromNet) {
							localNetidHashMap.put(shortmenuitem.id,
									shortmenuitem);
						}
						pershortList.add(shortmenuitem);
						idList.add(shortmenuitem.id);
					}
				}
			}
		} catch (Exception e) {
		}

		// 获取net中的
		shortmenu = FileUtil.readTxtFile(
				"data/sys/client_auth_short", null);
		try {
			shortArray = new JSONArray(shortmenu);

			if (shortArray != null) {
				// Walks the server list from last to first and inserts new items at the front, so
				// they end up in server order ahead of the saved ones. With A, B, item B goes in
				// first and A then lands before it.
				for (int i = shortArray.length(); i > 0; i--) {
					shortmenuitem = new CustomLoginShortMemuItem();
					shortItem = shortArray.getJSONObject(i - 1);

					if (shortItem.has("id")) {
						shortmenuitem.id = shortItem.getString("id");
						localNetidHashMap.remove(shortmenuitem.id);
					}

					if (shortItem.has("force")) {
						shortmenuitem.force = shortItem.getBoolean("force");
					}

					shortmenuitem.isFromNet = true;
					shortmenuitem.isShow = true;
					// An id that is already saved keeps its position and takes the server's force
					// flag; force makes it visible even if the user hid it.
					if (idList.contains(shortmenuitem.id)) {
						int position = idList.indexOf(shortmenuitem.id);
						CustomLoginShortMemuItem updateshortmenuitem=pershortList.get(position);
						updateshortmenuitem.force = shortmenuitem.force;

						updateshortmenuitem.isFromNet = true;

						if (updateshortmenuitem.force) {
							updateshortmenuitem.isShow = true;
						}
					} else {
						pershortList.add(0,shortmenuitem);
						idList.add(0, shortmenuitem.id);
					}
				}
			}
		} catch (Exception e) {
		}

		Iterator<String> iterator = localNetidHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			CustomLoginShortMemuItem delshortmenuitem = localNetidHashMap
					.get(iterator.next());
			// The map holds the same instances that were added to pershortList, so remove drops
			// exactly those items.
			pershortList.remove(delshortmenuitem);
		}

		CustomLoginGlobal.getGlobal().initShortcut(pershortList,personPath);
		
	}
	
}
