// Stand-in for the Tencent WeChat SDK: makes the IWXAPI handle. There is no WeChat app behind the
// stand-in, so a request is not sent (sendReq answers false) and no sign-in ever comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                Log.d("WXAPIFactory", "WeChat is not installed, request not sent: " + req.getClass().getSimpleName());
                return false;
            }
        };
    }
}
