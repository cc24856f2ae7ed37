/*
 * ActivityGroup base with empty setup hooks that subclasses override for components, their values
 * and events.
 */
package com.nd.android.u.cloud.ui.base;

import android.app.ActivityGroup;

public class MainBaseActivityGroup extends ActivityGroup{

	
	/**初始化组件**/
	protected void initComponent(){}
	
	/**初始化组件值**/
	protected void initComponentValue(){}
	
	/**初始化事件**/
	protected void initEvent(){}
}
