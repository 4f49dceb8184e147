/*
 * Builds an element tree from markup text by running a KXmlParser pull loop in parse, which hands
 * each start tag, end tag, text and comment event to the process methods. Font-decorating tags and
 * pre never become elements. A decorating start tag saves the current font on fontDecorates_ and
 * its end tag restores it, while pre only switches line-splitting mode on and off. Every other tag
 * becomes an Element appended under pRecent_, the open element, and its end tag moves pRecent_
 * back to pParentElement. Text elements take the font, link and style state that is current when
 * they are created. All of this state lives in fields, so parse resets it at its start and one
 * instance can run only one parse at a time.
 */
package com.welmerex.gaea.client.html.parser;

import com.welmerex.gaea.client.html.model.AttributeFont;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.kxml2.io.KXmlParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class HtmlParser {
	/**
	 * First element created during a parse; parse returns it, and it stays null if the input has
	 * no non-decorating tag.
	 */
	private Element pRoot_;
	/**
	 * Element that new elements and text attach to; while it is null, parse drops text events.
	 */
	private Element pRecent_;
	private HtmlDocument pDocument_;
	/**
	 * Stack of fonts saved by decorating start tags and popped by their end tags.
	 */
	private ArrayList<AttributeFont> fontDecorates_;
	/**
	 * Font copied onto each text element as it is created.
	 */
	private AttributeFont lastFont_;
	private boolean isInPre_;
	/**
	 * Offset of the latest decorating or pre start tag, used as the start offset of following
	 * text; every end tag resets it to -1.
	 */
	private int textStartPos = -1;
	/**
	 * Link of the enclosing a tag, set on its start tag and cleared on its end tag.
	 */
	private AttributeLink linkAttr_;
	private KXmlParser parser_ = null;
	/**
	 * One-shot value: the next text element receives it, then it is reset to "".
	 */
	private String tagAUrlType_ = "";
	/**
	 * One-shot like tagAUrlType_; it is read only when no urltype attribute comes before it on the
	 * same a tag.
	 */
	private String isKeyBind_;

	/**
	 * Expands each tab to four spaces, drops line feeds and carriage returns, then trims the ends.
	 * For example "\tab\r\n" becomes "    ab" and then "ab". A null or empty input is returned as
	 * it is.
	 */
	public static String trimStringBlank(String str) {
		if (str == null) {
			return str;
		}

		int len = str.length();
		if (len > 0) {
			char[] buf = str.toCharArray();
			StringBuffer strbuf = new StringBuffer(len + 1);
			boolean exchanged = false;
			for (int i = 0; i < len; i++) {
				char c = buf[i];
				switch (c) {
				case 0x9://tab
					strbuf.append("    ");
					exchanged = true;
					break;

				case 0xA://line feed
					exchanged = true;
					break;

				case 0xD://carriage return
					exchanged = true;
					break;

				default:
					strbuf.append(c);
					break;
				}
			}

			// A new string is built only when something was replaced; otherwise the original is
			// kept.
			if (exchanged) {
				str = strbuf.toString();
			}

			buf = str.toCharArray();
			len = str.length();
			if (len > 0) {
				// trim runs only when the first or last character is a space, but once it runs it
				// also strips other characters at or below U+0020 from both ends.
				if (buf[0] == ' ' || buf[len - 1] == ' ') {
					//去掉开头、结尾的空格
					str = str.trim();
				}
			}
		}

		return str;
	}

	/**
	 * Keeps line breaks for textarea values: each line feed becomes CRLF, existing carriage
	 * returns are dropped so "a\r\nb" does not gain a second CR, and tabs become four spaces.
	 * Nothing is trimmed. A string whose only special character is CR, such as "a\rb", has
	 * exchanged still false and is returned unchanged.
	 */
	public String trimTextAreaBlank(String str) {
		if (str == null) {
			return str;
		}

		int len = str.length();
		if (len > 0) {
			char[] buf = str.toCharArray();
			StringBuffer strbuf = new StringBuffer(len + 1);
			boolean exchanged = false;
			for (int i = 0; i < len; i++) {
				char c = buf[i];
				switch (c) {
				case 0x9://tab
					strbuf.append("    ");
					exchanged = true;
					break;

				case 0xA://line feed
					strbuf.append("\r\n");
					exchanged = true;
					break;

				case 0xD://carriage return
					break;

				default:
					strbuf.append(c);
					break;
				}
			}

			if (exchanged) {
				str = strbuf.toString();
			}
		}

		return str;
	}

	/**
	 * Appends one entry to lines for each line-feed-terminated segment, expanding tabs and
	 * dropping CRs. Empty middle segments are kept and a trailing empty one is not, so "a\n\nb\n"
	 * gives "a", "", "b". A string with no line feed is added untouched, tabs and CRs included.
	 */
	public static void splitTextLines(String str, ArrayList<String> lines) {
		if (str == null) {
			return;
		}

		int len = str.length();
		if (len == 0) {
			return;
		}
		if (str.indexOf('\n') < 0) {
			lines.add(str);
			return;
		}

		char[] buf = str.toCharArray();
		StringBuffer strbuf = new StringBuffer(len + 1);
		for (int i = 0; i < len; i++) {
			char c = buf[i];
			switch (c) {
			case 0x9://tab
				strbuf.append("    ");
				break;

			case 0xA://line feed
				str = strbuf.toString();
				strbuf.setLength(0);
				lines.add(str);
				break;

			case 0xD://carriage return
				break;

			default:
				strbuf.append(c);
				break;
			}
		}

		if (strbuf.length() > 0) {
			str = strbuf.toString();
			strbuf.setLength(0);
			lines.add(str);
		}
	}

	/**
	 * Matches attribute names case-insensitively; a later duplicate overwrites an earlier one, and
	 * names not listed are ignored.
	 */
	public AttributeLink getTagLink(ArrayList<Attribute> attrs) {
		AttributeLink linkAttr = new AttributeLink();
		Attribute tmp;
		int size = attrs.size();
		for (int i = 0; i < size; i++) {
			tmp = attrs.get(i);
			if (tmp.name_.equalsIgnoreCase("target")) {
				linkAttr.target_ = Utils.linkTargetType(tmp.value_);
			} else if (tmp.name_.equalsIgnoreCase("href")) {
				linkAttr.href_ = tmp.value_;
			} else if (tmp.name_.equalsIgnoreCase("id")) {
				linkAttr.id_ = tmp.value_;
			} else if (tmp.name_.equalsIgnoreCase("name")) {
				linkAttr.name_ = tmp.value_;
			} else if (tmp.name_.equalsIgnoreCase("class")) {
				linkAttr.class_ = tmp.value_;
			} else if (tmp.name_.equalsIgnoreCase("style")) {
				linkAttr.style_ = tmp.value_;
			} else if (tmp.name_.equalsIgnoreCase("landclass")) {
				linkAttr.landclass_ = tmp.value_;
			} else if (tmp.name_.equalsIgnoreCase("landstyle")) {
				linkAttr.landstyle_ = tmp.value_;
			}
		}
		return linkAttr;
	}

	/**
	 * Returns a new AttributeFont built from the given one, with id appended to textDecorateArr_
	 * and the change for that tag applied. An id with no case gets only the appended id.
	 */
	public AttributeFont getTagFont(AttributeFont font, int id, ArrayList<Attribute> attrs) {
		font = new AttributeFont(font);
		font.textDecorateArr_.add(id);
		int size;
		float f = 1.0f;
		String str;
		Attribute tmp;
		switch (id) {
		case 24:
			font.style_ |= 2;
			break;

		case 25:
			font.style_ |= 4;
			break;

		case 26:
			font.style_ |= 2;
			break;

		case 27: // font
			size = attrs.size();
			for (int i = 0; i < size; i++) {
				tmp = attrs.get(i);
				// Example: "2em" gives factor 2.0 and size 2.0 * Font.FONT_NORMAL; "large",
				// "normal" and "small" map to 1.5, 1.0 and 0.8, and any other value gives 1.0.
				if (tmp.name_.equalsIgnoreCase("size")) {
					//处理font size大小
					str = tmp.value_.toLowerCase();
					if (str.endsWith("em")) {
						try {
							// replaceAll removes every "em", so "1.2em" parses as "1.2".
							f = Float.parseFloat(str.replaceAll("em", ""));
						} catch (NumberFormatException e) {
							f = 1.0f;
						}
					} else if (str.equals("large")) {
						f = 1.5f;
					} else if (str.equals("normal")) {
						f = 1.0f;
					} else if (str.equals("small")) {
						f = 0.8f;
					} else {
						f = 1.0f;
					}
					// The factor is clamped to 0.8..4.0: "6em" gives 4.0 and "0.5em" gives 0.8. An
					// "em" value that is not numeric before the suffix gives 1.0.
					if (f < 0.8f) {
						f = 0.8f;
					} else if (f > 4.0f) {
						f = 4.0f;
					}
					// The cast truncates toward zero; the heading cases below add 0.5 first to
					// round.
					font.size_ = (int) (f * Font.FONT_NORMAL);
					font.issizeset_ = true;
				} else if (tmp.name_.equalsIgnoreCase("color")) {
					//处理font color
					font.setAttrColor = true;
					// processEndTag checks setAttrColor to decide whether the colour survives a
					// closing font tag.
					font.color_ = CSSUtil.parseColor(tmp.value_, -1, false);
				} else if (tmp.name_.equalsIgnoreCase("style")) {
					font.cssStyle_ = tmp.value_;
				} else if (tmp.name_.equalsIgnoreCase("id")) {
					font.cssId_ = tmp.value_;
				} else if (tmp.name_.equalsIgnoreCase("class")) {
					font.cssClass_ = tmp.value_;
				} else if (tmp.name_.equalsIgnoreCase("landstyle")) {
					font.landStyle = tmp.value_;
				} else if(tmp.name_.equalsIgnoreCase("landclass")) {
					font.cssLandClass_ = tmp.value_;
				}
			}
			break;

		case 28:
			font.style_ |= 8;
			break;

		case 29:
			font.flag_ |= 0xc;
			break;

		case 30: // h1
			// Adding 0.5 before the cast rounds to the nearest integer instead of truncating.
			font.size_ = (int) (2.2f * Font.FONT_NORMAL + 0.5f);
			break;

		case 31: // h2
			font.size_ = (int) (2.0f * Font.FONT_NORMAL + 0.5f);
			break;

		case 32: // h3
			font.size_ = (int) (1.8f * Font.FONT_NORMAL + 0.5f);
			break;

		case 33: // h4
			font.size_ = (int) (1.6f * Font.FONT_NORMAL + 0.5f);
			break;

		case 34: // h5
			font.size_ = (int) (1.4f * Font.FONT_NORMAL + 0.5f);
			break;

		case 35: // h6
			font.size_ = (int) (1.2f * Font.FONT_NORMAL + 0.5f);
			break;

		case 36: // big
			font.size_ = (int) (1.5f * Font.FONT_NORMAL + 0.5f);
			break;

		case 37: // small
			font.size_ = (int) (0.8f * Font.FONT_NORMAL + 0.5f);
			break;

		case 40: // a
			// Starts from a default font, so a link does not inherit size, colour or style from
			// the decorating tags around it.
			font = new AttributeFont();
			font.textDecorateArr_.add(id);
			font.style_ |= 8;
			size = attrs.size();
			for (int i = 0; i < size; i++) {
				tmp = attrs.get(i);
				if (tmp.name_.equalsIgnoreCase("style")) {
					font.cssStyle_ = tmp.value_;
				} else if (tmp.name_.equalsIgnoreCase("id")) {
					font.cssId_ = tmp.value_;
				} else if (tmp.name_.equalsIgnoreCase("class")) {
					font.cssClass_ = tmp.value_;
				} else if (tmp.name_.equalsIgnoreCase("landstyle")) {
					font.landStyle = tmp.value_;
				} else if(tmp.name_.equalsIgnoreCase("landclass")) {
					font.cssLandClass_ = tmp.value_;
				}
			}
			break;
		}

		return font;
	}

	/**
	 * Resets the parse state, feeds the bytes of str through a reader into a new KXmlParser, and
	 * loops until END_DOCUMENT or a handler returns false. The handlers shown always return true.
	 * On XmlPullParserException or IOException it logs and returns the tree built so far, which
	 * may be null. getBytes and InputStreamReader both use the platform default charset.
	 */
	public Element parse(String str, HtmlDocument pDocument) {
		boolean writecontent = false;
		if (writecontent) {
			//write content
			File files = new File("/sdcard/" + AppConstant.projectName + "/content/");
			files.mkdirs();
			File f = new File("/sdcard/" + AppConstant.projectName + "/content/" + System.currentTimeMillis());
			try {
				FileOutputStream raout = new FileOutputStream(f);
				raout.write(str.getBytes());
				raout.close();
			} catch (Exception e) {
			}
		}
		pRoot_ = null;
		pRecent_ = null;
		pDocument_ = pDocument;

		if (fontDecorates_ != null) {
			fontDecorates_.clear();
		} else {
			fontDecorates_ = new ArrayList<AttributeFont>();
		}

		lastFont_ = new AttributeFont();
		isInPre_ = false;
		linkAttr_ = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes());
		InputStreamReader isr = new InputStreamReader(bais);
		try {
			parser_ = new KXmlParser();
			boolean isCont = true;
			parser_.setInput(isr);
			while (isCont) {
				switch (parser_.next()) {
				case KXmlParser.START_TAG:
					isCont = processStartTag(parser_);
					break;

				case KXmlParser.END_TAG:
					isCont = processEndTag(parser_);
					break;

				case KXmlParser.TEXT:
					// Text that comes before the first element has nothing to attach to and is
					// skipped.
					if (pRecent_ != null) {
						isCont = processText(parser_);
					}

					break;

				// Whitespace-only text is kept only inside pre.
				case KXmlParser.IGNORABLE_WHITESPACE:
					if (isInPre_) {
						isCont = processText(parser_);
					}
					break;
					
				case KXmlParser.COMMENT:
					// A comment inside a script element is stored as that element's value
					// attribute.
					if(pRecent_!=null&&pRecent_.name!=null&&pRecent_.name.equals("script")){
						pRecent_.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), parser_.getText());
					}
					break;
				
				case KXmlParser.END_DOCUMENT:
					// Returns directly, so the log line after the loop runs only on the exception
					// paths.
					return pRoot_;
				}
			}
		} catch (XmlPullParserException ex) {
			Log.i("exception with xmlpullparser");
		} catch (IOException ex) {
			Log.i("exception with xmlpullparser");
		}finally{
			if(isr!=null){
				try {
					isr.close();
				} catch (IOException e) {
				}
			}
		}
		Log.i("end to parser xml=" + System.currentTimeMillis());

		return pRoot_;
	}

	/**
	 * Takes one of three paths: a decorating tag saves the current font and derives a new one (an
	 * a tag also records its link, urltype and keybind); pre turns on line mode; any other tag
	 * becomes an element and the new pRecent_.
	 */
	public boolean processStartTag(KXmlParser parser)
	{
		String strname = parser.getName().toLowerCase();
		int tagid = HtmlConst.tagNameToId(strname);
		if (HtmlConst.isFontDecorateTag(tagid)) {
			fontDecorates_.add(lastFont_);
			ArrayList<Attribute> ats = getParserAttributes(parser);

			lastFont_ = getTagFont(lastFont_, tagid, ats);
			if (tagid == HtmlConst.TAG_A) {
				linkAttr_ = getTagLink(ats);
				// The loop stops at the first urltype attribute, so with [urltype, keybind] the
				// keybind is never read.
				for(int i = 0;i<ats.size();i++){
					Attribute attr = ats.get(i);
					if(attr.name_.equalsIgnoreCase("urltype")){
						tagAUrlType_ = attr.value_;
						break;
					}
					if(attr.name_.equalsIgnoreCase("keybind") && attr.value_!=null){
						isKeyBind_ = attr.value_;
					}
				}
			}

			// This tag's offset becomes the start offset of the text it wraps.
			textStartPos = parser.start;
		} else if (tagid == HtmlConst.TAG_PRE) {
			isInPre_ = true;
			textStartPos = parser.start;
		} else {
			Element pEle = new Element(pDocument_, pRecent_, 0, 0);

			pEle.startOffset = parser.start;
			pEle.attributes = new AttributeSet(getParserAttributesMap(parser));
			pEle.name = strname;
			pEle.tagId = tagid;

			if (pRecent_ == null) {
				pRoot_ = pEle;
				pRecent_ = pRoot_;
			} else {
				Element je = pEle;
				// Each branch appends the element and makes it pRecent_; only the branch for an
				// inline child under a block parent also sets pParentElement here, which
				// processEndTag follows to step back up.
				if (HtmlConst.isBlockTag(pRecent_.tagId)) {
					if (HtmlConst.isBlockTag(pEle.tagId)) {
						pRecent_.childElements.add(je);
						pRecent_ = pEle;
					} else {
						//inline element
						pEle.pParentElement = pRecent_;
						pRecent_.childElements.add(je);
						pRecent_ = pEle;
					}
				} else {
					pRecent_.childElements.add(je);
					pRecent_ = pEle;
				}
			}
		}

		return true;
	}

	/**
	 * End tags are not matched against the open element by name: any end tag that is neither
	 * decorating nor pre closes pRecent_. A decorating end tag with an empty stack falls back to a
	 * default font.
	 */
	public boolean processEndTag(KXmlParser parser) {
		int tagid = HtmlConst.tagNameToId(parser.getName().toLowerCase());
		textStartPos = -1;

		if (HtmlConst.isFontDecorateTag(tagid)) {
			int size = fontDecorates_.size();
			if (size > 0) {
				lastFont_ = fontDecorates_.get(size - 1);
				fontDecorates_.remove(size - 1);
			} else {
				lastFont_ = new AttributeFont();
				fontDecorates_.clear();
			}
			if (tagid == HtmlConst.TAG_A) {
				linkAttr_ = null;
			}
			// The last child of the open element is taken to be the text this tag wrapped, and it
			// receives the end tag's offset.
			int index = pRecent_.childElements.size() - 1;
			if (index >= 0) {
				Element textElement = pRecent_.childElements.get(
						pRecent_.childElements.size() - 1);
				textElement.endOffset = parser.end;
			}
		} else if (tagid == HtmlConst.TAG_PRE) {
			isInPre_ = false;
			int index = pRecent_.childElements.size() - 1;
			if (index >= 0) {
				Element textElement = pRecent_.childElements.get(
						pRecent_.childElements.size() - 1);
				textElement.endOffset = parser.end;
			}
		} else {
			// An end tag with no open element is ignored.
			if (pRecent_ == null) {
				return true;
			}

			pRecent_.endOffset = parser.end;
			pRecent_ = pRecent_.pParentElement;
		}
		// Closing tag 27 clears size, size flag and colour on a copy of the restored font, unless
		// an enclosing font tag set them, so following text does not keep them.
		if(tagid == HtmlConst.TAG_FONT){
			lastFont_ = new AttributeFont(lastFont_);
			if (!lastFont_.issizeset_) {
				lastFont_.size_ = 0;
				lastFont_.issizeset_ = false;
			}
			if (!lastFont_.setAttrColor) {
				lastFont_.color_ = UIbase.COLOR_White;
			}
		}

		return true;
	}

	/**
	 * Copies the font's css id, class and landclass onto the text element, then the pending
	 * urltype and keybind, then the link's id, name, class and landclass, which override the
	 * font's. The font style and link style are joined with ";", so "color:red" and "font-size:12"
	 * give "color:red;font-size:12". landStyle and landstyle_ are joined the same way.
	 */
	public void putTextAttribute(Element pEle) {
		StringBuffer sb = new  StringBuffer();
		StringBuffer sb1 = new StringBuffer();
		pEle.attributes.setAttribute_Font(lastFont_);
		pEle.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), lastFont_.cssId_);
		pEle.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CLASS), lastFont_.cssClass_);
		pEle.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_LANDCLASS), lastFont_.cssLandClass_);
		if(tagAUrlType_!=null&&tagAUrlType_.length()>0){
			pEle.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_URLTYPE), tagAUrlType_);
			// Clearing it means only the first text element after the a tag receives urltype.
			tagAUrlType_="";
		}
		if(isKeyBind_!=null&&isKeyBind_.length()>0){
			pEle.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_KEYBIND), isKeyBind_);
			isKeyBind_="";
		}
		sb.append(lastFont_.cssStyle_);
		sb1.append(lastFont_.landStyle);
		if (linkAttr_ != null) {
			if(linkAttr_!=null&&linkAttr_.href_!=null){
				// The href is unescaped in the shared link object before that object is attached.
				linkAttr_.href_=Utils.unescapeXml(linkAttr_.href_);
			}
			pEle.attributes.setAttribute_Link(linkAttr_);
			pEle.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), linkAttr_.id_);
			pEle.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), linkAttr_.name_);
			pEle.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CLASS), linkAttr_.class_);
			pEle.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_LANDCLASS), linkAttr_.landclass_);
			if(linkAttr_.style_!=null&&linkAttr_.style_.length()>0){
				if (sb.toString().length() > 0) {
					sb.append(";");
				}
				sb.append(linkAttr_.style_);
			}
			if(linkAttr_.landstyle_!=null&&linkAttr_.landstyle_.length()>0){
				if (sb1.toString().length() > 0) {
					sb1.append(";");
				}
				sb1.append(linkAttr_.landstyle_);
			}
		} 
		if(sb.toString().length() > 0) {
			pEle.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE), sb.toString());//style
		}
		if(sb1.toString().length()>0){
			pEle.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_LANDSTYLE), sb1.toString());
		}
	}

	/**
	 * Adds the text element to the open element, and sets its parent explicitly only when the open
	 * element is a block tag. pRecent_ must not be null.
	 */
	public void insertTextElement(Element pEle) {
		if (HtmlConst.isBlockTag(pRecent_.tagId)) {
			pEle.pParentElement = pRecent_;
			pRecent_.childElements.add(pEle);
		} else {
			pRecent_.childElements.add(pEle);
		}
	}

	/**
	 * Textarea text becomes the textarea's value, with no child created. Inside pre, each line
	 * becomes a text element with a br between lines. Elsewhere text is trimmed and dropped if
	 * nothing is left, then added as a single text element.
	 */
	public boolean processText(KXmlParser parser) {
		String text = parser.getText();
		if (text == null || text.length() == 0) {
			return true;
		}

		if (pRecent_.tagId == HtmlConst.TAG_TEXTAREA) { // for text area
			text = trimTextAreaBlank(text);
			pRecent_.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), text);
		} else {
			if (isInPre_) {
				ArrayList<String> lines = new ArrayList<String>(0);
				splitTextLines(text, lines);

				int size = lines.size();
				for (int i = 0; i < size; i++) {
					text = lines.get(i);
					Element pEle = new Element(pDocument_, pRecent_, 0, 0);
					// For "a\nb" this adds text a, br, text b; only b gets textStartPos, and no
					// end offset is set here because the following end tag sets it on the last
					// child.
					if (i == size - 1) {
						pEle.startOffset = textStartPos;
					}
					pEle.tagId = HtmlConst.TAG_TEXT;
					pEle.attributes.setAttribute_Font(lastFont_);
					pEle.attributes.setAttribute(
							HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), text);
					putTextAttribute(pEle);
					insertTextElement(pEle);

					if (i < size - 1) {
						Element pElet = new Element(pDocument_, pRecent_, 0, 0);
						pElet.tagId = HtmlConst.TAG_BR;
						insertTextElement(pElet);
					}
				}
			} else {
				// Text in a msg element directly inside alert, or in a script element, keeps its
				// whitespace untrimmed.
				if((pRecent_.name!=null&&pRecent_.name.equalsIgnoreCase("msg")&&pRecent_.pParentElement!=null&&pRecent_.pParentElement.name.equalsIgnoreCase("alert"))||pRecent_.tagId == HtmlConst.TAG_SCRIPT){
					//do nothing
				}
				else {
					text = trimStringBlank(text);
				}
				if (text == null || text.length() == 0) {
					return true;
				}

				Element pEle = new Element(pDocument_, pRecent_, 0, 0);
				// When a decorating tag is open, the text's start offset is that tag's offset, so
				// the element spans from the tag.
				if (textStartPos < 0) {
					pEle.startOffset = parser.start;
				} else {
					pEle.startOffset = textStartPos;
				}
				pEle.endOffset = parser.end;
				pEle.tagId = HtmlConst.TAG_TEXT;
				pEle.attributes.setAttribute_Font(lastFont_);
				pEle.attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), text);
				putTextAttribute(pEle);
				insertTextElement(pEle);
			}
		}
		return true;
	}

	/**
	 * Names are lowercased, so duplicate names that differ only in case keep the last value.
	 */
	private HashMap<String,String> getParserAttributesMap(KXmlParser parser) {
		int sz = parser.getAttributeCount();
		HashMap<String, String> attrs = new HashMap<String, String>(sz);
		for (int i = 0; i < sz; i++) {
			attrs.put(parser.getAttributeName(i).toLowerCase(), parser.getAttributeValue(i));
		}

		return attrs;
	}
	
	/**
	 * Keeps attribute order and duplicates, unlike the map version.
	 */
	private ArrayList<Attribute> getParserAttributes(KXmlParser parser) {
		int sz = parser.getAttributeCount();
		ArrayList<Attribute> attrs = new ArrayList<Attribute>(sz);
		for (int i = 0; i < sz; i++) {
			Attribute attr = new Attribute(parser.getAttributeName(i).toLowerCase(), parser.getAttributeValue(i));
			attrs.add(attr);
		}

		return attrs;
	}
	/**
	 * Drops the references held after a parse; parse recreates fontDecorates_ and lastFont_, so
	 * the instance can parse again after clear.
	 */
	public void clear() {
		pRoot_ = null;
		pRecent_ = null;
		pDocument_ = null;

		fontDecorates_ = null;
		lastFont_ = null;
		linkAttr_ = null;
		parser_ = null;
	}
}
