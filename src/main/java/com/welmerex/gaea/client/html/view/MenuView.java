/*
 * Turns a menu element into a clickable Android text view with an optional icon, and shows a
 * selection dialog built from the element's option children. Attributes are read in the
 * constructor, but the option list is built in setParent, so options exist only after the view has
 * a parent. getPreferredSpan measures the caption and icon and stores the result in the shared
 * size field. getView then builds the widget, and its click handler either follows the menu's own
 * onclick link or opens menuDialog. That dialog can open a second-level dialog and finally hands
 * the chosen link to the page, and release empties the option list.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.ViewMeasure;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.MenuAdapter;
import com.welmerex.gaea.client.html.customview.MyTextView;
import com.welmerex.gaea.client.html.customview.Option;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class MenuView extends View {

	/**
	 * These are the fallback width and height used when there is no CSS size, no icon and no
	 * measurable caption; both are computed from the screen size once, when the class loads.
	 */
	public static final int DEFAULTWIDTH = Utils.getScreenWidthNum(25);
	public static final int DEFAULTHEIGHT = Utils.getScreenHeightNum(20);
	
	/**
	 * the <i>caption</i> attribute.
	 */
	private String caption;

	private String icon;

	private String position;
	
	private boolean isDisabled;//按钮是否为灰色
	private int border;//是否带有边框
	
	/**
	 * Holds the top-level options built by setParent. The dialog's item listener looks options up
	 * here by index, so the order must match the order the MenuAdapter shows.
	 */
	private final ArrayList<Option> optionsList = new ArrayList<Option>();
	private String onclick;
	private String target;
	

	public MenuView(Element elem) {
		super(elem);
		// The size starts as (-1, -1) until getPreferredSpan overwrites width_ and height_.
		size = new Size(-1,-1);
		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes() {
		AttributeSet set=getAttributes();
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "menu");
		caption = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION), "");
		isDisabled = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		border = set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_BORDER), 0);
		icon = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ICON), "");
		position = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_POSITION), "bottom");
		onclick=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), "");
		target=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		checkBindKey();
	}

	@Override
	public void setParent(View parent) {
		// The parent is attached first, and the options are built afterwards; each call appends to
		// optionsList without clearing it.
		super.setParent(parent);
		Element e=pElement_;
		int n=e.getElementCount();
		if(n>0){
			for(int i=0;i<n;i++){
				Element opElement=e.getElement(i);
				Option optext=new Option();
				setProperties(opElement, optext);
				// tag id 83: text child supplying the option caption
				if(optext.optionText.length()==0&&opElement.childElements!=null&&opElement.childElements.size()>0){
					// Only the first child is examined: when the option has no caption attribute
					// and that child is a text element, the child's value becomes the option text.
					Element testElement = opElement.getElement(0);
					if(testElement!=null&&testElement.getTagId()==HtmlConst.TAG_TEXT){
						optext.optionText = testElement.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),"");
					}
				}
				int childcnt = opElement.getElementCount();
				for(int j=0;j<childcnt;j++){
					Element chElement=opElement.getElement(j);
					// Text children served only as a caption source, so they are skipped here.
					// Every other child becomes a second-level option, and a method of "post"
					// marks that option as a submit.
					if(chElement.getTagId()!=HtmlConst.TAG_TEXT){
						Option chtext=new Option();
						setProperties(chElement, chtext);
						if(chtext.method.equals("post")){
							chtext.isSubmit = true;
						}else{
							chtext.isSubmit = false;
						}
						// An entry whose display attribute is exactly "none" is dropped; the
						// comparison is case-sensitive, so "None" is kept.
						if(!chtext.optionDisplay.equals("none")){
							optext.childOption.add(chtext);
						}
					}
				}
				// A hidden top-level option is dropped together with all the children already
				// collected for it.
				if(!optext.optionDisplay.equals("none")){
					optionsList.add(optext);
				}
			}
		}
	}
	/**
	 * Copies the attributes shared by both option levels from an element. Missing values become
	 * empty strings or false, except method, which defaults to "get", and target, which defaults
	 * to "_blank".
	 */
	private void setProperties(Element e,Option optext){
	    optext.styleStr=e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_STYLE), "");
	    optext.optionValue=e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
	    optext.optionOnClick=e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONCLICK), "");
	    optext.optionUrlType = e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_URLTYPE),"");
	    optext.method=e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_METHOD), "get");
	    optext.optionTarget=e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
	    optext.optionText=e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION), "");
	    optext.optionSelected=e.attributes.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_SELECTED), false);
	    optext.optionId=e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
	    optext.optionDisabled=e.attributes.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
	    optext.optionDisplay=e.attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_DISPLAY), "");
	}
	public int getPreferredSpan(int axis, Context context) {

		int span = 0;
		switch (axis) {
		case 0: {
			// A positive CSS width, resolved against the screen width, is used as is and skips all
			// text and icon measuring.
			int cssWidth_ = cssTable_.getStyleWidth(
					Global.screenWidth_);

			if (cssWidth_ > 0) {
				size.width_ = cssWidth_;
				span = size.width_;
				break;
			}

			Bitmap d = null;

			// The caption is measured with one shared TextView; measure(0, 0) passes unspecified
			// specs, so the measured width is the text's natural width.
			TextView tv = ViewMeasure.textview;
			tv.setText(caption);
			tv.measure(0, 0);

			if (icon.trim().length() > 0) {
				// The icon field is overwritten with the resolved path, so later calls here and in
				// getView load from that value.
				icon = getUrlPath(icon);
				d = FileUtil.getNoCacheBitmap(icon, context);
			}

			// When the icon sits beside the text the widths add; for example, a 24-pixel icon next
			// to a 60-pixel caption gives 84.
			if ("left".equalsIgnoreCase(position)
					|| "right".equalsIgnoreCase(position)) {
				if (d != null) {
					size.width_ = d.getWidth() + tv.getMeasuredWidth();
				} else {
						size.width_=tv.getMeasuredWidth() + 10;
				}
			} else {
				// When the icon sits above or below the text, the wider of the two wins, and the
				// text gets 10 extra pixels. With no icon, an empty or unmeasurable caption falls
				// back to DEFAULTWIDTH.
				if (d != null) {
					if (d.getWidth() > tv.getMeasuredWidth()) {
						size.width_ = d.getWidth();
					} else {
						size.width_ = tv.getMeasuredWidth() + 10;
					}
				} else {
					if (!"".equals(caption) && tv.getMeasuredWidth()>0) {
						size.width_=tv.getMeasuredWidth()+10;
					} else {
						size.width_ = MenuView.DEFAULTWIDTH;
					}
					
				}
			}
			// The bitmap was loaded only for measuring, so it is recycled before returning.
			if (d != null) {
                d.recycle();
            }
			span = size.width_;
			break;
		}
		case 1: {

			// A positive CSS height wins outright; unlike the width, it is resolved against 0.
			int cssHeight_ = cssTable_.getStyleHeight(0);

			if (cssHeight_ > 0) {
				size.height_ = cssHeight_;
				span = size.height_;
				break;
			}

			Bitmap d = null;

			TextView tv = ViewMeasure.textview;
			tv.setText(caption);
			tv.measure(0, 0);

			if (icon.trim().length() > 0) {
				icon = getUrlPath(icon);
				d = FileUtil.getNoCacheBitmap(icon, context);
			}
			// The CSS width is read again because an icon shown without a caption is scaled to it,
			// keeping the icon's aspect ratio.
			int tempWidh = cssTable_.getStyleWidth(
					Global.screenWidth_);
			if ("top".equalsIgnoreCase(position)
					|| "bottom".equalsIgnoreCase(position)) {
				// When icon and caption are stacked, their heights add. An icon alone either
				// scales to the CSS width or keeps its own height.
				if (d != null) {
					if(caption!= null && caption.length() != 0){
						size.height_ = d.getHeight() + tv.getMeasuredHeight();
					}
					else{
						if (tempWidh > 0) {
							int w = d.getWidth();
							int h = d.getHeight();
							size.width_ = tempWidh;
							// For example, a CSS width of 120 and a 60x30 bitmap give a width of
							// 120 and a height of 120*30/60 = 60; this branch also sets width_,
							// replacing the x-axis result.
							size.height_ = tempWidh * h / w;
							if (d != null) {
				                d.recycle();
				            }
							span = size.height_;
							break;
						} else {
							size.height_ = d.getHeight();
						}
					}
				} else {
					// Without an icon, the height is the caption's height plus 10, or
					// DEFAULTHEIGHT when the caption is empty or measures 0.
					if (!"".equals(caption) && tv.getMeasuredHeight() > 0) {
						size.height_=tv.getMeasuredHeight()+10;
					} else {
						size.height_ = MenuView.DEFAULTHEIGHT;
					}
				}
			} else {
				// For the left, right and center positions, a CSS width combined with an icon
				// scales the icon as above; otherwise the taller of icon and text is used.
				if (tempWidh > 0 && d != null) {
					int w = d.getWidth();
					int h = d.getHeight();
					size.width_ = tempWidh;
					size.height_ = tempWidh * h / w;
					if (d != null) {
		                d.recycle();
		            }
					span = size.height_;
					break;
				}

				if (d != null) {
					if (d.getHeight() > tv.getMeasuredHeight()) {
						size.height_ = d.getHeight();
					} else {
						size.height_ = tv.getMeasuredHeight() + 10;
					}
				} else {
					// Here the caption is not checked for emptiness; only a measured height of 0
					// falls back to DEFAULTHEIGHT.
					if (tv.getMeasuredHeight() > 0) {
						size.height_ = tv.getMeasuredHeight()+10;
					} else {
						size.height_ = MenuView.DEFAULTHEIGHT;
					}
				}
			}
			
			if (d != null) {
                d.recycle();
            }
			span = size.height_;
		}
			break;
		}
		return span;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welmerex.gaea.client.html.view.View#getView(android.content.Context)
	 */
	public android.view.View getView(final Context context) {

		boolean flag=false;
		// Only a border value of exactly 1 turns on MyTextView's flag; 0, 2 or any other value
		// leaves it off.
		if(border==1){
			flag=true;
		}
		TextView view = new MyTextView(context,flag);
		// The icon bitmap is loaded again here rather than reusing the one from getPreferredSpan,
		// which was recycled.
		Bitmap bitmapD = FileUtil.getNoCacheBitmap(icon, context);
		BitmapDrawable d = new BitmapDrawable(bitmapD);
		// The position decides where the icon goes: "left" puts it at the end, "right" at the
		// start, "top" at the bottom and "center" into the background. Any other value, including
		// the default "bottom", puts it above a non-empty caption, or into the background when the
		// caption is empty.
		if("left".equalsIgnoreCase(position)){
			view.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		}else if("right".equalsIgnoreCase(position)){
			view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		}else if("top".equalsIgnoreCase(position)){
			view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, d);
		}else if("center".equalsIgnoreCase(position)){
			view.setBackgroundDrawable(d);
		}else{
			if(caption.length()>0){
				view.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
			}else{
				if(d!=null)
					view.setBackgroundDrawable(d);
			}
		}
		view.setText(caption);
		view.setGravity(Gravity.CENTER);
		view.setId(viewId);
		// Disabled menus have grey text and ignore clicks; enabled menus have white text.
		if(isDisabled){
			view.setTextColor(Color.GRAY);
		}else{
			view.setTextColor(Color.WHITE);
		}
		
		view.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				// A menu with no options and a non-blank onclick follows that link directly; once
				// any option exists, the dialog is shown instead and onclick is ignored.
				if(!isDisabled){
					// 判断是否有子集
					if ((optionsList.size() == 0) && onclick != null && !"".equals(onclick.trim())) {
						AttributeLink link = Utils.linkHref(target, getUrlPath(onclick));
						if (link != null) {
							HtmlPage page = getPage();
							// The activity is taken from the clicked widget, so the view must have
							// been created with an Activity context.
							page.handleLinkOpen(link, MenuView.this, false,(Activity)v.getContext());
						}
					} else {
						menuDialog(context);
					}
				}
			}
		});
		return view;
	}
	/**
	 * 选择对话框
	 * 
	 * @param context
	 */
	private void menuDialog(final Context context) {
		// Builds a list dialog over optionsList; the index given to the item listener is applied
		// directly to that same list.
		new AlertDialog.Builder(context)
				.setTitle(R.string.pleaseSelect)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setAdapter(new MenuAdapter(context, optionsList),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								final Option item = optionsList.get(which);
								//判断是否有二级菜单
								if(item.childOption.size()>0&&!item.optionDisabled){
									// A chosen option that has children and is enabled opens a
									// second dialog over its child list. A disabled option with
									// children falls to the else branch, where its disabled flag
									// also stops it.
									new AlertDialog.Builder(context)
									.setTitle(R.string.pleaseSelect)
									.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											})
								.setAdapter(new MenuAdapter(context, item.childOption),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												 final Option item2=item.childOption.get(which); 
													if(!item2.optionDisabled){
														HtmlPage page = getPage();
														// The link is built in steps: getUrlPath resolves
														// onclick, checkUrl processes the result, and a
														// prefix is added when isCorrectUrlType accepts the
														// URL type, so type t and href h become "t:h".
														String href = item2.optionOnClick;
														href = getUrlPath(href);
														href = checkUrl(href);
												        if(isCorrectUrlType(item2.optionUrlType)){
												            href = item2.optionUrlType + ":" + href;
												        }
									
														AttributeLink link = Utils.linkHref(item2.optionTarget, href);
														if (link != null) {
															page.handleLinkOpen(link, MenuView.this, false,(Activity) context);
														}
													}
										 }
									}).show();
								}else{
									if(!item.optionDisabled){
										HtmlPage page = getPage();
										String tHref = item.optionOnClick;
										// Unlike the second-level path, the first-level onclick is
										// trimmed before it is resolved.
										tHref = tHref.trim();
										tHref = getUrlPath(tHref);
										tHref = checkUrl(tHref);
										if(isCorrectUrlType(item.optionUrlType)){
											tHref = item.optionUrlType + ":" + tHref;
								        }
										// When Utils.linkHref returns null, the choice has no
										// effect.
										AttributeLink link = Utils.linkHref(item.optionTarget, tHref);
										if (link != null) {
											page.handleLinkOpen(link, MenuView.this, false,(Activity) context);
										}
									}
								}
							}
						}).show();
	}
	@Override
	public void release() {
		// The options are dropped before the base release runs; a later setParent call would build
		// them again.
		optionsList.clear();
		super.release();
	}
}
