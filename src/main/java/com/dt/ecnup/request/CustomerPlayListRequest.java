/*
 * Parses one page of the play history into ListEntity items, plus the current page number and the
 * more-pages flag. After confirming that tHead reports "0000", parseJson2Entity fills a new
 * instance, not the receiver. Server errors surface as ServerException, and malformed JSON or
 * missing fields as JsonServerException.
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

public class CustomerPlayListRequest implements IJsonEntity<CustomerPlayListRequest> {

	private static final long serialVersionUID = -2834008138205343875L;

	private int mCurrentPageNo = 0;
	private boolean mMore=false;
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
	public CustomerPlayListRequest parseJson2Entity(String jsonStr)
			throws ServerException {
		CustomerPlayListRequest playList = new CustomerPlayListRequest();
		// Allocated before the emptiness check, so a parsed instance always has a non-null list,
		// empty when the reply was blank.
		playList.mListArray = new ArrayList<ListEntity> ();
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
	            // Absent paging keys read as page 0 with no more pages, because the opt getters
	            // default to 0 and false.
	            playList.mCurrentPageNo = json.optInt("iCurrentPageNo");
	            playList.mMore = json.optBoolean("bMore");
	            JSONArray jsonArray = json.getJSONArray("tResults");
	            final int len = jsonArray.length();
				for(int i=0;i<len;i++) {
					JSONObject temp = jsonArray.getJSONObject(i);
					
					ListEntity listItem = new ListEntity();
					// Each history item carries sPlayDatetime, which the favourites-list parse
					// does not read. The favourite and play counts are not read here.
					listItem.setPlayDatetime(temp.getString("sPlayDatetime"));
					listItem.setQrId(temp.getInt("iQrId"));
					listItem.setTitle(temp.getString("sKnowledgeName"));
					listItem.setBookName(temp.getString("sBookname"));
					listItem.setGrade(temp.getString("sGrade"));
					listItem.setSubject(temp.getString("sSubject"));
					// Stored as returned, so a JSON null sFavId arrives as the text "null" rather
					// than the empty string that the play-info parse substitutes.
					listItem.setFavId(temp.getString("sFavId"));
					listItem.setGradeNumber(temp.getInt("iGrade"));
					listItem.setSubjectIconUrl(temp.getString("sSubjectICOURL"));
					listItem.setKnowledgeIconUrl(temp.getString("sKnowledgeICOURL"));
					listItem.setPlayUrl(temp.getString("sPlayURL"));
					playList.mListArray.add(listItem);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return playList;
	}

	@Override
	public String getUrl() {
		return "http://media.example/mvp/customer_playlist.do?";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
