/*
 * Base class for loading one JSON entity. The constructor takes the entity's endpoint URL and its
 * cache lifetime, converted from seconds to milliseconds. buildUrl must run before a subclass
 * reads urlWithParam, urlCacheKey or urlWhole, because it derives all three from the request
 * parameters. The cache key is the URL plus the raw parameter JSON, unless customCacheKey was
 * called earlier; then it is the URL plus a sorted name=value string. The full request string also
 * carries a common tHead header block. Subclasses supply getData.
 */
package com.dt.ecnup.dm;

import com.dt.ecnup.models.IJsonEntity;
import com.dt.ecnup.utils.SP_AppStatus;
import com.dt.ecnup.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pridera.framework.exception.DBException;
import net.pridera.framework.exception.NetworkException;
import net.pridera.framework.exception.TimeoutException;
import net.pridera.framework.util.BaseApplication;
import net.pridera.framework.util.Loger;
import net.pridera.framework.util.Version;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataAccess<T extends IJsonEntity<T>> {

	protected long cacheTime = 0;

	protected String urlWithoutParam = "";

	protected String urlWhole = "";
	protected String urlWithParam = "";

	protected String urlCacheKey = "";

	protected IJsonEntity<T> jsonEntity;

	protected String urlCacheKeyCustom = null;

	public DataAccess(IJsonEntity<T> jsonEntity) {

		this.jsonEntity = jsonEntity;
		this.urlWithoutParam = this.jsonEntity.getUrl();
		// getCacheTime is multiplied by 1000, so 60 becomes 60000 ms. A negative value stays
		// negative, and DataAccessProxy treats that as a cache that never expires.
		this.cacheTime = this.jsonEntity.getCacheTime() * 1000;

	}
	
	/**
	 * jsonObjectParam must be non-null here, because toString is called on it before
	 * additionalWholeParams reaches its own null guard.
	 */
	protected  void buildUrl(JSONObject jsonObjectParam)  {

		//设置urlCacheKey
		urlWithParam = urlWithoutParam + jsonObjectParam.toString();
		// Once customCacheKey has set urlCacheKeyCustom, it wins on every later call; nothing in
		// this class resets it to null.
		urlCacheKey = (urlCacheKeyCustom == null) ? urlWithParam : urlCacheKeyCustom;

		//设置urlwithparam
		urlWhole = urlWithoutParam + additionalWholeParams(jsonObjectParam);
		Loger.v("[DB]URL:" + urlWhole);
	}
	
	/**
	 * Sorts entries by key in ascending String order and joins them as key=value pairs with "&",
	 * with no URL encoding. For example, {b=2, a=1} gives "a=1&b=2", and a null or empty map gives
	 * "".
	 */
	protected String paramMap2paramStr(HashMap<String, String> paramsMap) {
		if (paramsMap == null || paramsMap.isEmpty()) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(
					paramsMap.entrySet());
			Collections.sort(infoIds,
					new Comparator<Map.Entry<String, String>>() {
						// 升序排序
						public int compare(Map.Entry<String, String> o1,
								Map.Entry<String, String> o2) {
							return o1.getKey().toString()
									.compareTo(o2.getKey());
						}

					});
			for (Map.Entry<String, String> entry : infoIds) {
				sb.append("&").append(entry.getKey()).append("=")
						.append(entry.getValue());
			}
			// substring(1) drops the "&" that the loop puts before the first pair.
			return sb.toString().substring(1);
		}

	}

	/**
	 * Returns the parameters serialized with a tHead object added; a null input becomes an empty
	 * object first. Any existing tHead key is replaced. If a JSONException occurs, its trace is
	 * printed and whatever was added so far is returned.
	 */
	protected String additionalWholeParams(JSONObject resultJson) {
		/**
		 * 增加公共参数
		 */	
		if (resultJson == null) {
			resultJson = new JSONObject();
		}

		
		try {			
			JSONObject tHeadChildJson = new JSONObject();
			tHeadChildJson.putOpt("sTermId", Version.getDeviceID(BaseApplication.getAppContext()));
			tHeadChildJson.putOpt("sAppType", "androidphone");
			tHeadChildJson.putOpt("sAppVer", "1.0.3");
			tHeadChildJson.putOpt("sOrgId", "");
			// A user id that is blank after trimming is sent as JSON null rather than as an empty
			// string.
			tHeadChildJson.putOpt("sOprId", (SP_AppStatus.getUserId().trim().length() == 0)?JSONObject.NULL:SP_AppStatus.getUserId());
			tHeadChildJson.putOpt("sTermType", "Android Phone");
			tHeadChildJson.putOpt("tTermTime", Utils.getTimeString());
			tHeadChildJson.putOpt("dLatitude", "");
			tHeadChildJson.putOpt("dLongitude", "");
			tHeadChildJson.putOpt("sLang", "zh_CN");		

			resultJson.putOpt("tHead", tHeadChildJson);		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultJson.toString();

	}

	/**
	 * 自定义cache key：url + 按参数名排序后的参数串
	 * @param paramsMap name:value
	 */
	public void customCacheKey(HashMap<String, String> paramsMap) {
		// A null map leaves any earlier custom key in place. An empty map makes the key exactly
		// urlWithoutParam. The method only takes effect if it is called before buildUrl.
		if (paramsMap != null) {
            urlCacheKeyCustom = this.urlWithoutParam + paramMap2paramStr(paramsMap);
        }

	}
	
	
	public abstract T getData(JSONObject jsonObjectParam, boolean isSaveLoacl, boolean isClearCache) throws TimeoutException, NetworkException, DBException;

}
