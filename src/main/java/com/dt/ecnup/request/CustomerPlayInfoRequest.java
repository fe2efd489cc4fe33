/*
 * Parses the play-info reply for one item into a single ListEntity that also carries its
 * recommendations and, when present, an advert. parseJson2Entity checks tHead for "0000" and then
 * reads the entity object in three steps: scalar fields first, then the required tRec array into a
 * list of lightweight ListEntity items, then the optional adinfo object into an AdEntity.
 * Everything is written to the mListEntity of a new instance, which callers read directly from the
 * returned object.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.AdEntity;
import com.dt.ecnup.models.IJsonEntity;
import com.dt.ecnup.models.ListEntity;

import java.util.ArrayList;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerPlayInfoRequest implements IJsonEntity<CustomerPlayInfoRequest> {

	private static final long serialVersionUID = -6745533136915150850L;

	/**
	 * Public and initialised per instance, so each parsed result owns its own ListEntity. The
	 * instance parseJson2Entity is called on keeps its own entity unchanged.
	 */
	public ListEntity mListEntity= new ListEntity();

	@Override
	public CustomerPlayInfoRequest parseJson2Entity(String jsonStr)
			throws ServerException {
		CustomerPlayInfoRequest playInfo = new CustomerPlayInfoRequest();
		// A null or empty reply returns an instance whose ListEntity has no fields set by this
		// method.
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject json;
			try {
				json = new JSONObject(jsonStr);
				JSONObject resultJsonString = json.getJSONObject("tHead");
	            if (resultJsonString == null) {
	                throw new ServerException("-1", "无返回状态");
	            }
	            String sErrCode = resultJsonString.getString("sErrCode");
	            if (!sErrCode.equalsIgnoreCase("0000")) {
	                throw new ServerException(resultJsonString.getString("sErrCode"), resultJsonString.getString("sErrMessage"));
	            }
	            JSONObject jsonEntity =  json.getJSONObject("entity");
	            
	            playInfo.mListEntity.setQrId(jsonEntity.getInt("iQrId"));
	            playInfo.mListEntity.setBookId(jsonEntity.getString("sBookId"));
	            playInfo.mListEntity.setBookName(jsonEntity.getString("sBookname"));
	            playInfo.mListEntity.setResourceId(jsonEntity.getString("sResourceId"));
	            playInfo.mListEntity.setResourceName(jsonEntity.getString("sResourceName"));
	            playInfo.mListEntity.setGradeNumber(jsonEntity.getInt("iGrade"));
	            playInfo.mListEntity.setGrade(jsonEntity.getString("sGrade"));
	            playInfo.mListEntity.setTitle(jsonEntity.getString("sKnowledgeName"));
	            playInfo.mListEntity.setSubject(jsonEntity.getString("sSubject"));
	            playInfo.mListEntity.setSubjectIconUrl(jsonEntity.getString("sSubjectICOURL"));
	            playInfo.mListEntity.setKnowledgeIconUrl(jsonEntity.getString("sKnowledgeICOURL"));
	            playInfo.mListEntity.setFavCount(jsonEntity.getInt("iFavCount"));
		  	  	playInfo.mListEntity.setPlayCount(jsonEntity.getInt("iPlayCount"));
		  	  	playInfo.mListEntity.setShareCount(jsonEntity.getInt("iShareCount"));
		  	  	playInfo.mListEntity.setPeakCount(jsonEntity.getInt("iPeakCount"));
		  	  	// a JSON null comes back from getString as the text "null"
		  	  	if(jsonEntity.getString("sFavId").equals("null"))
		  	  		playInfo.mListEntity.setFavId("");
		  	  	else
		  	  		playInfo.mListEntity.setFavId(jsonEntity.getString("sFavId"));
		  	  	// sPeakId gets the same treatment as sFavId: a JSON null, or the literal text
		  	  	// "null", becomes an empty string. A missing key still throws.
		  	  	if(jsonEntity.getString("sPeakId").equals("null"))
		  	  		playInfo.mListEntity.setPeakId("");
		  	  	else
		  	  		playInfo.mListEntity.setPeakId(jsonEntity.getString("sPeakId"));
		  	  	playInfo.mListEntity.setPlayUrl(jsonEntity.getString("sPlayURL"));
		  	  	playInfo.mListEntity.setDownloadUrl(jsonEntity.getString("sDownloadURL"));
		  	  	
		  	  	
		  	  	// Recommendation items receive only six fields: id, title, book name, grade,
		  	  	// subject and play URL. Counts and icons are not filled on them. tRec must be
		  	  	// present even when empty, because getJSONArray throws when it is absent.
		  	  	ArrayList<ListEntity> arrayRec = new ArrayList<ListEntity>();
		  	  	JSONArray reclist = jsonEntity.getJSONArray("tRec");
		  	  	final int len = reclist.length();
		  	  	for(int i=0;i<len;i++) {
		  	  		JSONObject itemRec = reclist.getJSONObject(i);
		  	  		ListEntity listItem= new ListEntity();
		  	  		listItem.setQrId(itemRec.getInt("iQrId"));
		  	  		listItem.setTitle(itemRec.getString("sKnowledgeName"));
		  	  		listItem.setBookName(itemRec.getString("sBookname"));
		  	  		listItem.setGrade(itemRec.getString("sGrade"));
		  	  		listItem.setSubject(itemRec.getString("sSubject"));
			  	  	listItem.setPlayUrl(itemRec.getString("sPlayURL"));
			  	  	arrayRec.add(listItem);
		  	  	}
		  	  	playInfo.mListEntity.setListItemArray(arrayRec);
		  	  	
		  	  	// optJSONObject returns null when adinfo is absent or not an object, so a reply
		  	  	// without an advert still parses and setAdEntity is simply not called. When it is
		  	  	// present, the object is fetched again with the strict getter.
		  	  	if(jsonEntity.optJSONObject("adinfo") != null) {
		  	  		JSONObject objectAdInfo = jsonEntity.getJSONObject("adinfo");
		  	  		AdEntity adInfo= new AdEntity();
		  	  		// The advert keys are capitalised with no type prefix, so the key is AdId, not
		  	  		// sAdId. Each of the five keys is required once adinfo exists.
		  	  		adInfo.setAdId(objectAdInfo.getString("AdId"));
			  		adInfo.setAdName(objectAdInfo.getString("AdName"));
			  		adInfo.setAdTips(objectAdInfo.getString("AdTips"));
			  		adInfo.setAdUrl(objectAdInfo.getString("AdURL"));
			  		adInfo.setAdTarget(objectAdInfo.getString("AdTarget"));
			  		playInfo.mListEntity.setAdEntity(adInfo);
		  	  	}
				
			} catch (JSONException e) {
				// JsonServerException carries no cause; the JSON error reaches only the printed
				// trace.
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return playInfo;
	}

	@Override
	public String getUrl() {
		return "http://media.example/mvp/customer_playinfo.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
