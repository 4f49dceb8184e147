/*
 * Renders a file-list widget for an element whose "item" children become FileSetItem rows, each
 * with a type icon, and lets the user download, preview or open a file. The constructor parses
 * attributes into the files list and itemSize; getPreferredSpan then sets size.width_ and
 * totalHeight, which getView reads, so the spans must be computed before the view is built.
 * Tapping a row reads its three-character options flags and either sends one "script:" link to the
 * page or opens a single-choice dialog that sends it. When there are more than three items and not
 * all are shown, a title icon switches between the default and the full list height, sharing the
 * flag, isChange, totalHeight and currentItemSize fields with expand and collapse.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class FileSetView extends View{
	
	public ArrayList<FileSetItem> files=null;	
	/**
	 * Index of the chosen entry in the action dialog; it is kept across clicks and across items
	 * and is reset to 0 only when it exceeds the new list.
	 */
	public  int currentSel=0;
	/**
	 * Set to the row index on every row click; nothing in this class reads it.
	 */
	public int selectedindex=0;
	private LinearLayout fileSetListLinearLayout;
	private LinearLayout titleLayout;
	private LinearLayout rootLayout;
	public String captionTitle;
	private TextView titleText;
	/**
	 * The open/close icons are held by each instance; they load on the first getView
	 * and release() clears them for this instance only.
	 */
	private Drawable fileclose;
	private Drawable fileopen;
	/**
	 * Title bar minimum height and per-row height are scaled from screen values once per class
	 * load; the bar grows when the measured caption is taller.
	 */
	private static int titleHeight=Utils.getAnScreenHeightNum(60);
	private static final int SINGLEITEMHEIGHT=Utils.getAnScreenHeightNum(68);
	/**
	 * One shared LayoutParams object is given to every row view of every instance, so all rows are
	 * SINGLEITEMHEIGHT tall and full width.
	 */
	private static final LinearLayout.LayoutParams IAYOUTPARAM = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, SINGLEITEMHEIGHT);
	private int totalHeight;
	/**
	 * Width of the toggle icon, added to the underline length drawn by MyTextView and MyImageView;
	 * it stays 0 when there is no toggle icon.
	 */
	private int imglength=0;
	private int itemSize;
    private int  countFileSetsSize;
	private boolean isBackground=false;// 标记是否设置了背景色
	/**
	 * True when the next toggle click expands the list, false when it collapses it; expand and
	 * collapse set it before simulating a click.
	 */
	private boolean flag=true;
	/**
	 * Once the user toggles, getPreferredSpan stops recomputing totalHeight from itemSize and
	 * keeps the toggled height.
	 */
	private boolean isChange=false; 	
	private MyImageView imgbt=null;
	private int currentItemSize=0;//当前显示多少项
	
	public FileSetView(Element elem) {
		super(elem);
		files = new ArrayList<FileSetItem>(0);
		size = new Size(-1, -1);
		setPropertiesFromAttributes();
	}
	
	/**
	 * 根据File标签属性设置相应初始值
	 */
	private void setPropertiesFromAttributes(){
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "").trim();
		captionTitle = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION), "").trim();
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		// -1 marks an absent size attribute; the rules below clamp it against the item count.
		itemSize= set.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_SIZE), -1);
		
		// 获得每个item项目
		int cnt = pElement_.getElementCount();
		for (int i = 0; i < cnt; i++) {
			Element pEl = pElement_.getElement(i);
			if ("item".equals(pEl.name)) {
				FileSetItem item = new FileSetItem();
				set = pEl.getAttributes();
				// Only children named "item" become rows; any other child element is skipped.
				item.isNull = false;
				item.id = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
				item.name = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "").trim();
				item.text = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TEXT), "").trim();
				item.href = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "").trim();
				item.href = getUrlPath(item.href);
				item.options=set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_OPTIONS),"").trim(); 
				// Missing method defaults to "get" here, while isSubmit below reads the same
				// attribute with an empty default, so it is true only for an explicit "post" in
				// any case.
				item.method =set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_METHOD),"get");	
				item.format = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_FORMAT),"");
				item.format=item.format.toLowerCase();
				// With no format attribute, the extension after the last dot of the text is used:
				// "report.PDF" gives "pdf", while ".bashrc" and "notes." leave it empty because
				// the dot must be neither first nor last.
				if(item.format.length()==0){
					int pos =item.text.lastIndexOf('.');
					if(pos>0 && pos<item.text.length()-1)
						item.format =item.text.substring(pos+1).toLowerCase();
				}
				item.bSupport = Utils.supportMimetype(item.format);
				item.isSubmit = "post".equalsIgnoreCase(set.getAttribute_Str(
						HtmlConst.attrIdToName(HtmlConst.ATTR_METHOD), ""));
				files.add(item);
			}
		}
		countFileSetsSize = files.size();
		// Example: no size with 7 items gives 3, with 2 items gives 2; size 2 with 1 item gives 1;
		// size 5 with 4 items gives 4 and with 9 items stays 5.
		if (itemSize == -1) {
			// 没有size属性时默认显示3项，不足3项则按实际数量显示
			if (countFileSetsSize >= 3) {
				itemSize = 3;
			} else {
				itemSize = countFileSetsSize; // 实际显示size
			}
		} else if (itemSize > 0 && itemSize <= 3) {
			if (itemSize > countFileSetsSize) {
				itemSize = countFileSetsSize;
			}
		} else {
			if (itemSize > 3 && itemSize > countFileSetsSize) {
				itemSize = countFileSetsSize;
			}
		}
		currentItemSize=itemSize;
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		int ret = 0;
		switch (axis) {
		case 0: {
			// Width is the CSS width resolved against the screen width, or the full screen width
			// when the style gives none; getView and the title layout depend on this value.
			int w_ = cssTable_.getStyleWidth(Global.screenWidth_);
			if (w_ > 0) {
				size.width_ = w_;
			} else {
				size.width_ = Global.screenWidth_;
			}
			ret = size.width_;
			break;
		}
		case 1: {
			if(isChange==false){
				// An itemSize of 0 (no items) still reserves one row height so the empty list
				// remains visible under the title.
				if (itemSize==0){
					totalHeight =SINGLEITEMHEIGHT ;
				}else {
					totalHeight =SINGLEITEMHEIGHT *itemSize;
				}
			}
			// Example: 3 rows give 3*SINGLEITEMHEIGHT + titleHeight; after a toggle, totalHeight
			// is whatever the click handler last stored.
			size.height_ =totalHeight + titleHeight ;
			ret = size.height_;
			break;
		}
		default:
			ret = 0;
			break;
		}
		return ret;
	}


	@Override
	public android.view.View getView(Context context) {
		if (fileclose==null){
			fileclose=context.getResources().getDrawable(R.drawable.fileset_close);
		}
		if (fileopen==null){
			fileopen=context.getResources().getDrawable(R.drawable.fileset_open);
		}
		rootLayout = new LinearLayout(context);
		rootLayout.setId(viewId);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// The title is built first because it may create the toggle icon and set imglength, which
		// the row underlines read when they draw.
		rootLayout.addView(getTitleLinearLayout(context));
		rootLayout.addView(getFileSetListLinearLayout(context));
		// The icon drawables are loaded here rather than in the constructor because a Context is
		// needed.
		rootLayout.setGravity(Gravity.CENTER);
		// totalHeight must already be set by getPreferredSpan; otherwise it is still 0 and only
		// the title height is reserved.
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, totalHeight+titleHeight));
		return rootLayout;
	}

	/**
	 * 取得选项内容的父节点
	 * 
	 * @return 选项内容的父节点
	 */
	private LinearLayout getFileSetListLinearLayout(final Context context) {
		fileSetListLinearLayout = new LinearLayout(context);
		fileSetListLinearLayout.setOrientation(LinearLayout.VERTICAL);
		int sz = files.size();
		for (int i = 0; i < sz; i++) {
			final FileSetItem fileSetItem = files.get(i);
			MyTextView tv = new MyTextView(context);
			// Enabled state is copied into each row once at build time; setDisabled later changes
			// only the list container.
			tv.setEnabled(!isDisabled_);
			tv.setText(" " + fileSetItem.text);
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tv.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			tv.setTextColor(cssTable_.getFontColor(Color.BLACK));
			tv.setLayoutParams(IAYOUTPARAM);
			int fw = cssTable_.getFontWeight(0);
			int fs = cssTable_.getFontStyle();
			CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, tv);
			Drawable typeIcon = Utils.getDrawableByMimetype(context,fileSetItem.format);
			tv.setCompoundDrawablesWithIntrinsicBounds(typeIcon, null, null,
					null);
			tv.setOnTouchListener(touchListener);
			// The loop index is copied to a final local so the click listener records the row it
			// was built for.
			final int index = i;
			tv.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(android.view.View v) {
					selectedindex = index;
					try {
						String options = fileSetItem.options;
						// The length check runs before trim, so options such as " 11" pass it and
						// then must match one of the eight patterns exactly after trimming.
						if (options != null && options.length() > 0
								&& options.length() <= 3) {
							options = options.trim();
							if (options.equals("000") || options.equals("001")
									|| options.equals("010")
									|| options.equals("011")
									|| options.equals("100")
									|| options.equals("101")
									|| options.equals("110")
									|| options.equals("111")) {
								int op = 0;
								int postion = 0;
								// Counts the '1' flags and remembers the last one's position;
								// position 0 means download, 1 preview and 2 open file, so "010"
								// gives op=1 and position=1.
								for (int i = 0; i < options.length(); i++) {
									if (options.charAt(i) == '1') {
										op++;
										postion = i;
									}
								}
								if(op ==0){
									return;
								}
								else if (op == 1) {
									HtmlPage page = getPage();
									if (page != null) {
										StringBuilder href = new StringBuilder("");
										// An empty application id is replaced on the page object
										// itself, so the default persists for later links from the
										// same page.
										if ("".equals(page.appid_)) {
											page.appid_ = "gaea@test";
										}
										
										if (postion == 0){
											href.append("script:download.");
										}
										else if (postion == 1){
											href.append("script:preview.");
										}
										else if (postion == 2){
											href.append("script:openfile.");
										}
										// Link layout is "script:<action>." followed by the app
										// id, charset, item text and item href, joined by ".@&".
										href.append(page.appid_).append(".@&")
												.append(page.charset_)
												.append(".@&")
												.append(fileSetItem.text)
												.append(".@&")
												.append(fileSetItem.href);
										AttributeLink link = new AttributeLink(
												href.toString(),
												(short) 0);
										page.handleLinkOpen(link, FileSetView.this, false, (Activity)context);
									}
								}else {
									// Two or more flags build a label list in download, preview,
									// open order holding only the flagged actions, e.g. "101"
									// gives [download, open file].
									String[] optionslist = new String[op];
									int op1=0;
									if("001".equals(options)) {
										optionslist[op1++]= context.getString(R.string.res_msg_openfile);									
									}else if("010".equals(options)){
										optionslist[op1++]=context.getString(R.string.res_msg_priview);	
									}else if("011".equals(options)){
										optionslist[op1++]=context.getString(R.string.res_msg_priview);
										optionslist[op1++]=context.getString(R.string.res_msg_openfile);
									}else if("100".equals(options)) {
										optionslist[op1++]=context.getString(R.string.res_msg_down);
									}else if("101".equals(options)) {
										optionslist[op1++]=context.getString(R.string.res_msg_down);	
										optionslist[op1++]=context.getString(R.string.res_msg_openfile);																			
									}else if("110".equals(options)) {
										optionslist[op1++]=context.getString(R.string.res_msg_down);	
										optionslist[op1++]=context.getString(R.string.res_msg_priview);				
									}else if("111".equals(options)) {
										optionslist[op1++]=context.getString(R.string.res_msg_down);	
										optionslist[op1++]=context.getString(R.string.res_msg_priview);
										optionslist[op1++]=context.getString(R.string.res_msg_openfile);
									}
									// The dialog is shown only when the view has a parent view;
									// the previous selection is reset to 0 if it would fall past
									// the end of this shorter list.
									if(pParentView_ != null){
										currentSel=(currentSel>optionslist.length-1)?0:currentSel;
										onCreateDialog(context,optionslist,fileSetItem).show();
									}
								}
							}
						}
					} catch (Exception e) {
						 // Any failure while building or sending the link is printed and dropped,
						 // so a bad item never stops the page.
						 e.printStackTrace();
					}
				}

			});
			fileSetListLinearLayout.addView(tv);
		}
		fileSetListLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, totalHeight));
		fileSetListLinearLayout.setBackgroundResource(R.drawable.fileset_list_background);
		// A non-zero CSS background color replaces the default list background with a rounded
		// solid fill, narrows the list by a scaled 6 units and centers it; isBackground lets the
		// toggle handler keep that width.
		if (cssTable_.getBackgroundColor(0) != 0) {
			isBackground = true;
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(cssTable_.getBackgroundColor(0));
			drawable.setCornerRadius(3);
			fileSetListLinearLayout.setBackgroundDrawable(drawable);
			fileSetListLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(size.width_-Utils.getAnScreenWidthNum(6),totalHeight));
			fileSetListLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		return fileSetListLinearLayout;
	}

	/**
	 * touch监听事件
	 */
	private android.view.View.OnTouchListener touchListener = new android.view.View.OnTouchListener() {
		@Override
		public boolean onTouch(android.view.View v, MotionEvent event) {
			// Shows the pressed background only while the finger is down; move, up and any other
			// action clear it.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.list_selector_background_pressed);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				v.setBackgroundDrawable(null);
				break;
			default:
				v.setBackgroundDrawable(null);
			}
			// Returning false leaves the event unconsumed so the row's click listener still fires.
			return false;
		}
	};

	/**
	 * 取得标题父节点
	 * 
	 * @return 父节点
	 */
	private LinearLayout getTitleLinearLayout(Context context) {
		titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setBackgroundResource(R.drawable.fileset_title_background);	
		titleText = new TextView(context);
		titleText.setText(" "+captionTitle);
		titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleText.setTextSize(Global.getGlobal().fontSize_);
		titleText.setSingleLine(true);
		if (isDisabled_) {
			titleText.setTextColor(Color.DKGRAY);
		} else {
			titleText.setTextColor(Color.WHITE);
		}
		Drawable down= context.getResources().getDrawable(R.drawable.fileset_icon);
		titleText.setCompoundDrawablesWithIntrinsicBounds(down, null, null, null);
		titleText.setPadding(20, 0, 0, 0);
		// Measuring with unspecified specs gives the caption's natural height, which decides
		// whether the bar uses titleHeight or a taller measured height.
		titleText.measure(0, 0);
		titleText.setWidth(size.width_);
		if(titleHeight < titleText.getMeasuredHeight()){
			titleText.setHeight(titleText.getMeasuredHeight());
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
					size.width_-Utils.getAnScreenWidthNum(6), titleText.getMeasuredHeight()));
		}else{
			titleText.setHeight(titleHeight);
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
					size.width_-Utils.getAnScreenWidthNum(6), titleHeight));		
		}
		titleLayout.addView(titleText);
		// The toggle appears only for more than three items when the initial itemSize does not
		// already show them all; otherwise imgbt stays null and expand and collapse do nothing.
		if(countFileSetsSize>3 && itemSize!=countFileSetsSize){
			imglength=fileclose.getIntrinsicWidth();
			imgbt = new MyImageView(context);
			imgbt.setEnabled(isDisabled_?false:true);		
			// When the view is rebuilt after an expand, the icon starts in the open state and the
			// next click collapses.
			if(currentItemSize==countFileSetsSize){
				imgbt.setImageDrawable(fileopen);
				flag=false;
			}else{
				imgbt.setImageDrawable(fileclose);
			}
			// The caption is narrowed by the icon width plus 5 so the icon fits on the same row.
			titleText.setWidth(size.width_-fileclose.getIntrinsicWidth()-5);
			if(titleHeight < titleText.getMeasuredHeight()){
				imgbt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleText.getMeasuredHeight()));
			}else{
				imgbt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight));		
			}
			titleLayout.addView(imgbt);
			imgbt.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					isChange=true;// 标记列表高度已手动切换
					if(flag){
						imgbt.setImageDrawable(fileopen);
						// Expanding shows every item: with 7 items, totalHeight becomes
						// 7*SINGLEITEMHEIGHT.
						totalHeight=SINGLEITEMHEIGHT*countFileSetsSize;
						currentItemSize=countFileSetsSize;
						flag=false;
					}else{
						imgbt.setImageDrawable(fileclose);
						// Collapsing returns to itemSize when it is above 3, otherwise to exactly
						// 3 rows, e.g. 7 items with default size shrink back to
						// 3*SINGLEITEMHEIGHT.
						if(itemSize>3){
							totalHeight=SINGLEITEMHEIGHT*itemSize;
							currentItemSize=itemSize;
						}else{
							totalHeight=SINGLEITEMHEIGHT*3;
							currentItemSize=3;
						}
						flag=true;
					}
					// The cached size is updated so later span queries agree with the new layout,
					// and the root height switches to wrap content so it follows the list.
					size.height_ = totalHeight + titleHeight;
					int w = LinearLayout.LayoutParams.FILL_PARENT;
					if(isBackground) w=size.width_-Utils.getAnScreenWidthNum(6);
					fileSetListLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(w, totalHeight));
					rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					preferenceChanged(null, 0, 0);
					titleLayout.setFocusable(true);
					// Focus moves to the title bar, keeping it on the toggle area after the
					// resize.
					titleLayout.requestFocusFromTouch();
				}
			});
		}
		return titleLayout;
	}
	
    protected Dialog onCreateDialog(final Context context,final String[] items,final FileSetItem fileItem) {
        return new AlertDialog.Builder(context)
                .setIcon(R.drawable.msgbox_info)
                .setTitle(R.string.pleaseSelect)
                .setSingleChoiceItems(items, currentSel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	currentSel = whichButton;
                            }
                        })
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
							HtmlPage page = getPage();
							if (page != null) {
								StringBuilder href = new StringBuilder("");
								if ("".equals(page.appid_)) {
									page.appid_ = "gaea@test";
								}

								// The chosen label is mapped back to its action by comparing it
								// with the same string resources used to build the list, so the
								// label texts must stay distinct.
								if(items[currentSel].equals(context.getString(R.string.res_msg_down))){
									href.append("script:download.");
								}else if(items[currentSel].equals(context.getString(R.string.res_msg_priview))){
									href.append("script:preview.");
								}else if(items[currentSel].equals(context.getString(R.string.res_msg_openfile))){
									href.append("script:openfile.");
								}									
								href.append(page.appid_).append(".@&")
										.append(page.charset_).append(".@&")
										.append(fileItem.text).append(".@&")
										.append(fileItem.href);
								AttributeLink link = new AttributeLink(
										href.toString(),(short) 0);
								page.handleLinkOpen(link, FileSetView.this, false, (Activity) context);
							}
                }
            })
          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                    /* User clicked Cancel */
                }
            })
            .create();
    }	
	
	public String getCaption() {
		return captionTitle;
	}

	public void setCaption(String caption) {
		this.captionTitle = caption;
		AttributeSet set = getAttributes();
		// The caption is also written back to the element attributes, so the model stays in step
		// with the displayed title.
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_CAPTION),caption);
		
		// Before getView, only the field and the attribute change; the title picks up the value
		// when it is built.
		if(titleText != null){
			titleText.setText(caption);
		}
	}

	public boolean isDisabled() {
		return isDisabled_;
	}

	@Override
	public void setDisabled(boolean disa) {
		isDisabled_ = disa;
		if(fileSetListLinearLayout != null){
			fileSetListLinearLayout.setEnabled(!disa);
		}
		AttributeSet set = getAttributes();
		if (disa) {
			// Disabling stores the attribute as "true"; enabling removes it rather than storing
			// "false".
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED),"true");
		} else {
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));
		}
	}
	
	/*************************************************
	 * 展开filesetlist
	 ************************************************/
	public void expand(){
		// The toggle handler reads flag, so setting it true before the simulated click makes that
		// click expand whatever the current state.
		flag=true;
		if(imgbt != null){
			imgbt.performClick();
		}
	}
	
	/*************************************************
	 * 收缩filesetlist
	 ************************************************/
	public void collapse(){
		// Setting flag false makes the simulated click take the collapse branch.
		flag=false;
		if(imgbt != null){
			imgbt.performClick();
		}
	}	
	
	
	/**
	 * 选项类
	 * <p>
	 * 
	 * 包含一个选项的相关参数
	 */
	public class FileSetItem {
		/** 选项id_属性 */
		public String id;
		/** 选项name_属性 */
		public String name;
		/** 选项显示的文字参数 */
		public String text;

		public String href;

		/**
		 * Example: "110" enables download and preview but not open file.
		 */
		public String options;// 3位0/1字符串，依次表示下载、预览、打开文件

		public String method;
		public String format;
		public boolean isNull;
		public boolean bSupport;
		/**
		 * Set only when the method attribute is "post", ignoring case.
		 */
		public boolean isSubmit;// true 表示post

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
	
	private class MyTextView extends TextView{

		public MyTextView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setColor(Color.BLACK);
			// The bottom separator line is drawn before the text and is extended by the toggle
			// icon width so row underlines reach the right edge under the icon column.
			canvas.drawLine(0, getHeight()-1, getWidth()-1+imglength, getHeight()-1, p);
			super.onDraw(canvas);		
		}

	}
	private class MyImageView extends ImageView{
		public MyImageView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setColor(Color.BLACK);
			// Same underline as the rows, drawn under the toggle icon in the title bar.
			canvas.drawLine(0, getHeight()-1, getWidth()-1+imglength, getHeight()-1, p);
			super.onDraw(canvas);		
		}

	}

	@Override
	public void release() {
		// The list is emptied and every view and icon reference is dropped before the base release
		// runs.
		files.clear();
		files = null;
		fileclose = null;
		fileopen = null;
		imgbt = null;
		titleText = null;
		fileSetListLinearLayout = null;
		titleLayout = null;
		rootLayout = null;
		super.release();
	}
	
}
