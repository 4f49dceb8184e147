/*
 * Builds a DomElement tree from XML text, or from a file read through FileUtil, using a pull
 * parser. Both text parsers drop everything up to the first ?> and then follow parser events while
 * tracking the currently open element. A start tag adds a child and descends into it, an end tag
 * climbs back through pParent_, and text is stored on the open element. The two text parsers
 * differ only in that parseXmlText passes text through Utils.escapexml. A parse or read error
 * gives null rather than a partial tree.
 */
package com.welmerex.gaea.client.os.xml;

import android.content.Context;

import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.kxml2.io.KXmlParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DomParser {
    // 解析xhtml文本，将其生成DOM树返回
    public static DomElement parseXmlText(String text) {
    	//去掉xml声明
        int pos = text.indexOf("?>");
        // Example: for <?xml version="1.0"?> <a/> the text becomes <a/>. A ?> at index 0 is not
        // stripped, and only the first one counts.
        if (pos > 0) {
            text = text.substring(pos + 2).trim();
        }
        // 声明DOM树的根和当前节点
        DomElement pRoot = null;
        DomElement pRecent = null;
        DomElement pEle;
        // 初始化分析使用的类
        KXmlParser parser = new KXmlParser();
        // getBytes and InputStreamReader both use the platform default charset, so the encoding
        // and decoding match each other.
        ByteArrayInputStream bytes = new ByteArrayInputStream(text.getBytes());
        InputStreamReader reader = new InputStreamReader(bytes);
        int eventType = -1; // 定义当前event类型
        try {
            parser.setInput(reader);
            for (; ;) {
                eventType = parser.next();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    pEle = new DomElement(pRecent);
                    pEle.attributes_ = getParserAttributes(parser);
                    pEle.name_ = parser.getName();
                    // A null current element means no element is open yet, so this start tag
                    // becomes the root.
                    if (pRecent == null) {
                        pRoot = pEle;
                        pRecent = pRoot;
                    }else{
	                    pRecent.childElements_.add(pEle);
	                    pRecent = pEle;
	                }
                    break;
                case XmlPullParser.TEXT:
                    if(pRecent!=null){
                        // Each text event replaces the stored text, so the last one wins: in
                        // <a>x<b/>y</a> element a ends with text y, not x.
                        pRecent.text_ = Utils.escapexml(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // When the root closes, the current element becomes null and any further end
                    // tags are ignored.
                    if(pRecent!=null){
                        // 转向父节点处理
                        pRecent = pRecent.pParent_;
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    // Returns null when the input held no element at all.
                    return pRoot;
                }
            }
        } catch (XmlPullParserException e1) {
        } catch (IOException e2) {
        }
        return null;
    }
    
    public static DomElement parseXmlDocumentText(String text) {
        //去掉xml声明
        int pos = text.indexOf("?>");
        if (pos > 0) {
            text = text.substring(pos + 2).trim();
        }
        // 声明DOM树的根和当前节点
        DomElement pRoot = null;
        DomElement pRecent = null;
        DomElement pEle;
        // 初始化分析使用的类
        KXmlParser parser = new KXmlParser();
        ByteArrayInputStream bytes = new ByteArrayInputStream(text.getBytes());
        InputStreamReader reader = new InputStreamReader(bytes);
        int eventType = -1; // 定义当前event类型
        try {
            parser.setInput(reader);
            for (; ;) {
                eventType = parser.next();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    pEle = new DomElement(pRecent);
                    pEle.attributes_ = getParserAttributes(parser);
                    pEle.name_ = parser.getName();
                    if (pRecent == null) {
                        pRoot = pEle;
                        pRecent = pRoot;
                    }else{
                        pRecent.childElements_.add(pEle);
                        pRecent = pEle;
                    }
                    break;
                case XmlPullParser.TEXT:
                    if(pRecent!=null){
                        // Text is kept exactly as the parser reports it, without the escaping
                        // parseXmlText applies.
                        pRecent.text_ = parser.getText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if(pRecent!=null){
                        // 转向父节点处理
                        pRecent = pRecent.pParent_;
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    return pRoot;
                }
            }
        } catch (XmlPullParserException e1) {
        } catch (IOException e2) {
        }
        return null;
    }

    // 解析xhtml文件，将其生成DOM树返回
    public static DomElement parseXmlFile(String filepath,Context mContext) {
        String xhtml = FileUtil.readTxtFile(filepath,mContext);
        // A file that cannot be read gives null without starting the parser.
        if (xhtml == null) {
            return null;
        }
        return parseXmlText(xhtml);
    }
    
    private static HashMap<String, String> getParserAttributes(KXmlParser parser) {
        int sz = parser.getAttributeCount();
        // The map is sized to the attribute count, and an element with no attributes gets an empty
        // map, never null.
        HashMap<String, String> attrs = new HashMap<String, String>(sz);
        for (int i=0 ; i<sz; i++) {
            attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return attrs;
    }
    
    //由路径读取文件内容
    @SuppressWarnings("resource")
	public static String getFileInputString(String filePath) {
        try {
        	InputStream inputStream;
            File pfile = new File(filePath);
            // A missing path or a directory returns null before any stream is opened.
            if (!pfile.exists() || pfile.isDirectory()) {
                return null;
            }
            inputStream = new FileInputStream(pfile);
            // The buffer is sized from available(), the byte count the stream reports as readable,
            // and the bytes are decoded with the platform default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);
        } catch (Exception e) {
			e.printStackTrace();
	    }
		return null;
	}
}
