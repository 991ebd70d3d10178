/*
 * Settings screen that wires each row to an action: opening feedback or one of two agreement
 * pages, clearing the image cache, toggling push, opening the app market page and logging out.
 * onCreate runs initViews, then loadCacheSize, then setListeners, because the later two use the
 * views and the switch that initViews looks up. loadCacheSize also stores imageCacheDir, which
 * clearCache later deletes, so clearing relies on that call having run first. Logout posts a
 * request and, on success, clears saved login data and closes with RESULT_OK. The
 * "isOpenPushNotice" preference is written by the switch listener and read back by loadCacheSize
 * with a default of true.
 */
package com.dornedex.recycle.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.GetLocalImageApi;
import com.dornedex.recycle.net.LogoutApi;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.util.Constants;
import com.dornedex.recycle.util.CacheUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.view.SwitchView;
import com.umeng.message.f;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.File;

/**
 * 设置界面：意见反馈、用户协议、清除缓存、推送开关、应用市场好评、退出登录
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private AutoLinearLayout backLayout;//返回
    private LinearLayout adviceLayout;//意见反馈布局
    private LinearLayout lawLayout;//用户协议布局
    private LinearLayout privacyLayout;//隐私协议布局
    private LinearLayout commentLayout;//好评布局
    private AutoLinearLayout cacheLayout;//软件布局
    private AutoLinearLayout logoutLayout;//退出
    private TextView cacheSizeView;//缓存大小
    private SwitchView noticeSwitch;//消息推送
    /**
     * Set in loadCacheSize from StorageUtils and read by clearCache, so it stays null until
     * loadCacheSize has run.
     */
    private File imageCacheDir;
    private String cacheSize;

    private void openAppMarket(Context ctx) {
        Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (ctx.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            ctx.startActivity(intent);
        } else {
            ToastUtil.getInstance(ctx).showToast(Toast.LENGTH_SHORT,"请先安装应用市场APP");
        }
    }

    /**
     * Listener for the push switch: each direction calls a different method on the instance from
     * f.a(this), shows a toast, forces the switch to the new state and saves it under
     * "isOpenPushNotice", the key loadCacheSize reads to restore the switch.
     */
    SwitchView.OnStateChangedListener noticeSwitchListener = new SwitchView.OnStateChangedListener() {
        @Override
        public void toggleToOn(SwitchView v) {
            f mPushAgent = f.a(SettingsActivity.this);
            mPushAgent.a();
            ToastUtil.getInstance(SettingsActivity.this).showToast(Toast.LENGTH_SHORT,"开启推送消息");
            noticeSwitch.setOpened(true);
            PrefsUtil.putBoolean("isOpenPushNotice",true);
        }
        @Override
        public void toggleToOff(SwitchView v) {
            f mPushAgent = f.a(SettingsActivity.this);
            mPushAgent.b();
            ToastUtil.getInstance(SettingsActivity.this).showToast(Toast.LENGTH_SHORT,"关闭推送消息");
            noticeSwitch.setOpened(false);
            PrefsUtil.putBoolean("isOpenPushNotice",false);

        }
    };

    /**
     * Registers this activity as the click handler for every row; onClick dispatches on view id,
     * so a row added here also needs a case there or its clicks do nothing.
     */
    private void setListeners() {
        adviceLayout.setOnClickListener(this);
        lawLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        noticeSwitch.setOnStateChangedListener(noticeSwitchListener);
    }

    /**
     * Sums the byte sizes of the cache, external cache, files, databases, shared_prefs and image
     * cache directories and shows the formatted total. It then restores the push switch from
     * preferences, defaulting to true, so push shows as on when nothing was saved.
     */
    private void loadCacheSize() {
        File cacheDir = getCacheDir();
        File externalCacheDir = getExternalCacheDir();
        File filesDir = getFilesDir();
        // The databases and shared_prefs paths are built by hand under /data/data from the package
        // name rather than through a Context getter.
        File databaseDir = new File("/data/data/" + getPackageName() + "/databases");
        File sharedPrefsDir = new File("/data/data/" + getPackageName() + "/shared_prefs");

        // Kept in the field because clearCache deletes only this directory, not the other five
        // folders counted below.
        imageCacheDir = StorageUtils.getOwnCacheDirectory(this, Constants.IMAGE_CACHE_DIR);

        long size = CacheUtil.getFolderSize(cacheDir)
                + CacheUtil.getFolderSize(externalCacheDir)
                + CacheUtil.getFolderSize(filesDir)
                + CacheUtil.getFolderSize(databaseDir)
                + CacheUtil.getFolderSize(sharedPrefsDir)
                + CacheUtil.getFolderSize(imageCacheDir);
        cacheSize = CacheUtil.formatSize(size);

        cacheSizeView.setText(cacheSize);
        boolean isOpenSnd = PrefsUtil.getBoolean("isOpenPushNotice",true);
        noticeSwitch.setOpened(isOpenSnd);
    }

    /**
     * Looks up every row view and hides the title bar's save view; the logout row is shown only
     * when the user id is non-empty, so a logged-out user sees no logout entry.
     */
    private void initViews() {
        initTitleBar(getWindow().getDecorView(), R.string.setting_tilte);//设置标题
        headSaveView.setVisibility(View.GONE);
        adviceLayout = (LinearLayout) findViewById(R.id.ll_jianyi);
        lawLayout = (LinearLayout) findViewById(R.id.ll_falv);
        privacyLayout = (LinearLayout) findViewById(R.id.ll_92yisi);
        logoutLayout = (AutoLinearLayout) findViewById(R.id.tuichu);
        backLayout = (AutoLinearLayout) findViewById(R.id.head_come_back_ll);
        cacheLayout = (AutoLinearLayout) findViewById(R.id.ll_ruanjian);
        cacheSizeView = (TextView) findViewById(R.id.cal_cache_size_tv);
        commentLayout = (LinearLayout) findViewById(R.id.favourableComment_ll);
        noticeSwitch = (SwitchView) findViewById(R.id.close_or_open_notice);
        if (!TextUtils.isEmpty(UserInfoBean.getInstance().getUserId())) {
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            logoutLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Deletes the image cache directory, then empties GetLocalImageApi and memoryCache, and blanks
     * the size label; the total is not recomputed here.
     */
    private void clearCache() {
        CacheUtil.deleteFiles(getBaseContext(), imageCacheDir.getAbsolutePath());

        GetLocalImageApi.clear();
        memoryCache.clear();
        cacheSizeView.setText("");
    }

    /**
     * 退出用户账号
     */
    private void logout() {
        // The handler acts only when success is true; otherwise nothing here runs, so the login
        // data stays and the screen stays open.
        HttpResponseHandler callback = new HttpResponseHandler(this) {
            @Override
            public void doSuccess(boolean success, String msg) {
                if (success) {
                    ToastUtil.getInstance(SettingsActivity.this).showToast(Toast.LENGTH_LONG, msg);
                    clearLoginState();
                }
            }
        };
        // Token id and user id are read from the UserInfoBean singleton at tap time, so both must
        // still be set when logout is requested.
        LogoutApi.logout(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), callback);
    }

    /**
     * clear login state after we have logout this app.
     */
    private void clearLoginState() {
        // Removes the saved login JSON and password from preferences and resets UserInfoBean
        // before deleting the folder under external storage, so no stored login survives the
        // logout.
        PrefsUtil.remove("loginJson");
        PrefsUtil.remove("pwd");
        UserInfoBean.clear();
        CacheUtil.deleteFiles(this, Environment
                .getExternalStorageDirectory() + "/juyouim/");
        // RESULT_OK is returned to the caller before this screen closes.
        setResult(RESULT_OK, new Intent(SettingsActivity.this, MainTabHostActivity.class));
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // intent stays null for rows that act in place (back, clear cache, logout, market); only
        // rows that set it reach startActivity at the end.
        int id = v.getId();
        Intent intent = null;
        switch (id) {
            case R.id.head_come_back_ll:
                finish();
                break;
            case R.id.ll_jianyi://意见反馈
                // Feedback opens only when isLoggedIn passes; otherwise intent stays null and
                // nothing is started.
                if (isLoggedIn(this)) {
                    intent = new Intent(SettingsActivity.this, AdviceActivity.class);//跳转到意见反馈界面
                }
                break;
            case R.id.ll_falv://法律

                /*
                    跳转到软件授权协议,传值进行判断
                 */
                intent = new Intent(SettingsActivity.this, UserProvisionActivity.class);//软件协议
                // Both agreement rows open UserProvisionActivity; the only difference between them
                // is the "service_flag" extra, "2" here and "1" for the privacy row.
                intent.putExtra("service_flag", "2");
                break;
            case R.id.ll_92yisi:

                /*
                    跳转到软件授权协议,传值进行判断
                 */
                intent = new Intent(SettingsActivity.this, UserProvisionActivity.class);//软件协议
                intent.putExtra("service_flag", "1");
                break;
            case R.id.ll_ruanjian://清除缓存
                clearCache();
                break;
            case R.id.tuichu:
                if (isLoggedIn(this)) {
                    logout();
                }
                break;

            case R.id.favourableComment_ll://跳转到应用市场好评
                openAppMarket(this);

                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById lookups depend on it.
        setContentView(R.layout.activity_setings);
        initViews();
        loadCacheSize();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh pages when we come back to this page
        if (UserInfoBean.getInstance().getUserId() != null) {
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            logoutLayout.setVisibility(View.GONE);
        }
    }
}
