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
		switch(tagid)
		{
		case 1: 
			view = new BlockView(elem);
			break;
		case 2: 
			view = new BlockView(elem);
			break;
		case 3: 
			view = new BodyView(elem);
			break;
		case 4: 
			view = new DivView(elem);	
			break;
		case 5: 
		  	view = new HDivView(elem);
			break;
		case 6: 
			view = new TableView(elem);	
			break;
		case 7: 
			view = new TrView(elem);	
			break;
		case 8: 
			view = new TdView(elem);	
			break;
		case 9: 
			view = new TdView(elem);	
			break;
		case 10: 
		    view = new FormView(elem);	
			break;
		case 11: 
			view = new BlockView(elem);	
			break;
		case 12: 
			view = new MenuBarView(elem);
			break;
		case 13: 
			view = new TaskBarView(elem);
			break;
		case 16: 
			view = new TabHostView(elem);
			break;	
		case 17: 
			view = new TabWidgetView(elem);
			break;
		case 18: 
			view = new PushView(elem);	
			break;
		case 21:
			view = new ParagraphView(elem);
			break;
		case 42: 
			view = new BlockView(elem);
			break;
		case 43: 
			view = new BlockView(elem);	
			break;
		case 51: 
		{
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
			break;
		case 57:
			view = new TextAreaView(elem);
			break;
		case 53:
			view = new HRuleView(elem);
			break;
		case 54:
			view = new OptionView(elem);			
			break;
		case 55:
			view = new SelectView(elem);
			break;
		case 56:
			view = new ESelectView(elem);	
			break;
		case 91:
			view = new CanvasView(elem);
			break;	
		case 52:
		{
			String type = elem.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE));
			if (type == null)
			{
				type = "text";
			}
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
		case 59:
			view = new PageBarView(elem);
			break;
		case 60:
		{
			String src = elem.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC));
			if (src != null)
				src = src.toLowerCase();
			if(src != null && src.endsWith(".gif"))
				view = new GifImgView(elem);
			else
				view = new ImgView(elem);
		}
		break;
		case 61:
		{
			view = new Preview(elem);
			
		}
		break;
		case 62:
			view = new ListItemView(elem);
			break;
		case 63:
			view = new MarqueeView(elem);
			break;
		case 64:
			view = new MenuView(elem);
			break;
		case 67:
			view = new GpsView(elem);
			break;
		case 68:
			view = new HandSignView(elem);
			break;
		case 69:
			view = new JiuGongView(elem);
			break;
		case 70:
			view = new JiuGongView(elem);
			break;
		case 71:
			view =new NewTreeView(elem);
			break;
		case 72:
			view =new TreeMenuView(elem);
			break;	
		case 73:
			view = new FileSetView(elem);
			break;
		case 76:
			view = new ContextMenuView(elem);
			break;
		case 77:
			view = new TitleView(elem);
			break;
		case 78:
			view = new BaseURLView(elem);
			break;
		case 79:
			view = new MetaView(elem);
			break;
		case 80:
			view = new ButtonView(elem);
			break;
		case 81:
			view = new MenuItemView(elem);
			break;
		case 83:
			view = new LabelView(elem);
			break;
		case 84:
			view = new BRView(elem);
			break;
		case 90:
			view = new SwitchAppView(elem);
			break;
		case 152: 
			view = new BrowserView(elem);
			break;
		case 153:
			view = new AlbumView(elem);
			break;
		case 154:
			view = new GmapView(elem);
			break;
		case 155: 
			view = new SlidingContainerView(elem);
			break;
		case 156: 
			view = new SlidingItemView(elem);
			break;
		case 157: 
			view = new PhotoUploadView(elem);
			break;
		case 158: 
			view = new EmbedUploadView(elem);
			break;
		case 371: 
			view = new PageBarpreview(elem);
			break;
		case 93:
		{
			String type = elem.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE));
			if (type == null || type.length() == 0)
				view = new PieChartView(elem);
			else if ("piechart".equalsIgnoreCase(type))
				view = new PieChartView(elem);
			else if (type.equalsIgnoreCase("columnchart")) {
				String isPreview = elem.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ISPREVIEW));
				if(isPreview !=null){
					view = new ColumnChartPreviewView(elem);
				}else{
					view = new ColumnchartView(elem);
				}
			}else if (type.equalsIgnoreCase("curvechart")){
				String isPreview = elem.getAttributes().getAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ISPREVIEW));
				if(isPreview !=null){
					view = new CurveChartPreviewView(elem);
				}else{
					view = new CurveChartView(elem);
				}

			}
		}
		break;
		case 95:
			view = new VlayoutView(elem);
			break;
		case 96:
			view = new HlayoutView(elem);
			break;
		case 100:
			view = new ListView(elem);
			break;	
		}
		
		return view;
	}	
}
