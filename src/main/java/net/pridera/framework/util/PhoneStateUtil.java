/*
 * Reports whether external storage is mounted for reading and writing.
 */
package net.pridera.framework.util;

import android.os.Environment;

/**
 * 手机状态工具
 */
public class PhoneStateUtil {

	// 外部存储是否可写
	public static boolean extStorageReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
