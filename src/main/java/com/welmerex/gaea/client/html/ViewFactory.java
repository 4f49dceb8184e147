/*
 * Builds the view object for a parsed element by switching on its tag id and, for a few tags, also
 * on an attribute: the input type, the object type, the image source suffix, and the report type
 * with its preview flag. Tag ids or attribute values without a matching case leave the result
 * null, so callers must check for null. Each call constructs one new view around the element
 * passed in and keeps no state between calls.
 */
package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.AutoCompleteTextView;
import com.welmerex.gaea.client.html.view.BRView;
import com.welmerex.gaea.client.html.view.BaseURLView;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.BrowserView;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.CanvasView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.DateView;
import com.welmerex.gaea.client.html.view.DecodeView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.ESelectView;
import com.welmerex.gaea.client.html.view.EmbedUploadView;
import com.welmerex.gaea.client.html.view.FileSetView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.GmapView;
import com.welmerex.gaea.client.html.view.GpsView;
import com.welmerex.gaea.client.html.view.HDivView;
import com.welmerex.gaea.client.html.view.HRuleView;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.HiddenView;
import com.welmerex.gaea.client.html.view.HlayoutView;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.html.view.InputFileView;
import com.welmerex.gaea.client.html.view.InputTextView;
import com.welmerex.gaea.client.html.view.JiuGongView;
import com.welmerex.gaea.client.html.view.LabelView;
import com.welmerex.gaea.client.html.view.ListItemView;
import com.welmerex.gaea.client.html.view.ListView;
import com.welmerex.gaea.client.html.view.MarqueeView;
import com.welmerex.gaea.client.html.view.MenuBarView;
import com.welmerex.gaea.client.html.view.MenuItemView;
import com.welmerex.gaea.client.html.view.MenuView;
import com.welmerex.gaea.client.html.view.MetaView;
import com.welmerex.gaea.client.html.view.NewTreeView;
import com.welmerex.gaea.client.html.view.OptionView;
import com.welmerex.gaea.client.html.view.PageBarView;
import com.welmerex.gaea.client.html.view.PageBarpreview;
import com.welmerex.gaea.client.html.view.ParagraphView;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.Preview;
import com.welmerex.gaea.client.html.view.PushView;
import com.welmerex.gaea.client.html.view.RadioButtonView;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.SlidingContainerView;
import com.welmerex.gaea.client.html.view.SlidingItemView;
import com.welmerex.gaea.client.html.view.SwitchAppView;
import com.welmerex.gaea.client.html.view.TabHostView;
import com.welmerex.gaea.client.html.view.TabWidgetView;
import com.welmerex.gaea.client.html.view.TableView;
import com.welmerex.gaea.client.html.view.TaskBarView;
import com.welmerex.gaea.client.html.view.TdView;
import com.welmerex.gaea.client.html.view.TextAreaView;
import com.welmerex.gaea.client.html.view.TimeView;
import com.welmerex.gaea.client.html.view.TitleView;
import com.welmerex.gaea.client.html.view.TrView;
import com.welmerex.gaea.client.html.view.TreeMenuView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.VlayoutView;
import com.welmerex.gaea.client.html.view.bi.ColumnChartPreviewView;
import com.welmerex.gaea.client.html.view.bi.ColumnchartView;
import com.welmerex.gaea.client.html.view.bi.CurveChartPreviewView;
import com.welmerex.gaea.client.html.view.bi.CurveChartView;
import com.welmerex.gaea.client.html.view.bi.PieChartView;

public class ViewFactory  {
	
	//Element ==> View
	public static View create(Element elem)
	{
		View view = null;
		
		int tagid = elem.getTagId();
		// Each case only constructs its view and breaks, with no fall-through, so exactly one case
		// decides the result.
		switch(tagid)
		{
		// The structural tags html, head, foot, header and footer all share the generic BlockView;
		// body alone gets its own view.
		case HtmlConst.TAG_HTML: 
			view = new BlockView(elem);
			break;
		case HtmlConst.TAG_HEAD: 
			view = new BlockView(elem);
			break;
		case HtmlConst.TAG_BODY: 
			view = new BodyView(elem);
			break;
		case HtmlConst.TAG_DIV: 
			view = new DivView(elem);	
			break;
		case HtmlConst.TAG_HDIV: 
		  	view = new HDivView(elem);
			break;
		case HtmlConst.TAG_TABLE: 
			view = new TableView(elem);	
			break;
		case HtmlConst.TAG_TR: 
			view = new TrView(elem);	
			break;
		case HtmlConst.TAG_TD: 
			view = new TdView(elem);	
			break;
		// Header cells are built exactly like data cells.
		case HtmlConst.TAG_TH: 
			view = new TdView(elem);	
			break;
		case HtmlConst.TAG_FORM: 
		    view = new FormView(elem);	
			break;
		case HtmlConst.TAG_FOOT: 
			view = new BlockView(elem);	
			break;
		case HtmlConst.TAG_MENUBAR: 
			view = new MenuBarView(elem);
			break;
		case HtmlConst.TAG_TASKBAR: 
			view = new TaskBarView(elem);
			break;
		case HtmlConst.TAG_TABHOST: 
			view = new TabHostView(elem);
			break;	
		case HtmlConst.TAG_TABWIDGET: 
			view = new TabWidgetView(elem);
			break;
		case HtmlConst.TAG_PUSH: 
			view = new PushView(elem);	
			break;
		case HtmlConst.TAG_P:
			view = new ParagraphView(elem);
			break;
		case HtmlConst.TAG_HEADER: 
			view = new BlockView(elem);
			break;
		case HtmlConst.TAG_FOOTER: 
			view = new BlockView(elem);	
			break;
		case HtmlConst.TAG_INPUT: 
		{
			// A missing type is treated as text and the value is lower-cased before comparing, so
			// type="PASSWORD" still gives InputTextView.
			String type = elem.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE));
			if (type == null)
			{
				type = "text";
			}
			type = type.toLowerCase();
			if (type.equals("text") || type.equals("password"))
			{
				view = new InputTextView(elem);
			}
			else if (type.equals("button") || type.equals("reset") || type.equals("submit"))
			{
				view = new ButtonView(elem);				
			}
			else if (type.equals("checkbox"))
			{
				view = new CheckBoxView(elem);
			}
			else if (type.equals("radio"))
			{
				view = new RadioButtonView(elem);			
			}
			else if (type.equals("hidden"))
			{
				view = new HiddenView(elem);				
			}
			else if (type.equals("file"))
			{
				view = new InputFileView(elem);
			}		
			else if (type.equals("camera"))
			{
				view = new CameraView(elem);
			}
			else if(type.equals("autocompletetext"))
			{
				view = new AutoCompleteTextView(elem);
			}
			else if(type.equals("decode"))
			{
				view = new DecodeView(elem);
			}
		}
			// An input type not listed above leaves view null.
			break;
		case HtmlConst.TAG_TEXTAREA:
			view = new TextAreaView(elem);
			break;
		case HtmlConst.TAG_HR:
			view = new HRuleView(elem);
			break;
		case HtmlConst.TAG_OPTION:
			view = new OptionView(elem);			
			break;
		case HtmlConst.TAG_SELECT:
			// Each option child is built through its own OptionView case, not by the select view
			// here.
			view = new SelectView(elem);
			break;
		case HtmlConst.TAG_ESELECT:
			view = new ESelectView(elem);	
			break;
		case HtmlConst.TAG_CANVAS:
			view = new CanvasView(elem);
			break;	
		case HtmlConst.TAG_OBJECT:
		{
			// Only date and time are recognised; a missing type becomes text, which matches
			// neither, so an object without a type yields null.
			String type = elem.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE));
			if (type == null)
			{
				type = "text";
			}
			// Lower-casing makes DATE and Date match date.
			type = type.toLowerCase();
			if (type.equals("date"))
			{
				view = new DateView(elem);
			}
			else if (type.equals("time"))
			{
				view = new TimeView(elem);
			}
		}
			break;
		case HtmlConst.TAG_PAGEBAR:
			view = new PageBarView(elem);
			break;
		case HtmlConst.TAG_IMAGE:
		{
			// A src ending in .gif in any case gives GifImgView, while a missing src or any other
			// suffix gives ImgView; for example "a/LOGO.GIF" becomes "a/logo.gif" and picks
			// GifImgView.
			String src = elem.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC));
			if (src != null)
				src = src.toLowerCase();
			if(src != null && src.endsWith(".gif"))
				view = new GifImgView(elem);
			else
				view = new ImgView(elem);
		}
		break;
		case HtmlConst.TAG_PREVIEW:
		{
			view = new Preview(elem);
			
		}
		break;
		case HtmlConst.TAG_LISTITEM:
			view = new ListItemView(elem);
			break;
		case HtmlConst.TAG_MARQUEE:
			view = new MarqueeView(elem);
			break;
		case HtmlConst.TAG_MENU:
			view = new MenuView(elem);
			break;
		case HtmlConst.TAG_GPS:
			view = new GpsView(elem);
			break;
		case HtmlConst.TAG_HANDSIGN:
			view = new HandSignView(elem);
			break;
		case HtmlConst.TAG_JIUGONG:
			view = new JiuGongView(elem);
			break;
		// The old and new grid tags map to the same JiuGongView.
		case HtmlConst.TAG_NEWJIUGONG:
			view = new JiuGongView(elem);
			break;
		case HtmlConst.TAG_TREE:
			view =new NewTreeView(elem);
			break;
		case HtmlConst.TAG_TREEMENU:
			view =new TreeMenuView(elem);
			break;	
		case HtmlConst.TAG_FILESET:
			view = new FileSetView(elem);
			break;
		case HtmlConst.TAG_CONTEXTMENU:
			view = new ContextMenuView(elem);
			break;
		case HtmlConst.TAG_TITLE:
			view = new TitleView(elem);
			break;
		case HtmlConst.TAG_BASEURL:
			view = new BaseURLView(elem);
			break;
		case HtmlConst.TAG_META:
			view = new MetaView(elem);
			break;
		// A button tag and an input with type button, reset or submit produce the same ButtonView.
		case HtmlConst.TAG_BUTTON:
			view = new ButtonView(elem);
			break;
		case HtmlConst.TAG_MENUITEM:
			view = new MenuItemView(elem);
			break;
		// Text nodes become LabelView.
		case HtmlConst.TAG_TEXT:
			view = new LabelView(elem);
			break;
		case HtmlConst.TAG_BR:
			view = new BRView(elem);
			break;
		case HtmlConst.TAG_SWITCHAPP:
			view = new SwitchAppView(elem);
			break;
		case HtmlConst.TAG_BROWSER: 
			view = new BrowserView(elem);
			break;
		case HtmlConst.TAG_ALBUM:
			view = new AlbumView(elem);
			break;
		case HtmlConst.TAG_GMAP:
			view = new GmapView(elem);
			break;
		case HtmlConst.TAG_SLIDINGCONTAINER: 
			view = new SlidingContainerView(elem);
			break;
		case HtmlConst.TAG_SLIDINGITEM: 
			view = new SlidingItemView(elem);
			break;
		case HtmlConst.TAG_PHOTOUPLOAD: 
			view = new PhotoUploadView(elem);
			break;
		case HtmlConst.TAG_EMBEDUPLOAD: 
			view = new EmbedUploadView(elem);
			break;
		case HtmlConst.TAG_PAGEBARPREVIEW: 
			view = new PageBarpreview(elem);
			break;
		case HtmlConst.TAG_REPORT:
		{
			// A report without a type, or with an empty one, is a pie chart; other names are
			// compared ignoring case, and an unknown one yields null.
			String type = elem.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE));
			if (type == null || type.length() == 0)
				view = new PieChartView(elem);
			else if ("piechart".equalsIgnoreCase(type))
				view = new PieChartView(elem);
			else if (type.equalsIgnoreCase("columnchart")) {
				// Only the presence of ispreview counts, not its value: any non-null lookup result
				// selects the preview variant.
				String isPreview = elem.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ISPREVIEW));
				if(isPreview !=null){
					view = new ColumnChartPreviewView(elem);
				}else{
					view = new ColumnchartView(elem);
				}
			}else if (type.equalsIgnoreCase("curvechart")){
				// Same rule as for column charts: a present ispreview selects
				// CurveChartPreviewView.
				String isPreview = elem.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ISPREVIEW));
				if(isPreview !=null){
					view = new CurveChartPreviewView(elem);
				}else{
					view = new CurveChartView(elem);
				}

			}
		}
		break;
		case HtmlConst.TAG_VLAY:
			view = new VlayoutView(elem);
			break;
		case HtmlConst.TAG_HLAY:
			view = new HlayoutView(elem);
			break;
		case HtmlConst.TAG_LIST:
			view = new ListView(elem);
			// list tags get ListView while listitem tags get ListItemView.
			break;	
		}
		
		// Null here means the tag, or its attribute combination, has no view.
		return view;
	}	
}
