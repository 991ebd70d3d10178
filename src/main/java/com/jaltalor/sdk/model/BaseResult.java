/*
 * Holds a message and a status read from a JSON text response. A static parse method builds the
 * object and fills in defaults for absent keys.
 */
package com.jaltalor.sdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResult {

    public String message;
    public String status;

    /**
     * Returns null for null or empty input. Any other input gives an object, even when the JSON is
     * malformed; in that case the exception is printed and both fields stay null.
     */
    public static BaseResult parse(String json) {
        BaseResult result = null;
        if (TextUtils.isEmpty(json)) {
        } else {
            result = new BaseResult();
            try {
                JSONObject obj = new JSONObject(json);
                result.setMessage(obj.optString("message", "操作失败"));
                result.setStatus(obj.optString("status", "false"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public BaseResult() {
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
