/*
 * Static helpers that store and read an authorize id, an authorize name, a share URL and a
 * report-service flag. They use a separate preferences file, "com_share_data", distinct from the
 * file used by SP_AppStatus. Every call opens the file again from the given Context. Setters write
 * with commit, and readers fall back to "" or false when a key is absent.
 */
package com.dt.ecnup.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareDataKeeper {

    private static final String PREFERENCES_NAME = "com_share_data";
	
	//quickSetAuthorize
	public static void setAuthorizeId(Context context, String id) {
	    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, 
	            Context.MODE_APPEND);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString("authorizeid", id);
	    // commit writes synchronously and returns whether it succeeded; that result is not checked
	    // here.
	    editor.commit();
	}
		
	public static String readAuthorizeId(Context context) {
	    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, 
	            Context.MODE_APPEND);
	    // Returns "" rather than null when no id has been saved.
	    return pref.getString("authorizeid", "");
	}
		
	public static void setAuthorizeName(Context context, String name) {
	    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, 
	            Context.MODE_APPEND);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString("authorizename", name);
	    editor.commit();
	}
			
	public static String readAuthorizeName(Context context) {
	    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, 
	            Context.MODE_APPEND);
	    return pref.getString("authorizename", "");
	}
	
	//share url
	public static void setShareUrl(Context context, String url) {
	    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, 
	            Context.MODE_APPEND);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString("shareurl", url);
	    editor.commit();
	}
				
	public static String readShareUrl(Context context) {
	    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, 
		            Context.MODE_APPEND);
	    return pref.getString("shareurl", "");
	}
	
	
	public static void setNeedReportService(Context context, boolean type) {
	    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, 
	            Context.MODE_APPEND);
	    SharedPreferences.Editor editor = pref.edit();
	    // The boolean parameter is stored as the flag under the "needreportservice" key.
	    editor.putBoolean("needreportservice", type);
	    editor.commit();
	}
					
	public static boolean readNeedReportService(Context context) {
	    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, 
		            Context.MODE_APPEND);
	    // Returns false until the flag has been set once.
	    return pref.getBoolean("needreportservice", false);
	}
	
	
	
}
