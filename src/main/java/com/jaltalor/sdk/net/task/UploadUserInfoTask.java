/*
 * Posts user information off the UI thread and reports the parsed status and message to an
 * UploadUserInfoListener. The URL comes from the first execute argument and the body from the
 * params given to the constructor.
 */
package com.jaltalor.sdk.net.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.sdk.UploadUserInfoListener;
import com.jaltalor.sdk.model.BaseResult;
import com.jaltalor.sdk.net.base.HttpClientUtils;
import com.jaltalor.sdk.net.base.HttpEntity;

import java.util.Map;

public class UploadUserInfoTask extends AsyncTask<Object, Void, HttpEntity> {
    private static final String TAG = "JaltalorSdkInitTask";
    private UploadUserInfoListener mListener;
    private Map<String, String> mParams;

    public UploadUserInfoTask(UploadUserInfoListener listener, Map<String, String> params) {
        this.mListener = listener;
        this.mParams = params;
    }

    /**
     * The reply is not zipped, so it is read as plain text.
     */
    protected HttpEntity doInBackground(Object[] params) {
        return HttpClientUtils.getInstance().getInfoPost(this.mParams, String.valueOf(params[0]), false);
    }

    /**
     * Runs on the UI thread. Success requires HTTP 200 and a status of exactly "true", with an
     * empty status counted as "false". Failure passes the server's message and status, or, for a
     * null parse or a non-200 reply, a fixed message with status "false".
     */
    protected void onPostExecute(HttpEntity result) {
        if (this.mListener != null) {
            if (result.getStatusCode() == 200) {
                BaseResult baseResult = BaseResult.parse(result.getContent());
                if (baseResult == null) {
                    this.mListener.onError("Server response null", "false");
                    Log.e(TAG, "Server response null");
                } else {
                    String status = baseResult.getStatus();
                    if ("true".equals(TextUtils.isEmpty(status) ? "false" : status)) {
                        this.mListener.onSuccess(baseResult.getMessage(), baseResult.getStatus());
                    } else {
                        this.mListener.onError(baseResult.getMessage(), baseResult.getStatus());
                    }
                }
            } else {
                String message = "Server Error + statusCode:" + result.getStatusCode();
                Log.e(TAG, message);
                this.mListener.onError(message, "false");
            }

        }
    }
}
