/*
 * Cancels an order by posting the token, the order id, a cancel reason and a free-text explanation
 * to the cancel path. The request runs asynchronously on the shared client, and responseHandler
 * gets the reply.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

public class CancerOrderAPI extends BaseAPI {

    private static String url="/mobile/orderForm/cancelOrder";
    public static void  cancerOrder(String TokenId,String orderId,String cancelReason,String cancelExplain,HttpResponseHandler responseHandler){
        RequestParams params = new RequestParams();
        params.put("token_id", TokenId);
        params.put("orderId",orderId);
        params.put("cancelReason", cancelReason);
        params.put("cancelExplain", cancelExplain);
        Log.e("kecai", BASE_URL + url);
        client.post(BASE_URL + url, params, responseHandler);
    }
}
