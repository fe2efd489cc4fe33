/*
 * Parses the knowledges configuration response into a ConfigInfoEntity header taken from tConf and
 * a flat list of ConfigKnowledgeEntity items taken from the values array. Each item carries an id,
 * a name and a pid. The cache time given to the constructor is returned by getCacheTime and passed
 * on to each parsed result. parseJson2Entity always works on a new instance, leaving the
 * receiver's own header and list unchanged.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.ConfigInfoEntity;
import com.dt.ecnup.models.ConfigKnowledgeEntity;
import com.dt.ecnup.models.IJsonEntity;

import java.util.ArrayList;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigKnowledgesRequest implements IJsonEntity<ConfigKnowledgesRequest> {
	private static final long serialVersionUID = 8686423472284799707L;
	
	/**
	 * This is copied into the new instance created by parseJson2Entity, so a parsed result keeps
	 * the caching choice of the object that parsed it.
	 */
	private int mCacheTime = 0;
	private ConfigInfoEntity mConfigKnowledgeInfo;
	private ArrayList<ConfigKnowledgeEntity> mConfigKnowledgeArray;
	
	public ConfigKnowledgesRequest(int cachetime) {
		super();
		// The header and list are created here, so getConfigKnowledgeInfo and
		// getConfigKnowledgeArray return non-null objects even when the response was empty and
		// nothing was parsed.
		mConfigKnowledgeInfo = new ConfigInfoEntity();
		mConfigKnowledgeArray = new ArrayList<ConfigKnowledgeEntity>();
		mCacheTime = cachetime;
	}

	public ConfigInfoEntity getConfigKnowledgeInfo() {
		return mConfigKnowledgeInfo;
	}

	public ArrayList<ConfigKnowledgeEntity> getConfigKnowledgeArray() {
		return mConfigKnowledgeArray;
	}

	@Override
	public ConfigKnowledgesRequest parseJson2Entity(String jsonStr) throws ServerException {
		ConfigKnowledgesRequest configKnowledges = new ConfigKnowledgesRequest(mCacheTime);
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);

				JSONObject resultJsonString = json.getJSONObject("tHead");
				if (resultJsonString == null) {
					throw new ServerException("-1", "无返回状态");
				}
				// The body is read only for sErrCode "0000". Any other code is rethrown with the
				// server's code and sErrMessage. If sErrMessage itself is absent, the getString
				// call throws JSONException instead, which surfaces as JsonServerException.
				if (resultJsonString.getString("sErrCode").equalsIgnoreCase("0000")) {
					JSONObject jsonConfig = json.getJSONObject("tConf");
					configKnowledges.mConfigKnowledgeInfo.setConfigId(jsonConfig.getInt("iConfigId"));
					configKnowledges.mConfigKnowledgeInfo.setConfigVer(jsonConfig.getInt("iConfigVer"));
					configKnowledges.mConfigKnowledgeInfo.setConfigVerName(jsonConfig.getString("sConfigVername"));
					configKnowledges.mConfigKnowledgeInfo.setExtUrl(jsonConfig.getString("sExtURL"));
					JSONArray jsonKnowledgesArray = json.getJSONArray("values");
					
					int knowledges = jsonKnowledgesArray.length();
					// Entries are added in array order, and every one must have id, name and pid.
					// For example, {"id":"12","name":"n","pid":"3"} stores "12" and "3" as strings
					// on one entity. One bad entry aborts the whole parse.
					for (int i = 0; i < knowledges; i++) {
						JSONObject temp = jsonKnowledgesArray.getJSONObject(i);
						ConfigKnowledgeEntity configKnowledge = new ConfigKnowledgeEntity();
						configKnowledge.setKnowledgeId(temp.getString("id"));
						configKnowledge.setKnowledgeName(temp.getString("name"));
						configKnowledge.setKnowledgePid(temp.getString("pid"));
						configKnowledges.mConfigKnowledgeArray.add(configKnowledge);
					}
				} else {
					throw new ServerException(resultJsonString.getString("sErrCode"), resultJsonString.getString("sErrMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return configKnowledges;
	}

	@Override
	public String getUrl() {
		return "http://service.example/mvp/config_knowledges.do?";
	}

	@Override
	public int getCacheTime() {
		return mCacheTime;
	}

}
