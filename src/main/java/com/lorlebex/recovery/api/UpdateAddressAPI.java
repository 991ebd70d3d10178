/*
 * Reports a user's position by posting user id, latitude, longitude and address text as form
 * fields to the update-address path; the reply is delivered through the handler.
 */
package com.lorlebex.recovery.api;

import com.loopj.android.http.RequestParams;
import android.util.Log;

/** @category 更新用户当前位置 */
public class UpdateAddressAPI extends BaseAPI{
    private static String url = "/mobile/updateAddress";
    
    /**
     * @param userId 用户id
     * @param latitude  纬度
     * @param longitude 经度
     * @param handler 处理回调函数
     */
    public static void updateAddress(String userId,String latitude,String longitude,String address,HttpResponseHandler handler){
        RequestParams params = new RequestParams();
        params.put("latitude", latitude);
        params.put("userId", userId);
        params.put("longitude", longitude);
        params.put("address", address);
        // Logs the URL with every parameter value, address included, at error level.
        Log.e("lorlebex", BASE_URL + url + "?" + params.toString());
        client.post(BASE_URL+url,params,handler);
    }
}
