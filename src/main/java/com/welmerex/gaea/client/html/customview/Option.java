/*
 * A plain holder for one choice entry shown by OptionBaseAdapter: its value, its text, click and
 * link settings, and flags for disabled, selected, submit and paint state. childOption lets an
 * entry hold nested options.
 */
package com.welmerex.gaea.client.html.customview;

import java.util.ArrayList;

public class Option{
	public int index = 0;
	public String styleStr = "";
	public String optionValue = "";
	public String optionText = "";
	public String optionOnClick = "";  
	public String optionUrlType = "";  
	public String optionTarget = "";
	public String method = "";
	public String optionDisplay = "";  
	public ArrayList<Option> childOption = new ArrayList<Option>(0);  
	public String optionId = "";  
	public boolean optionDisabled = false;  
	public boolean isSetDisabled = false;  
	public boolean optionSelected;     
	public boolean defaultSelected;      
	public boolean isSubmit;      
	public boolean isPaint;
	public boolean isNull; 
	
}
