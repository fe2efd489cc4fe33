/*
 * Base fragment that builds a ViewHelper from its host activity in onCreate for toast and error
 * helpers. It also offers two helpers based on display metrics.
 */
package com.dt.ecnup.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.dt.ecnup.utils.ViewHelper;

import net.pridera.framework.exception.IException;

public class BaseFragment extends Fragment {

	protected ViewHelper viewHelper = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewHelper = new ViewHelper(getActivity());
	}

	protected void showMsgToast(String text) {
		viewHelper.showMsgToast(text);
	}

	protected void showErrorToast(IException ie) {
		viewHelper.showErrorToast(ie);
	}
	
	protected String[] getErrorInfo(IException ie) {
		return viewHelper.getErrorInfo(ie);
	}
	
	/**
	 * Returns the full display height in pixels, refreshing the metrics object from the default
	 * display first.
	 */
	protected int getBigImageViewHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	/**
	 * Converts dp to pixels, rounding to nearest for non-negative input. At density 1.5, 10dp
	 * gives 10*1.5+0.5 = 15.5, which truncates to 15.
	 */
	protected int dip2px(float dpValue) {
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	    final float scale = dm.density;
	    return (int) (dpValue * scale + 0.5f);
	} 
}
