/*
 * Holds the service base URL, a share icon URL, cache lifetimes and request names. The cache
 * values are seconds, since DataAccess multiplies an entity's getCacheTime by 1000.
 */
package com.dt.ecnup.globals;

public class UrlConst {
	public static final String BASE_URL = "http://v.press.example/mvp/";
	public static final String SHAREICON_URL = "http://v.press.example/photos/a0000000-0000-0000-0000-000000000000.png";
			
	
	/**
	 * Becomes -1000 ms after conversion, which takes the negative branch in isCacheTimeout: the
	 * cached row stays valid for as long as it exists.
	 */
	public static final int CACHE_TIME_FOREVER = -1;
	/**
	 * With 0 ms, any elapsed millisecond since the last write counts as expired, so nearly every
	 * read goes remote.
	 */
	public static final int CACHE_TIME_NO_CACHE = 0;
	public static final int CACHE_TIME_ONEMINUTETIME = 60;
	public static final int CACHE_TIME_MINTIME = 5;
	/**
	 * 86400 seconds, one day, which becomes 86,400,000 ms after conversion.
	 */
	public static final int CACHE_TIME_MAXTIME = 24 * 60 * 60;
	
	
	// experience center 
	public static final String REQNAME_PLAYINFO = "customer_playinfo.do?";
	public static final String REQNAME_PLAYREPORT = "customer_playreport.do?";
	public static final String REQNAME_SET_PEAK = "customer_setpeak.do?";
	public static final String REQNAME_SET_FAV = "customer_setfav.do?";
    
	// social center
	public static final String REQNAME_PLAY_LIST = "customer_playlist.do?";
    public static final String REQNAME_FAV_LIST = "customer_favlist.do?";
    public static final String REQNAME_REPORT_SHARE = "social_reportshare.do?";
    
    // award center
    public static final String REQNAME_CONFIG_ARCHIEVEMENT = "customer_archievement.do?";
    public static final String REQNAME_AWARD_LIST = "customer_awardlist.do?";
    public static final String REQNAME_AWARD_SELECT = "customer_awardselect.do?";
    public static final String REQNAME_AWARD_COMFIRM = "customer_awardcomfirm.do?";
    
    // message center
    public static final String REQNAME_MSG_LIST = "customer_msglist.do?";
    public static final String REQNAME_MSG_SELECT = "customer_msgselect.do?";
    public static final String REQNAME_MSG_DELETE = "customer_msgdelete.do?";
    public static final String REQNAME_MSG_CHECK = "customer_msgcheck.do?";
    
    // config center
    public static final String REQNAME_CONFIG_GRADES = "config_grades.do?";
    public static final String REQNAME_CONFIG_KNOWLEDGES  = "config_knowledges.do?";
    public static final String REQNAME_CONFIG_CHECK = "config_check.do?";
    public static final String REQNAME_CONFIG_SUGGEST = "customer_suggest.do?";
    
    // account center
    public static final String REQNAME_TERM_REGISTRT = "term_register.do?";
    public static final String REQNAME_TERM_LOGIN = "term_logon.do?";
    public static final String REQNAME_REGISTER = "customer_register.do?";
    public static final String REQNAME_LOGON = "customer_logon.do?";
    public static final String REQNAME_SOCIAL_LOGON = "social_logon.do?";
    public static final String REQNAME_CUSTOMER_CHANGEPWD = "customer_chpwd.do?";
    public static final String REQNAME_CUSTOMERINFO_UPDATE = "customer_update.do?";
    public static final String REQNAME_SEARCH = "customer_search.do?";
    
}
