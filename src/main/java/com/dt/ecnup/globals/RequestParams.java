/*
 * Holds JSON parameter names for requests, grouped by feature. The tHead group names the header
 * fields that DataAccess.additionalWholeParams writes. That method uses the same strings as
 * literals, not these constants, so changing a value here does not change the header it sends.
 * Some values are shared by several constants: "iQRId" by three, "sSocialId" by four and "sAddr"
 * by two. So two constants from different groups put into one JSON object write the same key.
 */
package com.dt.ecnup.globals;

public class RequestParams {
	// set default rows
	public static int DEFAULT_ROWS_COUNT = 20;
	
	/**
	 * This is the key under which the header object is nested; additionalWholeParams writes the
	 * literal "tHead".
	 */
	public final static String PARAM_THEAD = "tHead";
	
	// tHead
	public final static String PARAM_TERMID = "sTermId";  // 终端唯一标识
	public final static String PARAM_APPTYPE = "sAppType";  // 应用类型（系统名称）
	public final static String PARAM_APPVER = "sAppVer";  // 应用程序版本号
	/**
	 * "sTermVer" is not among the keys additionalWholeParams puts into tHead.
	 */
	public final static String PARAM_TERMVER = "sTermVer";  // 终端型号
	public final static String PARAM_ORGID = "sOrgId";  // 系统机构号
	public final static String PARAM_OPRID = "sOprId";  // 用户唯一标识
	/**
	 * additionalWholeParams sends "Android Phone" under this key and "androidphone" under
	 * PARAM_APPTYPE.
	 */
	public final static String PARAM_TERMTYPE = "sTermType";  // 终端类型
	public final static String PARAM_TTERMTIME = "tTermTime";  // 请求发起时间
	public final static String PARAM_LATITUDE = "dLatitude";  // 终端地理位置纬度
	public final static String PARAM_LONGITDUE = "dLongitude";  // 终端地理位置经度
	public final static String PARAM_LANG = "sLang";  // 终端发起请求时客户端使用的语言
	
	// users
	public final static String PARAM_CUSTOMER_NAME = "sCustomername";  // 用户名称
	
	// experience center
	public final static String PARAM_QRID = "iQRId";  // QR号
	/**
	 * Same key as PARAM_QRID and PARAM_SHARE_QRID, so they are interchangeable in a JSON object.
	 */
	public final static String PARAM_PLAYINFO_QRID = "iQRId";  // QR号
	public final static String PARAM_PLAYINFO_SOURCE = "iSource";  // 来源
	public final static String PARAM_PLAYINFO_RESID = "sResId";  // 资源ID
	public final static String PARAM_PLAYINFO_URL = "sPlayURL";  // 播放URL
	public final static String PARAM_PLAYINFO_SOCIAL_ID = "sSocialId";  // 社交ID
	public final static String PARAM_PLAYINFO_BOOKID = "sBookId";  // 书号
	public final static String PARAM_ORDER = "iOrder";  // 排序字段
	public final static String PARAM_PAGEROWS = "iPageRows";  // 分页行数
	public final static String PARAM_PAGENUM = "iPageNum";  // 请求页号
	public final static String PARAM_EXT_URL = "sExtURL";  // 扩展URL
	
	// share
	public final static String PARAM_SHARE_SOCIAL_ID = "socialid";  // 社交账号
	/**
	 * These lowercase share keys are distinct from "sSocialuserid" and "sSocialplatform" further
	 * down; the server sees them as different fields.
	 */
	public final static String PARAM_SHARE_SOCIAL_PLATFORM = "socialplatform";  // 社交平台
	public final static String PARAM_SHARE_QRID = "iQRId";  // QR号
	public final static String PARAM_MSG_GROUP = "bGroup";  // 分组展示
	public final static String PARAM_SHARE_URL = "sShareURL";  // 分享URL
	
	// favrite
	public static final String PARAM_FAV_ID="sFavId";
	/**
	 * "sSocialId" is also the value of PARAM_PLAYINFO_SOCIAL_ID, PARAM_PEAK_SOCIAL_ID and
	 * PARAM_SUGGESTION_SOCIAL_ID.
	 */
	public static final String PARAM_FAV_SOCIAL_ID="sSocialId";
	
	// peak
	public static final String PARAM_PEAK_ID="sPeakId";
	public static final String PARAM_PEAK_SOCIAL_ID="sSocialId";
	
	// award
	public static final String PARAM_AWARD_CUSTOMER_ID="sCustomerId";
	public static final String PARAM_AWARD_NAME="sName";
	public static final String PARAM_AWARD_TEL="sTelNo";
	public static final String PARAM_AWARD_POST="sPostCode";
	/**
	 * Same key as PARAM_UPEARTE_ADDR.
	 */
	public static final String PARAM_AWARD_ADDR="sAddr";
	public static final String PARAM_AWARD_TYPE="iAwardType";
		
	
	// config
	public final static String PARAM_CONFIG_ID = "iConfigId";  // 配置ID
	public final static String PARAM_CONFIG_VER = "iConfigVer";  // 配置版本号
	public final static String PARAM_CONFIG_VER_NAME = "sConfigVername";  // 配置版本名称
	
	
	// message
	public final static String PARAM_MSG_ID = "sMsgId";  // 消息ID
	public final static String PARAM_MSG_READ = "bRead";  // 已读
	public final static String PARAM_MSG_TYPE = "iMsgType";  // 消息类型
	
	// logon
	public final static String PARAM_LOGIN_USERNAME = "customername";
	/**
	 * The password key differs per request: "pwd" here, "passwd" for register and "sPasswd" for
	 * update info.
	 */
	public final static String PARAM_LOGIN_PASSWD = "pwd";
	//regster
	public final static String PARAM_REG_USERNAME = "username";
	public final static String PARAM_REG_PASSWD = "passwd";
	public final static String PARAM_SOCIAL_USERID = "sSocialuserid";  // 社交用户ID
	public final static String PARAM_SOCIAL_PLATFORM = "sSocialplatform";  // 社交平台
	
	
	// change pwd
	public final static String PARAM_OLD_PWD = "sOldpwd";  // 旧密码
	/**
	 * Sent alongside PARAM_OLD_PWD in a password change request.
	 */
	public final static String PARAM_NEW_PWD = "sNewpwd";  // 新密码
	
	// update info
	public final static String PARAM_UPERATE_PWD = "sPasswd";  // 密码
	public final static String PARAM_UPEARTE_GRADE = "iGrade";  // 年级
	public final static String PARAM_UPEARTE_SCHOOL = "sSchool";  // 学校
	public final static String PARAM_UPEARTE_SEX = "iSex";  //性别
	public final static String PARAM_UPEARTE_MOBILE = "sMobile";  // 手机号码
	public final static String PARAM_UPEARTE_ADDR = "sAddr";  // 地址
	public static final String PARAM_UPEARTE_CITY = "sCity";
	public static final String PARAM_UPEARTE_EMAIL = "sEmail";
	
	// search
	public final static String PARAM_SEARCH_GRADES = "lGrades";
	public final static String PARAM_SEARCH_KNOWLEGES = "lKnowledges";
	public final static String PARAM_CRITIRIA = "sCriteria";  // 检索条件
	
	//play_report
	public final static String PARAM_PLAY_DURATION = "lPlayDuration";
	
	//suggestion
	public static final String PARAM_SUGGESTION = "sSuggestion";//建议
	public static final String PARAM_SUGGESTION_SOCIAL_ID = "sSocialId";
	//playlist
	public static final String PARAM_PERIOD_UNIT = "iPeriodUnit";
	
	//学籍信息
	public static final String PARAM_SCHOOL = "school";
	/**
	 * These plain lowercase names are separate keys from the update-info ones, for example "sex"
	 * versus "iSex" and "mobile" versus "sMobile".
	 */
	public static final String PARAM_SEX = "sex";
	public static final String PARAM_GRADE = "grade";
	public static final String PARAM_MOBLIE = "mobile";
	public static final String PARAM_CITY = "city";
	public static final String PARAM_ADDRESS = "address";
	public static final String PARAM_EMAIL = "email";
	public static final String PARAM_DESC = "desc";
	
	/**
	 * "infos" has no prefix and belongs to none of the groups above.
	 */
	public static final String PARAM_INFOS = "infos";
}
