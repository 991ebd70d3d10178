/*
 * Hosts the app's four bottom tabs in a FragmentTabHost and handles the results that come back to
 * this activity. onCreate builds the tabs from three parallel arrays, gives the mall tab its own
 * click handler that checks login, and five seconds later asks the presenter for either a popup
 * advert or an update check. Presenter callbacks (onPopupInfo, onUpdateInfo, onNewestInfo) write
 * cache or preference flags that decide what later launches do. Activity results route picked or
 * captured images to the pending WebView file-chooser callbacks held statically in AvatarStore.
 * The back key is forwarded to a registered listener while the mall tab is current.
 */
package com.dornedex.recycle.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.ui.main.ContentFragment;
import com.lorlebex.recovery.view.dialog.CommentDialog;
import com.dornedex.recycle.RecoveryApp;
import com.dornedex.recycle.activity.NewLoginActivity;
import com.dornedex.recycle.activity.PopupWindowActivity;
import com.dornedex.recycle.bean.AppNewestBean;
import com.dornedex.recycle.bean.AppUpdateBean;
import com.dornedex.recycle.bean.PopupWindowBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.newmain.NewMainTabFragment;
import com.dornedex.recycle.service.DeviceInfo;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.ui.presenter.MainPresenter;
import com.dornedex.recycle.ui.presenter.MainPresenterImpl;
import com.dornedex.recycle.ui.view.MainView;
import com.dornedex.recycle.util.AvatarStore;
import com.dornedex.recycle.util.LocationHelper;
import com.dornedex.recycle.util.PhoneUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.UriUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 主页面
 *
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
public class MainTabHostActivity extends BaseActivity implements MainView {

    private FragmentTabHost tabHost;
    private LayoutInflater inflater;

    // 主要作用为间接重写onBackPressed(),监听事件中点击返回按钮响应的事件
    public interface BackKeyListener {
        /**
         * Called instead of finishing the activity when back is pressed on the mall tab; only one
         * listener is held, and each set call replaces the last.
         */
        public void onBackKey(int keyCode, KeyEvent event);
    }

    // tabFragments, tabIcons and tabTitles are parallel arrays: index i of each forms one tab, so
    // all three must keep the same length and order.
    private Class<?>[] tabFragments = {NewMainTabFragment.class,
            ContentFragment.class, MallTabFragment.class,
            MyTabFragment.class};
    private int[] tabIcons = {R.drawable.tab_host_item_index,
            R.drawable.tab_host_item_recycle, R.drawable.tab_host_item_mall,
            R.drawable.tab_host_item_my};
    // The titles are also the tab tags, and tabChangeListener compares the tag with "商城" to detect
    // the mall tab.
    private String[] tabTitles = {"主页", "回收", "商城", "我的"};

    private MainPresenter presenter;
    String appVersion;
    // Sent as the "type" and "userType" parameters of the update-check request.
    String typeCode="1";
    String userTypeCode="2";
    // Tracks whether the mall tab is current. It is updated on every tab change and read by
    // onKeyDown to decide where the back key goes.
    private boolean isShopTab = false;
    private BackKeyListener backKeyListener;

    // Must match the position of "商城" in tabTitles, which is index 2 in tabs 0 to 3.
    private int mallTabIndex = 2;
    // Created during construction on the main thread, so delayedPopupTask runs on the UI thread.
    private Handler handler=new Handler();
    // At most one network request per run. The popup goes first, and the update check only runs
    // once the popup flag is present in the cache.
    private Runnable delayedPopupTask=new Runnable() {
        @Override
        public void run() {
            String isPopup=cache.getAsString("isPopupWindow");
            String isCheck=cache.getAsString("isUpdateVersion");
            // A missing cache entry means the popup has not been fetched within the flag's
            // lifetime; onPopupInfo writes it when the reply arrives.
            if (isPopup == null){
                requestPopupWindow();
            }else if (isCheck == null){
                requestUpdateCheck();
            }
        }
    };


    /**
     * 拍照权限申请结果处理
     */
    private void requestCameraPermission(int grantResult) {
        // Handles one grant result. A denial with rationale asks again, and a denial without
        // rationale only shows a toast telling the user to change it in settings.
        switch (grantResult) {
            case PackageManager.PERMISSION_DENIED:
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainTabHostActivity.this,
                        Manifest.permission.CAMERA)) {
                    // The repeated request uses request code 17.
                    ActivityCompat.requestPermissions(
                            MainTabHostActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            17);
                } else {
                    Toast.makeText(MainTabHostActivity.this, "拍照权限被禁用，请在权限管理修改",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // Nothing further happens when camera access is granted.
            case PackageManager.PERMISSION_GRANTED:
                break;
        }
    }

    private void onFileChooserResult(int resultCode, Intent data) {
        // The array callback takes precedence; the single-Uri callback is only served when no
        // array callback is pending.
        if (AvatarStore.filePathCallbacks != null) {
            // A missing intent or any result other than RESULT_OK counts as cancellation.
            Uri selectedImage =
                    data != null && resultCode == RESULT_OK ?
                            data.getData() :
                            null;
            // The content Uri is turned into a filesystem path with UriUtil and handed back as a
            // file Uri. The path is also stored in AvatarStore.filePath for later use.
            if (selectedImage != null) {   //获取图片选择回调
                String picPath = UriUtil.getPath(MainTabHostActivity.this, selectedImage);
                Uri pathUri = Uri.fromFile(new File(picPath));
                AvatarStore.filePathCallbacks.onReceiveValue(new Uri[]{pathUri});
                AvatarStore.filePath = picPath;
                Log.d("MainTabHostActivity", "onActivityResult: " + picPath);
            } else { //点击取消后
                // A null reply tells the waiting chooser the pick was cancelled, and the callback
                // is cleared so it is not answered twice.
                AvatarStore.filePathCallbacks.onReceiveValue(null);
                AvatarStore.filePathCallbacks = null;
            }
        } else if (AvatarStore.filePathCallback != null) {
            // Same handling for the single-Uri callback, except the path is not saved in
            // AvatarStore.filePath.
            Uri selectedImage =
                    data != null && resultCode == RESULT_OK ?
                            data.getData() :
                            null;
            if (selectedImage != null) {
                String picPath = UriUtil.getPath(MainTabHostActivity.this, selectedImage);
                Uri pathUri = Uri.fromFile(new File(picPath));
                AvatarStore.filePathCallback.onReceiveValue(pathUri);
                Log.d("MainTabHostActivity", "onActivityResult: " + picPath);
            } else { //点击取消后
                AvatarStore.filePathCallback.onReceiveValue(null);
                AvatarStore.filePathCallback = null;
            }
        }
    }

    private View createTabView(int index) {
        // Inflated without a parent; index must be valid for both tabIcons and tabTitles.
        View view = inflater.inflate(R.layout.main_tab_item_view, null);
        ImageView icon = (ImageView) view.findViewById(R.id.imageview);
        icon.setImageResource(tabIcons[index]);
        TextView text = (TextView) view.findViewById(R.id.textview);
        text.setText(tabTitles[index]);
        return view;
    }

    private void openPopupWindow(PopupWindowBean bean) {


        String targetUrl = bean.getUrl();
        String state = bean.getState();
        // Both conditions are required: a non-empty URL and state "0". Any other state leaves the
        // popup closed even with a URL.
        if(!TextUtils.isEmpty(targetUrl)&&"0".equals(state)){//当返回的popupWindow url不为空是才弹出窗口
            Intent intent = new Intent(this, PopupWindowActivity.class);
            intent.putExtra("url", targetUrl);
            startActivity(intent);
        }

    }

    // Each change also sends a "main_bottom_nav" analytics event whose value is the tab tag, which
    // is the tab title.
    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String s) {
            // True only for the mall tab's tag; every other tab makes the back key finish the
            // activity.
            isShopTab = "商城".equals(s);
            MobclickAgent.onEvent(RecoveryApp.getInstance(), "main_bottom_nav", s);
        }
    };

    private void bindTabListener() {
        tabHost.setOnTabChangedListener(tabChangeListener);
    }

    private void onFileChooserSavedResult(int resultCode) {
        // Unlike onFileChooserResult, the returned Intent is ignored and the file Uri is built
        // from the path already held in AvatarStore.filePath.
        if (AvatarStore.filePathCallbacks != null) {

            if (resultCode == RESULT_OK) {   //获取图片选择回调
                // The path must have been set before this result arrives, or building the File
                // fails.
                String picPath = AvatarStore.filePath;
                Uri pathUri = Uri.fromFile(new File(picPath));
                AvatarStore.filePathCallbacks.onReceiveValue(new Uri[]{pathUri});
                Log.d("MainTabHostActivity", "onActivityResult: " + picPath);
            } else { //点击取消后
                AvatarStore.filePathCallbacks.onReceiveValue(null);
                AvatarStore.filePathCallbacks = null;
            }
        } else if (AvatarStore.filePathCallback != null) {


            if (resultCode == RESULT_OK) {
                String picPath = AvatarStore.filePath;
                Uri pathUri = Uri.fromFile(new File(picPath));
                AvatarStore.filePathCallback.onReceiveValue(pathUri);
                Log.d("MainTabHostActivity", "onActivityResult: " + picPath);
            } else { //点击取消后
                AvatarStore.filePathCallback.onReceiveValue(null);
                AvatarStore.filePathCallback = null;
            }
        }
    }

    private void initPresenter() {
        // The presenter is created right away, long before the 5000 ms delay ends, so
        // delayedPopupTask can always use it.
        presenter = new MainPresenterImpl(getApplicationContext(), this);

        // Runs delayedPopupTask after 5000 ms; onDestroy removes it so it cannot fire after the
        // activity is gone.
        handler.postDelayed(delayedPopupTask,5000);

    }

    private void requestPopupWindow() {
        //弹框广告接口数据
        RequestParams params = new RequestParams();
        // User id, token and device token all come from the UserInfoBean singleton as they are at
        // request time, so they may be empty before login.
        params.put("userId", UserInfoBean.getInstance().getUserId());
        params.put("tokenId", UserInfoBean.getInstance().getTokenId());
        params.put("deviceToken", UserInfoBean.getInstance().getDeviceToken());
        // The reply arrives through onPopupInfo.
        presenter.loadPopupWindow(false, params);
    }

    private void initViews() {
        appVersion = DeviceInfo.getVersionName(this);//获取当前软件版本号
        inflater = LayoutInflater.from(this);
        // tabHost.setup must come before any addTab, which is why setupTabs runs after it.
        tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        setupTabs();
        // Must follow setupTabs, because the mall tab's child view exists only after its tab has
        // been added.
        bindMallTabClick();
    }

    /**
     * 点击“商城”Tab，已登录则跳转至商城首页，否则先登录
     */
    private void bindMallTabClick() {
        TabWidget tabs = tabHost.getTabWidget();
        // Tab child views are indexed in the order setupTabs added them.
        View mallTabView = tabs.getChildTabViewAt(mallTabIndex);
        mallTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged in means a non-empty token. A logged-in user goes straight to the
                // activity built by cn.com.duiba.credits.a.a; anyone else is sent to login first.
                if (isLoggedIn()) {
                    startActivity(cn.com.duiba.credits.a.a(MainTabHostActivity.this));
                } else {
                    Intent intent = new Intent(MainTabHostActivity.this, NewLoginActivity.class);
                    intent.putExtra("loginout", "out");
                    // Request code 21 lets onActivityResult open the same mall activity once login
                    // returns RESULT_OK.
                    startActivityForResult(intent, 21);
                }
            }
        });
    }

    private void setupTabs() {
        int count = tabFragments.length;
        for (int i = 0; i < count; i++) {
            // The title doubles as the tab tag, the value onTabChanged receives.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i])
                    .setIndicator(createTabView(i));
            // No arguments Bundle is passed, so each fragment gets null arguments.
            tabHost.addTab(tabSpec, tabFragments[i], null);
        }
    }

    private void clearFileChooserCallbacks() {
        // Here the single-Uri callback is checked first, the reverse of the order in the result
        // handlers. Whichever is pending gets null and is cleared.
        if (AvatarStore.filePathCallback != null) {
            AvatarStore.filePathCallback.onReceiveValue(null);
            AvatarStore.filePathCallback = null;
        } else if (AvatarStore.filePathCallbacks != null) {
            AvatarStore.filePathCallbacks.onReceiveValue(null);
            AvatarStore.filePathCallbacks = null;
        }
    }

    private void requestUpdateCheck() {
        //版本更新接口数据
        RequestParams params = new RequestParams();
        // appVersion was read in initViews, which runs before the presenter exists, so it is set
        // by the time this request is built.
        params.put("type", typeCode);
        params.put("userType", userTypeCode);
        params.put("version", appVersion);
        presenter.checkUpdate(params);
    }

    // Usually called by the fragment that wants the back key on the mall tab; passing null makes
    // back on that tab do nothing.
    public void setBackKeyListener(BackKeyListener listener) {
        this.backKeyListener = listener;
    }

    public boolean isLoggedIn() {
        // Login state is judged only by a non-empty token in UserInfoBean; there is no expiry
        // check here.
        return !TextUtils.isEmpty(UserInfoBean.getInstance().getTokenId());
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 16 to 19 belong to the WebView file-chooser flow and 21 to the mall login started
        // by bindMallTabClick.
        switch (requestCode) {
            case 16:
                // Code 16 reads the stored path rather than the returned Intent.
                onFileChooserSavedResult(resultCode);
                break;
            case 17:
                // Codes 17 and 18 read the picked image from the returned Intent.
                onFileChooserResult(resultCode, data);
                break;
            case 18:
                onFileChooserResult(resultCode, data);
                break;
            case 19:
                // Code 19 only answers the pending callback with null.
                clearFileChooserCallbacks();
                break;
            case 21:
                // The mall opens only after a successful login; a cancelled login leaves the user
                // on the current tab.
                if (resultCode == RESULT_OK) {
                    startActivity(cn.com.duiba.credits.a.a(this));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_host);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // initViews builds the tabs, initPresenter creates the presenter and schedules the delayed
        // request, and the tab listener is attached last, once the tabs exist.
        initViews();
        initPresenter();
        bindTabListener();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops the 5-second request from touching a destroyed activity.
        handler.removeCallbacks(delayedPopupTask);
        LocationHelper.getInstance().release();
    }

    /**
     * 在商城页时把返回键交给监听者处理，否则结束页面；其他按键照常处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // On the mall tab, back is consumed (true) even when no listener is set, so the activity
        // stays open.
        if (isShopTab) {
            if (backKeyListener != null) {
                backKeyListener.onBackKey(keyCode, event);
            }
            return true;
        } else {
            // Elsewhere, back finishes the activity directly and returns false.
            finish();
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 277 is handled, and only its first grant result is examined.
            case 277:
                if (grantResults.length > 0) {
                    requestCameraPermission(grantResults[0]);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdateInfo(AppUpdateBean updateBean) {
        // The flag is cached before the null check, so a null reply also suppresses further update
        // checks while the entry lives.
        cache.put("isUpdateVersion","true",86400);
        if(updateBean!=null){
            // The bean is handed to a DeviceInfo, which is then started.
            DeviceInfo updateInfo=new DeviceInfo(this,updateBean);
            updateInfo.start();
        }
    }

    @Override
    public void onPopupInfo(PopupWindowBean bean) {
        // Written before the null check, so the next delayed task moves on to the update check
        // even when no popup was returned.
        cache.put("isPopupWindow","true",86400);
        if (bean != null) {
            // openPopupWindow still filters on URL and state before showing anything.
            openPopupWindow(bean);
        }
    }
    private void showEvaluateDialog(){
        // AppUpdateBean is reused only to carry the dialog's title, text and button labels.
        AppUpdateBean evaluateBean=new AppUpdateBean();
        evaluateBean.setTitle("给个好评呗~");
        evaluateBean.setRemarks("92回收邀请您对我们评价，让我们做得更好。感谢您对环保的支持！");
        evaluateBean.setCancel("忽略");
        evaluateBean.setCommit("去评价");
        final CommentDialog commentDialog=new CommentDialog(this);
        commentDialog.build();
        commentDialog.setData(evaluateBean);
        commentDialog.setCancelEnabled(false);
        commentDialog.setListener(new CommentDialog.CommentDialogListener() {
            @Override
            public void onCancel() {
                // Cancelling increments the stored counter, e.g. 2 becomes 3, which moves
                // onNewestInfo to its next non-dialog step.
                int openNumber= PrefsUtil.getInt("openAppNumbers",1);
                PrefsUtil.putInt("openAppNumbers",(openNumber+=1));
                commentDialog.dismissDialog();

                Log.e("MainTabHostActivity", "cancel: "+openNumber);
            }

            @Override
            public void onCommit() {
                PhoneUtil.goToMarket(MainTabHostActivity.this);
                // Once set, isEvaluate stops onNewestInfo from ever showing the dialog again.
                PrefsUtil.putBoolean("isEvaluate",true);
                commentDialog.dismissDialog();
            }
        });
        commentDialog.showDialog();
    }

    @Override
    public void onNewestInfo(AppNewestBean newestBean) {
        if(newestBean!=null){
            // Prompting happens only when the server sends "1" and the user has not already gone
            // to rate the app.
            boolean is_evaluate=PrefsUtil.getBoolean("isEvaluate",false);
            if(newestBean.getIsEvaluate().equals("1")&&!is_evaluate){
                // The launch counter defaults to 1 when unset.
                int openNumbers= PrefsUtil.getInt("openAppNumbers",1);
                // Odd values 1, 3 and 5 only step the counter; even values 2, 4 and 6 show the
                // dialog and rely on its cancel to step it. Trace: 1→2, dialog at 2, cancel→3, →4,
                // dialog, cancel→5, →6, dialog, cancel→7.
                switch (openNumbers){
                    case 1:
                        openNumbers+=1;
                        PrefsUtil.putInt("openAppNumbers",openNumbers);
                        break;
                    case 2:
                        showEvaluateDialog();
                        break;
                    case 3:
                        openNumbers+=1;
                        PrefsUtil.putInt("openAppNumbers",openNumbers);
                        break;
                    case 4:
                        showEvaluateDialog();
                        break;
                    case 5:
                        openNumbers+=1;
                        PrefsUtil.putInt("openAppNumbers",openNumbers);
                        break;
                    case 6:
                        showEvaluateDialog();
                        break;
                    default:
                        // Above 6 the key is removed, so the next call reads the default 1 and the
                        // cycle restarts; values 0 or below match no case and change nothing.
                        if(openNumbers>6){
                            PrefsUtil.remove("openAppNumbers");
                        }
                        break;
                }

                // Logs the value read this call, plus one on odd steps; a cancel in the dialog
                // later does not change this logged number.
                Log.e("MainTabHostActivity", "showEvaluateDialog:+++++++++++++++++++++++++ "+openNumbers);
            }
        }
    }


}
