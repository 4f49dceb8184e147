/*
 * Reads a setting XML document into a fresh SettingInfo of public fields, and writes those fields
 * back out as XML. loadSetting parses the given path through DomParser. It fills each field from a
 * child node of the root and applies a default where a node is absent or empty. For the home,
 * user-defined home and delay-time nodes it also pushes derived values into Global and EventObj.
 * saveSetting turns the current fields into one XML string and passes it to FileUtil to write at a
 * fixed path. Every node that loadSetting reads is written by saveSetting under the same tag and
 * attribute names.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

public class SettingInfo {
    /**
     * Filled from the apnsetting node: isshow, type and selected attributes plus the name, apn,
     * user and password children; each stays "" or false when its part is absent.
     */
    public boolean apnIsshow_ = false;
    public String apnType_ = "";
    public String apnSelected = "";
    public String apnName_ = "";
    public String apnApn_ = "";
    public String apnUser_ = "";
    public String apnPassword_ = "";
    
    
    
    /**
     * Filled from the apntype node: isshow and proxyenable are true only for a case-insensitive
     * "true", proxyip is raw text, and proxyport is parsed by Utils.parseToInt with 80 passed
     * alongside, the same as the field default.
     */
    public boolean apntypeIsshow = false;
    public String   proxyip="";
    public int proxyport=80;
    public boolean proxyenable=false;
    
    /**
     * isShowTimeout stays true unless the isshowtimeout text is exactly "false"; isNewProc becomes
     * true only for exactly "true", so both checks are case-sensitive, unlike isprintlog.
     */
    public boolean          isShowTimeout = true;
    public boolean          isNewProc   = false;
    public String           ip_ = "";
    /**
     * Ports are kept as text, taken unparsed from the normalport and sslport children of the port
     * node.
     */
    public String           port_ = "8001";
    public String           sslPort_ = "8443";
    public boolean          useHttps_ = false;
    public String           apn_ = "";
    /**
     * After loading, this holds either a value starting with "sys:apps" that is longer than 8
     * characters, or "".
     */
    public String           homeUrl_ = "";
    public String           userDefinedHomeIdUrl_="";
    public boolean          isPasswordProtect_ = false;
    /**
     * No initializer, so this stays null unless a protect node with a password child is present.
     */
    public String           userEncryptPassWord_;
    public String           language_ = "CN";
    public String           userName_ = "";
    public String           userPhoneNum_ = "";
    public String                xpushNotificationStyle_  = "1";//xpush的提醒方式，默认是1
    
    
    public String           ec_ = "";
    
    
    public String           password_="";
    public String           title_="";
    /**
     * Loading turns an absent or empty savecachedays node into "3".
     */
    public String           saveCacheDays_="";
    public String           fontsize="14";//默认字体放大字号
    
    /**
     * Raw delaytime text; the value actually put into Global is derived from it in loadSetting.
     */
    public String           delayTime_="";
    
    /////////////////////////////////////////
    public boolean          isPNSPush_ = false;
    /**
     * Derived by splitting the URL in newpush/param; these fields keep their declared values when
     * the newpush node is absent.
     */
    public String           pnsPushIp_ = "";
    public int              pnsPollPort_ = -1;	
    public String			pnsServiceUrl_ = "";
    public boolean			isPnsNeedPoll_ = false;
    public String			pnsUrlParam_ = "";
    public String			pnspushType_ = "";
    public boolean			isPnsRegister_=false;
    public boolean  isprintlog_ = false;
    
    /**
     * Trimmed integer from newpush/maxdocid; 0 when that node is missing or its text is not a
     * number.
     */
    public int pnsMaxDocid_=0;
    public long pushFrequency_ = 120;//定义pns消息推送轮询频率
    
    public int pushTimeout=40;//连接推送服务器超时时间，默认40
    
    public boolean isNewServer_ = false;
    public String bcsUrl_ = "";
    public String bcsSslUrl_ = "";
    public String pnsUrl_ = "";
    public String pnsSslUrl_ = "";
    /**
     * Overwritten only when the newip or newport node is present, so an absent node keeps "" or
     * "80".
     */
    public String newIp="";
    public  String newPort="80";
    /***************************************************************************
     * 加载配置文件
     */
    public static SettingInfo loadSetting(Context aContext,String  path) {
        // Returns null when DomParser gives no root. Otherwise each field starts at its declared
        // default and changes only where a node is found. The ip, port (with normalport and
        // sslport), home and register (with name and phone) nodes are read without a null check,
        // so the file has to contain them.
        SettingInfo sInfo = new SettingInfo();
        // 获取配置文件
        DomElement setting = DomParser.parseXmlFile(path, aContext);
        if (setting == null) {
            sInfo = null;
        } else {
            // 地址节点
            DomElement ipDom = setting.selectChildNode("ip");
            sInfo.ip_ = ipDom.getText();
            
            DomElement xpushnotificationstyleDom = setting.selectChildNode("xpushnotificationstyle");
            // A missing node and an empty text both end as "1".
            if(xpushnotificationstyleDom != null){
                sInfo.xpushNotificationStyle_ = xpushnotificationstyleDom.getText();
                if(sInfo.xpushNotificationStyle_.equals("")){
                    sInfo.xpushNotificationStyle_="1";
                }
            }else{
                sInfo.xpushNotificationStyle_ = "1";
            }
            //标题
            DomElement titleDom = setting.selectChildNode("title");
            if(titleDom != null){
                sInfo.title_ = titleDom.getText();
            } 
            
            DomElement isprintlogDom = setting.selectChildNode("isprintlog");
            if(isprintlogDom != null){
            	// Case-insensitive, so "TRUE" or "True" also turns logging on; an absent node
            	// keeps false.
            	sInfo.isprintlog_ = "true".equalsIgnoreCase(isprintlogDom.getText());
            }
            
            // 地址端口
            DomElement portDom = setting.selectChildNode("port");
            String attrValue = portDom.getAttribute("ishttps");
            // Only the text "true" in any case turns on https; the sslport is loaded either way.
            sInfo.useHttps_ = attrValue.equalsIgnoreCase("true");
            
            DomElement normalportDom = portDom.selectChildNode("normalport");
            sInfo.port_ = normalportDom.getText();
            
            DomElement sslportDom = portDom.selectChildNode("sslport");
            sInfo.sslPort_ = sslportDom.getText();
            
            // APN
            DomElement apnDom = setting.selectChildNode("apn");
            if (apnDom != null) {
                // The apn text is reset to "" when the node is absent, so any earlier value does
                // not carry over.
                sInfo.apn_ = apnDom.getText();
            } else {
                sInfo.apn_ = "";
            }			
            
            // 主页
            DomElement homeDom = setting.selectChildNode("home");
            sInfo.homeUrl_ = homeDom.getText();
            // Only a home of the form sys:apps:<appid> (or sys:apps/<appid>, as the advanced
            // settings save it) is kept. substring(9) skips the nine characters of "sys:apps:", so
            // "sys:apps:abc" gives appid "abc". Any other value is cleared.
            if(sInfo.homeUrl_.length()>8 && sInfo.homeUrl_.startsWith("sys:apps"))
            {
            	String str = sInfo.homeUrl_;
            	str = str.substring(9);//sys:apps:开始
            	// The appid goes to Global, while homeUrl_ keeps the full sys:apps value so that
            	// saveSetting writes it back unchanged.
            	Global.getGlobal().specifiedAppid_ = str;
            }
            else{
            	sInfo.homeUrl_= "";
            }
            
            
            DomElement userDefinedHomeDom = setting.selectChildNode("userdefinedhome");
            if(userDefinedHomeDom != null){
            	sInfo.userDefinedHomeIdUrl_ = userDefinedHomeDom.getText();
            	// Same length and prefix test as the home node, but the appid goes to
            	// EventObj.HOMEAPPID. An absent node leaves userDefinedHomeIdUrl_ as "" and
            	// HOMEAPPID untouched.
            	if(sInfo.userDefinedHomeIdUrl_.length()>8 && sInfo.userDefinedHomeIdUrl_.startsWith("sys:apps"))
                {
            		String str = sInfo.userDefinedHomeIdUrl_;
                    str = str.substring(9);//sys:apps:开始
                    EventObj.HOMEAPPID = str;
                }
            	else{
            		sInfo.userDefinedHomeIdUrl_= "";
            	}
            }
            
            //启动画面的延时间时间
            DomElement delayTime =  setting.selectChildNode("delaytime");
            if(delayTime != null){
            	sInfo.delayTime_ = delayTime.getText();
            	// Non-empty text is parsed (1 passed alongside) and multiplied by 1000, so "3"
            	// gives 3000. Empty text sets 10 directly. A missing node leaves Global.delayTime_
            	// as it was.
            	if(sInfo.delayTime_.length()>0){
            		Global.getGlobal().delayTime_ = Utils.parseToInt(sInfo.delayTime_, 1)*1000;
            	}
            	else{
            		Global.getGlobal().delayTime_ = 10;
            	}
            }
            
            
            
            
            // 语言
            DomElement languageDom = setting.selectChildNode("language");
            if(languageDom != null){
            	sInfo.language_ = languageDom.getText();
            }
            
            // 注册信息
            DomElement registerDom = setting.selectChildNode("register");
            // 姓名
            DomElement nameDom = registerDom.selectChildNode("name");
            // Name and phone are unescaped here because saveSetting escapes them with
            // Utils.escapexml; ec below gets the same treatment.
            sInfo.userName_ = Utils.unescapeXml(nameDom.getText());
            // 电话
            DomElement phoneDom = registerDom.selectChildNode("phone");
            sInfo.userPhoneNum_ = Utils.unescapeXml(phoneDom.getText());
            
            // EC
            DomElement ec = registerDom.selectChildNode("ec");
            if (ec != null) {
                sInfo.ec_ = Utils.unescapeXml(ec.getText());
            }
            

            // 密码保护
            DomElement protectDom = setting.selectChildNode("protect");
            if (protectDom != null) {
                attrValue = protectDom.getAttribute("isshow");
                // The isshow attribute is compared case-insensitively; a protect node without a
                // password child leaves userEncryptPassWord_ null.
                sInfo.isPasswordProtect_ = attrValue.equalsIgnoreCase("true");
            
	            DomElement passwordDom = protectDom.selectChildNode("password");
	            if ( passwordDom != null ) {
	                sInfo.userEncryptPassWord_ = passwordDom.getText();
	            }
            }
            
            
            //缓存文件存储的最大天数
            
            DomElement saveCacheDaysDom = setting.selectChildNode("savecachedays");
            if ( saveCacheDaysDom != null ) {
            	sInfo.saveCacheDays_ = saveCacheDaysDom.getText();
            }else{
            	sInfo.saveCacheDays_="";
            }
            // Runs after both branches, so an absent node and an empty text both give the default
            // "3".
            if("".equals(sInfo.saveCacheDays_))
            {
            	sInfo.saveCacheDays_="3";
            }
            
            //字体放大字号
            DomElement fontsizeDom = setting.selectChildNode("fontsize");
            // A present but empty fontsize node keeps the empty text; only an absent node restores
            // "14".
            if ( fontsizeDom != null ) {
            	sInfo.fontsize = fontsizeDom.getText();
            }else{
            	sInfo.fontsize = "14";
            }
            
            // APN设置
            DomElement apnsettingDom = setting.selectChildNode("apnsetting");
            if (apnsettingDom != null) {
            	// The type and selected attributes are taken as returned by getAttribute, with no
            	// default applied.
            	String aIsshow = apnsettingDom.getAttribute("isshow");
            	sInfo.apnIsshow_ = "true".equalsIgnoreCase(aIsshow);
            	sInfo.apnType_ = apnsettingDom.getAttribute("type");
            	sInfo.apnSelected =apnsettingDom.getAttribute("selected");
            	DomElement apnNameDom = apnsettingDom.selectChildNode("name");
            	if(apnNameDom != null){
            		sInfo.apnName_ = apnNameDom.getText();
            	}
            	DomElement apnApnDom = apnsettingDom.selectChildNode("apn");
            	if(apnApnDom != null){
            		sInfo.apnApn_ = apnApnDom.getText();
            	}
            	DomElement apnUserDom = apnsettingDom.selectChildNode("user");
            	if(apnUserDom != null){
            		sInfo.apnUser_ = apnUserDom.getText();
            	}
            	DomElement apnPasswordDom = apnsettingDom.selectChildNode("password");
            	if(apnPasswordDom != null){
            		sInfo.apnPassword_ = apnPasswordDom.getText();
            	}
            	
            }
            
            
            // APNType
            DomElement apntype = setting.selectChildNode("apntype");
            if (apntype != null) {
            	String aIsshow = apntype.getAttribute("isshow");
            	sInfo.apntypeIsshow = "true".equalsIgnoreCase(aIsshow); 
            	
            	// proxyenable uses the same case-insensitive "true" test as isshow; any other
            	// value, including a missing one, gives false.
            	sInfo.proxyenable = "true".equalsIgnoreCase(apntype.getAttribute("proxyenable")); 
            	
            	
            	DomElement proxyIpDom = apntype.selectChildNode("proxyip");
            	if(proxyIpDom != null){
            		sInfo.proxyip = proxyIpDom.getText();
            	}
            	DomElement proxyPortDom = apntype.selectChildNode("proxyport");
            	if(proxyPortDom != null){
            		sInfo.proxyport = Utils.parseToInt(proxyPortDom.getText(), 80);
            	}
            }
            
            DomElement newPushDom = setting.selectChildNode("newpush");
            if ( newPushDom != null ) {
                DomElement paramDom= newPushDom.selectChildNode("param");
                if ( paramDom != null) {
                	sInfo.pnsServiceUrl_ = paramDom.getText();

                    // 解析 scheme://ip:port/param
                    String url = sInfo.pnsServiceUrl_;
                    int begIndex = url.indexOf("://");
                    if ( begIndex > 0 ) {
                        begIndex += "://".length();
                        int endIndex = url.indexOf(':', begIndex);
                        if ( endIndex > 0 ) {
                        	sInfo.pnsPushIp_ = url.substring(begIndex, endIndex);
                    
                            begIndex = endIndex + 1;
                            endIndex = url.indexOf('/', begIndex);
                            try {
                            	sInfo.pnsPollPort_ = Integer.valueOf(url.substring(begIndex, endIndex));
                            } catch (Exception e) {
                            	// Text between the colon and the next '/' that is not a number
                            	// leaves the port at 0; the rest of the split still runs.
                            	sInfo.pnsPollPort_ = 0;
                            }
                    
                            begIndex = endIndex + 1;
                            sInfo.pnsUrlParam_ = url.substring(begIndex);
                            sInfo.isPNSPush_ = true;
                        }
                    }
                } else {
                	// A newpush node without param clears every push URL field and turns
                	// isPNSPush_ off.
                	sInfo.pnsUrlParam_ = "";
                	sInfo.pnsPushIp_ = "";
                	sInfo.pnsPollPort_ = 0;
                	sInfo.pnsServiceUrl_ = "";
                    sInfo.isPNSPush_ = false;
                }

                //轮询推送
                DomElement typeDom = newPushDom.selectChildNode("pushtype");
                if( typeDom != null ){
                	sInfo.pnspushType_ = typeDom.getText();
                    String subscribe = typeDom.getAttribute("issubscribe");
                    // issubscribe sets isPnsNeedPoll_ and isregister sets isPnsRegister_, each
                    // true only for a case-insensitive "true"; an absent pushtype clears both
                    // flags and the type.
                    if ( subscribe.equalsIgnoreCase("true")) {
                    	sInfo.isPnsNeedPoll_ = true;
                    	
                    } else {
                    	sInfo.isPnsNeedPoll_ = false;
                    	
                    }
                    subscribe = typeDom.getAttribute("isregister");
                    if ( subscribe.equalsIgnoreCase("true")) {
                    	sInfo.isPnsRegister_= true;
                    } else {                    	
                    	sInfo.isPnsRegister_= false;
                    	
                    }
                }else{
                	sInfo.pnspushType_ = new String();
                    sInfo.isPnsRegister_=false;
                    sInfo.isPnsNeedPoll_ = false;
                } 
                
                DomElement maxDocDom = newPushDom.selectChildNode("maxdocid");
                if (maxDocDom != null) {
                    String docStr = maxDocDom.getText();
                    try {
                    	// Trimmed before parsing so surrounding whitespace is accepted; text that
                    	// is not a number gives 0.
                    	sInfo.pnsMaxDocid_ = Integer.valueOf(docStr.trim());
                    } catch (Exception e) {
                    	sInfo.pnsMaxDocid_ = 0;
                    }
                }else{
                	sInfo.pnsMaxDocid_ = 0;
                }
            }
            
            // Sits outside the newpush block, so a file with no newpush node, or with an empty
            // pushtype, still ends with type "POLL".
            if(sInfo.pnspushType_.length() <= 0){
            	sInfo.pnspushType_ = "POLL";
            }
            
            //默认为展示报表超时时间
            DomElement timeoutDom = setting.selectChildNode("isshowtimeout");
            if(timeoutDom != null){
                String timeout = timeoutDom.getText();
                sInfo.isShowTimeout = !("false".equals(timeout));
            }
            
          //是否重新进程，默认为不需要重新进程
            DomElement newProcDom = setting.selectChildNode("isnewproc");
            if(newProcDom!=null){
            	String newProc = newProcDom.getText();
            	sInfo.isNewProc = "true".equals(newProc);
            }
            
          //新版本的IP地址
            DomElement newIpDom = setting.selectChildNode("newip");
            if(newIpDom != null){
            	sInfo.newIp=newIpDom.getText();
            }
            //新版本的端口地址，默认是80
            DomElement newPortDom = setting.selectChildNode("newport");
            if(newPortDom != null){
            	sInfo.newPort=newPortDom.getText();
            }
            DomElement pushFrequencyDom = setting.selectChildNode("pushfrequency");
            try {
                // A missing node makes getText throw, and that lands in the same catch as text
                // that is not a number, so both give 120.
                sInfo.pushFrequency_ = Integer.valueOf(pushFrequencyDom.getText().trim());
            } catch (Exception e) {
                sInfo.pushFrequency_ = 120;
            } 
            
            DomElement pushtimeoutDom = setting.selectChildNode("pushtimeout");
            try {
                // Same pattern as pushfrequency: a missing node or text that is not a number gives
                // 40.
                sInfo.pushTimeout = Integer.valueOf(pushtimeoutDom.getText().trim());
            } catch (Exception e) {
                sInfo.pushTimeout = 40;
            }

        }
        // Holds null only when the file could not be parsed; otherwise every field is filled in.
        return sInfo;
    }    

    /**
     * Builds the whole file in a StringBuffer in a fixed element order. Only name, phone and ec
     * pass through Utils.escapexml; every other value is appended as-is. Returns whatever
     * FileUtil.writeTxtFile reports.
     */
    public boolean saveSetting() {
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n"); 
        xml.append("<setting>\r\n");
        xml.append("<title>").append(title_).append("</title>\r\n");
        xml.append("<ip>").append(ip_).append("</ip>\r\n");
        xml.append("<xpushnotificationstyle>").append(xpushNotificationStyle_).append("</xpushnotificationstyle>\r\n");
        // Booleans are written as the literals "true" and "false", which loadSetting's
        // case-insensitive or exact checks read back the same way.
        xml.append("<port ishttps=\"").append(useHttps_?"true":"false").append("\">\r\n");
        xml.append("<normalport>").append(port_).append("</normalport>\r\n");
        xml.append("<sslport>").append(sslPort_).append("</sslport>\r\n");
        xml.append("</port>\r\n");
        xml.append("<apn>").append(apn_).append("</apn>\r\n");
        // homeUrl_ is written as held, so a value cleared during loading is saved as an empty home
        // element.
        xml.append("<home>").append(homeUrl_).append("</home>\r\n");
        xml.append("<language>").append(language_).append("</language>\r\n");
        xml.append("<register>\r\n");
        xml.append("<name>").append(Utils.escapexml(userName_)).append("</name>\r\n");
        xml.append("<phone>").append(Utils.escapexml(userPhoneNum_)).append("</phone>\r\n");
        xml.append("<ec>").append(Utils.escapexml(ec_)).append("</ec>\r\n");
        xml.append("</register>\r\n");
        xml.append("<protect isshow=\"").append(isPasswordProtect_?"true":"false").append("\">\r\n");
        xml.append("<password>").append(userEncryptPassWord_).append("</password>\r\n");
        xml.append("</protect>\r\n");
        xml.append("<savecachedays>").append(saveCacheDays_).append("</savecachedays>\r\n");
        xml.append("<fontsize>").append(fontsize).append("</fontsize>\r\n");
        xml.append("<apnsetting isshow=\"").append(apnIsshow_?"true":"false").append("\"")
        .append(" type=\"").append(apnType_).append("\"").append(" selected=\"")
        .append(apnSelected).append("\">\r\n");
        xml.append("<name>").append(apnName_).append("</name>\r\n");
        xml.append("<apn>").append(apnApn_).append("</apn>\r\n");
        xml.append("<user>").append(apnUser_).append("</user>\r\n");
        xml.append("<password>").append(apnPassword_).append("</password>\r\n");
        xml.append("</apnsetting>\r\n");
        // proxyenable is appended as a boolean directly, which StringBuffer renders as "true" or
        // "false", the same as the ternaries used for the other flags.
        xml.append("<apntype isshow=\"").append(apntypeIsshow?"true":"false").append("\"").append(" proxyenable=\"").append(proxyenable).append("\">\r\n");
        xml.append("<proxyip>").append(proxyip).append("</proxyip>\r\n");
        // The int port is written as decimal text, and loadSetting parses it back with
        // Utils.parseToInt.
        xml.append("<proxyport>").append(String.valueOf(proxyport)).append("</proxyport>\r\n");       
        
        xml.append("</apntype>\r\n");
        xml.append("<userdefinedhome>").append(userDefinedHomeIdUrl_).append("</userdefinedhome>\r\n");
        
        xml.append("<delaytime>").append(delayTime_).append("</delaytime>\r\n");

        xml.append("<isshowtimeout>").append(isShowTimeout?"true":"false").append("</isshowtimeout>\r\n");
        xml.append("<isnewproc>").append(isNewProc?"true":"false").append("</isnewproc>\r\n");
        xml.append("<isprintlog>").append(isprintlog_?"true":"false").append("</isprintlog>\r\n");
        xml.append("<newip>").append(newIp).append("</newip>\r\n");
        xml.append("<newport>").append(newPort).append("</newport>\r\n");
        xml.append("<pushfrequency>").append(pushFrequency_).append("</pushfrequency>\r\n");
        xml.append("<pushtimeout>").append(pushTimeout).append("</pushtimeout>\r\n");
        xml.append("<newpush>\r\n");
        xml.append("<param>").append(pnsServiceUrl_).append("</param>\r\n");
        // Both attributes are always written, so a reload sets isPnsNeedPoll_ and isPnsRegister_
        // from them rather than from defaults.
        xml.append("<pushtype ");
        xml.append("issubscribe=\"");
        if ( isPnsNeedPoll_ ) {
            xml.append("true");
        } else {
            xml.append("false");
        }
        xml.append("\" ");
        xml.append("isregister=\"");
        if ( isPnsRegister_ ) {
            xml.append("true");
        } else {
            xml.append("false");
        }
        xml.append("\"");
        xml.append(">");
        // An empty pnspushType_ is written as empty text, which loadSetting turns into "POLL" on
        // the next load.
        xml.append(pnspushType_);
        xml.append("</pushtype>\r\n");
        xml.append("<maxdocid>").append(pnsMaxDocid_).append("</maxdocid>\r\n");
        xml.append("</newpush>\r\n");
        
        xml.append("</setting>");
        
        // The path is relative and fixed, not the path that was passed to loadSetting.
        String path = "data/sys/setting.xml";
        return FileUtil.writeTxtFile(path, xml.toString());
    } 
    
	
}
