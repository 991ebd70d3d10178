/*
 * Parses an initialization response into the shared message and status, plus a nested entity
 * carrying id, token, url and push url. Parsing follows the base class defaults, then copies
 * fields from an inner result object when one is present. Callers read the entity through
 * getResult.
 */
package com.jaltalor.sdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InitResult extends BaseResult{

    private ResultEntity result;

    public static InitResult parse(String json) {
        InitResult result = null;
        if (TextUtils.isEmpty(json)) {
        } else {
            result = new InitResult();
            // The entity is attached before parsing, so any non-null return has a non-null
            // getResult, even when the JSON is malformed or has no result object.
            result.setResult(new ResultEntity());
            try {
                JSONObject obj = new JSONObject(json);
                result.setMessage(obj.optString("message", "操作失败"));
                result.setStatus(obj.optString("status", "false"));
                // A missing or non-object result leaves all four entity fields null. A present
                // object with missing keys yields empty strings from optString.
                JSONObject temp = obj.optJSONObject("result");
                if (temp != null) {
                    result.getResult().setId(temp.optString("id"));
                    result.getResult().setToken(temp.optString("token"));
                    result.getResult().setUrl(temp.optString("url"));
                    result.getResult().setPushUrl(temp.optString("pushUrl"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public InitResult() {
    }

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public static class ResultEntity {

        private String id;
        private String token;
        private String url;
        private String pushUrl;

        public ResultEntity() {
        }

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public String getUrl() {
            return url;
        }

        public String getPushUrl() {
            return pushUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setPushUrl(String pushUrl) {
            this.pushUrl = pushUrl;
        }
    }
}
