/*
 * Parses the social-account login reply into a new SocialLogonRequest and copies it into
 * SP_AppStatus. It reads the social id, customer id and update flag from the top level, then each
 * profile field from the required infos object with defaults for JSON nulls, and saves operator
 * type and card QR URL before the social id and profile.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;
import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社交账号登录请求
 */
public class SocialLogonRequest implements IJsonEntity<SocialLogonRequest> {

	// 版本号
	private static final long serialVersionUID = -2906400436170987546L;
	public String mSocialid;// 社交账号ID
	public String mUserId;// 返回的用户ID
	/**
	 * False when bUpdate is absent, since optBoolean falls back to false.
	 */
	public boolean mNeedUpdate;// 是否需要更新个人信息
	
	public String mUserName;// 用户昵称

	public int mSex;// 用户性别 9：未知

	public int mGrade;// 用户年级

	public String mCity;// 用户所在市

	public String mSchool;// 用户所在学校
	
	

	@Override
	public SocialLogonRequest parseJson2Entity(String jsonStr)// 解析json
			throws ServerException {
		SocialLogonRequest socialLogon = new SocialLogonRequest();
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				JSONObject resultJsonString = json.getJSONObject("tHead");

				if (resultJsonString == null) {
					throw new ServerException("-1", "无返回状态");
				}

				if (!resultJsonString.getString("sErrCode").equalsIgnoreCase(
						"0000")) {
					throw new ServerException(resultJsonString
							.getString("sErrCode"), resultJsonString
							.getString("sErrMessage"));
				}
				// These three top-level keys are optional; optString gives "" for a missing one.
				socialLogon.mSocialid = json.optString("sSocialid");
				socialLogon.mUserId = json.optString("sCustomerId");
				socialLogon.mNeedUpdate = json.optBoolean("bUpdate");
				
				JSONObject cInfoJson = json.getJSONObject("infos");
				// Unlike LoginRequest, customername is read with getString, so a reply missing it
				// fails as JsonServerException instead of yielding an empty name.
				if(cInfoJson.getString("customername").equals("null")){
					socialLogon.mUserName = "";
				} else {
					socialLogon.mUserName = cInfoJson.optString("customername");
				}
				if (cInfoJson.getString("sex").equals("null")){
					socialLogon.mSex = 9;
				} else {
					socialLogon.mSex = cInfoJson.getInt("sex");
				}
				// -1 marks a JSON null grade, and 9 a null sex, matching LoginRequest.
				if (cInfoJson.getString("grade").equals("null")){
					socialLogon.mGrade = -1;
				} else {
				    socialLogon.mGrade = cInfoJson.getInt("grade");
				}
				if (cInfoJson.getString("city").equals("null")){
					socialLogon.mCity = "";
				} else {
					socialLogon.mCity = cInfoJson.optString("city");
				}
				if (cInfoJson.getString("school").equals("null")){
					socialLogon.mSchool = "";
				} else {
					socialLogon.mSchool = cInfoJson.optString("school");
				} 
				if (cInfoJson.getString("oprtype").equals("null")) {
					SP_AppStatus.setOprType(0);
				} else {
					SP_AppStatus.setOprType(cInfoJson.getInt("oprtype"));
				}
				
				if (cInfoJson.getString("vcardqrurl").equals("null")) {
					SP_AppStatus.setVcardQrUrl("");
				} else {
					SP_AppStatus.setVcardQrUrl(cInfoJson.getString("vcardqrurl"));
				}
				
				// The social id is saved alongside the profile, which LoginRequest does not do;
				// these writes happen only after the whole infos object parsed.
				SP_AppStatus.setSocialId(socialLogon.mSocialid);
				SP_AppStatus.setUserId(socialLogon.mUserId);
				SP_AppStatus.setUserName(socialLogon.mUserName);
				SP_AppStatus.setUserSex(socialLogon.mSex);
				SP_AppStatus.setUserGrade(socialLogon.mGrade);
				SP_AppStatus.setUserArea(socialLogon.mCity);
				SP_AppStatus.setUserSchool(socialLogon.mSchool);
				
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return socialLogon;
	}
	@Override
	public String getUrl() {
		return "http://v.videoportal.example/mvp/social_logon.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
