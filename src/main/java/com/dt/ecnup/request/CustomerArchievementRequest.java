/*
 * Parses the learning-achievement response into three top-level summary values and two lists:
 * per-subject counts from tLearnSubjectCounts and per-day seconds from tLearnDayTimes. The
 * endpoint and a fixed cache time of 5 are also supplied. parseJson2Entity fills a new instance in
 * order: the scalars, then the subject list, then the day list. A failure at any stage therefore
 * throws before anything is returned.
 */
package com.dt.ecnup.request;

import android.text.TextUtils;

import com.dt.ecnup.models.IJsonEntity;
import com.dt.ecnup.models.LearnDayTimesEntity;
import com.dt.ecnup.models.LearnSubjectCountsEntity;

import java.util.ArrayList;

import net.pridera.framework.exception.JsonServerException;
import net.pridera.framework.exception.ServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerArchievementRequest implements IJsonEntity<CustomerArchievementRequest> {
	private static final long serialVersionUID = 7151164753042099615L;

	/**
	 * These three keep Java defaults (0, 0 and null) on instances built directly or parsed from
	 * empty input. Only a successful parse sets them.
	 */
	private long mTotalSeconds;
	private int mPercentGrade;
	private String mPeriodUnit;
	
	private ArrayList<LearnSubjectCountsEntity> mLearnSubjectCountsArray;
	private ArrayList<LearnDayTimesEntity> mLearnDayTimesArray;
	
	public CustomerArchievementRequest() {
		super();
		// The lists are created up front, so their getters return empty lists, not null, when
		// nothing was parsed.
		mLearnSubjectCountsArray = new ArrayList<LearnSubjectCountsEntity>();
		mLearnDayTimesArray = new ArrayList<LearnDayTimesEntity>();
	}

	public long getTotalSeconds() {
		return mTotalSeconds;
	}

	public int getPercentGrade() {
		return mPercentGrade;
	}

	public ArrayList<LearnSubjectCountsEntity> getLearnSubjectCountsArray() {
		return mLearnSubjectCountsArray;
	}

	public ArrayList<LearnDayTimesEntity> getLearnDayTimesArray() {
		return mLearnDayTimesArray;
	}
	
	public String getPeriodUnit() {
		return mPeriodUnit;
	}

	@Override
	public CustomerArchievementRequest parseJson2Entity(String jsonStr) throws ServerException {
		CustomerArchievementRequest archievement = new CustomerArchievementRequest();
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);

				JSONObject resultJsonString = json.getJSONObject("tHead");
				if (resultJsonString == null) {
					throw new ServerException("-1", "无返回状态");
				}
				// Only sErrCode "0000" is treated as success. Any other value throws a
				// ServerException built from the server's code and message.
				if (resultJsonString.getString("sErrCode").equalsIgnoreCase("0000")) {
					// These values come from the top level of the response, not from tHead.
					// lTotalSeconds is read as a long, so totals beyond the int range are kept
					// intact.
					archievement.mTotalSeconds = json.getLong("lTotalSeconds");
					archievement.mPercentGrade = json.getInt("iPercentGrade");
					archievement.mPeriodUnit = json.getString("sPeriodUnit");
					
					// Each subject entry needs sSubject and an integer iCount. For example,
					// {"sSubject":"a","iCount":4} adds one entity with count 4.
					JSONArray jsonSubjectArray = json.getJSONArray("tLearnSubjectCounts");
					int subjectArrayLen = jsonSubjectArray.length();
					for (int i = 0; i < subjectArrayLen; i++) {
						JSONObject temp = jsonSubjectArray.getJSONObject(i);
						LearnSubjectCountsEntity subjectEntity = new LearnSubjectCountsEntity();
						subjectEntity.setSubject(temp.getString("sSubject"));
						subjectEntity.setCount(temp.getInt("iCount"));
						archievement.mLearnSubjectCountsArray.add(subjectEntity);
					}
					
					// Day entries are parsed after the subjects, and each needs sDay and a long
					// lSeconds. An error here also discards the subject list already built.
					JSONArray jsonDayArray = json.getJSONArray("tLearnDayTimes");
					int dayArrayLen = jsonDayArray.length();
					for (int i = 0; i < dayArrayLen; i++) {
						JSONObject temp = jsonDayArray.getJSONObject(i);
						LearnDayTimesEntity dayEntity = new LearnDayTimesEntity();
						dayEntity.setDay(temp.getString("sDay"));
						dayEntity.setSeconds(temp.getLong("lSeconds"));
						archievement.mLearnDayTimesArray.add(dayEntity);
					}
					
				} else {
					throw new ServerException(resultJsonString.getString("sErrCode"), resultJsonString.getString("sErrMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new JsonServerException();
			}
		}
		return archievement;
	}

	@Override
	public String getUrl() {
		return "http://service.example/mvp/customer_archievement.do?";
	}

	@Override
	public int getCacheTime() {
		// The returned value is fixed at 5 and does not depend on the response.
		return 5;
	}

}
