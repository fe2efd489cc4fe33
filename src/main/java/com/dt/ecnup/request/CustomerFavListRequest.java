/*
 * Turns the server's favourites-list reply into one page of ListEntity items plus paging state.
 * parseJson2Entity builds and returns a new instance rather than filling the one it is called on,
 * so callers read the page number, more flag and list through the getters of the returned object.
 * If the tHead error code is not "0000", it raises ServerException with the server's code and
 * message. A missing or mistyped field raises JsonServerException instead.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;
import com.dt.ecnup.models.ListEntity;

import java.util.ArrayList;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFavListRequest implements IJsonEntity<CustomerFavListRequest> {

	private static final long serialVersionUID = 8214196225977315448L;

	private int mCurrentPageNo = 0;
	private boolean mMore=false;
	/**
	 * Null until parseJson2Entity produces an instance, which always sets it.
	 */
	private ArrayList<ListEntity> mListArray = null;
	
	public int getCurrentPageNo(){
		return mCurrentPageNo;
	}
	
	public boolean getMore(){
		return mMore;
	}
	
	public ArrayList<ListEntity> getListEntityArray(){
		return mListArray;
	}

	@Override
	public CustomerFavListRequest parseJson2Entity(String jsonStr)
			throws ServerException {
		CustomerFavListRequest favList = new CustomerFavListRequest();
		// Created before the emptiness check, so a null or empty reply still yields an empty list
		// rather than null.
		favList.mListArray = new ArrayList<ListEntity> ();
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
	            // optInt and optBoolean fall back to 0 and false when the keys are absent, so a
	            // reply without paging fields reads as page 0 with nothing more to load. tResults,
	            // by contrast, is required.
	            favList.mCurrentPageNo = json.optInt("iCurrentPageNo");
	            favList.mMore = json.optBoolean("bMore");
	            JSONArray jsonArray = json.getJSONArray("tResults");
	            final int len = jsonArray.length();
				// Every item field is read with a strict getter. One item lacking, say, iPlayCount
				// aborts the whole parse, and no partial list is returned.
				for(int i=0;i<len;i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					
					ListEntity listItem = new ListEntity();
					listItem.setQrId(temp.getInt("iQrId"));
					listItem.setTitle(temp.getString("sKnowledgeName"));
					listItem.setBookName(temp.getString("sBookname"));
					listItem.setGrade(temp.getString("sGrade"));
					listItem.setSubject(temp.getString("sSubject"));
					listItem.setFavCount(temp.getInt("iFavCount"));
					listItem.setFavId(temp.getString("sFavId"));
					listItem.setPlayCount(temp.getInt("iPlayCount"));
					listItem.setGradeNumber(temp.getInt("iGrade"));
					listItem.setSubjectIconUrl(temp.getString("sSubjectICOURL"));
					listItem.setKnowledgeIconUrl(temp.getString("sKnowledgeICOURL"));
					listItem.setPlayUrl(temp.getString("sPlayURL"));
					
					favList.mListArray.add(listItem);
				}
				
			} catch (JSONException e) {
				// The JSON cause is only printed here; it is not carried into JsonServerException.
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return favList;
	}

	@Override
	public String getUrl() {
		return "http://media.example/mvp/customer_favlist.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
