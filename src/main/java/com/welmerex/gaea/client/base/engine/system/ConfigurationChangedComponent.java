/*
 * Callback contract for components told about a configuration change.
 */
package com.welmerex.gaea.client.base.engine.system;

import android.content.res.Configuration;

/**
 * 屏幕方向改变事件接口
 * 
 */
public interface ConfigurationChangedComponent {
	
	public void onConfigurationChanged(Configuration newConfig);
	
}
