/*
 * Base layout for one field of a customer-management form, with hook methods for value, display
 * value, label, length, editability and visibility. Subclasses override only the hooks they need;
 * the defaults do nothing, return "" or report editable. The base class itself keeps just the
 * required flag and the field code.
 */
package com.wellavan.lightapp.kehu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 客户管理自定义view
 * */
public class CMCustomView extends LinearLayout
{
	private String must_input;
	private String mCode;  //自定义字段id
	
	public CMCustomView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**设置value，有些自定义组件不需要重载该方法，所以使用默认方法，不做任何操作**/
	public void setValue(String value)
	{
	}
	
	/**获取value，有些自定义组件不需要重载该方法，所以默认返回空字符串**/
	public String getValue()
	{
		return "" ;
	}
	
	/**设置动态控件要显示的值,在界面显示**/
	public void setDisplayValue(String value)
	{
	}
	
	public String getDisplayValue()
	{
		return "" ;
	}
	
	/**设置labelText**/
	public void setLabel(String lbText)
	{
	}
	
	public String getLabel()
	{
		return "";
	}
	
	public void setMaxlen(String length)
	{
	}
	
	public void setMustinput(String mustInput)
	{
		must_input = mustInput ;
	}
	
	public boolean getMustinput()
	{
		// Only the string "1", compared ignoring case, counts as required; null or any other value
		// gives false.
		return "1".equalsIgnoreCase(must_input);
	}
	
	public void setCode(String code)
	{
		mCode = code ;
	}
	
	public String getCode()
	{
		return mCode ;
	}
	
	/**设置组件是否可编辑**/
	public void setEdit(boolean edit)
	{
	}
	
	public boolean getEdit()
	{
		return true;
	}
	
	/**设置组件是否可见**/
	public void setViewIgnore(boolean ignore)
	{
	}
}
