/*
 * Base for support-library fragment activities. onCreate sets mContext and a ViewHelper, and the
 * toast and error helpers forward to it. Unlike BaseActivity, it registers no ExitHandler.
 */
package com.dt.ecnup.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dt.ecnup.utils.ViewHelper;

import net.pridera.framework.exception.IException;

public class BaseFragmentActivity extends FragmentActivity {

	protected Context mContext = null;
	
	protected ViewHelper viewHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		viewHelper = new ViewHelper(this);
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
	
}
