/*
 * Requests one page of appraisals for a user: token, user id and page number go to the
 * appraisal-list endpoint with the page size fixed at three, and the response reaches a paging
 * handler.
 */
package com.lorlebex.recovery.api;

import android.util.Log;

import com.loopj.android.http.RequestParams;

/**
 * @ClassName: GetAdjustMentPageaAPI
 **/
public class GetAdjustMentPageaAPI extends BaseAPI {

	private static String url = "/mobile/appraisal/getAppraisalList";

	public static void GetAdjustMentPage(String tokenId, String id,String pageNo,
			HttpResponsePagingHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("token_id", tokenId);
		params.put("userId", id);
		params.put("pageNo", pageNo);
		params.put("pageSize","3");
		Log.e("lorlebex", "url = " + BASE_URL + url);
		client.post(BASE_URL + url, params, responseHandler);
	}

}
