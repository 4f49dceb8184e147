/*
 * Translates the markup's tag and attribute names to integer ids and back, and sorts tag ids into
 * block and text-decoration groups. When the class loads, three static blocks fill name-to-id maps
 * for tags, attributes and a few colors. The tag and attribute blocks then invert their maps to
 * give id-to-name lookups. Name lookups lowercase their argument first, so matching ignores case.
 * A missed name gives -1 for tags and attributes or 0 for colors, and a missed id gives the string
 * unknown. The ranges bounded by the *_START and *_END constants are what isBlockTag and
 * isFontDecorateTag test, so the number picked for a new tag decides its group.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.os.UIbase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every member is static except colorNameToValue, which is an instance method although it reads
 * only the static color map, so a caller needs an instance to use it.
 */
public class HtmlConst {
	// tag id
	public static final int TAG_BLOCK_START = 0;
	/**
	 * Both uixml and html resolve to this id in g_tagMap.
	 */
	public static final int TAG_HTML = 1;
	public static final int TAG_HEAD = 2;
	public static final int TAG_BODY = 3;
	/**
	 * Like every id from 1 to 19, TAG_DIV counts as a block tag through the range check alone,
	 * with no explicit listing needed.
	 */
	public static final int TAG_DIV = 4;
	public static final int TAG_HDIV = 5;
	/**
	 * 21 lies just past TAG_BLOCK_END, so isBlockTag has to name TAG_P explicitly for paragraphs
	 * to count as block tags.
	 */
	public static final int TAG_P = 21;
	/**
	 * 22 is outside both the block range and the decoration range, and isBlockTag does not list
	 * it, so a p2 element is neither block nor decoration by these tests.
	 */
	public static final int TAG_P2 = 22;
	public static final int TAG_TABLE = 6;
	public static final int TAG_TR = 7;
	public static final int TAG_TD = 8;
	public static final int TAG_TH = 9;
	public static final int TAG_FORM = 10;
	public static final int TAG_FOOT = 11;
	public static final int TAG_MENUBAR = 12;
	/**
	 * No name in g_tagMap maps to 13, so tagNameToId never yields this id and TagIdToName(13)
	 * returns unknown.
	 */
	public static final int TAG_TASKBAR = 13;
	public static final int TAG_COLLAPSE = 14;
	public static final int TAG_SCROLL = 15;
	/**
	 * Upper exclusive bound: ids 1 through 19 are block tags. It has no name in g_tagMap, so
	 * TagIdToName(20) gives unknown.
	 */
	public static final int TAG_BLOCK_END = 20;
	/**
	 * Declared after TAG_BLOCK_END but valued 16, so it falls inside the block range. The same
	 * holds for TAG_TABWIDGET at 17 and TAG_PUSH at 18.
	 */
	public static final int TAG_TABHOST = 16;
	public static final int TAG_TABWIDGET = 17;
	
	/**
	 * Lower exclusive bound of the range tested by isFontDecorateTag, so decoration ids start at
	 * 24 with TAG_B. Like the block bounds, 23 has no registered name.
	 */
	public static final int TAG_TEXTDECORATE_START = 23;
	public static final int TAG_B = 24;
	public static final int TAG_I = 25;	
	public static final int TAG_STRONG = 26;	
	public static final int TAG_FONT = 27;
	public static final int TAG_U = 28;	
	public static final int TAG_SUPERSCRIPT = 29;
	/**
	 * The heading tags H1 to H6 have ids 30 to 35, inside the decoration range, so
	 * isFontDecorateTag treats them as text decoration and isBlockTag returns false for them.
	 */
	public static final int TAG_H1 = 30;
	public static final int TAG_H2 = 31;
	public static final int TAG_H3 = 32;
	public static final int TAG_H4 = 33;
	public static final int TAG_H5 = 34;
	public static final int TAG_H6 = 35;		
	public static final int TAG_BIG = 36;
	public static final int TAG_SMALL = 37;	
	/**
	 * TAG_SPAN is 39 and no tag constant uses 38. Any tag later given an id from 24 to 40 would be
	 * classed as decoration automatically.
	 */
	public static final int TAG_SPAN = 39;
	public static final int TAG_A = 40;	
	/**
	 * Upper exclusive bound, so TAG_A at 40 is the last decoration id. It has no registered name
	 * either.
	 */
	public static final int TAG_TEXTDECORATE_END = 41;	
	/**
	 * TAG_HEADER at 42 and TAG_FOOTER at 43 sit just above the decoration range. isBlockTag lists
	 * both by name to make them block tags.
	 */
	public static final int TAG_HEADER=42;
	public static final int TAG_FOOTER=43;
	
	/**
	 * 18 is inside the block range, so push is a block tag even though it is declared here among
	 * the form-control tags.
	 */
	public static final int TAG_PUSH = 18;
	/**
	 * This and most following tags are numbered above 41, outside both ranges. isBlockTag and
	 * isFontDecorateTag return false for them unless isBlockTag names them.
	 */
	public static final int TAG_PRE = 50;
	public static final int TAG_INPUT = 51;
	public static final int TAG_BUTTON=80;
	public static final int TAG_IMAGE =60;
	public static final int TAG_PREVIEW = 61;
	public static final int TAG_OBJECT = 52;
	public static final int TAG_HR = 53;
	public static final int TAG_OPTION = 54;
	public static final int TAG_SELECT = 55;
	public static final int TAG_ESELECT = 56;
	public static final int TAG_TEXTAREA = 57;
	
	public static final int TAG_AUTOCOMPLETETEXT = 151;
	public static final int TAG_BROWSER = 152;
	
	public static final int TAG_HOMEPAGE = 58;
	public static final int TAG_PAGEBAR = 59;
	public static final int TAG_PAGEBARPREVIEW = 371;

	public static final int TAG_APPITEM = 74;
	public static final int TAG_DECODE = 150;
	public static final int TAG_PHOTOUPLOAD = 157;
	public static final int TAG_EMBEDUPLOAD = 158;
	/**
	 * 155 and 156 lie outside the block range. isBlockTag lists TAG_SLIDINGCONTAINER and
	 * TAG_SLIDINGITEM by name, so both are block tags.
	 */
	public static final int TAG_SLIDINGCONTAINER = 155;
	public static final int TAG_SLIDINGITEM = 156;
	
	public static final int TAG_GMAP = 154;
	public static final int TAG_TREE = 71;
	public static final int TAG_TREEMENU = 72;
	public static final int TAG_FILESET = 73;
	
	public static final int TAG_HANDSIGN = 68;
	public static final int TAG_JIUGONG = 69;
	public static final int TAG_ALBUM = 153;
	public static final int TAG_NEWJIUGONG = 70;
	public static final int TAG_NUMBERPANEL = 65;
	public static final int TAG_GPS = 67;
	public static final int TAG_POSFIX = 92;
	
	public static final int TAG_RECORD = 75;
	public static final int TAG_REPORT = 93;
	public static final int TAG_PRINTER = 94;
	
	/**
	 * Registered under the one-letter names v and h. isBlockTag lists both layout ids by name, so
	 * they count as block tags despite being 95 and 96.
	 */
	public static final int TAG_VLAY = 95;
	public static final int TAG_HLAY = 96;
	
	public static final int TAG_LINK = 89;
	public static final int TAG_META = 79;
	public static final int TAG_TITLE = 77;
	public static final int TAG_BASEURL = 78;
	public static final int TAG_SCRIPT = 87;
	public static final int TAG_MENUITEM= 81;
	public static final int TAG_STYLE = 88;
	
	public static final int TAG_SWITCHAPP = 90;
	public static final int TAG_CANVAS = 91;
	
	public static final int TAG_BLUETOOTHSCAN =97;

	
	/**
	 * list, caption and sndcaption take 100, 101 and 102. None of these is a block or decoration
	 * tag.
	 */
	public static final int TAG_LIST = 100;
	public static final int TAG_CAPTION = 101;
	public static final int TAG_TEXT = 83;
	public static final int TAG_TRANS = 82;
	public static final int TAG_BR = 84;
	public static final int TAG_PAGE = 85;
	public static final int TAG_CELL = 86;
	public static final int TAG_MENU = 64;	
	public static final int TAG_CONTEXTMENU = 76;
	public static final int TAG_SNDCAPTION = 102;
	
	public static final int TAG_MARQUEE = 63;
	public static final int TAG_MARQUEELIST = 66;	
	/**
	 * The markup name for this id is item. No tag is registered as listitem.
	 */
	public static final int TAG_LISTITEM = 62;
	
	
	/**
	 * Lowercases the name and looks it up in g_tagMap, so DIV, Div and div all give TAG_DIV (4).
	 * An unknown name gives -1, which no tag constant uses. A null name throws
	 * NullPointerException from toLowerCase before any lookup happens.
	 */
	public static int tagNameToId(String name)
	{
		Integer i = g_tagMap.get(name.toLowerCase());
		// Unboxing happens only on the non-null branch, so a miss returns -1 instead of throwing.
		return i == null ?  -1 : i;
	}
	
	
	/**
	 * Both bounds are exclusive, so TAG_B (24) returns true while 23 and 41 return false.
	 * TAG_HEADER at 42 and the -1 from an unknown name also return false.
	 */
	public static boolean isFontDecorateTag(int tag)
	{
		return tag > TAG_TEXTDECORATE_START && tag < TAG_TEXTDECORATE_END;
	}
	
	// 块级的标签
	public static boolean isBlockTag(int tag)
	{
		// The range term covers ids 1 to 19, and each remaining term adds a tag whose id lies
		// outside it. For example, isBlockTag(21) is true through TAG_P, isBlockTag(22) is false
		// because TAG_P2 is not listed, and -1 is false.
		return  (tag > TAG_BLOCK_START && tag < TAG_BLOCK_END)||
		        tag==TAG_HEADER||tag==TAG_FOOTER ||
				tag==TAG_P ||tag==TAG_HLAY  ||tag==TAG_VLAY  ||
				tag==TAG_SLIDINGCONTAINER ||tag==TAG_SLIDINGITEM;
	}
	
	
	/**
	 * Returns the packed value for the lowercased color name, or 0 when the name is unknown. Black
	 * also maps to 0, so the result alone cannot tell an unknown name from black. A null name
	 * throws NullPointerException.
	 */
	public int colorNameToValue(String name)
	{
		Integer i = g_colorMap.get(name.toLowerCase());
		return i == null ?  0 : i;
	}
	
	
	/**
	 * Forward map from lowercase tag name to id. The static block below fills it, relying on this
	 * initializer having already run, since static initializers execute in source order.
	 */
	private static HashMap<String, Integer> g_tagMap = new HashMap<String, Integer>(256);
	/**
	 * Reverse map from tag id to name. It stays null until the end of the following static block,
	 * which builds it by inverting g_tagMap.
	 */
	private static HashMap<Integer, String> g_tagIdMap;
	/**
	 * Registers every tag name first and inverts the map last. The inversion must stay the final
	 * step, or names added after it would be missing from TagIdToName.
	 */
	static
	{
		// 标签
		g_tagMap.put("uixml", new Integer(TAG_HTML));
		// Second name for TAG_HTML after uixml. With two names on one id, the reverse map keeps
		// only one of them, so TagIdToName(TAG_HTML) is not guaranteed to return html.
		g_tagMap.put("html", new Integer(TAG_HTML));
		g_tagMap.put("head", new Integer(TAG_HEAD));
		g_tagMap.put("body", new Integer(TAG_BODY));
		g_tagMap.put("div", new Integer(TAG_DIV));
		g_tagMap.put("hdiv", new Integer(TAG_HDIV));
		g_tagMap.put("p", new Integer(TAG_P));
		g_tagMap.put("p2", new Integer(TAG_P2));
		g_tagMap.put("table", new Integer(TAG_TABLE));
		g_tagMap.put("tr", new Integer(TAG_TR));
		g_tagMap.put("td", new Integer(TAG_TD));
		g_tagMap.put("th", new Integer(TAG_TH));
		g_tagMap.put("form", new Integer(TAG_FORM));
		g_tagMap.put("foot", new Integer(TAG_FOOT));
		g_tagMap.put("menubar", new Integer(TAG_MENUBAR));
		g_tagMap.put("header", new Integer(TAG_HEADER));
		g_tagMap.put("footer", new Integer(TAG_FOOTER));
		g_tagMap.put("b", new Integer(TAG_B));
		g_tagMap.put("i", new Integer(TAG_I));
		g_tagMap.put("strong", new Integer(TAG_STRONG));
		g_tagMap.put("font", new Integer(TAG_FONT));
		g_tagMap.put("u", new Integer(TAG_U));
		g_tagMap.put("superscript", new Integer(TAG_SUPERSCRIPT));
		g_tagMap.put("h1", new Integer(TAG_H1));
		g_tagMap.put("h2", new Integer(TAG_H2));
		g_tagMap.put("h3", new Integer(TAG_H3));
		g_tagMap.put("h4", new Integer(TAG_H4));
		g_tagMap.put("h5", new Integer(TAG_H5));
		g_tagMap.put("h6", new Integer(TAG_H6));
		g_tagMap.put("big", new Integer(TAG_BIG));
		g_tagMap.put("small", new Integer(TAG_SMALL));
		g_tagMap.put("span", new Integer(TAG_SPAN));
		g_tagMap.put("a", new Integer(TAG_A));
		g_tagMap.put("push", new Integer(TAG_PUSH));
		g_tagMap.put("pre", new Integer(TAG_PRE));
		g_tagMap.put("input", new Integer(TAG_INPUT));
		g_tagMap.put("button", new Integer(TAG_BUTTON));
		g_tagMap.put("img", new Integer(TAG_IMAGE));
		g_tagMap.put("preview", new Integer(TAG_PREVIEW));
		g_tagMap.put("object", new Integer(TAG_OBJECT));
		g_tagMap.put("hr", new Integer(TAG_HR));
		g_tagMap.put("br", new Integer(TAG_BR));
		g_tagMap.put("select", new Integer(TAG_SELECT));
		g_tagMap.put("eselect", new Integer(TAG_ESELECT));
		g_tagMap.put("option", new Integer(TAG_OPTION));
		g_tagMap.put("textarea", new Integer(TAG_TEXTAREA));
		g_tagMap.put("autocompletetext", new Integer(TAG_AUTOCOMPLETETEXT));
		g_tagMap.put("browser", new Integer(TAG_BROWSER));
		
		g_tagMap.put("homepage", new Integer(TAG_HOMEPAGE));
		g_tagMap.put("pagebar", new Integer(TAG_PAGEBAR));
		g_tagMap.put("pagebarpreview", new Integer(TAG_PAGEBARPREVIEW)); 
		
		g_tagMap.put("tree", new Integer(TAG_TREE));  
		g_tagMap.put("treemenu",new Integer(TAG_TREEMENU)); 
		// The markup name item maps to TAG_LISTITEM, so tagNameToId("item") returns 62.
		g_tagMap.put("item", new Integer(TAG_LISTITEM));  
		g_tagMap.put("marquee", new Integer(TAG_MARQUEE)); 
		g_tagMap.put("menu", new Integer(TAG_MENU)); 
		g_tagMap.put("marqueelist", new Integer(TAG_MARQUEELIST)); 
		g_tagMap.put("album",new Integer(TAG_ALBUM)); 
		g_tagMap.put("jiugong", new Integer(TAG_JIUGONG)); 
		g_tagMap.put("newjiugong",new Integer(TAG_NEWJIUGONG)); 
		g_tagMap.put("list", new Integer(TAG_LIST)); 
		g_tagMap.put("caption", new Integer(TAG_CAPTION)); 
		g_tagMap.put("sndcaption", new Integer(TAG_SNDCAPTION)); 
		
		
		g_tagMap.put("page", new Integer(TAG_PAGE)); 
		g_tagMap.put("cell", new Integer(TAG_CELL)); 
		g_tagMap.put("fileset", new Integer(TAG_FILESET));
		g_tagMap.put("appitem", new Integer(TAG_APPITEM));
		
		
		g_tagMap.put("report", new Integer(TAG_REPORT));
		g_tagMap.put("printer", new Integer(TAG_PRINTER));
		g_tagMap.put("record", new Integer(TAG_RECORD));
		g_tagMap.put("handsign", new Integer(TAG_HANDSIGN));
		g_tagMap.put("numberpanel", new Integer(TAG_NUMBERPANEL));
		g_tagMap.put("gps", new Integer(TAG_GPS));
		
		// From here many ids are autoboxed instead of wrapped with new Integer. Both forms unbox
		// to the same int, so lookups behave identically.
		g_tagMap.put("contextmenu", TAG_CONTEXTMENU);
		
		g_tagMap.put("title", TAG_TITLE);
		// The markup name is base, while the constant is TAG_BASEURL. A tag named baseurl is not
		// registered.
		g_tagMap.put("base", TAG_BASEURL);
		g_tagMap.put("meta", TAG_META);
		g_tagMap.put("script", TAG_SCRIPT);		
		g_tagMap.put("menuitem", TAG_MENUITEM);
		g_tagMap.put("style", TAG_STYLE);		
		g_tagMap.put("link", TAG_LINK);
		g_tagMap.put("trans", TAG_TRANS);
		g_tagMap.put("switchapp", TAG_SWITCHAPP);
		
		g_tagMap.put("collapse", TAG_COLLAPSE);		
		g_tagMap.put("scroll", TAG_SCROLL);
		g_tagMap.put("canvas", TAG_CANVAS);
		g_tagMap.put("tabhost", TAG_TABHOST);	
		g_tagMap.put("tabwidget", TAG_TABWIDGET);
		
		g_tagMap.put("posfix", TAG_POSFIX);
		// The single-letter names v and h map to TAG_VLAY and TAG_HLAY. Because lookup lowercases,
		// V and H match as well.
		g_tagMap.put("v", TAG_VLAY);
		g_tagMap.put("h", TAG_HLAY);
		
		g_tagMap.put("bluetoothscan",TAG_BLUETOOTHSCAN);
		
		g_tagMap.put("decode", TAG_DECODE);
		g_tagMap.put("gmap", TAG_GMAP);	
		
		g_tagMap.put("slidingcontainer",TAG_SLIDINGCONTAINER);
		g_tagMap.put("slidingitem",TAG_SLIDINGITEM);
		g_tagMap.put("photoupload",TAG_PHOTOUPLOAD);
		g_tagMap.put("embedupload",TAG_EMBEDUPLOAD);
		
		// Capacity 256 is only a starting size; the HashMap grows as entries are added, so the
		// number does not cap how many tags can exist.
		g_tagIdMap = new HashMap<Integer, String>(256);
		Iterator<Map.Entry<String, Integer>> tagit = g_tagMap.entrySet().iterator();		
		// Swaps key and value of each entry. HashMap iteration order is unspecified, so for an id
		// with several names the one kept is whichever the iteration reaches last, not the one put
		// first or last.
		while (tagit.hasNext()) { 
			Map.Entry<String, Integer> entry = tagit.next(); 
			g_tagIdMap.put(entry.getValue(), entry.getKey()); 
		}
	}
	
	
	// 属性
	public static final int ATTR_ALIGN = 339;
	public static final int ATTR_CLASS = 203;
	public static final int ATTR_VALUE = 201;
	public static final int ATTR_NAME = 200;
	/**
	 * The markup name for this id is isoav, not oav.
	 */
	public static final int ATTR_OAV = 202;//isoav
	public static final int ATTR_TYPE = 204;
	public static final int ATTR_ID= 228;
	public static final int ATTR_STYLE= 238;
	public static final int ATTR_BIND = 239;//bind
	public static final int ATTR_COLORCLASS = 501;
	public static final int ATTR_LAYOUTCLASS = 500;
	
	public static final int ATTR_FIXEDROW = 341;//fixedrow
	public static final int ATTR_FIXEDCOL = 342;//fixedcol
	
	public static final int ATTR_LANDSTYLE = 550;
	public static final int ATTR_LANDCLASS = 551;	
	
	public static final int ATTR_COLOR=206;
	public static final int ATTR_BACKGROUNDCOLOR=505;
	
	public static final int ATTR_CAMERAWIDTH=299;//pwidth
	
	public static final int ATTR_QUALITY=555;//quality
	
	public static final int ATTR_NAMECOLOR=507;//namecolor
	
	public static final int ATTR_LABELCOLOR=508;//labelcolor
	
	public static final int ATTR_XSTYLE=514;//xstyle
	public static final int ATTR_YSTYLE=527;//ystyle
	public static final int ATTR_SHOWAXISY=515;//showaxisy
	
	public static final int ATTR_CURVELINE=366;//curveline 曲线个数
	public static final int ATTR_CURVELABELFORMAT=367;//	curvelabelformat
	public static final int ATTR_CURVENODES=368;//	curvenodes(每一条线上结点数）
	public static final int ATTR_CURVECOLORS=369;//	curvecolors
	public static final int ATTR_UPDOWN=388;//	isup
	public static final int ATTR_ONSCROLL=389;//	onscroll
	
	public static final int ATTR_COLUMNGAP=516;//columngap 列宽间隔
	
	public static final int ATTR_SECTORCOLORS=509;//sectorcolors 扇形颜色
	
	public static final int ATTR_POPCOLOR=510;//popcolor	弹出的子类颜色
	
	public static final int ATTR_SHOWTITLEX=511;//showtitlex	标题X坐标
	
	public static final int ATTR_SHOWTITLEY=512;//showtitley	标题Y坐标
	
	public static final int ATTR_PROPAREA=513;//proparea	比例范围
	
	public static final int ATTR_SHOWLINE=518;//	showline	显示横轴线条
	
	public static final int ATTR_ISPREVIEW=520;//	ispreview	预览
	
	public static final int ATTR_NAMEAREA=503;//namearea 数据名称放置范围
	
	public static final int ATTR_SHOWTITLE=502;//showtitle 图表标题显示方式
	
	public static final int ATTR_PENSIZE=334;//pensize
	public static final int ATTR_PENCOLOR=335;//pencolor
	
	public static final int ATTR_COLS=213;
	public static final int ATTR_ROWS=214;
	public static final int ATTR_READONLY=215;
	public static final int ATTR_HREF=216;
	public static final int ATTR_CONTENT = 217;
	public static final int ATTR_LINK = 218;
	public static final int ATTR_ONCLICK=219;
	public static final int ATTR_ONLONGCLICK=542;
	public static final int ATTR_LONGTARGET=543;
	public static final int ATTR_ONCHANGE=220;
	public static final int ATTR_ONTEXTCHANGED=544;
	public static final int ATTR_URLTYPE=361;//urltype
	public static final int ATTR_ZIPURLTYPE=362;//zipurltype
	public static final int ATTR_SHOWNUM=375;//shownum 显示条数
	public static final int ATTR_SHOWMAXNUM=376;//showmaxnum最大显示条数
	public static final int ATTR_ISLINK=377;//islink是否单独指定超链接
	public static final int ATTR_ISHIDECAPTION=545;//ishidecaption
	public static final int ATTR_DEFAULTICON=546;//defaulticon
	public static final int ATTR_COLSIZE=547;//colsize
	
	public static final int ATTR_CHECKED=221;
	public static final int ATTR_DISABLED=222;
	public static final int ATTR_DISPLAY=343;//display
	public static final int ATTR_KEYBOARD=344;//keyboard
	
	public static final int ATTR_ISCUSTOM=604;//iscustom
	public static final int ATTR_SELECT=605;//select
	public static final int ATTR_ISSATELLITE=552;//issatellite
	public static final int ATTR_ISLINE=553;//isline
	public static final int ATTR_USESYSTEMCONTROL=554;//usesystemcontrol
	public static final int ATTR_SHOWLOCATION=611;//showlocation
	public static final int ATTR_POINTCURLOCATION=612;//pointcurlocation
	
	public static final int ATTR_ORIENTATION=404;//orientation
	public static final int ATTR_RELATE=400;//relate
	public static final int ATTR_CORNER=401;//corner
	public static final int ATTR_X=402;//x
	public static final int ATTR_Y=403;//y
	public static final int ATTR_FOCUS_IMAGE=405;//focusimage
	public static final int ATTR_FOCUS_COLOR=406;//focuscolor
	public static final int ATTR_EXPAND=312;//expand
	public static final int ATTR_CAPTION_ALIGN=313;//captionalign
	
	/**
	 * Registered under the name hideprocess.
	 */
	public static final int ATTR_HIDEPROCESS=559;//隐藏进度条
	
	public static final int ATTR_ACTION=223;
	public static final int ATTR_METHOD=224;
	public static final int ATTR_ENCTYPE=225;
	public static final int ATTR_CHARSET = 226;
	public static final int ATTR_ALT= 227;
	public static final int ATTR_SRC= 253;
	public static final int ATTR_FOCUSSRC= 254;
	public static final int ATTR_DISCACHE= 255;
	public static final int ATTR_NEXTPAGE= 256;
	public static final int ATTR_PREVPAGE= 257;
	public static final int ATTR_IMG_DEFSRC= 540;//defaultsrc
	public static final int ATTR_IMG_CACHED= 541;//cached
	
	public static final int ATTR_TEXT = 251;
	public static final int ATTR_ICON = 258;//icon
	public static final int ATTR_SNDCAPTION = 259;//sndcaption
	public static final int ATTR_ICONWIDTH = 270;//iconwidth	图标宽度
	public static final int ATTR_ICONHEIGHT = 271;//iconheight	图标高度
	public static final int ATTR_ICONHREF = 272;//iconhref	图标链接地址
	public static final int ATTR_ICONTARGET = 273;//icontarget
	public static final int ATTR_CAPSIZE = 274;//capsize
	public static final int ATTR_SNDCAPSIZE = 275;//sndcapsize 副标题字号
	public static final int ATTR_SNDSHOWTYPE = 276;//sndshowtype 副标题展现方式
	public static final int ATTR_RICON = 277;//ricon	记录右区域图标
	public static final int ATTR_CLICKRICON = 278;//clickricon	点击记录右区域图标
	public static final int ATTR_CLICKICON = 279;//clickicon	点击图标
	public static final int ATTR_NEEDEDIT = 378;//isneededit
	public static final int ATTR_RICONWIDTH = 280;//riconwidth	右区域图标宽度
	public static final int ATTR_RICONHEIGHT = 281;//riconheight	右区域图标高度
	public static final int ATTR_RICONHREF = 282;//riconhref	右区域图标链接地址
	public static final int ATTR_RICONTARGET = 283;//ricontarget


	public static final int ATTR_DURATION = 235;
	public static final int ATTR_DISTITLE = 384;
	public static final int ATTR_LICON = 393;
	public static final int ATTR_LICONHREF = 394;
	public static final int ATTR_LICONTARGET = 395;
	public static final int ATTR_FONTATTR = 212;
	public static final int ATTR_BORDER = 209;
	/**
	 * Registered as width; ATTR_ALIGN and ATTR_VALIGN above are align and valign.
	 */
	public static final int ATTR_WIDTH = 338;
	
	public static final int ATTR_CELLPADDING = 210;
	public static final int ATTR_CELLSPACING = 211;
	public static final int ATTR_ROWSPAN = 208;
	public static final int ATTR_COLSPAN=207;
	
	public static final int ATTR_ABBR = 337;
	public static final int ATTR_VALIGN = 340;
	public static final int ATTR_TARGET = 234;
	
	public static final int ATTR_COLLAPSEHREF=390;
	public static final int ATTR_COLLAPSETARGET=391;
	public static final int ATTR_COLLAPSEURLTYPE=392;
	public static final int ATTR_CHECKBOXHREF=556;//checkboxhref
	public static final int ATTR_CHECKBOXTARGET=557;//checkboxtarget
	public static final int ATTR_CHECKBOXURLTYPE=558;//checkboxurltype
	public static final int ATTR_CLICKSRC=336;//clicksrc
	
	public static final int ATTR_MULTIPLE=231;
	public static final int ATTR_SELECTED=232;
	public static final int ATTR_CAPTION = 233;
	
	public static final int ATTR_HIDEBORDER=396;
	public static final int ATTR_HIDEBUTTON=379;
	public static final int ATTR_PROMPT=397;
	public static final int ATTR_PROMPTCOLOR=398;
	public static final int ATTR_STARTCOLOR=315;
	public static final int ATTR_ENDCOLOR=316;
	public static final int ATTR_DIRECTION=303;
	public static final int ATTR_FULLSCREEN=381;//fullscreen
	public static final int ATTR_TITLE=382;
	public static final int ATTR_TITLEIMAGE=383;
	public static final int ATTR_SIZE=205;
	public static final int ATTR_MANUAL=269;
	public static final int ATTR_MODE=268;
	public static final int ATTR_PATH=267;
	public static final int ATTR_ISREGISTERREQ=252;
	public static final int ATTR_DEFAULTPATH=548;	//defaultpath
	
	public static final int ATTR_FILEPATH=265;	//filepath
	public static final int ATTR_ISFILEVIEW=266;	//isfileview
	
	public static final int ATTR_FILENAME=357;//filename
	
	public static final int ATTR_CURRENTBYTES=359;//cb
	public static final int ATTR_TOTALBYTES=358;//tb
	public static final int ATTR_STATE=360;//state
	
	public static final int ATTR_FOR=328;	// for
	
	
	public static final int ATTR_LABELFORMAT=504;	// labelformat
	

	public static final int ATTR_LOGO=351;//logo
	
	public static final int ATTR_APPNAME=352;//appname
	public static final int ATTR_INSTALLMENTSTATE=353;//installmentstate
	public static final int ATTR_APPID=355;//appid
	public static final int ATTR_ISFC=356;//isfc
	public static final int ATTR_SELECTEDIMG=354;//selectedimg
	public static final int ATTR_ATTACHCOL=526;//attachcol
	
	public static final int ATTR_BACKGROUNDIMAGE=506;//backgroundimg
	public static final int ATTR_FLOAT=326;//float	固定方式
	public static final int ATTR_POSITION=327;//position	位置
	
	public static final int ATTR_MAXLENGTH=321;//maxlength
	public static final int ATTR_HSPACE=322;//hspace
	public static final int ATTR_VSPACE=323;//vspace
	
	public static final int ATTR_TABINDEX = 229;
	public static final int ATTR_ONFOCUS = 230;//onfocus
	
	public static final int ATTR_USE_SELECTOR=603;//useselector	
	public static final int ATTR_ONPUSHDATAARRIVAL=606;//onpushdataarrival
	public static final int ATTR_ONRESIZE=549;//onresize	宽度或高度大小有变化时触发
	
	public static final int ATTR_GRADUALLY=528;//gradually
	public static final int ATTR_KEYBIND=529;//keybind	键盘绑定
	public static final int ATTR_ONL2RSCROLL=530;//onl2rscroll
	public static final int ATTR_ONR2LSCROLL=531;//onr2lscroll	
	
	public static final int ATTR_ONSCROLL1_BOTTOM=602;//onscroll1bottom滚动到第一个元素结尾
	public static final int ATTR_ONSCROLL2_BOTTOM=601;//onscroll2bottom滚动到第二个元素结尾	
	
	public static final int ATTR_SHOWPROGRESS=614;//showprogress
	
	public static final int ATTR_CHECKBOXSHOWTYPE=284;//	checkboxshowtype checkbox 图标标志
	public static final int ATTR_ICONVALIGN=285;//iconvalign  图标垂直方向对齐
	public static final int ATTR_RICONVALIGN=286;//riconvalign  右侧图标垂直方向对齐
	
	public static final int ATTR_SIPTYPE=373;//siptype 针对文本框，允许输入的类型
	public static final int ATTR_INPUTLIMIT=374;//inputlimit
	
	public static final int ATTR_URL=372;//url
	public static final int ATTR_IMG=310;//img
	public static final int ATTR_BUTTONIMG=308;//buttonimg
	public static final int ATTR_BUTTONTEXT=309;//buttontext
	public static final int ATTR_ICONTYPE=314;//		图标判断方式
	public static final int ATTR_SHOW=311;//		show
	public static final int ATTR_DATAROLE=600;//		data-role

	
	/**
	 * Registered as hreffirst, hrefpre, hrefnext and hreflast. The ids are not in page order:
	 * first is 244, last 245, previous 246 and next 247.
	 */
	public static final int ATTR_HREF_FIRST=244;//何为第一页
	public static final int ATTR_HREF_PRE=246;//何为上一页
	public static final int ATTR_HREF_NEXT=247;//何为下一页
	public static final int ATTR_HREF_LAST=245;//何为最后页
	/**
	 * Registered as baseurl. This is separate from the tag named base, which maps to TAG_BASEURL
	 * in the tag map.
	 */
	public static final int ATTR_BASEURL=248;//基链接
	/**
	 * Registered as totalpage, and ATTR_PAGE_CUR below as curpage. The constant names themselves
	 * are not looked up.
	 */
	public static final int ATTR_PAGE_TOTAL=249;//记录总页数
	public static final int ATTR_PAGE_CUR=250;//记录当前页数
	public static final int ATTR_PAGETEXTCOLOR=332;//pagetextcolor
	public static final int ATTR_CELLTEXTCOLOR=333;//celltextcolor
	
	public static final int ATTR_BEHAVIOR=300;//behavior
	public static final int ATTR_SCROLLDELAY=301;//scrolldelay
	public static final int ATTR_LOOP=302;//loop 循环
	public static final int ATTR_SELCOLOR=304;//selcolor
	public static final int ATTR_RAPID=305;//rapid 快速移动
	public static final int ATTR_PREREAD=306;//preread
	public static final int ATTR_POPCAP=307;//popcap

	public static final int ATTR_OPTIONS=385;//options 选择项
	public static final int ATTR_FORMAT=386;//ft 显示框格式
	public static final int ATTR_SELECTITEM=387;//selectitem
	public static final int ATTR_MAXSIZE=610;//maxsize
	public static final int ATTR_SHOWSIZE=613;//showsize

	public static final int ATTR_ICONOPEN=329;//iconopen
	public static final int ATTR_ICONCLOSE=330;//iconclose
	public static final int ATTR_ICONLEAF=331;//iconleaf

	public static final int ATTR_MENUTYPE=237;//menutype

	
	public static final int ATTR_LOWSRC=325;//lowsrc
	public static final int ATTR_LONGDESC=324;//longdesc
	
	public static final int ATTR_CHECKBOX=263;//checkbox
	
	public static final int ATTR_SAVEFILE=236;//savefile
	
	public static final int ATTR_ONDELETE=607;//ondelete 
	public static final int ATTR_ONBACK=608;//onback
	public static final int ATTR_SHOWDIALOG=609;//showdialog
	public static final int ATTR_ONLOAD=317;//onload
	public static final int ATTR_ONSTART=318;//onstart
	public static final int ATTR_ONSTOP=319;//onstop
	public static final int ATTR_ONDESTROY=320;//ondestroy
	
	public static final int ATTR_ZEBRA=260;//zebra
	public static final int ATTR_LINE=264;//line
	
	public static final int ATTR_COLUMNCOLORS=519;//columncolors
	public static final int ATTR_COLUMNWIDTH=521;//columnwidth
	public static final int ATTR_COLUMNSPACE=523;//columnspace
	public static final int ATTR_LINECOLOR=524;//linecolor
	public static final int ATTR_COLUMNLABELDIRECTION=525;//columnlabeldirection
	public static final int ATTR_COLUMNLABELFORMAT=517;//columnlabelformat
	
	public static final int ATTR_POPBACKGROUNDCOLOR=522;//popbackcolor
	
	public static final int ATTR_SHOWSCROLL=407;//showscroll
	public static final int ATTR_CHILDWIDTH=408;//childwidth
	
	public static final int ATTR_CAPCOLOR=261;//capcolor
	public static final int ATTR_SNDCAPCOLOR=262;//sndcapcolor
	
	/**
	 * Registered as bordercolor, next to border in the attribute block.
	 */
	public static final int ATTR_BORDERCOLOR=240;//bordercolor
	
	/**
	 * Forward map from lowercase attribute name to id. The same source-order rule as for g_tagMap
	 * applies: this initializer must run before the block that fills it.
	 */
	private static HashMap<String, Integer> g_attrMap = new HashMap<String, Integer>(256);
	/**
	 * Reverse attribute map, null until the end of the following static block.
	 */
	private static HashMap<Integer, String> g_attrIdMap;
	/**
	 * Registers attribute names, then inverts them into g_attrIdMap as the last step, in the same
	 * order as the tag block.
	 */
	static 
	{
		// Some names are put twice, such as caption and appid, each time with the same id. The
		// second put only replaces an equal value, so the map keeps one key per name.
		g_attrMap.put("hideprocess", new Integer(ATTR_HIDEPROCESS));
		g_attrMap.put("fixedrow", new Integer(ATTR_FIXEDROW));
		g_attrMap.put("fixedcol", new Integer(ATTR_FIXEDCOL));
		
		g_attrMap.put("name", new Integer(ATTR_NAME));
		g_attrMap.put("isoav", new Integer(ATTR_OAV));
		g_attrMap.put("value", new Integer(ATTR_VALUE));
		g_attrMap.put("class", new Integer(ATTR_CLASS));
		g_attrMap.put("abbr", new Integer(ATTR_ABBR));
		g_attrMap.put("width", new Integer(ATTR_WIDTH));
		g_attrMap.put("align", new Integer(ATTR_ALIGN));
		g_attrMap.put("valign", new Integer(ATTR_VALIGN));
		g_attrMap.put("type", new Integer(ATTR_TYPE));
		g_attrMap.put("color", new Integer(ATTR_COLOR));
		g_attrMap.put("size", new Integer(ATTR_SIZE));
		g_attrMap.put("border", new Integer(ATTR_BORDER));
		g_attrMap.put("bordercolor", new Integer(ATTR_BORDERCOLOR));
		g_attrMap.put("cellpadding", new Integer(ATTR_CELLPADDING));
		g_attrMap.put("cellspacing", new Integer(ATTR_CELLSPACING));
		g_attrMap.put("pensize", new Integer(ATTR_PENSIZE));
		g_attrMap.put("pencolor", new Integer(ATTR_PENCOLOR));
		g_attrMap.put("cols", new Integer(ATTR_COLS));
		g_attrMap.put("rows", new Integer(ATTR_ROWS));
		g_attrMap.put("readonly", new Integer(ATTR_READONLY));
		g_attrMap.put("href", new Integer(ATTR_HREF));
		g_attrMap.put("content", new Integer(ATTR_CONTENT));
		g_attrMap.put("onclick", new Integer(ATTR_ONCLICK));
		g_attrMap.put("onlongclick", new Integer(ATTR_ONLONGCLICK));
		g_attrMap.put("longtarget", new Integer(ATTR_LONGTARGET));
		g_attrMap.put("onchange", new Integer(ATTR_ONCHANGE));
		g_attrMap.put("ontextchanged", new Integer(ATTR_ONTEXTCHANGED));
		g_attrMap.put("urltype", new Integer(ATTR_URLTYPE));
		g_attrMap.put("zipurltype", new Integer(ATTR_ZIPURLTYPE));
		g_attrMap.put("shownum", new Integer(ATTR_SHOWNUM));
		g_attrMap.put("showmaxnum", new Integer(ATTR_SHOWMAXNUM));
		g_attrMap.put("islink", new Integer(ATTR_ISLINK));
		g_attrMap.put("ishidecaption", new Integer(ATTR_ISHIDECAPTION));
		g_attrMap.put("defaulticon", new Integer(ATTR_DEFAULTICON));
		g_attrMap.put("colsize", new Integer(ATTR_COLSIZE));
		
		g_attrMap.put("checked", new Integer(ATTR_CHECKED));
		g_attrMap.put("disabled", new Integer(ATTR_DISABLED));
		g_attrMap.put("display", new Integer(ATTR_DISPLAY));
		g_attrMap.put("alt", new Integer(ATTR_ALT));
		g_attrMap.put("src", new Integer(ATTR_SRC));
		g_attrMap.put("focussrc", new Integer(ATTR_FOCUSSRC));
		g_attrMap.put("discache", new Integer(ATTR_DISCACHE));
		g_attrMap.put("nextpage", new Integer(ATTR_NEXTPAGE));
		g_attrMap.put("prevpage", new Integer(ATTR_PREVPAGE));	
		g_attrMap.put("duration", new Integer(ATTR_DURATION));
		g_attrMap.put("bind", new Integer(ATTR_BIND));
		g_attrMap.put("menutype", new Integer(ATTR_MENUTYPE));		
		g_attrMap.put("id", new Integer(ATTR_ID));
		g_attrMap.put("tabindex", new Integer(ATTR_TABINDEX));
		g_attrMap.put("onfocus", new Integer(ATTR_ONFOCUS));
		g_attrMap.put("multiple", new Integer(ATTR_MULTIPLE));
		g_attrMap.put("selected", new Integer(ATTR_SELECTED));
		g_attrMap.put("caption", new Integer(ATTR_CAPTION));
		g_attrMap.put("target", new Integer(ATTR_TARGET));	
		g_attrMap.put("colspan", new Integer(ATTR_COLSPAN));
		g_attrMap.put("rowspan", new Integer(ATTR_ROWSPAN));	
		g_attrMap.put("action", new Integer(ATTR_ACTION));
		g_attrMap.put("method", new Integer(ATTR_METHOD));
		g_attrMap.put("enctype", new Integer(ATTR_ENCTYPE));
		// The markup name keeps its hyphen, so attrNameToId("accept-charset") returns ATTR_CHARSET
		// (226).
		g_attrMap.put("accept-charset", new Integer(ATTR_CHARSET));		
		g_attrMap.put("text", new Integer(ATTR_TEXT));		
		
		g_attrMap.put("siptype", new Integer(ATTR_SIPTYPE));
		g_attrMap.put("inputlimit", new Integer(ATTR_INPUTLIMIT));
		
		g_attrMap.put("licon", new Integer(ATTR_LICON));
		g_attrMap.put("liconhref", new Integer(ATTR_LICONHREF));
		g_attrMap.put("licontarget", new Integer(ATTR_LICONTARGET));
		g_attrMap.put("hideborder", new Integer(ATTR_HIDEBORDER));
		g_attrMap.put("prompt", new Integer(ATTR_PROMPT));
		g_attrMap.put("promptcolor", new Integer(ATTR_PROMPTCOLOR));

		g_attrMap.put("iconopen", new Integer(ATTR_ICONOPEN));
		g_attrMap.put("iconclose", new Integer(ATTR_ICONCLOSE));
		g_attrMap.put("iconleaf", new Integer(ATTR_ICONLEAF));

		g_attrMap.put("gradually", new Integer(ATTR_GRADUALLY));
		g_attrMap.put("keybind", new Integer(ATTR_KEYBIND));
		
		g_attrMap.put("defaultsrc", new Integer(ATTR_IMG_DEFSRC));
		g_attrMap.put("cached", new Integer(ATTR_IMG_CACHED));
		
		g_attrMap.put("icon", new Integer(ATTR_ICON));
		// Repeats the caption entry from above with the same id 233; the map still holds one
		// caption key.
		g_attrMap.put("caption", new Integer(ATTR_CAPTION));
		g_attrMap.put("capcolor", new Integer(ATTR_CAPCOLOR));
		g_attrMap.put("sndcapcolor", new Integer(ATTR_SNDCAPCOLOR));
		g_attrMap.put("checkbox", new Integer(ATTR_CHECKBOX));
		g_attrMap.put("sndcaption", new Integer(ATTR_SNDCAPTION));
		g_attrMap.put("zebra", new Integer(ATTR_ZEBRA));
		g_attrMap.put("line", new Integer(ATTR_LINE));
		g_attrMap.put("filepath", new Integer(ATTR_FILEPATH));
		g_attrMap.put("isfileview", new Integer(ATTR_ISFILEVIEW));
		
		
		g_attrMap.put("appid", new Integer(ATTR_APPID));
		g_attrMap.put("iconwidth", new Integer(ATTR_ICONWIDTH));
		g_attrMap.put("iconheight", new Integer(ATTR_ICONHEIGHT));
		g_attrMap.put("iconhref", new Integer(ATTR_ICONHREF));
		g_attrMap.put("icontarget", new Integer(ATTR_ICONTARGET));
		g_attrMap.put("capsize", new Integer(ATTR_CAPSIZE));
		g_attrMap.put("sndcapsize", new Integer(ATTR_SNDCAPSIZE));
		g_attrMap.put("sndshowtype", new Integer(ATTR_SNDSHOWTYPE));
		g_attrMap.put("ricon", new Integer(ATTR_RICON));
		g_attrMap.put("clickricon", new Integer(ATTR_CLICKRICON));
		g_attrMap.put("clickicon", new Integer(ATTR_CLICKICON));
		g_attrMap.put("riconwidth", new Integer(ATTR_RICONWIDTH));
		g_attrMap.put("riconheight", new Integer(ATTR_RICONHEIGHT));
		g_attrMap.put("riconhref", new Integer(ATTR_RICONHREF));
		g_attrMap.put("ricontarget", new Integer(ATTR_RICONTARGET));
		g_attrMap.put("checkboxshowtype", new Integer(ATTR_CHECKBOXSHOWTYPE));
		g_attrMap.put("iconvalign", new Integer(ATTR_ICONVALIGN));
		g_attrMap.put("riconvalign", new Integer(ATTR_RICONVALIGN));
		
		g_attrMap.put("filename", new Integer(ATTR_FILENAME));
		g_attrMap.put("tb", new Integer(ATTR_TOTALBYTES));
		g_attrMap.put("cb", new Integer(ATTR_CURRENTBYTES));
		g_attrMap.put("state", new Integer(ATTR_STATE));
		g_attrMap.put("path", new Integer(ATTR_PATH));
		g_attrMap.put("mode", new Integer(ATTR_MODE));
		g_attrMap.put("manual", new Integer(ATTR_MANUAL));
		
		
		g_attrMap.put("for", new Integer(ATTR_FOR));
		g_attrMap.put("isregisterreq", new Integer(ATTR_ISREGISTERREQ));
		
		g_attrMap.put("logo", new Integer(ATTR_LOGO));
		g_attrMap.put("appname", new Integer(ATTR_APPNAME));
		g_attrMap.put("installmentstate", new Integer(ATTR_INSTALLMENTSTATE));
		// appid was already put with the same id 355, so this put changes nothing.
		g_attrMap.put("appid", new Integer(ATTR_APPID));
		g_attrMap.put("selectedimg", new Integer(ATTR_SELECTEDIMG));
		g_attrMap.put("isfc", new Integer(ATTR_ISFC));
		
		g_attrMap.put("behavior", new Integer(ATTR_BEHAVIOR));
		g_attrMap.put("scrolldelay", new Integer(ATTR_SCROLLDELAY));
		g_attrMap.put("loop", new Integer(ATTR_LOOP));
		g_attrMap.put("direction", new Integer(ATTR_DIRECTION));
		g_attrMap.put("selcolor", new Integer(ATTR_SELCOLOR));
		g_attrMap.put("rapid", new Integer(ATTR_RAPID));
		g_attrMap.put("popcap", new Integer(ATTR_POPCAP));
		g_attrMap.put("preread", new Integer(ATTR_PREREAD));
		
		g_attrMap.put("options", new Integer(ATTR_OPTIONS));
		g_attrMap.put("ft", new Integer(ATTR_FORMAT));
		g_attrMap.put("hreffirst", new Integer(ATTR_HREF_FIRST));
		g_attrMap.put("hrefpre", new Integer(ATTR_HREF_PRE));
		g_attrMap.put("hrefnext", new Integer(ATTR_HREF_NEXT));
		g_attrMap.put("hreflast", new Integer(ATTR_HREF_LAST));
		g_attrMap.put("baseurl", new Integer(ATTR_BASEURL));
		g_attrMap.put("totalpage", new Integer(ATTR_PAGE_TOTAL));
		g_attrMap.put("curpage", new Integer(ATTR_PAGE_CUR));
		g_attrMap.put("buttontext", new Integer(ATTR_BUTTONTEXT));
		g_attrMap.put("buttonimg", new Integer(ATTR_BUTTONIMG));
		g_attrMap.put("img", new Integer(ATTR_IMG));
		g_attrMap.put("pagetextcolor", new Integer(ATTR_PAGETEXTCOLOR));
		g_attrMap.put("celltextcolor", new Integer(ATTR_CELLTEXTCOLOR));

		
		g_attrMap.put("fullscreen", new Integer(ATTR_FULLSCREEN));
		g_attrMap.put("title", new Integer(ATTR_TITLE));
		g_attrMap.put("titleimage", new Integer(ATTR_TITLEIMAGE));
		g_attrMap.put("distitle", new Integer(ATTR_DISTITLE));
		g_attrMap.put("selectitem", new Integer(ATTR_SELECTITEM));
		
		g_attrMap.put("collapsehref", new Integer(ATTR_COLLAPSEHREF));
		g_attrMap.put("collapsetarget", new Integer(ATTR_COLLAPSETARGET));
		g_attrMap.put("collapseurltype", new Integer(ATTR_COLLAPSEURLTYPE));
		
		g_attrMap.put("checkboxhref", new Integer(ATTR_CHECKBOXHREF));//checkboxhref
		g_attrMap.put("checkboxtarget", new Integer(ATTR_CHECKBOXTARGET));//checkboxtarget
		g_attrMap.put("checkboxurltype", new Integer(ATTR_CHECKBOXURLTYPE));//checkboxurltype
		g_attrMap.put("clicksrc", new Integer(ATTR_CLICKSRC));//clicksrc
		
		g_attrMap.put("show", new Integer(ATTR_SHOW));
		g_attrMap.put("showscroll", new Integer(ATTR_SHOWSCROLL));
		g_attrMap.put("childwidth", new Integer(ATTR_CHILDWIDTH));
		
		
		g_attrMap.put("expand" , new Integer(ATTR_EXPAND));
		g_attrMap.put("captionalign", new Integer(ATTR_CAPTION_ALIGN));
		g_attrMap.put("relate", new Integer(ATTR_RELATE));
		g_attrMap.put("corner", new Integer(ATTR_CORNER));
		// The single-letter names x and y map to ATTR_X (402) and ATTR_Y (403). Lowercasing makes
		// X and Y match as well.
		g_attrMap.put("x", new Integer(ATTR_X));
		g_attrMap.put("y", new Integer(ATTR_Y));
		g_attrMap.put("orientation", new Integer(ATTR_ORIENTATION));
		g_attrMap.put("focusimage", new Integer(ATTR_FOCUS_IMAGE));
		g_attrMap.put("focuscolor", new Integer(ATTR_FOCUS_COLOR));
		
		
		g_attrMap.put("icontype", new Integer(ATTR_ICONTYPE));

		
		g_attrMap.put("startcolor", new Integer(ATTR_STARTCOLOR));
		g_attrMap.put("endcolor", new Integer(ATTR_ENDCOLOR));
		
		
		g_attrMap.put("style", new Integer(ATTR_STYLE));
		g_attrMap.put("isneededit", new Integer(ATTR_NEEDEDIT));
		g_attrMap.put("hidebutton", new Integer(ATTR_HIDEBUTTON));
		
		g_attrMap.put("onload", new Integer(ATTR_ONLOAD));		
		g_attrMap.put("onstart", new Integer(ATTR_ONSTART));			
		g_attrMap.put("onstop", new Integer(ATTR_ONSTOP));
		g_attrMap.put("ondestroy", new Integer(ATTR_ONDESTROY));
		
		g_attrMap.put("maxlength", new Integer(ATTR_MAXLENGTH));
		g_attrMap.put("hspace", new Integer(ATTR_HSPACE));
		g_attrMap.put("vspace", new Integer(ATTR_VSPACE));
		g_attrMap.put("longdesc", new Integer(ATTR_LONGDESC));
		g_attrMap.put("lowsrc", new Integer(ATTR_LOWSRC));
		g_attrMap.put("float", new Integer(ATTR_FLOAT));
		g_attrMap.put("position", new Integer(ATTR_POSITION));
		
		g_attrMap.put("onresize", new Integer(ATTR_ONRESIZE));
		g_attrMap.put("onpushdataarrival", new Integer(ATTR_ONPUSHDATAARRIVAL));
		
		g_attrMap.put("layoutclass", new Integer(ATTR_LAYOUTCLASS));
		g_attrMap.put("colorclass", new Integer(ATTR_COLORCLASS));
		g_attrMap.put("showtitle", new Integer(ATTR_SHOWTITLE));
		g_attrMap.put("namearea", new Integer(ATTR_NAMEAREA));
		g_attrMap.put("labelformat", new Integer(ATTR_LABELFORMAT));
		g_attrMap.put("backgroundcolor", new Integer(ATTR_BACKGROUNDCOLOR));
		g_attrMap.put("backgroundimg", new Integer(ATTR_BACKGROUNDIMAGE));
		g_attrMap.put("namecolor", new Integer(ATTR_NAMECOLOR));
		g_attrMap.put("labelcolor", new Integer(ATTR_LABELCOLOR));
		g_attrMap.put("sectorcolors", new Integer(ATTR_SECTORCOLORS));
		g_attrMap.put("popcolor", new Integer(ATTR_POPCOLOR));
		g_attrMap.put("showtitlex", new Integer(ATTR_SHOWTITLEX));
		g_attrMap.put("showtitley", new Integer(ATTR_SHOWTITLEY));
		g_attrMap.put("proparea", new Integer(ATTR_PROPAREA));
		g_attrMap.put("xstyle", new Integer(ATTR_XSTYLE));
		g_attrMap.put("ystyle", new Integer(ATTR_YSTYLE));
		g_attrMap.put("showaxisy", new Integer(ATTR_SHOWAXISY));
		g_attrMap.put("columngap", new Integer(ATTR_COLUMNGAP));
		g_attrMap.put("columnlabelformat", new Integer(ATTR_COLUMNLABELFORMAT));
		g_attrMap.put("showline", new Integer(ATTR_SHOWLINE));
		g_attrMap.put("columncolors", new Integer(ATTR_COLUMNCOLORS));
		g_attrMap.put("ispreview", new Integer(ATTR_ISPREVIEW));
		g_attrMap.put("columnwidth", new Integer(ATTR_COLUMNWIDTH));
		g_attrMap.put("popbackcolor", new Integer(ATTR_POPBACKGROUNDCOLOR));
		g_attrMap.put("columnspace", new Integer(ATTR_COLUMNSPACE));
		g_attrMap.put("linecolor", new Integer(ATTR_LINECOLOR));
		g_attrMap.put("columnlabeldirection", new Integer(ATTR_COLUMNLABELDIRECTION));
		g_attrMap.put("attachcol", new Integer(ATTR_ATTACHCOL));
		
		g_attrMap.put("pwidth", new Integer(ATTR_CAMERAWIDTH));
		g_attrMap.put("quality", new Integer(ATTR_QUALITY));
		
		g_attrMap.put("select", new Integer(ATTR_SELECT));
		g_attrMap.put("iscustom", new Integer(ATTR_ISCUSTOM));
		
		g_attrMap.put("issatellite", new Integer(ATTR_ISSATELLITE));
		// These entries use autoboxing instead of new Integer; the stored values are equal either
		// way.
		g_attrMap.put("isline", ATTR_ISLINE);
		g_attrMap.put("usesystemcontrol",ATTR_USESYSTEMCONTROL);
		g_attrMap.put("showlocation", ATTR_SHOWLOCATION);
		g_attrMap.put("pointcurlocation", ATTR_POINTCURLOCATION);
		
		g_attrMap.put("curveline", new Integer(ATTR_CURVELINE));
		g_attrMap.put("curvelabelformat", new Integer(ATTR_CURVELABELFORMAT));
		g_attrMap.put("curvenodes", new Integer(ATTR_CURVENODES));
		g_attrMap.put("curvecolors", new Integer(ATTR_CURVECOLORS));
		
		g_attrMap.put("isup", new Integer(ATTR_UPDOWN));
		g_attrMap.put("onscroll", new Integer(ATTR_ONSCROLL));
		g_attrMap.put("ondelete", new Integer(ATTR_ONDELETE));
		g_attrMap.put("onback", new Integer(ATTR_ONBACK));
		g_attrMap.put("showdialog", new Integer(ATTR_SHOWDIALOG));

		
		g_attrMap.put("maxsize", new Integer(ATTR_MAXSIZE));
		g_attrMap.put("showsize", new Integer(ATTR_SHOWSIZE));
		g_attrMap.put("defaultpath", new Integer(ATTR_DEFAULTPATH));
		g_attrMap.put("onl2rscroll", new Integer(ATTR_ONL2RSCROLL));
		g_attrMap.put("onr2lscroll", new Integer(ATTR_ONR2LSCROLL));
		
		g_attrMap.put("landstyle", new Integer(ATTR_LANDSTYLE));
		g_attrMap.put("landclass", new Integer(ATTR_LANDCLASS));
		

	    g_attrMap.put("url", new Integer(ATTR_URL)); 
	    g_attrMap.put("data-role", new Integer(ATTR_DATAROLE)); 
	    g_attrMap.put("onscroll2bottom", new Integer(ATTR_ONSCROLL2_BOTTOM)); 
	    g_attrMap.put("onscroll1bottom", new Integer(ATTR_ONSCROLL1_BOTTOM)); 
	    
	    g_attrMap.put("useselector", new Integer(ATTR_USE_SELECTOR)); 
	    g_attrMap.put("keyboard", new Integer(ATTR_KEYBOARD)); 
		
	    g_attrMap.put("showprogress", new Integer(ATTR_SHOWPROGRESS)); 
		
		// Capacity 128 is only a starting size. The attribute names outnumber what that capacity
		// holds before resizing, so the map grows while filling, which affects speed but not the
		// result.
		g_attrIdMap = new HashMap<Integer, String>(128);
		Iterator<Map.Entry<String, Integer>> it = g_attrMap.entrySet().iterator();		
		// Swaps key and value of each attribute entry, as the tag block does. An id with several
		// names would keep only one of them.
		while (it.hasNext()) { 
			Map.Entry<String, Integer> entry = it.next(); 
			g_attrIdMap.put(entry.getValue(), entry.getKey()); 
		}
	}
	

	// 颜色
	
	private static HashMap<String, Integer> g_colorMap = new HashMap<String, Integer>(64);
	/**
	 * Colors are packed with red in the low byte, green in the next byte and blue in bits 16 to
	 * 23. Red is 255 (0x0000FF), blue is 16711680 (0xFF0000), and yellow is 65535 (0x00FFFF), the
	 * sum of red and green.
	 */
	static
	{
		// Black is 0, the same value colorNameToValue returns for an unknown name.
		g_colorMap.put("black", new Integer(0));
		g_colorMap.put("silver", new Integer(12632256));
		g_colorMap.put("gray", new Integer(8421504));
		g_colorMap.put("white", new Integer(16777215));
		g_colorMap.put("red", new Integer(255));
		g_colorMap.put("green", new Integer(65280));
		g_colorMap.put("yellow", new Integer(65535));
		g_colorMap.put("blue", new Integer(16711680));
		// The last two entries take their values from UIbase constants instead of literals, so
		// their packing follows what UIbase defines.
		g_colorMap.put("transparent", new Integer(UIbase.COLOR_TRANSPARENT));
		g_colorMap.put("orange", new Integer(UIbase.COLOR_OrangeYellow));
		
	}
	
	
	/**
	 * Case-insensitive lookup like tagNameToId. For example, attrNameToId("OnClick") gives
	 * ATTR_ONCLICK (219). A miss returns -1, and a null name throws NullPointerException.
	 */
	public static int attrNameToId(String name)
	{
		Integer i = g_attrMap.get(name.toLowerCase());
		return i == null ?  -1 : i;
	}
	
	
	/**
	 * Returns the registered lowercase name for the id, or the literal unknown when no name maps
	 * to it. For example, ATTR_FONTATTR (212) is declared but never put in g_attrMap, so it gives
	 * unknown.
	 */
	public static String attrIdToName(int attrid)
	{
		String value = g_attrIdMap.get(new Integer(attrid));
		if(value==null)
		{
			// No attribute is registered under the name unknown, so this fallback cannot be
			// mistaken for a real attribute name.
			value="unknown";
		}
		return value;
	}
	
	/**
	 * Reverse tag lookup that returns unknown for ids without a name. These include the range
	 * bounds 0, 20, 23 and 41 and TAG_TASKBAR (13). For TAG_HTML the result is uixml or html,
	 * whichever the inversion kept.
	 */
	public static String TagIdToName(int tagId)
	{
		String i = g_tagIdMap.get(tagId);
		if(i==null)
		{
			// As with attributes, no tag is registered as unknown, so the fallback is
			// distinguishable from a real tag name.
			i="unknown";
		}
		return i;
	}
	
}
