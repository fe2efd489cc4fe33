/*
 * Parses the account login reply into a new LoginRequest and mirrors the profile into
 * SP_AppStatus. After the tHead check it reads customerid, then each field of the required infos
 * object, substituting defaults for JSON nulls, and finally saves operator type, card QR URL and
 * the six profile values. A JSON null shows up through getString as the text "null", which is what
 * every equals("null") test detects.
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
 * 用户登录请求
 */
public class LoginRequest implements IJsonEntity<LoginRequest> {

	// 版本号
	private static final long serialVersionUID = 1374350055488482391L;

	public String mUserId;// 登录返回的用户ID

	public String mUserName;// 用户昵称

	public int mSex;// 用户性别 9：未知

	/**
	 * -1 when infos.grade is JSON null; stays 0 only if the input string was empty.
	 */
	public int mGrade;// 用户年级

	public String mCity;// 用户所在市

	public String mSchool;// 用户所在学校


	@Override
	public LoginRequest parseJson2Entity(String jsonStr)// 解析json
			throws ServerException {
		LoginRequest login = new LoginRequest();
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

				login.mUserId = json.optString("customerid");
				
				JSONObject cInfoJson = json.getJSONObject("infos");
				// isNull is true for both a missing and a null customername, so this key, unlike
				// sex, grade, city, school, oprtype and vcardqrurl, may be absent without failing
				// the parse.
				login.mUserName = cInfoJson.isNull("customername") ? "" : cInfoJson.optString("customername");
				if (cInfoJson.getString("sex").equals("null")){
					login.mSex = 9;
				} else {
					login.mSex = cInfoJson.getInt("sex");
				}
				if (cInfoJson.getString("grade").equals("null")){
					login.mGrade = -1;
				} else {
					login.mGrade = cInfoJson.getInt("grade");
				}
				if (cInfoJson.getString("city").equals("null")){
					login.mCity = "";
				} else {
					login.mCity = cInfoJson.optString("city");
				}
				if (cInfoJson.getString("school").equals("null")){
					login.mSchool = "";
				} else {
					login.mSchool = cInfoJson.optString("school");
				}
				
				// Operator type and card QR URL are written before the profile values; if
				// vcardqrurl is missing, the operator type is already saved while the profile is
				// not.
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
				
				SP_AppStatus.setUserId(login.mUserId);
				SP_AppStatus.setUserName(login.mUserName);
				SP_AppStatus.setUserSex(login.mSex);
				SP_AppStatus.setUserGrade(login.mGrade);
				SP_AppStatus.setUserArea(login.mCity);
				SP_AppStatus.setUserSchool(login.mSchool);
				
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return login;
	}
	@Override
	public String getUrl() {
		return "https://v.videoportal.example/mvp/customer_logon.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
