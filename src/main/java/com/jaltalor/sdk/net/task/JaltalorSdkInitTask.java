/*
 * Sends the SDK initialization request off the UI thread and turns the reply into listener
 * callbacks with numeric error codes. The background step posts the stored params to the URL
 * passed to execute. The UI-thread step parses an InitResult, reports url, id and token on
 * success, then starts PushManager with the push url, id and context.
 */
package com.jaltalor.sdk.net.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.sdk.JaltalorServiceListener;
import com.jaltalor.sdk.model.InitResult;
import com.jaltalor.sdk.net.base.HttpClientUtils;
import com.jaltalor.sdk.net.base.HttpEntity;
import com.jaltalor.sdk.push.PushManager;

import java.util.Map;

public class JaltalorSdkInitTask extends AsyncTask<Object, Void, HttpEntity> {
    private static final String TAG = "JaltalorSdkInitTask";
    private JaltalorServiceListener mListener;
    private Map<String, String> mParams;
    private Context mContext;

    public JaltalorSdkInitTask(JaltalorServiceListener listener, Map<String, String> params, Context context) {
        this.mListener = listener;
        this.mParams = params;
        this.mContext = context;
    }

    /**
     * The first execute argument is taken as the URL, and the reply is read without decompression.
     */
    protected HttpEntity doInBackground(Object[] params) {
        return HttpClientUtils.getInstance().getInfoPost(this.mParams, String.valueOf(params[0]), false);
    }

    protected void onPostExecute(HttpEntity result) {
        // Error codes: 0 when the body is null or empty, 2 when status is "true" but no url came
        // back, 3 for a non-200 HTTP status, and 4 when status is anything but exactly "true".
        if (this.mListener != null) {
            if (result.getStatusCode() == 200) {
                InitResult initResult = InitResult.parse(result.getContent());
                if (initResult == null) {
                    this.mListener.onError("服务器异常，返回的结果为null", 0);
                    Log.e(TAG, "服务器异常，返回的结果为null");
                } else {
                    String status = initResult.getStatus();
                    // A null or empty status is treated as "false". Matching is case-sensitive, so
                    // "True" fails.
                    if ("true".equals(TextUtils.isEmpty(status) ? "false" : status)) {
                        InitResult.ResultEntity entity = initResult.getResult();
                        // parse always attaches an entity, so in practice the url decides this
                        // branch.
                        if (entity != null && !TextUtils.isEmpty(entity.getUrl())) {
                            this.mListener.onSuccess(entity.getUrl(), entity.getId(), entity.getToken());
                            PushManager.init(entity.getPushUrl(), entity.getId(), this.mContext);
                        } else {
                            Log.e(TAG, "操作成功，服务器返回的数据异常！");
                            this.mListener.onError("操作成功，服务器返回的数据异常！", 2);
                        }
                    } else {
                        String message = "操作失败----token校验失败";
                        if (!TextUtils.isEmpty(initResult.getMessage())) {
                            message = initResult.getMessage();
                        }

                        Log.e(TAG, message);
                        this.mListener.onError(message, 4);
                    }
                }
            } else {
                String message = "Server Error + statusCode:" + result.getStatusCode();
                Log.e(TAG, message);
                this.mListener.onError(message, 3);
            }

        }
    }
}
