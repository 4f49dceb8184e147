/*
 * Turns an HTML file-upload element into an Android row with a read-only text field that shows a
 * file name and a browse button. The constructor reads the disabled, readonly, name, id and
 * default-path attributes, and getPreferredSpan sizes the control from CSS or from a measured
 * EditText. getView builds the inner FileView, whose button starts FileManagerActivity for a
 * result, using viewId as the request code. A chosen path goes through setValue or
 * FileView.setFilePath, which update value_, filepath and the element's value attribute.
 * getParagraphPostParams later reads that attribute for the form post.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.activity.FileManagerActivity;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 文件上传控件
 */
public class InputFileView extends View {
	/**
	 * Null until getView runs and set back to null by release, so each setter checks it before
	 * updating the widget.
	 */
	private FileView fileview;
	private String filepath;
	private String defaultPath;

	public InputFileView(Element elem) {
		super(elem);
		// -1 marks a size that getPreferredSpan has not computed yet.
		size = new Size(-1, -1);
		setPropertiesFromAttributes();
	}
	
	public boolean getDisabled(){
		return isDisabled_;
	}
	
	public void setDisabled(boolean isDisabled){
		isDisabled_ = isDisabled;
		AttributeSet attrs = getAttributes();
		if( this.isDisabled_){
			attrs.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), "true");
		}else{
			attrs.removeAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED));
		}
		if( fileview != null ){
			fileview.setDisabled(isDisabled);
		}
	}

	/**
	 * 根据元素的属性值设置相应的控件属性
	 */
	private void setPropertiesFromAttributes() {
		AttributeSet attrs = getAttributes();
		// 设置控件属性。
		isDisabled_ = attrs.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		isReadOnly_ = attrs.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);
		name_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
		// The value attribute is ignored here, so both the value and the default value always
		// start empty.
		value_ = "";
		defaultValue_ = value_;
		id_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		defaultPath =  attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_DEFAULTPATH), "");
		if (defaultPath != null && defaultPath.length() > 0){
			defaultPath = getUrlPath(defaultPath);
		}else{
			defaultPath = Global.getGlobal().getFileRootPath();
		}
		// Turns backslashes into slashes, then collapses doubled slashes once, e.g. "a\\\\b"
		// becomes "a//b" and then "a/b".
		defaultPath = defaultPath.replace("\\", "/").replace("//", "/"); 
	}

	/**
	 * 获取value属性值
	 */
	public String getValue() {
		return value_;
	}

	/**
	 * 设置value属性值
	 */
	public void setValue(String value) {
		// When the widget exists, setFilePath already stores the path and the value attribute, and
		// the lines below repeat this for when it does not; a null value fails inside setFilePath.
		if( fileview != null ){
			fileview.setFilePath(value);
		}
		value_ = value;
		filepath = value;
		AttributeSet attr = getAttributes();
		attr.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value );
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 gives the width and axis 1 the height; any other axis gives 0.
		switch (axis) {
		case 0:
			// A non-positive result means there is no usable CSS width, so the screen width less
			// Utils.getScreenWidthNum(1) is used.
			int width = cssTable_.getStyleWidth(Global.screenWidth_);
			if( width > 0 ){
				size.width_ = width;
			}else{
				size.width_ = Global.screenWidth_-Utils.getScreenWidthNum(1);
			}
			return size.width_;

		case 1:
			int height = cssTable_.getStyleHeight(0);
			if( height > 0 ){
				size.height_ = height;
			}else{
				// 用一个临时输入框测量默认高度
				EditText edt = new EditText(context);
				edt.setText("上传控件");				
				edt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				// A (0, 0) spec is UNSPECIFIED on both axes, so this gives the natural height of
				// one line of text at the CSS font size.
				edt.measure(0, 0);
				size.height_ = edt.getMeasuredHeight();
			}
			return size.height_;
		}
		return 0;
	}

	/**
	 * 获取post上传的参数（通过控件名和控件值，默认值时为key-value的形式）
	 */
	public void getParagraphPostParams(LinkeHashMap postParams) {
		AttributeSet attrs = getAttributes();
		// Reads the attribute rather than isDisabled_; setDisabled keeps the two in step.
		boolean isDisable = attrs.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		if (!isDisable) {
			String name = attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
			String value = attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
			if( name.trim().length() > 0 ){
				// For example, name "doc" and value "/sdcard/a.txt" give doc →
				// "tempfilepath:/sdcard/a.txt"; a blank name adds nothing.
				postParams.add(name, "tempfilepath:" + value);
			}
		}
	}

	@Override
	public android.view.View getView(Context context) {
		// Each call makes a new FileView, sized to the parent's layout width, and replaces the
		// stored reference.
		fileview = new FileView(context, viewId, getParent().getLayoutParam().width);
		fileview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		fileview.setId(viewId);
		fileview.setTag("inputfile");
		if( value_ != null && value_.length() > 0 ){
			fileview.setFilePath(value_);
		}
		return fileview;
	}
	
	public String getFilePath(){
		return filepath;
	}
	public String getDefaultPath(){
		return defaultPath != null && defaultPath.length() > 0?defaultPath:Global.getGlobal().getFileRootPath();
	}
	public void setDefaultPath(String path){
		// Unlike the constructor, this keeps the path only if it exists on disk and otherwise
		// falls back to the file root.
		path = getUrlPath(path);
		path = path.replace("\\", "/").replace("//", "/");
		File file = new File(path);
		if( file.exists() ){
			defaultPath = path;
		}else{
			defaultPath = Global.getGlobal().getFileRootPath();
		}
	}
	
	public void browserFile(Context context) {
		Intent intent = new Intent(context,FileManagerActivity.class);		
		intent.putExtra("filepath", defaultPath);
		((Activity) context).startActivityForResult(intent,viewId);
	}
	public void setFileValueToSubmit(String filepath){
		// Round-trips the path through bytes with the platform default charset before storing it
		// as the value attribute.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(filepath.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		AttributeSet attrs = getAttributes();
		attrs.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE),out.toString());
	}
	
	@Override
	public void setDefaultValue() {
		// defaultValue_ is always "", so a reset empties the value and leaves the text field
		// blank.
		value_ = defaultValue_;
		this.filepath = "";
		AttributeSet attrs = getAttributes();
		attrs.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value_ );
		if( fileview != null){
			fileview.setFilePath(defaultValue_);
		}
	}
	
	@Override
	public ViewGroup.LayoutParams getLayoutParam(){
		// Copies the sizes from getPreferredSpan; an unset -1 matches MATCH_PARENT.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	
	@Override
	public void release() {
		fileview=null;
		super.release();
	}
	
	public class FileView extends RelativeLayout {
		
		public int vid;
		private EditText file;
		private Button button;
		private Drawable drawable;
		
		public FileView(Context context) {
			super(context);
		}
		
		public FileView(Context context, int viewid, int width) {
			super(context);
			// The button image's intrinsic width is taken out of the row width left for the text
			// field.
			drawable = context.getResources().getDrawable(R.drawable.inputfile_button_click);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			vid = viewid;
			file = new EditText(context);
			int csswidth = cssTable_.getStyleWidth( width);
			// The CSS width is used only if it is positive and fits the parent, e.g. parent 480,
			// image 64, CSS 300 gives a field of 236; CSS 600 gives 416.
			if( csswidth > 0 && csswidth <= width ){
				file.setWidth(cssTable_.getStyleWidth( width)-drawable.getIntrinsicWidth());
			}else{
				file.setWidth(width-drawable.getIntrinsicWidth());
			}
			file.setClickable(false);
			file.setSingleLine(true);
			// The field never takes focus or clicks, so it only shows the chosen name and cannot
			// be typed into.
			file.setFocusable(false);
			file.setId(vid);
			file.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			file.setTextColor(cssTable_.getFontColor(0xff000000));
			file.setEnabled(!isDisabled_&&!isReadOnly_);
			if( isReadOnly_ || isDisabled_ ){
				file.setBackgroundResource(R.drawable.edit_dis);
				if( isDisabled_ ){
					file.setTextColor(0xff000000);
				}
			}
			int fontweight = cssTable_.getFontWeight(0);
			int fontstyle = cssTable_.getFontStyle();
			CSSTable.getTextViewByFontWightAndFontStyle(fontweight, fontstyle,file);
			button = new Button(context);
			button.setEnabled(!isDisabled_&&!isReadOnly_);
			button.setWidth(drawable.getIntrinsicWidth());
			// The CSS height is used only if it is positive and below the screen height; otherwise
			// the height from getPreferredSpan(1) is used.
			if( cssTable_.getStyleHeight(0) > 0 && cssTable_.getStyleHeight(0) <Global.screenHeight_ ){
				file.setHeight(cssTable_.getStyleHeight(0));
			}else{
				file.setHeight(size.height_);
			}
			if( !isDisabled_&& !isReadOnly_ ){
				button.setClickable(true);
				button.setFocusable(true);
				button.setBackgroundDrawable(drawable);
			}else{
				button.setClickable(false);
				button.setFocusable(false);
				button.setBackgroundResource(R.drawable.folder_disable_inputfileview);
			}
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Positioning depends on the text field carrying id vid.
			param.addRule(RelativeLayout.RIGHT_OF, file.getId());
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			button.setLayoutParams(param);
			
			// A disabled or read-only control gets no listener here; setDisabled(false) adds one
			// later.
			if( !isDisabled_ && !isReadOnly_){
				button.setOnClickListener(new OnClickListener() {
					public void onClick(android.view.View v) {
						browserFile(context);
					}
				});
			}
			this.addView(file);
			this.addView(button);
		}
		
		public void setDisabled(boolean isDisabled){

			// Read-only keeps the control inactive even when it is not disabled.
			boolean enabled = isDisabled != true && !isReadOnly_;
			file.setEnabled(enabled);
			
			if (!enabled) {
				button.setFocusable(false);
				button.setEnabled(false);
				button.setBackgroundResource(R.drawable.folder_disable_inputfileview);
			} else {
				button.setEnabled(true);
				button.setFocusable(true);
				button.setBackgroundDrawable(drawable);
				// Setting a new listener replaces the earlier one, so repeated enabling does not
				// stack click handlers.
				button.setOnClickListener(new OnClickListener() {
					public void onClick(android.view.View v) {
						browserFile(getContext());
					}
				});
			}

		}
		public void setFilePath(String filepath){
			value_ = filepath;
			InputFileView.this.filepath = filepath;
			// "/sdcard/doc/a.txt" has its last slash at 11, so off is 12 and the name is "a.txt";
			// with no slash, off is 0 and the whole string is shown.
			int off = filepath.lastIndexOf("/") + 1;
			String filename = filepath.substring(off);
			file.setText(filename);
			// The full path, not just the displayed name, goes into the value attribute.
			setFileValueToSubmit(filepath);
		}
		public String getFilePath(){
			// Returns only the displayed file name; the outer getFilePath holds the full path.
			String filepath = file.getText().toString();
			if( filepath == null|| filepath.length()<=0 ){
				filepath = "";
			}
			return filepath;
		}
	}

}
