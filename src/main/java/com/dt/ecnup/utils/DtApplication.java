/*
 * Application subclass that adds two public int fields for a chart view's width and height, both
 * starting at 0.
 */
package com.dt.ecnup.utils;

import net.pridera.framework.util.BaseApplication;

public class DtApplication extends BaseApplication {	
	
	public int mChartViewWidth =0;
	public int mChartViewHeight = 0;
	
	@Override
	public void onCreate() {		
		super.onCreate();
		
	}	
}
