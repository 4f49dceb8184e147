/*
 * Produces markup strings for the client's file browser and ZIP preview pages; the HTML views
 * render these as lists of item elements. getPageXml lists a local directory, and
 * getDownloadFilePathXml builds a save form that lists only subdirectories. Both use
 * getParentDirectory for the "..." entry that moves up one level. Paths are handled as
 * backslash-separated strings with "\" as the root, and getPreviewZipFileXhtml converts an XML
 * item list from a response into preview items.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class OpenFileView {
	
	public static String getPageXml(String filepath) {
		//获取父目录
		String Parentdirectory = getParentDirectory(filepath);
		StringBuffer content = new StringBuffer();
		
		content.append("<html>\r\n");
		content.append("<body style=\"background-color:#181818\" >\r\n");
		
		content.append("<input type=\"text\"  name=\"showfilepath\" readonly=\"true\" value=\"")
		.append(Utils.escapexml(filepath)).append("\" />\r\n");
		
		// The up entry is left out only at the exact root "\". isfileview="1" marks items of this
		// browsing page, while the save page uses "2".
		if(!filepath.equalsIgnoreCase("\\")){
			content.append("<item icon=\"/img/file_ico/up_fileico.png\"  caption=\"...\" isfileview=\"1\" filepath=\"")
			.append(Utils.escapexml(Parentdirectory)).append("\" />\r\n");
		}
		
		//获取文件列表
		File dir = new File(filepath);
		// listFiles returns null when the path is not a directory or cannot be read, and that case
		// produces a page with no file entries.
		File[] subdirs =dir.listFiles();  
		int FileCount = (subdirs == null) ? 0 : subdirs.length;
		for (int i=0; i<FileCount; i++) {  
			File subfile = subdirs[i]; 
			// Child paths are joined with backslashes: "\docs" and "a.txt" give "\docs\a.txt",
			// while the root "\" gives "\a.txt".
			String p = filepath.endsWith("\\") ? filepath + subfile.getName() : filepath + "\\" + subfile.getName();
			
			int location = p.lastIndexOf('\\');
			// The caption is lowercased, but filepath keeps the full path exactly as built.
			String filename = p.substring(location+1, p.length()).toLowerCase();
			String Jsfilename = new String(filename);
			
			// Hidden entries are skipped before any markup is written, so no half-written item
			// element is left behind.
			if (subfile.isHidden()){
				continue;
			}
			else if (subfile.isDirectory()){
				content.append("<item icon=\"\\img\\file_ico\\folder_fileico.png\" ");
			}
			else{
				// A file's icon comes from the extension of its lowercased name; that extension is
				// mapped to an icon path, which is shortened to its file name.
				String ext = Utils.getFileExt(Jsfilename);				
				String iconpath = Utils.getIcoName(ext);
				String shortIcon = FileUtil.getFileShortName(iconpath);
				
				content.append("<item icon=\"");
				content.append(shortIcon)
                  .append("\" ");
			}
			content.append("isfileview=\"1\" caption=\"").append(Utils.escapexml(filename)).append("\" ");
			content.append("filepath=\"").append(Utils.escapexml(p)).append("\" ");
			content.append("/>\r\n");
		} 
		content.append("</body>\r\n</html>\r\n");
		
		return content.toString();
	}   
	
	
	
	//获取父目录
	public static String getParentDirectory(String filepath) {
		// Cuts at the last backslash, so "\docs\a" gives "\docs", while "\docs", "\" or a path
		// with no backslash all give the root "\".
		int n = filepath.lastIndexOf('\\');
		return (n <= 0) ? "\\" : filepath.substring(0, n);
	}
	
	
	
	
	
	//获得选择的文件名的保存路径
	public static String getDownloadFilePathXml(String filename,String filepath) {
		//获取父目录
 		String Parentdirectory = getParentDirectory(filepath);
		StringBuffer content = new StringBuffer();
			
		content.append("<html>\r\n");
		content.append("<body>\r\n");
		
		// The save form holds an editable file name and two buttons whose onclick values name the
		// scripts that run for save and for cancel.
		content.append("<font align=\"center\" width=\"20%\">类型:</font>");
		content.append("<input align=\"center\" type=\"text\"  isoav=\"true\" width=\"70%\" name=\"filename\"  value=\"")
		.append(Utils.escapexml(filename)).append("\" /><br/>");
		
		content.append("<input align=\"center\" type=\"button\" onclick=\"script:savefile\" width=\"45%\" value=\"保存\" />");
		content.append("<input align=\"center\" type=\"button\" onclick=\"script:cancelsavefile\" width=\"45%\" value=\"取消\" /><br/>");
		
		// Unlike the browsing page, this page always writes the up entry, even at the root.
		content.append("<item icon=\"/img/file_ico/up_fileico.png\"  caption=\"...\" isfileview=\"2\" filepath=\"")
		.append(Utils.escapexml(Parentdirectory)).append("\" />\r\n");

		//获取文件列表
		File dir = new File(filepath);
		File[] subdirs =dir.listFiles();  
		int FileCount = (subdirs == null) ? 0 : subdirs.length;
		for (int i=0; i<FileCount; i++) {  
			File subfile = subdirs[i]; 
			String p = filepath.endsWith("\\") ? filepath + subfile.getName() : filepath + "\\" + subfile.getName();
			
			int location = p.lastIndexOf('\\');
			String filenameloc = p.substring(location+1, p.length()).toLowerCase();
			
			// Only non-hidden directories are listed here, and files are left out.
			if (subfile.isHidden()){
				continue;
			}
			else if (subfile.isDirectory()){				
				content.append("<item icon=\"\\img\\file_ico\\folder_fileico.png\" ");
				content.append("isfileview=\"2\" caption=\"").append(Utils.escapexml(filenameloc)).append("\" ");
				content.append("filepath=\"").append(Utils.escapexml(p)).append("\" ");
				content.append("/>\r\n");	
			}
		}
		
		content.append("</body>\r\n</html>\r\n");
		return content.toString();
	}
	
	/**
	 * ZIP包预览
	 * 
	 * @param responseXML
	 * @param Parentdirectory
	 * @param url
	 * @return
	 */
	public static String getPreviewZipFileXhtml(String responseXML,
			String Parentdirectory, String url) {
		//处理&字符
		if(responseXML!=null){
			String tempStr =  responseXML;
			// Bare "&" is escaped only when no "&amp;" appears anywhere. "a&b" becomes "a&amp;b",
			// and input already containing "&amp;" is left as it is.
			if(tempStr.indexOf("&amp;")<0){
				responseXML = responseXML.replaceAll("&(?!(?:amp|lt|gt|quot|apos|#[0-9]+|#[xX][0-9a-fA-F]+);)", "&amp;");
			}
		}
		// When parsing yields no root element, the result is an empty string.
		DomElement RootDom = DomParser.parseXmlText(responseXML); 
		StringBuffer tempStr = new StringBuffer();
		if (RootDom != null) {
			ArrayList<DomElement> list=RootDom.selectChildNodes("item");
			for (int i = 0; i < list.size(); i++) {
				// ZIP包的文件 目录文件 父目录文件
				DomElement elm = list.get(i);
				String caption = elm.getAttribute("caption");
				String type = elm.getAttribute("type");
				String path = elm.getAttribute("path");
				// 父目录
				if (i == 0 && !type.equalsIgnoreCase("up")) {
					// When the first item is not already an "up" entry, a synthetic "..." item is
					// added before it, with an href that closes the preview instead of opening a
					// path.
					tempStr.append("<item ");
					// 文件类型
					StringBuffer s = new StringBuffer();
					s.append("up");
					String iconpath = Utils.getSysIcoName(s.toString());
					tempStr.append("icon=\"").append(iconpath).append("\" ");
					tempStr.append("iconwidth=\"16px\" ");
					// 名称 path
					tempStr.append("caption=\"").append("...").append("\" ");
					// href
					tempStr.append("href=\"").append("script:close").append(
							"\" ");
					tempStr.append(" />\r\n");
				}
				// Each source item becomes one preview item that carries its caption, its path,
				// the preview item type, the given url and the lowercased source type as
				// zipurltype; the icon is looked up from that type.
				tempStr.append("<item ");
				// 文件类型
				StringBuffer s = new StringBuffer();
				s.append(type);
				String iconpath = Utils.getSysIcoName(s.toString());
				tempStr.append("icon=\"").append(Utils.escapexml(iconpath)).append("\" ");
				tempStr.append("iconwidth=\"16px\" ");
				// 名称 path
				tempStr.append("caption=\"").append(Utils.escapexml(caption)).append("\" ");
				tempStr.append("filepath=\"").append(Utils.escapexml(path)).append("\" ");
				// type itemlist:预览功能
				tempStr.append("type=\"").append(ListItemView.ITEM_TYPE_PREVIEW)
						.append("\" ");
				tempStr.append("url=\"").append(Utils.escapexml(url))
						.append("\" ");
				tempStr.append("ispreview=\"true\" ");
				tempStr.append("zipurltype=\"").append(
						Utils.escapexml(s.toString().toLowerCase())).append("\" ");
				tempStr.append(" />\r\n");
			}
		}
		return tempStr.toString();
	}	
	
}
