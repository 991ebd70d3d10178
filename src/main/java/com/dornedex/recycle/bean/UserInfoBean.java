/*
 * Keeps the logged-in user's profile as one process-wide instance restored from preferences. The
 * first getInstance call builds it, and its constructor runs init, which reads the "loginJson"
 * preference, copies its values into the fields and writes the loaded state back under "re_state".
 * After that, setters change memory only, since nothing here writes the profile back. clear drops
 * the instance, so the next getInstance reloads from storage. The boolean helpers compare userType
 * and origin against fixed codes.
 */
package com.dornedex.recycle.bean;

import android.text.TextUtils;

import com.dornedex.recycle.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfoBean {
    private final static String TAG = "UserInfoBean";

    /**
     * The one shared reference: null before the first getInstance call, and null again after
     * clear.
     */
    private static transient UserInfoBean instance = null;
    private String idCard;
    private String sex;
    private String phone;
    private String tokenId;
    private String address;
    private String nickName;
    private String imgPath;
    private String userId;
    private String lng;
    private String lat;
    private String realName;
    private String userType;
    private String integral;
    /**
     * Keeps "2" only while init finds no stored login or cannot parse it; otherwise init
     * overwrites it with workStatus, which becomes "" when that key is missing.
     */
    private String state = "2";
    private String integralCard;
    private String cancelList;
    private String undoneOrderNum;
    private String notEvaluatedNum;
    private String deviceToken;
    private String inviteCode;
    private String successOrderNum;
    private String origin;
    private String regType;

    public String getRegType() {
        return regType;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    /**
     * Filled only by setLoginJson; init reads the preference of the same name but never copies the
     * raw text into this field.
     */
    private String loginJson;

    public void setInviteCode(String inviteCode){
        this.inviteCode = inviteCode;
    }

    public String getInviteCode(){
        return inviteCode;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * These session flags are not loaded by init, so they start false on every new instance,
     * including one created after clear.
     */
    private boolean isChange = false;
    private boolean isChangeImage = false;
    private boolean isFirst = false;

    /**
     * Private, so instances come only from getInstance. Because loading happens here, a preference
     * written after creation is not seen until clear plus a new getInstance, or an explicit init
     * call.
     */
    private UserInfoBean() {
        init();
    }

    /**
     * Calling getInstance first creates an instance when none exists, which runs init with its
     * preference read and write, before the reference is set to null.
     */
    public static void clear() {
        if (getInstance() != null) {
            instance = null;
        }
    }

    public static UserInfoBean getInstance() {
        // Double-checked creation: the outer test skips the lock once an instance exists, and the
        // inner test stops two threads that both saw null from each building one.
        if (null == instance) {
            synchronized (UserInfoBean.class) {
                if (null == instance) {
                    instance = new UserInfoBean();
                }
            }
        }
        return instance;
    }

    public String getAddress() {
        return address;
    }

    public String getCancelList() {
        return cancelList;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getIntegral() {
        return integral;
    }

    public String getIntegralCard() {
        return integralCard;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getLoginJson() {
        return loginJson;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNotEvaluatedNum() {
        return notEvaluatedNum;
    }

    public String getOrigin() {
        return origin;
    }

    public String getPhone() {
        return phone;
    }

    public String getRealName() {
        return realName;
    }

    public String getSex() {
        return sex;
    }

    public String getState() {
        return state;
    }

    public String getSuccessOrderNum() {
        return successOrderNum;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getUndoneOrderNum() {
        return undoneOrderNum;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * Public, so it can be called again to reload from the stored JSON. Keys missing from that
     * JSON make their fields "", but when the preference is empty nothing changes and earlier
     * values stay.
     */
    public void init() {
        // The "" default sends a missing preference down the same path as an empty one.
        String logininfo = PrefsUtil.getString("loginJson", "");

        if (!TextUtils.isEmpty(logininfo)) {
            try {
                // A malformed string throws here before any field is assigned, so the object is
                // left as it was.
                JSONObject obj = new JSONObject(logininfo);
                idCard = obj.optString("idCard");
                sex = obj.optString("sex");
                phone = obj.optString("phone");
                tokenId = obj.optString("tokenId");
                address = obj.optString("address");
                nickName = obj.optString("nickName");
                imgPath = obj.optString("imgPath");
                // Some keys differ from the field names: id fills userId, longitude and latitude
                // fill lng and lat, workStatus fills state and notEvaluateNum fills
                // notEvaluatedNum.
                userId = obj.optString("id");
                lng = obj.optString("longitude");
                lat = obj.optString("latitude");
                realName = obj.optString("realName");
                userType = obj.optString("userType");
                integral = obj.optString("integral");
                integralCard = obj.optString("integralCard");
                state = obj.optString("workStatus");
                cancelList = obj.optString("cancelList");
                undoneOrderNum = obj.optString("undoneOrderNum");
                notEvaluatedNum = obj.optString("notEvaluateNum");
                deviceToken = obj.optString("deviceToken");
                inviteCode = obj.optString("inviteCode");
                successOrderNum = obj.optString("successOrderNum");
                origin = obj.optString("origin");
                regType = obj.optString("regType");

                // Copies the just-loaded state under a separate key, and does so again on every
                // later successful init.
                PrefsUtil.putString("re_state", state);

            } catch (JSONException e) {
                // The parse error is only printed; callers get no signal that loading failed.
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when origin is exactly "0". A null or "" origin makes both this and isZhAoo false.
     */
    public boolean is92App() {
        return "0".equals(getOrigin());
    }
    public boolean isChange() {
        return isChange;
    }

    public boolean isChangeImage() {
        return isChangeImage;
    }

    /**
     * isCitizen tests userType against "2" and isRecover against "1". Any other value, including
     * "" from a missing key, makes both false.
     */
    public boolean isCitizen() {
        return "2".equals(getUserType());
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isRecover() {
        return "1".equals(getUserType());
    }

    public boolean isZhAoo() {
        return "1".equals(getOrigin());
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCancelList(String cancelList) {
        this.cancelList = cancelList;
    }

    public void setChange(boolean isChange) {
        this.isChange = isChange;
    }

    public void setChangeImage(boolean isChangeImage) {
        this.isChangeImage = isChangeImage;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setIntegralCard(String integralCard) {
        this.integralCard = integralCard;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLoginJson(String loginJson) {
        this.loginJson = loginJson;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNotEvaluatedNum(String notEvaluatedNum) {
        this.notEvaluatedNum = notEvaluatedNum;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Changes the in-memory value only; the "re_state" preference keeps what the last init wrote.
     */
    public void setState(String state) {
        this.state = state;
    }

    public void setSuccessOrderNum(String successOrderNum) {
        this.successOrderNum = successOrderNum;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setUndoneOrderNum(String undoneOrderNum) {
        this.undoneOrderNum = undoneOrderNum;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // The text includes tokenId, phone, idCard and address, so logging it writes those values.
        // deviceToken, inviteCode, successOrderNum, regType and loginJson are left out.
        return "UserInfoBean{" +
                "idCard='" + idCard + '\'' +
                ", sex='" + sex + '\'' +
                ", phone='" + phone + '\'' +
                ", tokenId='" + tokenId + '\'' +
                ", address='" + address + '\'' +
                ", nickName='" + nickName + '\'' +
                ", imgPath='" + imgPath + '\'' +
                ", userId='" + userId + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", realName='" + realName + '\'' +
                ", userType='" + userType + '\'' +
                ", integral='" + integral + '\'' +
                ", state='" + state + '\'' +
                ", integralCard='" + integralCard + '\'' +
                ", cancelList='" + cancelList + '\'' +
                ", undoneOrderNum='" + undoneOrderNum + '\'' +
                ", notEvaluatedNum='" + notEvaluatedNum + '\'' +
                ", isChange=" + isChange +
                ", isChangeImage=" + isChangeImage +
                ", isFirst=" + isFirst +
                ", origin=" + origin +
                '}';
    }
}
