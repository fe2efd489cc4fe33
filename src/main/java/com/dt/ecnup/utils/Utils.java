/*
 * Static helpers for the current local time as text and for converting dp to pixels.
 */
package com.dt.ecnup.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具
 */
public class Utils {

	// 当前时间，yyyy-MM-dd HH:mm:ss
	public static String getTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
		// + 0.5 = 5, where truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}
}
