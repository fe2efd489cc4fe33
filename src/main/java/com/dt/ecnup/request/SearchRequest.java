/*
 * Parses one page of search results into a new SearchRequest holding the page number, a more-pages
 * flag and a list of ListEntity items. After the tHead status check each tResults entry is copied
 * field by field, and any entry missing a key aborts the whole page as JsonServerException.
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

/**
 * 搜索请求
 */
public class SearchRequest implements IJsonEntity<SearchRequest> {

	// 版本号
	private static final long serialVersionUID = 680628716009342500L;
	private int mCurrentPageNo = 0;
	private boolean mMore = false;
	private ArrayList<ListEntity> mListArray;

	/**
	 * A directly constructed instance has a null list; only parseJson2Entity gives one.
	 */
	public SearchRequest() {
		this.mListArray = null;
	}

	public int getCurrentPageNo() {
		return mCurrentPageNo;
	}

	public boolean getMore() {
		return mMore;
	}

	public ArrayList<ListEntity> getListEntityArray() {
		return mListArray;
	}

	@Override
	public SearchRequest parseJson2Entity(String jsonStr)// 解析json
			throws ServerException {
		SearchRequest search = new SearchRequest();
		// Created before the input check, so even an empty reply returns a non-null, empty list.
		search.mListArray = new ArrayList<ListEntity>();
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
				// optInt and optBoolean default to 0 and false when the keys are absent, so a
				// reply lacking bMore reads as the last page.
				search.mCurrentPageNo = json.optInt("iCurrentPageNo");
				search.mMore = json.optBoolean("bMore");

				JSONArray jsonArray = json.getJSONArray("tResults");
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					ListEntity listItem = new ListEntity();
					listItem.setQrId(temp.getInt("iQrId"));
					listItem.setTitle(temp.getString("sKnowledgeName"));
					listItem.setBookName(temp.getString("sBookname"));
					listItem.setGrade(temp.getString("sGrade"));
					listItem.setSubject(temp.getString("sSubject"));
					listItem.setFavCount(temp.getInt("iFavCount"));
					// A JSON null favourite id becomes "", the same mapping used for the id in the
					// set-favourite reply.
					if (temp.getString("sFavId").equals("null")) {
						listItem.setFavId("");
					} else {
						listItem.setFavId(temp.getString("sFavId"));
					}
					listItem.setPlayCount(temp.getInt("iPlayCount"));
					// Grade is stored twice: sGrade as text and iGrade as a number, each read from
					// its own key.
					listItem.setGradeNumber(temp.getInt("iGrade"));
					listItem.setSubjectIconUrl(temp.getString("sSubjectICOURL"));
					listItem.setKnowledgeIconUrl(temp.getString("sKnowledgeICOURL"));
					listItem.setPlayUrl(temp.getString("sPlayURL"));
					search.mListArray.add(listItem);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return search;
	}

	@Override
	public String getUrl() {
		return "http://v.videoportal.example/mvp/customer_search.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
