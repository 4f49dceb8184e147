/*
 * Parses CSS text into rules kept in four lists, and looks up a property map by tag name, class,
 * id or tag-plus-attribute selector. loadCss removes comments through filterAnnotation and splits
 * the text at each '}'. It hands every non-blank chunk to parserSheet, which cuts the selector
 * group from the body at '{', fills one map through parserProperty, and files one StyleSheet per
 * comma-separated selector into the list that its form selects. Each getPropertyFrom method scans
 * one list in load order and returns the first matching rule's map itself, or null. The static
 * setDefaultProperty fills fallback values per tag id and touches no instance state.
 */
package com.welmerex.gaea.client.html.css;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class MyStyle {

	/**
	 * One rule: the selector text plus its property map. One instance is added for every selector
	 * in a comma-separated group, and they share the same property map.
	 */
	class StyleSheet {
		/**
		 * Selector text with all whitespace removed by parserSheet, for example ".title" or
		 * "input[type=text]"; lookups compare it ignoring case.
		 */
		String seletor_ = "";
		/**
		 * Maps each property name to its value. The same map object is shared by every selector of
		 * one group, so a change made through one lookup shows up for the others.
		 */
		HashMap<String, String> property_ = new HashMap<String, String>(4);
	}

	/**
	 * Rules are appended in load order and every lookup returns the first match, so when two loads
	 * define the same selector the earlier rule wins.
	 */
	private ArrayList<StyleSheet> normalSheets_ = new ArrayList<MyStyle.StyleSheet>(
			4); // 普通标签的样式表
	private ArrayList<StyleSheet> classSheets_ = new ArrayList<MyStyle.StyleSheet>(
			4); // 包含class样式的表
	private ArrayList<StyleSheet> idSheets_ = new ArrayList<MyStyle.StyleSheet>(
			4); // 包含id样式的表
	private ArrayList<StyleSheet> attributeSheets_ = new ArrayList<MyStyle.StyleSheet>(
			4); // 包含attribute样式的表

	public MyStyle() {

	}
	
	/**
	 * 清除所有样式
	 * 
	 */
	public void clear() {

		normalSheets_.clear();
		// Nulling the lists means clear must be the last call on this instance: loadCss or any
		// lookup made afterwards throws NullPointerException on the missing list.
		normalSheets_ = null;

		classSheets_.clear();
		classSheets_ = null;

		idSheets_.clear();
		idSheets_ = null;

		attributeSheets_.clear();
		attributeSheets_ = null;

	}

	/**
	 * 过滤注释内代码
	 * 
	 * @param strCSS
	 * @return
	 */
	public String filterAnnotation(String strCSS) {
		// Null and empty input are returned unchanged, without calling Utils.splitHtml.
		if (strCSS == null || strCSS.length() == 0) {
			return strCSS;
		}

		// 过滤/****/
		strCSS = Utils.splitHtml(strCSS, "/*", "*/");

		return strCSS;
	}

	/**
	 * 加载css
	 * 
	 * @param strCSS
	 */
	public boolean loadCss(String strCSS) {
		// Null or empty CSS loads nothing. The method returns true on every path, whatever
		// parserSheet reports.
		if (strCSS == null || strCSS.length() == 0) {
			return true;
		}

		// 过滤多余符合
		strCSS = filterAnnotation(strCSS);

		// Splitting at '}' leaves each rule without its closing brace, which is the form
		// parserSheet takes: "h1,.t{color:red}" gives "h1,.t{color:red".
		ArrayList<String> alSheets = Utils.splitStr(strCSS, '}');
		int num = alSheets.size();
		for (int i = 0; i < num; i++) {
			String strSheet = alSheets.get(i);
			strSheet = strSheet.trim();
			// Blank chunks, such as whitespace after the last '}', are skipped.
			if (strSheet == null || strSheet.length() <= 0) {
				continue;
			}
			parserSheet(strSheet);
		}

		return true;
	}

	/**
	 * 解析一个样式表
	 * 
	 * @param noAnnot
	 */
	public boolean parserSheet(String noAnnot) {

		// Returns true only when the chunk has a selector before '{' and at least one property
		// with a name.
		boolean parsed = false;

		StyleSheet pSheet = new StyleSheet();
		if (noAnnot == null || noAnnot.length() < 1) {
			return parsed;
		}

		int index = noAnnot.indexOf('{'); // 获取标签, class,id等
		// index >= 1 needs at least one character before '{'. A chunk that starts with '{' or has
		// no '{' adds nothing and returns false.
		if (index >= 1) {
			String selectors = noAnnot.substring(0, index);
			selectors = selectors.trim();

			String properties = noAnnot.substring(index + 1, noAnnot.length()); // 样式
			properties = properties.trim();

			parserProperty(properties, pSheet.property_);
			// A body with no "name:value" entry adds no rule, so selectors with an empty body are
			// not filed.
			if (pSheet.property_.size() >= 1) {
				ArrayList<String> alSelector = Utils
						.splitStr(selectors.trim(), ',');
				int selectorCount = alSelector.size();
				
				// The \s* alternative matches whitespace runs, so replaceAll removes every blank:
				// " .title " becomes ".title", and "div p" becomes "divp".
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				for (int j = 0; j < selectorCount; j++) {
					
					String selector = alSelector.get(j);
					
					// 移除选择器中的空白字符
					selector = p.matcher(selector).replaceAll("");
					
					if (selector.length() >= 1) {
						// Drops one leading character whose code is above 128, such as U+FEFF at
						// the start of the text. Only the first character is checked.
						if (selector.charAt(0) > 128) {
							selector = selector.substring(1);
						}
						// A new StyleSheet per selector shares the group's map: "h1,.t{color:red"
						// files "h1" in the normal list and ".t" in the class list, both pointing
						// to one map.
						StyleSheet shared = pSheet;
						pSheet = new StyleSheet();
						pSheet.property_ = shared.property_;
						pSheet.seletor_ = selector;
						// '.' is tested before '[', so "input.x[type=a]" goes to the class list. A
						// selector starting with '#' goes to the id list, any other to the normal list.
						if (selector.indexOf(".") >= 0) {
							classSheets_.add(pSheet);
						} else if (selector.indexOf("[") >= 0) {
							attributeSheets_.add(pSheet);
						} else if (selector.startsWith("#")) {
							idSheets_.add(pSheet);
						} else {
							normalSheets_.add(pSheet);
						}
					}
				}
				// Set once any property was parsed, even if every selector was blank after
				// whitespace removal and nothing was filed.
				parsed = true;
			}
		}

		return parsed;
	}

	/**
	 * 解析样式属性
	 * 
	 * @param properties
	 * @param htProperty
	 */
	static public void parserProperty(String properties,
			HashMap<String, String> htProperty) {

		// Each entry is split at its first ':', so "background:url(a:b)" gives the key
		// "background" and the value "url(a:b)". A later duplicate key overwrites an earlier one,
		// so "color:red;color:blue" leaves blue.
		ArrayList<String> alProperties = Utils.splitString(properties, ";");
		int propertiesCount = alProperties.size();
		for (int i = 0; i < propertiesCount; i++) {
			String _property = alProperties.get(i);
			_property = _property.trim();
			int index = _property.indexOf(":");
			// index >= 1 drops entries with no ':' or with nothing before it. Keys already in
			// htProperty are overwritten, which lets callers merge into a map that is already
			// filled.
			if (index >= 1) {
				htProperty.put(_property.substring(0, index).trim(),
						_property.substring(index + 1).trim());
			}

		}
	}

	/**
	 * 从普通标签样式中获得样式
	 * 
	 * @param selector
	 * @return
	 */
	public HashMap<String, String> getPropertyFromNormal(String selector) {
		
		// Exact match ignoring case, so "DIV" finds a rule stored as "div". The returned map is
		// the rule's own map, not a copy.
		int count = normalSheets_.size();		
		for (int i = 0; i < count; i++) {

			if ((normalSheets_.get(i)).seletor_
					.equalsIgnoreCase(selector)) {				
				return (normalSheets_.get(i)).property_;
			}
		}
		
		return null;
	}

	/**
	 * 从class表中查找样式
	 * 
	 * @param selector
	 * @return
	 */
	public HashMap<String, String> getPropertyFromClass(String selector) {
		
		String strClass;
		// The class part runs from the first '.' to the end: "div.title" yields ".title", so it
		// matches a rule ".title" or the full "div.title". A selector without '.' returns null
		// without scanning.
		int index = selector.indexOf(".");
		if (index >= 0) {
			strClass = selector.substring(index);
			int count = classSheets_.size();
			for (int i = 0; i < count; i++) {

				String name = (classSheets_.get(i)).seletor_.trim();
				if (strClass.equalsIgnoreCase(name)
						|| selector.equalsIgnoreCase(name)) {
					return classSheets_.get(i).property_;
				}
			}
		}

		return null;
	}

	/**
	 * 从id表中查找样式
	 * 
	 * @param selector
	 * @return
	 */
	public HashMap<String, String> getPropertyFromId(String selector) {
		
		// The argument is the bare id and '#' is prepended, so "main" matches a rule "#MAIN".
		// Selectors that start with '#' but also contain '.' or '[' are in other lists and are
		// never found here.
		int count = idSheets_.size();
		for (int i = 0; i < count; i++) {			
			if ((idSheets_.get(i)).seletor_.trim()
					.equalsIgnoreCase("#" + selector)) {
				return (idSheets_.get(i)).property_;
			}
		}
		
		return null;
	}

	/**
	 * 从attribute表中查找样式(通配符)
	 * 
	 * @param selector
	 * @return
	 */
	public HashMap<String, String> getPropertyFromAttributes(String selector,
			Element ele) {
		
		// selector is matched against the rule text before '[', so a rule such as "[type=a]" with
		// nothing before '[' never matches. The first rule whose tag and attribute both match
		// wins.
		int count = attributeSheets_.size();
		for (int i = 0; i < count; i++) {

			StyleSheet ss = attributeSheets_.get(i);
			String strValue = ss.seletor_;

			int index1 = strValue.indexOf("[");
			int index2 = strValue.indexOf("]");
			int ctrlnum;
			// Needs text before '[' and a ']' after it. For "input[type=text]": vSelector is
			// "input", vAttrib is "[type=text" (']' excluded), key is "type" and value is "text".
			// For a quoted value the opening quote and the last character are cut off. A bracket
			// part without '=' is skipped.
			if (index1 > 0 && index2 > index1) {
				String vSelector = strValue.substring(0, index1);
				String vAttrib = strValue.substring(index1, index2);
				// Only the first bracket pair of a rule is read.
				if (vSelector.trim().equalsIgnoreCase(selector)) {
					ctrlnum = vAttrib.indexOf("=");
					if (ctrlnum < 0) {
						continue;
					}
					String key = vAttrib.substring(1, ctrlnum);
					String value;
					if (vAttrib.charAt(ctrlnum + 1) == '"') {
						value = vAttrib.substring(ctrlnum + 2,
								vAttrib.length() - 1);
					} else {
						value = vAttrib.substring(ctrlnum + 1,
								vAttrib.length());
					}

					// The key is lowercased and trimmed before the lookup, and the value
					// comparison ignores case, so a rule "input[TYPE=Text]" matches type="text".
					String attrValue = ele.attributes.getAttribute_Str(
							key.toLowerCase().trim(), "");
					if (attrValue.equalsIgnoreCase(value)) {
						return attributeSheets_.get(i).property_;
					}
				}
			}

		}

		return null;
	}

	/**
	 * 设置默认样式
	 * 
	 * @param tagId
	 * @param htProperty
	 */
	public static void setDefaultProperty(int tagId,
			HashMap<String, String> htProperty) {
		// Puts fallback values into the caller's map for one tag id, replacing any existing
		// entries with the same names. An id with no case leaves the map unchanged.
		switch (tagId) {

		// DIV and FORM receive the same six entries.
		case HtmlConst.TAG_DIV:
			htProperty.put("background-color", "transparent");
			htProperty.put("background-image", "");
			htProperty.put("line-height", "2px");
			htProperty.put("vertical-align", "top");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			break;

		case HtmlConst.TAG_FORM:
			htProperty.put("background-color", "transparent");
			htProperty.put("background-image", "");
			htProperty.put("line-height", "2px");
			htProperty.put("vertical-align", "top");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			break;
		case HtmlConst.TAG_TABHOST:

			htProperty.put("color", "black");
			htProperty.put("background-color", "transparent");
			htProperty.put("background-image", "");
			htProperty.put("font-weight", "normal");
			htProperty.put("font-style", "block");
			htProperty.put("vertical-align", "top");
			htProperty.put("line-height", "2");
			htProperty.put("display", "block");
			break;

		case HtmlConst.TAG_FONT:
		case 263:
			htProperty.put("color", "white");
			htProperty.put("font-style", "normal");
			htProperty.put("font-weight", "normal");
			htProperty.put("text-decoration", "");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			break;
		case HtmlConst.TAG_A:

			htProperty.put("color", "white");
			htProperty.put("text-decoration", "none");
			htProperty.put("font-style", "normal");
			htProperty.put("font-weight", "normal");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			break;
		// INPUT and BUTTON share this case. FONT and the 263 case above share theirs, as do SELECT
		// and ESELECT below.
		case HtmlConst.TAG_INPUT:
		case HtmlConst.TAG_BUTTON:
			htProperty.put("font-size", "normal");
			htProperty.put("font-style", "normal");
			htProperty.put("font-weight", "normal");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			break;

		case HtmlConst.TAG_OBJECT:
			htProperty.put("color", "white");
			htProperty.put("font-style", "normal");
			htProperty.put("font-weight", "normal");
			htProperty.put("text-decoration", "");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			htProperty.put("background-color", "transparent");
			break;

		case HtmlConst.TAG_SELECT:
		case HtmlConst.TAG_ESELECT:
			htProperty.put("color", "black");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			break;

		case HtmlConst.TAG_TEXTAREA:

			htProperty.put("color", "black");
			htProperty.put("font-style", "normal");
			htProperty.put("font-weight", "normal");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			htProperty.put("background-color", "white");
			break;

		case HtmlConst.TAG_IMAGE:
			htProperty.put("font-style", "normal");
			htProperty.put("font-weight", "normal");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			break;

		case HtmlConst.TAG_HANDSIGN:

			htProperty.put("font-style", "normal");
			htProperty.put("font-weight", "normal");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			break;

		// Only background-image is reset here, as it is for TAG_LIST.
		case HtmlConst.TAG_JIUGONG:
			htProperty.put("background-image", "");
			break;
		case HtmlConst.TAG_LISTITEM:
			htProperty.put("background-image", "");
			htProperty.put("font-style", "block");
			htProperty.put("font-weight", "normal");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			break;
		case HtmlConst.TAG_MARQUEE:
			htProperty.put("background-image", "");
			htProperty.put("font-size", "normal");
			htProperty.put("font-style", "block");
			htProperty.put("font-weight", "normal");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			break;

		case HtmlConst.TAG_TREE:

			htProperty.put("background-color", "black");
			htProperty.put("background-image", "");
			htProperty.put("color", "white");
			htProperty.put("font-size", "normal");
			htProperty.put("font-style", "block");
			htProperty.put("font-weight", "normal");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");

			break;

		case HtmlConst.TAG_TREEMENU:
			htProperty.put("font-style", "normal");
			htProperty.put("font-weight", "normal");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			break;

		case HtmlConst.TAG_FILESET:
			htProperty.put("color", "black");
			htProperty.put("background-color", "transparent");
			htProperty.put("font-size", "normal");
			htProperty.put("font-style", "normal");
			htProperty.put("font-weight", "normal");
			htProperty.put("display", "block");
			htProperty.put("visibility", "visible");
			break;

		case HtmlConst.TAG_LIST:
			htProperty.put("background-image", "");
			break;
		default:
			break;
		}
	}

}
