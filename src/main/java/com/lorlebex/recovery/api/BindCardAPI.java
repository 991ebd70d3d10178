/*
 * Binds a membership card to a user by posting the token, user id and card number as form fields
 * to the binding path. The shared client sends it asynchronously, and responseHandler receives the
 * result.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

/**
 * 绑定会员卡
 *
 */
public class BindCardAPI extends BaseAPI {
    private static String url = "/mobile/bindingCard";
    public static void bindCard(String TokenId,String userId, String integralCard, HttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("token_id", TokenId);
        params.put("userId", userId);
        params.put("integralCard", integralCard);
        Log.e("lorlebex", BASE_URL + url);
        client.post(BASE_URL + url, params, responseHandler);
    }
}
