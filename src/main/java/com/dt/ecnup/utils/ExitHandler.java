/*
 * Lets an activity close itself when the app sends the ACTION_EXIT_APP broadcast: register()
 * attaches a receiver that calls finish() on the activity, and unregister() detaches it. The
 * mRegistered flag makes both calls safe to repeat, so a second register() adds no second receiver
 * and an unpaired unregister() never reaches unregisterReceiver, which throws for an unknown
 * receiver.
 */
package com.dt.ecnup.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Finishes its activity when the app's exit broadcast is sent.
 */
public class ExitHandler {

	public static final String ACTION_EXIT_APP = "com.dt.ecnup.activity.action_exit_app";

	private final Activity mActivity;
	private boolean mRegistered = false;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mActivity.finish();
		}
	};

	public ExitHandler(Activity activity) {
		mActivity = activity;
	}

	public void register() {
		if (!mRegistered) {
			mActivity.registerReceiver(mReceiver, new IntentFilter(ACTION_EXIT_APP));
			mRegistered = true;
		}
	}

	public void unregister() {
		if (mRegistered) {
			mActivity.unregisterReceiver(mReceiver);
			mRegistered = false;
		}
	}
}
