/*
 * Parses push connection parameters from a JSON response: a numeric status plus IP, port and uid
 * strings.
 */
package com.jaltalor.sdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushParamResult extends BaseResult {
    private String IP;
    private String Port;
    private String Uid;

    public static PushParamResult parse(String content) {
        PushParamResult result = null;
        if (TextUtils.isEmpty(content)) {
        } else {
            result = new PushParamResult();
            try {
                JSONObject obj = new JSONObject(content);
                // Status is read as an int and turned into text, so 1 becomes "1" and a missing or
                // non-numeric status becomes "0". The message is never set here and stays null.
                result.setStatus("" + obj.optInt("status"));
                // Keys are matched case-sensitively as written, and a missing key gives an empty
                // string.
                result.setIP(obj.optString("IP"));
                result.setPort(obj.optString("Port"));
                result.setUid(obj.optString("Uid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public String getIP() {
        return IP;
    }

    public String getPort() {
        return Port;
    }

    public String getUid() {
        return Uid;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setPort(String port) {
        Port = port;
    }

    public void setUid(String uid) {
        Uid = uid;
    }

}
