/*
 * Models a hidden form input: it keeps a name, value, alt, id and type taken from the element's
 * attributes, takes no space and creates no Android view. Each setter updates both its field and
 * the matching attribute. getParagraphPostParams reads name and value back from the attribute set,
 * so submissions reflect the setters. The initial value is kept as the default that
 * setDefaultValue restores.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.LinkeHashMap;

/**
 * html标签 隐藏控件
 * 
 */
public class HiddenView extends View {
	
	/**
	 * alt 属性
	 */
	private String alt_;
	/**
	 * id
	 */
	private String id_;
	
	/**
	 * 构造函数
	 * 
	 * @param pElem
	 */
	public HiddenView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}

	/**
	 * 设置属性
	 */
	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		// defaultValue_ is a snapshot of the value at construction, which setDefaultValue
		// restores.
		value_  = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		defaultValue_ = value_;
		// Name and type both fall back to "hidden" when their attributes are missing.
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "hidden");
		alt_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ALT), "");
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		type_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TYPE), "hidden");
	}

	/**
	 * 得到尺寸
	 */
	@Override
	public int getPreferredSpan(int axis, Context ctx) {
		// The field takes no space on either axis.
		return 0;
	}

	/**
	 * 得到View
	 */
	@Override
	public android.view.View getView(Context context) {
		// No Android view exists for this field, so callers receive null.
		return null;
	}

	/**
	 * 得到value值
	 */
	@Override
	public String getValue() {
		return value_;
	}

	/**
	 * 设置value值
	 */
	public void setValue(String value_) {
		this.value_ = value_;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), this.value_);

	}

	/**
	 * 获取名字
	 */
	@Override
	public String getName() {
		return name_;
	}
	
	/**
	 * 获取类型
	 */
	public String getType() {
		return type_;
	}


	/**
	 * 获取alt值
	 */
	public String getAlt() {
		return alt_;
	}

	/**
	 * 获取id值
	 */
	@Override
	public String getID() {
		return id_;
	}

	/**
	 * 设置名字
	 */
	public void setName(String name_) {
		this.name_ = name_;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), this.name_);
	}

	/**
	 * 设置alt
	 */
	public void setAlt(String alt_) {
		this.alt_ = alt_;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ALT), this.alt_);
	}

	/**
	 * 设置id
	 */
	public void setID(String id_) {
		this.id_ = id_;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), this.id_);
	}
	
	/**
	 * 恢复默认值
	 */
	@Override
	public void setDefaultValue() {
		// The restored value is written back to the attribute, because submission reads the
		// attribute rather than value_.
		value_ = defaultValue_;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), this.value_);
	}
	
	/**
	 * 提交参数名值对
	 */
	@Override
	public void getParagraphPostParams(LinkeHashMap postParams) {
		AttributeSet attr = this.getAttributes();
		boolean disableCut = attr.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		// Disabled fields are skipped, as are fields whose name is blank after trimming. A missing
		// value is posted as "".
		if(!disableCut){
			String name = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
			String value = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
			if(name.trim().length() > 0){
				postParams.add(name, value);
			}
		}
	}

	@Override
	public String getInputtype() {
		return type_;
	}
}
