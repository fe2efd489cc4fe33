/*
 * Reads the installed package's version name and code from PackageManager, and builds a device id
 * string padded to 36 characters. When the package lookup fails, the version methods return "" for
 * the name and 0 for the code.
 */
package net.pridera.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 版本 工具类
 */
public class Version {
	
	//获取当前版本名
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		String versionName = "";
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			Loger.d(pi.versionName);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	//获取当前版本号
	public static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			Loger.d("versionCode = " + pi.versionCode);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	//返回设备ID
	public static String getDeviceID(Context context) {
		String zero="000000000000000000000000000000000000"; //zero.length=36
		String deviceid = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if(deviceid == null){//无电话功能的设备
			deviceid = "";
		}
		StringBuffer deviceuuid = new StringBuffer();
		// Worked: a 15-character id gets 21 zeros, giving 36 characters, and a missing id becomes
		// 36 zeros. An id longer than 36 is kept whole, because len is clamped to 0.
		int len=36-deviceid.length();
		if(len<0){
			len=0;
		}
		deviceuuid.append(deviceid+zero.substring(0, len));
		return deviceuuid.toString();
	}
	
}
