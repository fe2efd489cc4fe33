/*
 * Writes messages to the Android log under one tag, at five levels. ConfigProperties.LOGER_CLOSE
 * silences all five.
 */
package net.pridera.framework.util;

import android.util.Log;

import net.pridera.framework.ConfigProperties;

/**
 * 日志工具，ConfigProperties.LOGER_CLOSE 时不输出
 */
public class Loger {

	private static final String TAG = "ecnup";

	public static void v(String msg) {
		// String.valueOf turns a null message into the text null before it reaches Log.
		if (!ConfigProperties.LOGER_CLOSE) Log.v(TAG, String.valueOf(msg));
	}
	public static void d(String msg) {
		if (!ConfigProperties.LOGER_CLOSE) Log.d(TAG, String.valueOf(msg));
	}
	public static void i(String msg) {
		if (!ConfigProperties.LOGER_CLOSE) Log.i(TAG, String.valueOf(msg));
	}
	public static void w(String msg) {
		if (!ConfigProperties.LOGER_CLOSE) Log.w(TAG, String.valueOf(msg));
	}
	public static void e(String msg) {
		if (!ConfigProperties.LOGER_CLOSE) Log.e(TAG, String.valueOf(msg));
	}
}
