/*
 * Shows an HTML scan input as a text box with a side button that launches an external capture
 * activity. The constructor reads the id, the name, the trimmed value and the edit, read-only,
 * disabled and hide-button flags. getView builds the inner MyDecodeView from those flags and from
 * the size set by getPreferredSpan, so sizing should come first. Each setter stores its flag and
 * forwards it to the view when one exists, and setDecodeNumber applies a scanned result. getValue
 * and getParagraphPostParams read the text box when it is built and the stored value otherwise.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

public class DecodeView extends View{
	
	private boolean isHideButton_;// 是否隐藏按钮显示
	public boolean neededit_;//是否允许编辑
	private MyDecodeView view;//容器
	private String defaultValue_;//默认文本内容


	public DecodeView(Element elem) {
		super(elem);
		size=new Size(-1,-1);
		setPropertiesFromAttributes();
	}
	

	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "").trim();
		// The trimmed value also becomes defaultValue_, which setDefaultValue restores.
		value_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "").trim();
		defaultValue_=value_;
		neededit_=set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_NEEDEDIT), false);
		isReadOnly_=set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);
		isDisabled_=set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		isHideButton_=set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_HIDEBUTTON), false);
	}

	/**
	 * The width is a positive CSS width, or else the screen width minus getScreenWidthNum(1). The
	 * height is a positive CSS height, or else the natural height of an EditText holding a sample
	 * label. Both are stored in size, which getLayoutParam and the text box width then use.
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		
		case 0:{
			int cssWidth=cssTable_.getStyleWidth(Global.screenWidth_);
			if(cssWidth>0){
				size.width_=cssWidth;
			}else{
				size.width_=Global.screenWidth_-Utils.getScreenWidthNum(1);
			}
			return size.width_;
		}
		case 1:{
			int cssHeight=cssTable_.getStyleHeight(0);
			if(cssHeight>0){
				size.height_=cssHeight;
			}else{
				EditText edt = new EditText(context);
				String content="扫描控件";
				edt.setText(content);
				edt.measure(0,0);
				size.height_=edt.getMeasuredHeight();
			}
			return size.height_;
		}
		default:
			return 0;
		}
	}

	public void getParagraphPostParams(LinkeHashMap postParams) {
		AttributeSet attr = getAttributes();
		boolean disabled = attr.getAttribute_Bool(
				HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		if (!disabled) {
			String name = attr.getAttribute_Str(
					HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
			// With a built view the text box content is posted, so text typed into an editable box
			// is sent. Without one the attribute value is used. The name must be non-empty after
			// trimming.
			String value = view!=null?view.getDecodeValue():attr.getAttribute_Str(
					HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
			if (name.trim().length() > 0) {

				// The value is posted as shown or stored, with no trimming.
				postParams.add(name, value);
			}

		}
	}

	/**
	 * Each call replaces view. The container and its text box both carry viewId, which startDecode
	 * also sends as the request code and as an extra.
	 */
	@Override
	public android.view.View getView(Context context) {
		view = new MyDecodeView(context, viewId);
		view.setId(viewId);
		view.setTag("decode");
		return view;
	}

	@Override
	public void setDefaultValue() {
		// The field, the attribute and any built text box are reset.
		value_=defaultValue_;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
		if(view!=null){
			view.setV(value_);
		}
	}
	
	/**
	 * Shows a tips dialog whose single OK button only closes it.
	 */
	private void showAlertDialog(Context context, String disStr){
		new AlertDialog.Builder(context)
		.setTitle(R.string.tips)
		.setMessage(disStr)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialoginterface, int i) {}
		})
		.show();
	}
	public boolean isDisabled(){
		return isDisabled_;
	}
	public boolean isReadonly(){
		return  isReadOnly_;
	}
	public boolean isNeetEdit(){
		return  neededit_;
	}
	
	/**
	 * With a view, the enabled state it sets also depends on the read-only flag, so a read-only
	 * control stays disabled.
	 */
	public void setDisabled(boolean isDisable_) {
		this.isDisabled_=isDisable_;
		if(view!=null){
			view.setDisabled_(isDisable_);
		}
		AttributeSet set = getAttributes();
		if(isDisabled_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "true");
		}else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));
		}
	}
	public void setReadOnly(boolean isReadonly_) {
		this.isReadOnly_=isReadonly_;
		if(view!=null){
			view.setReadOnly(isReadonly_);
		}
		AttributeSet set = getAttributes();
		if(isReadOnly_){
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), "true");
		}else{
			set.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY));
		}
	}
	public void setNeetEdit(boolean isEdit) {
		neededit_=isEdit;
		if(view!=null){
			view.setEdit(isEdit);
		}
	}
	
	public boolean isHideButton() {
		return isHideButton_;
	}

	/**
	 * 是否隐藏按钮
	 * @param isHideButton
	 */
	public void setHideButton(boolean isHideButton) {
		// Without a view only the flag is stored; it applies when the view is built.
		isHideButton_=isHideButton;
		if(view!=null){
			view.setHideButton(isHideButton);
		}
	}
	
	/**
	 * 是否获取焦点
	 * @param isFoucs
	 */
	public void setFoucs(boolean isFoucs) {
		if(view!=null){
			view.setFoucs(isFoucs);
		}
	}
	
	/**
	 * 是否失去焦点
	 * @param isBlur
	 */
	public void setBlur(boolean isBlur) {
		if(view!=null){
			view.setBlur(isBlur);
		}
	}
	
	/**
	 * 是否调用点击事件
	 */
	public void setButtonOnClick(){
		if(view!=null){
			view.setOnclick();
		}
	}
	
	/**
	 * Uses the size stored by getPreferredSpan. Before sizing both values are -1, which Android
	 * reads as MATCH_PARENT.
	 */
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		layoutParams_.width=size.width_;
		layoutParams_.height=size.height_;
		return layoutParams_;
	}

	@Override
	public String getValue() {
		return view!=null?view.getDecodeValue():value_;
	}
	
	/**
	 * Only the field and the text box change; the value attribute keeps its old content.
	 */
	public void setValue(String v){
		value_=v;
		if(view!=null){
			view.setV(v);
		}
	}
	
	/**
	 * RelativeLayout holding the text box and a button placed to its right; tapping the button
	 * starts the scan.
	 */
	public class MyDecodeView extends RelativeLayout {
		private final EditText decodeText;
		private final Button button;

		public MyDecodeView(final Context context, int vid_) {
			super(context);
			// 实例化文本和按钮
			Drawable drawable = context.getResources().getDrawable(R.drawable.decode_button_click);
			// Bounds are set to the drawable's intrinsic size, and that width sets both the button
			// width and the text box width.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			
			decodeText = new EditText(context);
			// The text box leaves room for the button: a width of 480 with an 80-wide drawable
			// gives a 400-wide box.
			decodeText.setWidth(size.width_-drawable.getIntrinsicWidth());
			decodeText.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			if(neededit_){
				decodeText.setClickable(true);
				decodeText.setFocusable(true);
			}else{
				decodeText.setClickable(false);
				decodeText.setFocusable(false);
			}
			decodeText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			decodeText.setEnabled(!isReadOnly_&&!isDisabled_);
			decodeText.setId(vid_);
			decodeText.setTextColor(cssTable_.getFontColor(Color.BLACK));
			decodeText.setText(value_);
			int cssbgcolor=cssTable_.getBackgroundColor(Color.WHITE);
			// Only a CSS color other than white is applied; otherwise the EditText keeps its
			// default background.
			if(cssbgcolor!=Color.WHITE){
				decodeText.setBackgroundColor(cssbgcolor);
			}
			int fw=cssTable_.getFontWeight(0);
			int fs=cssTable_.getFontStyle();
			CSSTable.getTextViewByFontWightAndFontStyle(fw, fs, decodeText);
			button = new Button(context);
			// A hidden button is set to GONE and skips the width, the layout rules and the fixed
			// text box height, so the box then keeps its own height.
			if(isHideButton_){
				button.setVisibility(android.view.View.GONE);
			}else{
				button.setWidth(drawable.getIntrinsicWidth());
				decodeText.setHeight(size.height_);
				button.setEnabled(!isReadOnly_&&!isDisabled_);
				if(!isDisabled_&&!isReadOnly_){
					button.setBackgroundDrawable(drawable);
				}else{
					button.setBackgroundResource(R.drawable.decode_disable);
				}
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams
						(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// RIGHT_OF depends on the text box id set above from vid_.
				layoutParams.addRule(RelativeLayout.RIGHT_OF, decodeText.getId());
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				button.setLayoutParams(layoutParams);				
			}
			// The listener is attached even when the button is hidden, so setOnclick can still
			// start a scan.
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					startDecode(context);
				}

			});
			addView(decodeText);
			addView(button);
		}
		
		/**
		 * 设置条码的值
		 * @param number
		 */
		public void setDecodeNumber(String number) {
			// An empty number is ignored. Otherwise the field, attribute and visible text are
			// updated. The cursor is moved to the end.
			if(number == null || number.length() == 0){
				return;
			}
			value_ = number;
			AttributeSet attr = getAttributes();
			attr.setAttribute(
					HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_);
			
			if (decodeText != null) {
				if(number != null && number.length() > 0){
					decodeText.setText(number);
					decodeText.setSelection(number.length());
				}
			}
			
		}
		/**
		 * 返回decode文本框的值
		 * @return decode文本框的值
		 */
		public String getDecodeValue() {
			
			return decodeText!=null?decodeText.getText().toString():"";
		}
		/**
		 * 设置EditText的值
		 * @param v EditText的值
		 */
		public void setV(String v) {
			if(decodeText!=null){
				decodeText.setText(v);
			}
		}
		
		/**
		 * 返回EditText的值
		 * @return EditText的值
		 */
		public String getText() {
			return decodeText!=null?decodeText.getText().toString():"";
		}
		
		/**
		 * 启动decode扫描
		 * @param context
		 */
		public void startDecode(Context context) {
			try {
				// The text before the last "|" is the package, and the whole string with "|"
				// removed is the class name, so ".CaptureActivity" is joined onto the package.
				String param="com.fenghuo.xmap.client.client.android|.CaptureActivity";
				String apkMain=param;
				String apkPack=apkMain;
				int lastpoint=apkMain.lastIndexOf("|");
				if( lastpoint!=-1){
					apkPack=apkMain.substring(0, lastpoint);
				}
				apkMain=apkMain.replace("|", "");
				
				Intent it=new Intent();
				it.putExtra("ScannerctrlId", viewId);
				ComponentName comp=new ComponentName(apkPack, apkMain);
				it.setComponent(comp);
				it.setAction("android.intent.action.VIEW");
				// The context must be an Activity; a failed cast or a missing target activity
				// lands in the catch block below.
				Activity top = (Activity) context;
				top.startActivityForResult(it, viewId);
				
			} catch (Exception e) {
				// The install prompt appears only if the wrapper package file exists under the
				// root path's "wrapper/" folder; otherwise the failure is silent.
				String path=Global.getGlobal().getFileRootPath() + "wrapper/";
				String fileName="CaptureActivity.apk";
				File decodeWrapper=new File(path+fileName);
				if(decodeWrapper.exists()){
					Utils.showAlertNoCallBack(UIbase.AlertType.ALERT_ASK,"res_msg_tip","res_msg_decodenotfind","script:setupdecode", context);
					
				}
			}

		}
		
		/**
		 * 是否设置不可用
		 * @param disable
		 */
		private void setDisabled_(boolean disable) {
			// setDisabled_ keeps a read-only control disabled, as setReadOnly keeps a disabled one.
			decodeText.setEnabled(!disable&&!isReadOnly_);
			button.setEnabled(!disable&&!isReadOnly_);
		}
		
		/**
		 * 是否设置只读
		 * @param readonly
		 */
		private void setReadOnly(boolean readonly) {
			// Mirrors setDisabled_: a disabled control stays disabled whatever readonly is.
			decodeText.setEnabled(!readonly&&!isDisabled_);
			button.setEnabled(!readonly&&!isDisabled_);
		}
		
		/**
		 * 是否可编辑
		 * @param isEdit
		 */
		private void setEdit(boolean isEdit) {
			// Also stores the outer flag, so a view built later uses the same edit setting.
			neededit_=isEdit;
			if(isEdit){
				decodeText.setClickable(true);
				decodeText.setFocusable(true);
			}else{
				decodeText.setClickable(false);
				decodeText.setFocusable(false);
			}
			
		}
		
		/**
		 * 是否隐藏按钮
		 * @param hideButton
		 */
		private void setHideButton(boolean hideButton) {
			isHideButton_=hideButton;
			if(hideButton){
				button.setVisibility(android.view.View.GONE);
			}else{
				button.setVisibility(android.view.View.VISIBLE);
			}
		}
		
		/**
		 * 是否获取焦点
		 * @param isFoucs
		 */
		private void setFoucs(boolean isFoucs) {
			if(!isReadOnly_||!isDisabled_){
				if(isFoucs){
					// Focus goes to the button, not to the text box; false does nothing.
					button.requestFocus();
				}
			}
		}
		
		/**
		 * 是否失去焦点
		 * @param isblur
		 */
		private void setBlur(boolean isblur) {
			if(!isReadOnly_||!isDisabled_){
				if(isblur){
					// Blur makes a focused button unfocusable, and no code in this class makes it
					// focusable again.
					if(button.isFocused()){
						button.setFocusable(false);
					}
				}
			}
		}
		
		/**
		 * 是否调用点击事件
		 */
		private void setOnclick(){
			// performClick runs the listener set in the constructor, which starts a scan as a tap
			// would.
			button.performClick();
		}


	}

	/**
	 * After release the setters only store flags until getView builds a new view.
	 */
	@Override
	public void release() {
		view=null;
		super.release();
	}
}
