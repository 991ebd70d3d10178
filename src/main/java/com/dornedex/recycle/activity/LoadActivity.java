/*
 * Splash screen that refreshes the saved session and then moves to the main tabs. onCreate sets
 * the window pixel format and dithering and starts the analytics and message SDK setup before the
 * layout is inflated, then starts auto-login and location together. Auto-login runs only when a
 * user id is stored. On success it saves the response, rebuilds UserInfoBean and syncs the device
 * token. Each onResume schedules the jump to MainTabHostActivity after 1200 ms, and onPause
 * cancels it, so leaving the screen early stops the transition.
 */
package com.dornedex.recycle.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.lorlebex.recovery.R;
import com.dornedex.recycle.net.LoginApi;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.config.AppConfig;
import com.dornedex.recycle.util.LocationHelper;
import com.dornedex.recycle.util.PhoneUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.service.DeviceInfo;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.f;
import com.umeng.message.l;

public class LoadActivity extends BaseActivity {
    /**
     * Cleared only after a location is uploaded for a logged-in user, so at most one upload
     * happens per screen instance.
     */
    private boolean firstLocation = true;
    private Handler enterHandler = new Handler();
	protected String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
			.ACCESS_COARSE_LOCATION};

	/**
	 * The new JSON is written to prefs under "loginJson" before UserInfoBean is cleared and
	 * re-initialised.
	 */
	private void saveLoginInfo(String json) {
        PrefsUtil.remove("loginJson");
        PrefsUtil.putString("loginJson", json);
        UserInfoBean.clear();
        UserInfoBean.getInstance().init();
    }
    
    private void uploadLocation(String userId, String lat, String lnt, String address, String tokenId) {
		/*请求更新地址信息*/
        LoginApi.updateLocation(userId, lat, lnt, address, tokenId, new HttpResponseHandler(this, false) {
            @Override
            public void doSuccess(boolean success, String json) {
                if (success) {
                    Log.d("LoadActivity", "doSuccess: " + json);
                }
            }
        });
    }

    private void loadData() {
        startInit();
    }
    
    private void startInit() {
        autoLogin();
        LocationHelper.getInstance().start(this, this);
    }

    private void initWindowAndSdk() {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        f.a(this).a();
        MobclickAgent.openActivityDurationTrack(false);
        AnalyticsConfig.enableEncrypt(true);
        MobclickAgent.updateOnlineConfig(this);
    }
    
    /**
     * The jump happens only if the network is available or AppConfig.debug is set. Otherwise the
     * posted runnable does nothing, and the next onResume schedules a new check.
     */
    private void delayedEnter() {
        enterHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PhoneUtil.isNetworkAvailable(LoadActivity.this) || AppConfig.debug) {
                    goMain();
                }
            }
        }, 1200);
    }

    private void goMain() {
        Intent intent = new Intent(LoadActivity.this, MainTabHostActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the stored user id and token with device info. The loading indicator is shown after
     * the call is made and dismissed in onFinish.
     */
    private void autoLogin() {
        if (hasLoggedIn()) {
            String tokenId = UserInfoBean.getInstance().getTokenId();
            String userId = UserInfoBean.getInstance().getUserId();

            HttpResponseHandler callback = new HttpResponseHandler(this, false) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoading();
                }

                @Override
				public void doSuccess(boolean success, String json) {
                    if (success) {
                        saveLoginInfo(json);
                        syncDeviceToken();
                    }
                }
            };
            LoginApi.login(userId, tokenId, DeviceInfo.getInfo(LoadActivity.this), callback);
            showLoading();
        }
    }

    
    private boolean hasLoggedIn() {
        return !TextUtils.isEmpty(UserInfoBean.getInstance().getUserId());
    }

    /**
     * The "deviceToken" pref is used as a cache: when it is empty it is filled from
     * l.getRegistrationId. The server is updated only when this value differs from the one in
     * UserInfoBean, and the user's nickname, sex and address are sent back unchanged with it.
     * TextUtils.equals counts two nulls as equal, so no update is sent then.
     */
    private void syncDeviceToken() {
        String deviceToken = PrefsUtil.getString("deviceToken", null);
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = l.getRegistrationId(this);
            PrefsUtil.putString("deviceToken", deviceToken);
        }
        if (!TextUtils.equals(deviceToken, UserInfoBean.getInstance().getDeviceToken())) {
            LoginApi.updateUserInfo(UserInfoBean.getInstance().getTokenId(),
                    UserInfoBean.getInstance().getUserId(),
                    UserInfoBean.getInstance().getNickName(),
                    UserInfoBean.getInstance().getSex(),
                    UserInfoBean.getInstance().getAddress(),
                    deviceToken, new HttpResponseHandler(this, false) {
						@Override
						public void doSuccess(boolean success, String json) {
						}
					});
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        super.onReceiveLocation(bdLocation);
        // While logged out, firstLocation stays true, so each later location is checked again
        // until a user id exists.
        if (firstLocation ) {
			if (hasLoggedIn()) {
                String userId = UserInfoBean.getInstance().getUserId();
                String tokenId = UserInfoBean.getInstance().getTokenId();
                uploadLocation(userId, String.valueOf(bdLocation.getLatitude()), String.valueOf(bdLocation
                        .getLongitude()), bdLocation.getAddrStr(), tokenId);
                firstLocation = false;
            }
        }
    }

    @Override
    protected boolean useDefaultSetup() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowAndSdk();
        setContentView(R.layout.load);
		/*初始化数据*/
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delayedEnter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending callback, including the delayed jump to the main
        // screen.
        enterHandler.removeCallbacksAndMessages(null);
    }
}
