/*
 * Parses the grades configuration response into one ConfigInfoEntity header read from tConf and a
 * list of ConfigGradeEntity items read from the values array. It also reports the endpoint and a
 * cache time chosen by whoever constructs it. parseJson2Entity builds a new instance seeded with
 * this object's cache time. The result therefore gives the same getCacheTime value, and the
 * receiver stays untouched.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.ConfigGradeEntity;
import com.dt.ecnup.models.ConfigInfoEntity;
import com.dt.ecnup.models.IJsonEntity;

import java.util.ArrayList;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigGradesRequest implements IJsonEntity<ConfigGradesRequest> {
	private static final long serialVersionUID = 6685214553080542061L;

	/**
	 * getCacheTime returns this as-is, and it is copied into each parsed result. The constructor
	 * always overwrites the 0 default.
	 */
	private int mCacheTime = 0;
	private ConfigInfoEntity mConfigGradeInfo;
	private ArrayList<ConfigGradeEntity> mConfigGradeArray;

	public ConfigGradesRequest(int cachetime) {
		super();
		// Both holders exist from construction, so the getters never return null, even when
		// parsing was skipped for empty input.
		mConfigGradeInfo = new ConfigInfoEntity();
		mConfigGradeArray = new ArrayList<ConfigGradeEntity>();
		mCacheTime = cachetime;
	}

	public ConfigInfoEntity getConfigGradeInfo() {
		return mConfigGradeInfo;
	}

	public ArrayList<ConfigGradeEntity> getConfigGradeArray() {
		return mConfigGradeArray;
	}

	@Override
	public ConfigGradesRequest parseJson2Entity(String jsonStr) throws ServerException {
		ConfigGradesRequest configGrades = new ConfigGradesRequest(mCacheTime);
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);

				JSONObject resultJsonString = json.getJSONObject("tHead");
				if (resultJsonString == null) {
					throw new ServerException("-1", "无返回状态");
				}
				// Parsing goes ahead only when sErrCode is "0000". Any other code is rethrown as a
				// ServerException with the server's code and message. tConf is read before values,
				// so a bad tConf fails before any grade is looked at.
				if (resultJsonString.getString("sErrCode").equalsIgnoreCase("0000")) {
					JSONObject jsonConfig = json.getJSONObject("tConf");
					configGrades.mConfigGradeInfo.setConfigId(jsonConfig.getInt("iConfigId"));
					configGrades.mConfigGradeInfo.setConfigVer(jsonConfig.getInt("iConfigVer"));
					configGrades.mConfigGradeInfo.setConfigVerName(jsonConfig.getString("sConfigVername"));
					configGrades.mConfigGradeInfo.setExtUrl(jsonConfig.getString("sExtURL"));
					JSONArray jsonGradesArray = json.getJSONArray("values");
					
					int gradesLen = jsonGradesArray.length();
					// Each entry needs an integer iGrade and a string sGrade. For example,
					// [{"iGrade":3,"sGrade":"x"}] adds one entity with grade id 3 and name "x".
					for (int i = 0; i < gradesLen; i++) {
						JSONObject temp = jsonGradesArray.getJSONObject(i);
						ConfigGradeEntity configGrade = new ConfigGradeEntity();
						configGrade.setGradeId(temp.getInt("iGrade"));
						configGrade.setGradeName(temp.getString("sGrade"));
						configGrades.mConfigGradeArray.add(configGrade);
					}
				} else {
					throw new ServerException(resultJsonString.getString("sErrCode"), resultJsonString.getString("sErrMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return configGrades;
	}

	@Override
	public String getUrl() {
		return "http://service.example/mvp/config_grades.do?";
	}

	@Override
	public int getCacheTime() {
		return mCacheTime;
	}

}
