/*
 * Classifies a link string by its prefix and extracts the part a caller acts on. parseUrl matches
 * prefixes without regard to case on a lowercased copy. It cuts the remainder from the original
 * string, so that text keeps its case, appends it to the caller's buffer and returns a URLType
 * that says how to treat it. Strings with no known prefix are read either as a function call or as
 * a local file path. The class also holds named script command strings.
 */
package com.welmerex.gaea.client.core.logic;

import com.welmerex.gaea.client.util.Utils;

public class UrlUtil {
	
	/**
	 * Kinds of link; parseUrl produces every constant except URL_SYSFILE and URL_CACHE.
	 */
	public static enum URLType {
		URL_HTTP, URL_FILE, URL_SCRIPT,URL_JAVASCRIPT,URL_SERVERSCRIPT,URL_DOWNLOADSCRIPT,URL_LOCALRES,URL_SYSFILE,URL_CACHE,//cache
		URL_PREVIEWSCRIPT,//PREVIEW
		URL_OPENFILE,URL_POPCONTEXTMENU//弹出右键菜单
	}

	/**
	 * Appends to param without clearing it, so pass an empty buffer to get only this link's
	 * payload; a null ref throws at toLowerCase. The first matching prefix wins, so the order of
	 * the branches matters.
	 */
	public static URLType parseUrl(String ref, StringBuffer param) {
		URLType retType=URLType.URL_HTTP;
		String ref2=ref.toLowerCase();
		// The full URL is kept as is, with the default URL_HTTP type.
		if(ref2.startsWith("http://") || ref2.startsWith("https://")) //普通http 协议
		{
			param.append(ref);
		}
		else if(ref2.startsWith("javascript:")) {//javascript
			param.append(ref.substring("javascript:".length()));
			
			retType=URLType.URL_JAVASCRIPT;
		}else if(ref2.startsWith("script:popmenu(")){//弹出右键菜单，参数保留左括号
			param.append(ref.substring("script:popmenu".length()));
			
			retType=URLType.URL_POPCONTEXTMENU;
		}else if(ref2.startsWith("script:")) {//js脚本
			
			String scriptCmd=ref.substring("script:".length());
			param.append(scriptCmd);
			
			retType=URLType.URL_SCRIPT;
		}else if(ref2.startsWith("ftp://")||ref2.startsWith("scp://")||ref2.startsWith("sftp://")) //ftp/scp/sftp 协议
		{
			param.append(ref);
		}else if(ref2.startsWith("action=")|| ref2.startsWith("disk:")||ref2.startsWith("datasource://"))//UMSS http请求
		{
			param.append(ref);
		}else if(ref2.startsWith("tel:")) {//通话
			
			param.append(ref.substring("tel:".length()));
			
			retType=URLType.URL_SCRIPT;
		}
		else if(ref2.startsWith("res:")){
			param.append(ref.substring("res:".length()));
			
			retType=URLType.URL_LOCALRES;
		}
		else if(ref2.startsWith("sys:")){
			param.append(ref.substring("sys:".length()));
			
			retType=URLType.URL_LOCALRES;
		}
		else if(ref2.startsWith("sendsms:")){
			param.append(ref.substring("sendsms:".length()));
			
			retType=URLType.URL_SCRIPT;
		}
		else if(ref2.startsWith("open:")){
			param.append(ref.substring("open:".length()));
			
			retType=URLType.URL_SCRIPT;
		}
		else if(ref2.startsWith("browser:")){
			param.append(ref.substring("browser:".length()));
			
			retType=URLType.URL_SCRIPT;
		}
		else if(ref2.startsWith("exe:")){
			param.append(ref.substring("exe:".length()));
			
			retType=URLType.URL_SCRIPT;
		}
		else if(ref2.startsWith("enterservice:")){
			param.append(ref.substring("enterservice:".length()));
			
			retType=URLType.URL_SCRIPT;
		}
		else if(ref2.startsWith("server:")){
			param.append(ref.substring("server:".length()));
			
			retType=URLType.URL_SERVERSCRIPT;
		}
		else if (ref2.startsWith("download@")||ref2.startsWith("download:")) {
			param.append(ref.substring("download:".length()));
			
			retType=URLType.URL_DOWNLOADSCRIPT;
		}
		//preview:参数 视屏预览
		else if (ref2.startsWith("preview:"))
		{
			param.append(ref.substring("preview:".length()));
			
			retType=URLType.URL_PREVIEWSCRIPT;
		}
		else if (ref2.startsWith("openfile:")) {
			param.append(ref.substring("openfile:".length()));
			
			retType=URLType.URL_OPENFILE;
		}
		else if (ref2.startsWith("cache@")) {
			param.append(ref.substring("cache@".length()));
			
			retType=URLType.URL_HTTP;
		}
		else if (!ref2.startsWith("/")&&!ref2.startsWith("\\")&&ref2.indexOf("(")>0&&ref2.indexOf(")")>0) {
			param.append(ref);
			
			retType=URLType.URL_JAVASCRIPT;
		}
		else {//本地文件
			
			URLType urlType = URLType.URL_FILE;
			String fileUrl = ref;

			// Forward slashes become backslashes, so "/data/a.txt" becomes "\data\a.txt" before
			// the leading-backslash test.
			fileUrl = fileUrl.replace('/', '\\');

			// Only such rooted paths are resolved through Utils.getFileFullPath; a relative name
			// like "a.txt" returns URL_FILE with nothing appended to param.
			if (fileUrl.startsWith("\\")) {
				param.append(Utils.getFileFullPath("", fileUrl, "", null));

			}
			return urlType;
		}
		return retType;
	}

	
	
	/**
	 * Script command names as plain strings; parseUrl does not refer to them.
	 */
	public static String SCRIPT_CLOSE="close";	//关闭当前窗口
	public static String SCRIPT_EXIT="exit";	 //退出UMCC
	public static String SCRIPT_FORCEEXIT="forceexit";	 //强制退出
	public static String SCRIPT_EXITAPP="exitapp";	//退出当前应用
	public static String SCRIPT_RELOADAPP="reloadapp";	//重新加载应用
	public static String SCRIPT_GOAPPHOME="goapphome";	//返回应用主页
	public static String SCRIPT_SAVESETTING="savesetting";//启动参数保存
	public static String SCRIPT_SAVEADVSETTING="saveadvsetting";//高级设置保存
	public static String SCRIPT_SAVEUSERINFO = "savauserinfo";
	public static String SCRIPT_SMS="sms";//发送短信
	public static String SCRIPT_BACK="back";//返回
	public static String SCRIPT_CANCEL="cancel";//取消
	public static String SCRIPT_REFRESH="refresh";//刷新或者再次下载本地配置文件
	public static String SCRIPT_RECORD="record";//录音
	public static String SCRIPT_DOSETUP="dosetup";//安装
	public static String SCRIPT_DOUNLOAD="dounload";//下载
	public static String SCRIPT_SRVMNG_LIST="srvmng.list";//服务管理请求
	public static String SCRIPT_SRVMNG_UPDATE="srvmng.update";//服务管理更新服务配置
	public static String SCRIPT_SRVMNG_START="srvmng.start";//服务管理启动服务
	public static String SCRIPT_GOHOME="gohome";//返回umcc主页
	public static String SCRIPT_GOSETTING="gosetting";//启动参数设置界面
	public static String SCRIPT_DOADVSETTING="doadvsetting";//自动升级默认保存位置
	public static String SCRIPT_NETVSETTING="donetsetting";//网络设置
	public static String SCRIPT_CLEARCACHE ="doclearcache";//清除缓存
	public static String SCRIPT_GOHELP="gohelp";//进入帮助界面
	public static String SCRIPT_GOABOUT="goabout";//关于
	public static String SCRIPT_GOREGISTER="goregister";//注册
	public static String SCRIPT_GOGAEAUPDATE="gogaeaupdate";//进入自动升级管理界面
	public static String SCRIPT_GODOWNLOAD="godownload";//进入下载管理界面
	public static String SCRIPT_GOSWITCHAPP="goswitchapp";//切换应用
	public static String SCRIPT_OPENAPPLICATION="openapplication";//打开其他的客户端应用程序
	public static String SCRIPT_GOPADSETTING="gopadsetting";//pad-进入设置界面
	public static String SCRIPT_DOPADADVSETTING="dopadadvsetting";//pad-高级设置-自动升级默认保存位置
	public static String SCRIPT_DOPADUPDATECLIENT="dopadupdateclient";//pad-更新应用客户端
	public static String SCRIPT_GETCHANNELS="getchannels";//获取推送频道
	public static String SCRIPT_SUBSCRIBE="subscribe";//订阅新的频道
	public static String SCRIPT_UNSUBSCRIBE="unsubscribe";//退出频道
	public static String SCRIPT_DOCLIST="doclist";//显示最新文档的id列表
	public static String SCRIPT_GETDOC="getdoc";//订阅成功，轮询拉取最新文档
	public static String SCRIPT_GETDOCANDCLOSE="closeandgetdoc";//关闭窗口并拉取最新文档
	public static String SCRIPT_SHOWDOCLIST="showpushdocidlist";//订阅成功，轮询拉取最新文档 返回文档ID数组
	public static String SCRIPT_CLEARDOCLIST="clearpushdocidlist";//清空notice-doc入库的文档id
	public static String SCRIPT_CLEARDOCLIST_="clearpushdocidlist_"; //清空notice-doc入库的文档id 不发网络请求（即关闭窗口）
	public static String SCRIPT_CLOSEPUSH = "closepush";
	public static String SCRIPT_LINKTEST =	"linktest";	//连通性测试
	public static String SCRIPT_AUTOLINKTEST =	"autolinktest";	//连通性测试
	public static String SCRIPT_HANDLINKTEST =	"handlinktest";	//连通性测试
	public static String SCRIPT_ITEMLINKTEST =	"itemlinktest";	//连通性测试
	public static String SCRIPT_PRINT="print";    //打印文档
	public static String SCRIPT_ENTERAPPFAILED="enterappfailed";//自动升级完成后，如果配置中心不可用，此脚本用于心跳检测
	public static String SCRIPT_SETUPDECODE="setupdecode";//安装编码
}
