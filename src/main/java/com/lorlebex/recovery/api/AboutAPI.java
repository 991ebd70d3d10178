/*
 * Requests the about-us information by posting the token to BASE_URL plus this path on the shared
 * client; the reply arrives later through responseHandler.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

/**
 * 关于软件信息
 *
 */
public class AboutAPI extends BaseAPI{
    private static String url = "/mobile/appInfo/aboutUs";
    public static void aboutSoft(String TokenId, HttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token_id", TokenId);
        Log.e("lorlebex", BASE_URL + url);
        client.post(BASE_URL + url, params, responseHandler);
    }

}
