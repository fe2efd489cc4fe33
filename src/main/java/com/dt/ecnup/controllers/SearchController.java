/*
 * Runs a paged search in the background. sendSearch packs the page number, search text, grade and
 * knowledge filters and sort order into one JSON body and passes it to the proxy, whose
 * SearchRequest result goes to the view callback. Every input arrives as a string and is converted
 * inside the task. cancelSearch stops the task by SEARCH_KEY.
 */
package com.dt.ecnup.controllers;

import com.dt.ecnup.dm.DataAccessProxy;
import com.dt.ecnup.globals.RequestParams;
import com.dt.ecnup.request.SearchRequest;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.exception.JsonServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchController extends BaseController {
	private static final int SEARCH_KEY = 24;
	private DataAccessProxy<SearchRequest> daProxySearch = null;
	
	public SearchController() {
		super();
		daProxySearch = new DataAccessProxy<SearchRequest>(new SearchRequest());
	}
	
	public void sendSearch(UpdateViewAsyncCallback<SearchRequest> viewUpdateCallback, final String pagenum, final String critiria, final String grades, final String knowledges, final String order, final String desc) {
		doAsyncTask(SEARCH_KEY, viewUpdateCallback, new DoAsyncTaskCallback<String, SearchRequest>() {

			@Override
			public SearchRequest doAsyncTask(String... obj) throws IException {
				JSONObject jsonParams = new JSONObject();
				
				try {
					// Page size is not a parameter; each page asks for
					// RequestParams.DEFAULT_ROWS_COUNT rows.
					jsonParams.putOpt("iPageNum", Integer.valueOf(obj[0]));
					jsonParams.putOpt("iPageRows", RequestParams.DEFAULT_ROWS_COUNT);
					
					JSONObject tCritiria = new JSONObject();
					tCritiria.putOpt("sCriteria", obj[1]);
					jsonParams.putOpt("tCritiria", tCritiria);
					
					JSONObject tFilters = new JSONObject();
					JSONArray array = new JSONArray();
					// grades is a comma-separated list of integers, so "3,5" becomes [3,5]. An
					// empty string leaves the array empty, and it is then sent as JSON null rather
					// than []. String.split drops trailing empty parts, so "3,5," also gives
					// [3,5], but "3,,5" throws NumberFormatException.
					if(obj[2].length() > 0) {
						String [] gradesList = obj[2].split(",");
						for(int i = 0; i < gradesList.length; i++) {
							array.put(Integer.valueOf(gradesList[i]));
						}
					}
					tFilters.putOpt("lGrades", array.length() == 0?JSONObject.NULL:array);
					// A new array is needed because the grades array is already stored in
					// tFilters.
					array = new JSONArray();
					// Knowledges are split on commas the same way but kept as strings.
					if(obj[3].length() > 0) {
						String [] knowledgesList = obj[3].split(",");
						for(int i = 0; i < knowledgesList.length; i++) {
							array.put(knowledgesList[i]);
						}
					}
					tFilters.putOpt("lKnowledges", array.length() == 0?JSONObject.NULL:array);
					jsonParams.putOpt("tFilters", tFilters);
					
					JSONObject tOrder = new JSONObject();
					tOrder.putOpt("iOrder", Integer.valueOf(obj[4]));
					// Only the exact text "true" sets desc; "TRUE" or "1" gives false.
					if(obj[5].equals("true")) tOrder.putOpt("desc", true);
					else tOrder.putOpt("desc", false);
					jsonParams.putOpt("tOrder", tOrder);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new JsonServerException();
				}
				// This call passes true as the first flag, as SocialReportShareController does;
				// the other controllers pass false.
				return daProxySearch.getData(jsonParams, true, false);
			}
			
		}, pagenum, critiria, grades, knowledges, order, desc);
	}
	
	public void cancelSearch() {
		cancel(SEARCH_KEY);
	}
}
