/*
 * Holds shared constants: result codes 100 to 102 for returning from the search and filter
 * screens, and the filter file path built on a tmp directory taken from EventObj.
 */
package com.welmerex.customerselect.model;

import com.welmerex.gaea.client.core.event.EventObj;

/**
 * 配置文件，用于存放常量
 *
 */
public class CustomerConfig {

	public final static int RESULT_SEARCH_BACK = 100; //从搜索界面点击"X"关闭搜索布局
	public final static int RESULT_SCREEN_BACK = 101; //从筛选界面点击返回
	public final static int RESULT_SCREENCHILD_BACK = 102; //从筛选界面点击返回，且有数据返回
	
	
	public final static String PATH_FILTERDATA = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/filterdata"; //筛选文件的地址
}
