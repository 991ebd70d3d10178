/*
 * Registers the device with the push server. It reads JALTALOR_PUSH_KEY from manifest metadata and
 * posts the key and device token to the server's /mpa/app_login path. On a reply that parses, it
 * stores the returned uid, IP and port with Utils.savePushInfo, then starts TianjiPushService with
 * startPush set. Nothing is reported back to the caller, and errors or empty replies are ignored.
 */
package com.jaltalor.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltalor.sdk.model.PushParamResult;
import com.jaltalor.sdk.net.base.HttpClientUtils;
import com.jaltalor.sdk.openapi.StringConfig;
import com.jaltalor.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

    /**
     * 启动推送服务
     */
    public static void init(final String ipAdress, final String token, final Context context) {
        final String key = Utils.getApplicationMetaData(context, "JALTALOR_PUSH_KEY");

        // A missing token, context or push key returns with no request sent.
        if (TextUtils.isEmpty(token) || context == null || TextUtils.isEmpty(key)) {
            return;
        }
        String address = ipAdress;
        if (TextUtils.isEmpty(address)) {
            address = StringConfig.PUSH_URL;
        }
        address += "/mpa/app_login";
        Map<String, String> params = new HashMap<String, String>();
        params.put("Key", key);
        params.put("SUid", token);
        params.put("OS", "android");
        // The token is sent as both SUid and DeviceToken, together with its length as a decimal
        // string: a 64-character token gives "64".
        params.put("DeviceTokenLength", token.length() + "");
        params.put("DeviceToken", token);
        HttpClientUtils.getInstance().post(address, params, false, new HttpClientUtils.RequestListener() {
            @Override
            public void onSuccess(String content, String errorMsg) {
                if (!TextUtils.isEmpty(content)) {
                    PushParamResult result = PushParamResult.parse(content);
                    if (result != null && context != null) {
                        // Push info is saved only when parse returns a result, and always before
                        // the service is started.
                        Utils.savePushInfo(context, result.getUid(), result.getIP(), result.getPort());
                        Intent intent = new Intent();
                        intent.setClass(context, TianjiPushService.class);
                        intent.putExtra("startPush", true);
                        context.startService(intent);
                    }
                }
            }

            @Override
            public void onError(String content, String errorMsg) {

            }

        });
    }
}
