/*
 * Common base for the app's activities. onCreate stores the activity as mContext, registers an
 * ExitHandler and builds a ViewHelper, and onDestroy unregisters that handler. The toast and error
 * helpers all forward to the ViewHelper, so subclasses must call super.onCreate before using them.
 */
package com.dt.ecnup.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dt.ecnup.utils.ExitHandler;
import com.dt.ecnup.utils.ViewHelper;

import net.pridera.framework.exception.IException;

public class BaseActivity extends Activity {

	protected Context mContext = null;
	
	protected ViewHelper viewHelper = null;
	protected ExitHandler exitHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		exitHandler = new ExitHandler(this);
		exitHandler.register();
		viewHelper = new ViewHelper(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		exitHandler.unregister();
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
