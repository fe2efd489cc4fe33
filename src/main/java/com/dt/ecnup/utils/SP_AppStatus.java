/*
 * Static access to one private preferences file, with typed getter and setter pairs for guide,
 * user, social, device, config-version, download and search state. Each getter reads through
 * SharePrefsHelper with a fixed default, and each setter writes through the matching generic
 * setter. setString turns null or empty into "", so a string written through this class is never
 * null. clearForLogout wipes the file but carries a few values across the wipe.
 */
package com.dt.ecnup.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.pridera.framework.util.BaseApplication;

public class SP_AppStatus {

	
	/**
	 * SESSION_FILE appears later in the class but is a compile-time constant, so its value is
	 * already set here. BaseApplication.getAppContext() must return a context by the time this
	 * class is first used.
	 */
	private static final SharePrefsHelper sessionSp = new SharePrefsHelper(BaseApplication.getAppContext(),SP_AppStatus.SESSION_FILE, Context.MODE_PRIVATE);
	
	public static final String SESSION_FILE = "SP_AppStatus";
	
	public static final String KEY_HAS_GUIDED = "has_guided";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_QQ_ID = "qq_id";
	public static final String KEY_WEIXIN_ID = "weixin_id";
	public static final String KEY_SINAWEIBO_ID = "sinaweibo_id";
	
	public static final String KEY_SOCIAL_ID = "social_id";
	public static final String STRING_SOCIAL_NICKNAME = "social_nickname";
	
	public static final String KEY_USER_NAME = "user_name";
	public static final String KEY_USER_SEX = "user_sex";
	public static final String KEY_USER_GRADE = "user_grade";
	public static final String KEY_USER_AREA = "user_area";
	public static final String KEY_USER_SCHOOL = "user_school";
	
	public static final String KEY_AUTHORIZE_ID = "authorize_id";
	public static final String KEY_AUTHORIZE_NAME = "authorize_name";
	
	public static final String KEY_SEARCH_HISTORY_SUBJECT = "search_history_Subject";
	
	public static final String KEY_OPR_TYPE = "opr_type";
	
	public static final String KEY_VCARD_QRURL = "vcard_qrurl";
	
	public static final String KEY_NEED_REFRESH = "need_refresh";
	
	public static final String KEY_DOWNLOAD_PATH = "download_path";
	
	/**
	 * The stored key is the literal string, so renaming it would orphan values already saved under
	 * the old key; the same applies to the knowledge-version key.
	 */
	public static final String KEY_DOWNLOADING = "downloding";
	
	public static final String KEY_NEED_REFRESH_SERACH = "refresh_serach";
	
	public static final String KEY_CONFIG_GRADES_VER = "config_grades_ver";
	
	public static final String KEY_CONFIG_KNOWLEDGES_VER = "config_konwledges_ver";
	
	public static final String KEY_DEVICE_ID = "device_id";
	
	public static final String KEY_CHECK_CODEURL = "check_codeurl";
	
	public static final String KEY_TESTCONFIG_URL = "testconfig_url";

	
	/**
	 * Appends a keyword to a comma list and then deletes the earlier entry equal to it. Example:
	 * "a,b" plus "a" gives "a,b,a", which becomes "b,a"; an entry that merely ends with the
	 * keyword, such as "xa", stays.
	 */
	public static void addSearchKeyword (String SP_Key, String newKeyword) {		
		
		String lastkeywords = getString(SP_Key, "");
		StringBuilder sb = new StringBuilder(lastkeywords);
		// When there is no history, the keyword is stored alone with no leading comma.
		if(lastkeywords.equals("")) {
			sb.append(newKeyword);
		}else {
			sb.append(",").append(newKeyword);
		}		
		// The added leading comma lets the first entry match ",keyword," as well. The keyword just
		// appended has no trailing comma, so it is never removed, and substring(1) drops the added
		// comma again.
		setString(SP_Key, ("," + sb.toString()).replace("," + newKeyword + ",", ",").substring(1));		
	}
	
	public static void clearSearchKeyword(String SP_Key) {		
		
		setString(SP_Key, "");		
	}
	
	public static boolean isNeedRefreshSerach() {
		return getBoolean(KEY_NEED_REFRESH_SERACH, false);
	}
	
	public static void setNeedRefreshSerach(boolean isRefresh) {
		setBoolean(KEY_NEED_REFRESH_SERACH, isRefresh);
	}	
	
	
	public static boolean isGuided() {
		return getBoolean(KEY_HAS_GUIDED, false);
	}

	public static void setGuided(boolean isGuided) {
		setBoolean(KEY_HAS_GUIDED, isGuided);
	}
	
	
	public static String getUserId() {
		return getString(KEY_USER_ID, "");
	}

	public static void setUserId(String cid) {
		setString(KEY_USER_ID, cid);
	}
	
	public static String getUserName() {
		return getString(KEY_USER_NAME, "");
	}

	public static void setUserName(String name) {
		setString(KEY_USER_NAME, name);
	}
	
	public static int getUserSex() {
		return getInteger(KEY_USER_SEX, 9);
	}

	public static void setUserSex(int sex) {
		setInteger(KEY_USER_SEX, sex);
	}
	
	public static int getUserGrade() {
		return getInteger(KEY_USER_GRADE, -1);
	}

	public static void setUserGrade(int grade) {
		setInteger(KEY_USER_GRADE, grade);
	}
	
	public static String getUserArea() {
		return getString(KEY_USER_AREA, "");
	}

	public static void setUserArea(String area) {
		setString(KEY_USER_AREA, area);
	}
	
	
	public static String getUserSchool() {
		return getString(KEY_USER_SCHOOL, "");
	}

	public static void setUserSchool(String school) {
		setString(KEY_USER_SCHOOL, school);
	}
	
	
	public static String getDeviceId() {
		return getString(KEY_DEVICE_ID, "");
	}

	public static void setDeviceId(String did) {
		setString(KEY_DEVICE_ID, did);
	}
	
	
	public static String getQqId() {
		return getString(KEY_QQ_ID, "");
	}

	public static void setQqId(String qid) {
		setString(KEY_QQ_ID, qid);
	}
	
	public static String getWeixinId() {
		return getString(KEY_WEIXIN_ID, "");
	}

	public static void setWeixinId(String wid) {
		setString(KEY_WEIXIN_ID, wid);
	}
	
	
	public static String getSinaWeiboId() {
		return getString(KEY_SINAWEIBO_ID, "");
	}

	public static void setSinaWeiboId(String swid) {
		setString(KEY_SINAWEIBO_ID, swid);
	}
	
	public static String getAuthorizeName() {
		return getString(KEY_AUTHORIZE_NAME, "");
	}

	public static void setAuthorizeName(String aname) {
		setString(KEY_AUTHORIZE_NAME, aname);
	}
	
	
	public static String getAuthorizeId() {
		return getString(KEY_AUTHORIZE_ID, "");
	}

	public static void setAuthorizeId(String aid) {
		setString(KEY_AUTHORIZE_ID, aid);
	}
	
	public static String getSocialNickname(){
		return getString(STRING_SOCIAL_NICKNAME, "");
	}
	
	public static void setSocialNickName(String nickname){
		setString(STRING_SOCIAL_NICKNAME, nickname);
	}
	
	
	public static String getSocialId() {
		return getString(KEY_SOCIAL_ID, "");
	}

	public static void setSocialId(String sid) {
		setString(KEY_SOCIAL_ID, sid);
	}
	
	
	public static String getCheckCodeUrl() {
		// Returns a fixed default URL when none is stored, so clearForLogout writes that default
		// into the file if nothing was ever set.
		return getString(KEY_CHECK_CODEURL, "http://v.publisher.example/mvp");
	}

	public static void setCheckCodeUrl(String url) {
		setString(KEY_CHECK_CODEURL, url);
	}
	
	public static int getOprType() {
		return getInteger(KEY_OPR_TYPE, 0);
	}

	public static void setOprType(int oprtype) {
		setInteger(KEY_OPR_TYPE, oprtype);
	}
	
	
	public static String getVcardQrUrl() {
		return getString(KEY_VCARD_QRURL, "");
	}

	public static void setVcardQrUrl(String url) {
		setString(KEY_VCARD_QRURL, url);
	}
	
	
	public static String getConfigGradesVer() {
		return getString(KEY_CONFIG_GRADES_VER, "");
	}

	public static void setConfigGradesVer(String cgv) {
		setString(KEY_CONFIG_GRADES_VER, cgv);		
	}
	
	
	public static String getConfigKnowledgesVer() {
		return getString(KEY_CONFIG_KNOWLEDGES_VER, "");
	}

	public static void setConfigKnowledgesVer(String ckv) {
		setString(KEY_CONFIG_KNOWLEDGES_VER, ckv);		
	}


	
	public static boolean needRefresh() {
		// Set to true by DeviceLogonHandler for a config entry with id 1, together with the
		// download path.
		return getBoolean(KEY_NEED_REFRESH, false);
	}

	public static void setNeedRefresh(boolean needRefresh) {
		setBoolean(KEY_NEED_REFRESH, needRefresh);
	}
	
	public static String getDownloadPath() {
		return getString(KEY_DOWNLOAD_PATH, "");
	}
	
	
	public static void setDownloadPath(String downloadpath) {
		setString(KEY_DOWNLOAD_PATH, downloadpath);
	}
	
	
	public static boolean isDownloading() {
		return getBoolean(KEY_DOWNLOADING, false);
	}

	public static void setDownloading(boolean downloading) {
		setBoolean(KEY_DOWNLOADING, downloading);
	}
	
	   
	public static String getTestConfigUrl(){
		return getString(KEY_TESTCONFIG_URL, "");
	}
	
	public static void setTestConfigUrl(String turl){
		setString(KEY_TESTCONFIG_URL, turl);		
	}
	
	/**
	 * Wipes the session but keeps the guide flag, device id, check-code URL and test config URL. Config versions
	 * are reset to "0" and a search refresh is requested. The kept values must be read before
	 * clearAllValues.
	 */
	public static void clearForLogout() {
		boolean guided = isGuided();
		String deviceid = getDeviceId();
		String checkCodeUrl = getCheckCodeUrl();
		String testConfigUrl = getTestConfigUrl();
		sessionSp.clearAllValues();
		setGuided(guided);
		setDeviceId(deviceid);
		// The string "0" is stored explicitly, rather than leaving the "" default these getters
		// return after the wipe.
		setConfigGradesVer("0");
		setConfigKnowledgesVer("0");
		setCheckCodeUrl(checkCodeUrl);
		setTestConfigUrl(testConfigUrl);
		setNeedRefreshSerach(true);
	}
		
	public static void clearAllValues() {
		sessionSp.clearAllValues();
	}

	public static String getString(String key, String def) {
		return sessionSp.getString(key, def);
	}

	/**
	 * Because of this, storing null or "" makes a later getString return "" rather than its
	 * default; for example, setCheckCodeUrl("") hides the default URL.
	 */
	public static void setString(String key, String value) {
		if (TextUtils.isEmpty(value)) {
			value = "";
		}
		sessionSp.setString(key, value);
	}

	public static long getLong(String key, long def) {
		return sessionSp.getLong(key, def);
	}

	public static void setLong(String key, long def) {
		sessionSp.setLong(key, def);
	}

	public static boolean getBoolean(String key, boolean def) {
		return sessionSp.getBoolean(key, def);
	}

	public static void setBoolean(String key, boolean value) {
		sessionSp.setBoolean(key, value);
	}

	public static int getInteger(String key, int def) {
		return sessionSp.getInt(key, def);
	}

	public static void setInteger(String key, int value) {
		sessionSp.setInt(key, value);
	}

	/**
	 * Android's SharedPreferences does not hold the listener strongly, so the caller must keep its
	 * own reference for callbacks to keep arriving.
	 */
	public static void registSPChangedListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		sessionSp.getPreferences().registerOnSharedPreferenceChangeListener(
				listener);
	}

	/**
	 * Must be given the same listener instance that was registered.
	 */
	public static void unregistSPChangedListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		sessionSp.getPreferences().unregisterOnSharedPreferenceChangeListener(
				listener);
	}
}
