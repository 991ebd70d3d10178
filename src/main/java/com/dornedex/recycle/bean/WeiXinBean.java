/*
 * Holds a second login profile as a lazily created shared instance read from the "loginByWeiXin"
 * preference. The constructor runs init once, which parses the stored JSON into six String fields.
 * Setters afterwards change memory only, and with no reset method the loaded values last for the
 * life of the process unless init is called again.
 */
package com.dornedex.recycle.bean;

import android.text.TextUtils;

import com.dornedex.recycle.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录的用户信息
 */
public class WeiXinBean {

    private static transient WeiXinBean instance = null;

    private WeiXinBean() {
        init();
    }

    /**
     * Created on the first call with a plain null check and no lock; later calls return the same
     * instance.
     */
    public static WeiXinBean getInstance() {
        if (instance == null) {
            instance = new WeiXinBean();
        }
        return instance;
    }

    private String deviceToken;
    private String openId;
    private String imgPath;
    private String source;
    private String sex;
    private String nickName;

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSex() {
        return sex;
    }

    public String getSource() {
        return source;
    }

    /**
     * Public and repeatable: a successful later call reparses the current preference and reassigns
     * all six fields, while an empty preference leaves them untouched.
     */
    public void init() {
        // The default is null, and TextUtils.isEmpty treats null and "" alike, so a missing
        // preference leaves every field null.
        String logininfo = PrefsUtil.getString("loginByWeiXin", null);
        if (!TextUtils.isEmpty(logininfo)) {
            try {
                JSONObject obj = new JSONObject(logininfo);
                // Each key matches its field name, and a missing key yields "".
                openId = obj.optString("openId");
                nickName = obj.optString("nickName");
                sex = obj.optString("sex");
                imgPath = obj.optString("imgPath");
                deviceToken = obj.optString("deviceToken");
                nickName = obj.optString("nickName");
                imgPath = obj.optString("imgPath");
                source = obj.optString("source");
            } catch (JSONException e) {
                // Malformed JSON throws before any field is assigned, so the fields keep their
                // previous values and only the stack trace shows the failure.
                e.printStackTrace();
            }
        }
    }


    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
