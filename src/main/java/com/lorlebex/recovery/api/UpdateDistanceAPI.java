/*
 * Posts an empty form to the update-distance path, so the request carries no user data; only the
 * handler sees the reply.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;

public class UpdateDistanceAPI extends BaseAPI{
    private static String url = "/mobile/updateDistance";

    /**
     * @param handler 处理回调函数
     */
    public static void getUpdateDistance(HttpResponseHandler handler){
        RequestParams params = new RequestParams();
        client.post(BASE_URL + url,params,handler);
    }
}
