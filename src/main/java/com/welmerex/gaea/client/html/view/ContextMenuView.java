/*
 * Holds a context menu, read from an element's children as a two-level list of Option entries, and
 * shows it as an AlertDialog rather than as a laid-out view. The constructor walks child elements
 * and their children into listContextMenuItem, which is kept parallel by index to
 * pElement_.childElements. contextMenuDialog lists the top-level items. An item with children
 * opens a second dialog, and a leaf with onclick opens its link through the page. add, remove and
 * refreash change the list and the element tree together, rebuilding element markup from an Option
 * with optionXml and refreshing the adapter if a dialog was built.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.MenuAdapter;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class ContextMenuView extends View {
	/**
	 * Top-level options in document order, each with at most one level of children in childOption;
	 * entry i matches child element i of pElement_.
	 */
	private ArrayList<Option> listContextMenuItem;
	/**
	 * Null until contextMenuDialog runs; edits call notifyDataSetChanged only once it exists.
	 */
	private MenuAdapter mainMenuAdapter;


	public ContextMenuView(Element pElem) {
		super(pElem);
		pContextMenu = this;
		listContextMenuItem= new ArrayList<Option>(4);

		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		Element e = pElement_;
		int n = e.getElementCount();
		
		for(int i = 0; i < n; i++){
			Element iElement = e.getElement(i);
			final Option menuItem=new Option();
			setProperties(menuItem, iElement,i);
			int childcnt=iElement.getElementCount();
			// Only grandchildren are read, and deeper elements are ignored. A child's index j
			// counts within its parent, not across the whole menu.
			for (int j = 0; j < childcnt; j++) {
				Element chElement=iElement.getElement(j);
				Option item=new Option();
				setProperties(item, chElement, j);
				menuItem.childOption.add(item);
			}
			listContextMenuItem.add(menuItem);
		}
	}
	
	private void setProperties(Option optionItem,Element e,int i){
		optionItem.index = i;
		optionItem.optionId = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		
		optionItem.optionDisabled = e.attributes.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		// isSetDisabled records that the attribute was true, so optionXml writes disabled back
		// only for such options.
		if(optionItem.optionDisabled){
			optionItem.isSetDisabled = true;
		}
		
		optionItem.optionText = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION), "");
		optionItem.optionValue = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		optionItem.optionOnClick = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), "");
		optionItem.optionUrlType = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_URLTYPE), "");
		optionItem.optionTarget = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		
	}
	//设置父亲节点
	@Override
	public void setParent(View parent) {
		super.setParent(parent);
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		int span = 0;
		
		switch (axis) {
		case 0:
			// Both axes report -1, and getView returns null, so no widget is laid out for the menu
			// itself.
			size.width_ = -1;
			span = size.width_;
			break;
		case 1:
			size.height_ = -1;
			span = size.height_;
			break;
		}
		return span;
	}

	@Override
	public android.view.View getView(Context context) {
		return null;
	}
	
	
	public AlertDialog contextMenuDialog(final Context context){
		mainMenuAdapter=new MenuAdapter(context, listContextMenuItem);
		
		AlertDialog mainDia = new AlertDialog.Builder(context)
        		.setTitle(R.string.pleaseSelect)
        		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();	
        			}
        		})
        		.setAdapter(mainMenuAdapter, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				// which is the row in the top-level adapter, which is built on
        				// listContextMenuItem, so it indexes that same list.
        				int sz =listContextMenuItem.get(which).childOption.size();
        				if(sz > 0){
        					final Option item = listContextMenuItem.get(which);					
        					AlertDialog childDialog = new AlertDialog.Builder(context)
    								.setTitle(R.string.pleaseSelect)
    								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface dialog, int which) {
    										dialog.dismiss();
    									}
    								})
    								.setAdapter(new MenuAdapter(context, item.childOption), new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface dialog, int which) {
    										final Option contextMenuItem = item.childOption.get(which);
    										// Options with an empty onclick do nothing when
    										// picked.
    										if(contextMenuItem.optionOnClick.length() > 0) {
    											String tHref = contextMenuItem.optionOnClick;
    												// The href is trimmed and resolved with getUrlPath
    												// and checkUrl. If isCorrectUrlType accepts the
    												// urltype, it is prefixed, so urltype "x" and path
    												// "p" give "x:p".
    												tHref = getUrlPath(tHref.trim());
    											tHref = checkUrl(tHref);
    											if (isCorrectUrlType(contextMenuItem.optionUrlType)) {
    												tHref = contextMenuItem.optionUrlType + ":" + tHref;
    											}
    											
    											AttributeLink link = Utils.linkHref(contextMenuItem.optionTarget, tHref);
    											if (link != null) {
    												// The dialog's context must be an Activity for this
    												// cast.
    												getPage().handleLinkOpen(link, ContextMenuView.this, false, (Activity)context);
    											}
    										}
    									}
    								}).show();
        				}else{
        					// A top-level item with no children follows the same URL steps as a
        					// child item.
        					final Option cmi = listContextMenuItem.get(which);
                			if (cmi.optionOnClick.length() > 0) {
        						
        						String tHref = cmi.optionOnClick;
        						tHref = getUrlPath(tHref.trim());
        						tHref = checkUrl(tHref);
        						if (isCorrectUrlType(cmi.optionUrlType)) {
        							tHref = cmi.optionUrlType + ":" + tHref;
        						}

        						AttributeLink link = Utils.linkHref(cmi.optionTarget, tHref);
        						if (link != null) {
        							getPage().handleLinkOpen(link, ContextMenuView.this, false, (Activity)context);
        						}
        					}
        				}
        			}
        		})
        		.show();
		return mainDia;
	}
	

	public boolean add(Option option,int index){
		if (option != null) {
			Option joption = option;
			HtmlPage page = getPage();
			HtmlDocument pDoc = new HtmlDocument(page);
			HtmlParser parser = new HtmlParser();
			// The option is parsed into a fresh element, so the element tree and the list gain
			// matching entries.
			Element addEle = parser.parse(optionXml(joption), pDoc);
			
			// An index inside 0..size-1 inserts there and shifts later entries; any other index
			// appends. With 3 items, index 1 inserts as the second entry, while 3 or -1 appends.
			if(index >= 0 &&index <= listContextMenuItem.size() -1){
				listContextMenuItem.add(index,joption);
				pElement_.childElements.add(index, addEle);
			}else {
				listContextMenuItem.add(joption);
				pElement_.childElements.add(addEle);
			}
			if(mainMenuAdapter!=null)
				mainMenuAdapter.notifyDataSetChanged();
			
			page.lastLink = null;
			return true;
		} else {
			return false;
		}
	}
	
	private String optionXml(Option op){
		StringBuilder xml=new StringBuilder();
		xml.append("<option ");
		// Attributes are written only when non-empty, so re-reading the element through
		// setProperties yields the same defaults, such as target "_blank".
		if(op.optionId!=null && op.optionId.length() > 0) {
			xml.append(" id=\""+Utils.escapexml(op.optionId)).append("\"");
		}
		if(op.isSetDisabled) {
			xml.append(" disabled=\""+op.optionDisabled).append("\"");
		}
		if(op.optionOnClick!=null && op.optionOnClick.length() > 0) {
			xml.append(" onclick=\""+Utils.escapexml(op.optionOnClick)).append("\"");
		}
		if(op.optionUrlType!=null && op.optionUrlType.length() > 0) {
			xml.append(" "+HtmlConst.attrIdToName(HtmlConst.ATTR_URLTYPE)+"=\""+Utils.escapexml(op.optionUrlType)).append("\"");
		}
		if(op.optionTarget!=null && op.optionTarget.length() > 0) {
			xml.append(" target=\""+Utils.escapexml(op.optionTarget)).append("\"");
		}
		if(op.optionText!=null && op.optionText.length() > 0) {
			xml.append(" caption=\""+Utils.escapexml(op.optionText)).append("\"");
		}
		if(op.optionValue!=null && op.optionValue.length() > 0) {
			xml.append(" value=\""+Utils.escapexml(op.optionValue)).append("\"");
		}
		xml.append(" />");
		return xml.toString();
	}
	
	public void remove(int index){
		// Out-of-range indexes are ignored. In range, the element and the option are removed at
		// the same index to keep both lists parallel.
		if (index >=0 && index<listContextMenuItem.size()) {
			pElement_.childElements.remove(index);
			listContextMenuItem.remove(index);
			if(mainMenuAdapter!=null)
				mainMenuAdapter.notifyDataSetChanged();
			getPage().lastLink = null;
		}
	}
	
	public void refreash(Option op){
		HtmlPage page = getPage();
		HtmlDocument pDoc = new HtmlDocument(page);
		HtmlParser parser = new HtmlParser();
		Element setEle = parser.parse(optionXml(op), pDoc);
		// Replaces the entry at op.index in both lists; op.index must be a valid top-level
		// position.
		pElement_.childElements.set(op.index, setEle);
		listContextMenuItem.set(op.index, op);
		if(mainMenuAdapter!=null)
			mainMenuAdapter.notifyDataSetChanged();
	}
	
	public int getIndex(Option o){
		// Returns -1 when the option is not in the top-level list; children are not searched.
		return listContextMenuItem.indexOf(o);
	}
	
	@Override
	public String getID() {
		return id_;
	}
	
	public int lenght(){
		return listContextMenuItem.size();
	}
	
	public ArrayList<Option> arrayListContextMenuItem(){
		// Returns the list itself, not a copy; changes made through it do not touch pElement_ or
		// the adapter.
		return listContextMenuItem;
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	
	@Override
	public void release() {
		// The list is emptied and dropped before the superclass release runs.
		listContextMenuItem.clear();
		listContextMenuItem = null;
		super.release();
	}
	
}
