/*
 * Stores the fields of one ListEntity, a moments flag and a URL in a SharedPreferences file so
 * they can be read back later. Each save overwrites the previous one. readEntity builds a new
 * ListEntity from the stored fields, and readIffriends and readUrlString return the other two
 * values separately.
 */
package com.dt.ecnup.tecent;

import android.content.Context;
import android.content.SharedPreferences;

import com.dt.ecnup.models.ListEntity;

public class TencentWechatKeeper {
	private static final String PREFERENCES_NAME = "com_tencent_wechat_savedentity";

	/**
	 * 保存ListEntity、是否分享到朋友圈及链接到SharedPreferences
	 */
	public static void keepEntityandIffriends(Context context,
			ListEntity entity, boolean iffriends, String urlstring) {
		// A null entity throws before anything is committed.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		// Only these eight fields are saved, so any other ListEntity data does not survive the
		// round trip.
		editor.putInt("gradenumber", entity.getGradeNumber());
		editor.putString("title", entity.getTitle());
		editor.putString("bookname", entity.getBookName());
		editor.putString("grade", entity.getGrade());
		editor.putString("subject", entity.getSubject());
		editor.putInt("qrid", entity.getQrId());
		editor.putString("subjecturl", entity.getSubjectIconUrl());
		editor.putString("knowledgeurl", entity.getKnowledgeIconUrl());
		editor.putBoolean("iffriends", iffriends);
		editor.putString("urlstring", urlstring);
		editor.commit();
	}

	/**
	 * 从SharedPreferences读取ListEntity
	 * 
	 * @return ListEntity 对象
	 */
	public static ListEntity readEntity(Context context) {
		ListEntity newentity = new ListEntity();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		// Missing keys fall back to 0 or empty strings, so after clear() this returns a blank
		// entity rather than null.
		newentity.setGradeNumber(pref.getInt("gradenumber", 0));
		newentity.setTitle(pref.getString("title", ""));
		newentity.setBookName(pref.getString("bookname", ""));
		newentity.setGrade(pref.getString("grade", ""));
		newentity.setSubject(pref.getString("subject", ""));
		newentity.setQrId(pref.getInt("qrid", 0));
		newentity.setSubjectIconUrl(pref.getString("subjecturl", ""));
		newentity.setKnowledgeIconUrl(pref.getString("knowledgeurl", ""));
		return newentity;
	}

	public static boolean readIffriends(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		// Returns false when nothing has been saved.
		return pref.getBoolean("iffriends", false);
	}

	public static String readUrlString(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		return pref.getString("urlstring", "");
	}

	/**
	 * 清空保存的数据
	 */
	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
}
