/*
 * Shows a web page in a ProgressWebView under a title bar, and lets both the user and the page
 * trigger a share of it. loadIntentData reads the launch extras, loads the url and, when a user
 * token exists, writes user id and token cookies for the page's host. Each title callback rebuilds
 * shareData and reveals the share button. The page can also replace shareData through the
 * JavaScript object "androidObj". share() loads the share image on a worker thread and passes the
 * bitmap back through ActivityHandler to the main thread. ShareHelper then shares it, and the
 * result code is handed to the page's shareFinish function. Login and file-chooser results come
 * back through onActivityResult.
 */
package com.dornedex.recycle.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.SharedBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.api.BaseAPI;
import com.dornedex.recycle.image.ImageLoaderUtil;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.util.AvatarStore;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.ShareHelper;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.util.UriUtil;
import com.dornedex.recycle.view.ProgressWebView;

import java.io.File;
import java.lang.ref.WeakReference;

public class BaseWebActivity extends BaseActivity implements View.OnClickListener,
        ShareHelper.ShareListener,
        ProgressWebView.WebTitleListener {

    private TextView titleView;
    private ProgressWebView webView;
    private LinearLayout backContainer;
    private LinearLayout rightContainer;
    private String url;
    private String imgUrl;
    private String title;
    private ShareHelper shareHelper;
    /**
     * 分享的数据
     */
    public SharedBean shareData;
    /**
     * The handler is created while the activity is constructed, so it posts to the main thread.
     * Because it is a static class holding only a WeakReference, a pending message does not keep a
     * destroyed activity in memory.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    public static void start(Context context, String url) {
        BaseWebActivity.start(context, url, null);
    }

    public static void start(Context context, String url, String title) {
        BaseWebActivity.start(context, url, title, null);
    }

    public static void start(Context context, String url, String title, String imgUrl) {
        BaseWebActivity.start(context, url, title, imgUrl, null);
    }

    /**
     * The shorter overloads pass null for the extras they omit. A null shareUrl makes
     * prepareShareData use the loaded url instead.
     */
    public static void start(Context context, String url, String title, String imgUrl,
            String shareUrl) {
        Intent intent = new Intent(context, BaseWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("imgUrl", imgUrl);
        context.startActivity(intent);
    }

    private void initShare() {
        // This activity implements ShareHelper.ShareListener, so share results arrive in
        // onShareFinished, which relays the code to the page.
        shareHelper = ShareHelper.create(this);
        shareHelper.attach(this);
    }

    private static class ActivityHandler extends Handler {
        private WeakReference<BaseWebActivity> activityRef;

        public ActivityHandler(BaseWebActivity activity) {
            this.activityRef = new WeakReference<BaseWebActivity>(activity);
        }

        public BaseWebActivity getActivity() {
            return activityRef.get();
        }

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The bitmap arrives after a network load, so the activity may already be gone
                    // or finishing by then. In that case the share is dropped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        break;
                    }
                    Bitmap bitmap = (Bitmap) msg.obj;
                    getActivity().shareHelper.share(getActivity(), getActivity().shareData, bitmap);
                    break;
                default:
                    break;
            }
        }
    }

    @Override public void onShareFinished(int code) {
        notifyShareFinished(code);
        Log.d("BaseWebActivity", "-------------->shareFinish()");
    }

    @Override public void onTitleReceived(String title) {
        // A title passed at launch wins over the page title. A 23-character launch title, for
        // example, is shown as its first 10 characters. If both are empty, the field falls back to
        // webView.getTitle(), which is stored but not shown.
        if (TextUtils.isEmpty(this.title)) {
            this.title = title;
        }
        if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(this.title.length() > 10 ? this.title.substring(0, 10) : this.title);
        } else {
            this.title = webView.getTitle();
        }
        // shareData is rebuilt on every title callback from the current url, title and imgUrl
        // fields. Values set by showShareView live in those same fields, so they survive the
        // rebuild. The only exception is that a shareUrl launch extra still replaces url.
        prepareShareData();
        rightContainer.setVisibility(View.VISIBLE);
    }

    /**
     * js监听器，供HTML层调用
     */
    public class JsBridge {

        /**
         * Logged in here means a UserInfoBean instance with a non-empty token id, which is the
         * same test isLoggedIn uses.
         */
        @JavascriptInterface public boolean isLogin() {
            return UserInfoBean.getInstance() != null && !TextUtils.isEmpty((UserInfoBean.getInstance()
                    .getTokenId()));
        }

        @JavascriptInterface public void login() {
            Intent intent = new Intent(BaseWebActivity.this, NewLoginActivity.class);
            // Request code 1 is answered in onActivityResult, which syncs cookies and calls the
            // page's loginFinish.
            startActivityForResult(intent, 1);
        }

        @JavascriptInterface public void showShareView(final String json) {
            // Methods marked @JavascriptInterface are called on a WebView thread, not the UI
            // thread. Posting to the handler moves the parse and share onto the main thread.
            handler.post(new Runnable() {
                @Override public void run() {
                    // The page's JSON replaces shareData and also overwrites url, title and
                    // imgUrl. That means imgPath decides whether share() first loads a bitmap.
                    BaseWebActivity.this.shareData = JsonUtil.fromJson(json, SharedBean.class);
                    url = shareData.getUrl();
                    title = shareData.getTitle();
                    imgUrl = shareData.getImgPath();
                    Log.d("BaseWebActivity", "--------------->showShareView()" + url);
                    share();
                }
            });
        }
    }

    @SuppressLint("JavascriptInterface")
    private void setListeners() {
        webView.setOnKeyListener(keyListener);
        JsBridge jsBridge = new JsBridge();
        // Pages call these methods under the name "androidObj", so renaming it breaks every page
        // script that uses it.
        webView.addJavascriptInterface(jsBridge, "androidObj");
        backContainer.setOnClickListener(this);
        rightContainer.setOnClickListener(this);
    }

    private void loadIntentData() {
        Intent i = getIntent();
        url = i.getStringExtra("url");
        imgUrl = i.getStringExtra("imgUrl");
        title = i.getStringExtra("title");
        Bundle bundle = i.getExtras();
        // The cookies are written only when a token exists. A guest user gets the page without
        // them.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            if (isLoggedIn(this)) {
                syncCookies();
            }
        } else {
            if (bundle != null) {
                url = bundle.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                    if (isLoggedIn(this)) {
                        syncCookies();
                    }
                }
            }
        }
    }

    private void prepareShareData() {
        shareData = new SharedBean();
        // A shareUrl launch extra takes priority; otherwise the page's current url is shared.
        shareData.setUrl(getIntent().getStringExtra("shareUrl") == null ? url : getIntent()
                .getStringExtra("shareUrl"));
        shareData.setContent(title);
        shareData.setTitle(title);

        // An absolute http or https image url is kept as is. Anything else is treated as a path
        // relative to BaseAPI.BASE_URL; for example, "img/a.png" becomes BASE_URL + "img/a.png".
        if (URLUtil.isHttpUrl(imgUrl) || URLUtil.isHttpsUrl(imgUrl)) {
            shareData.setImgPath(imgUrl);
        } else {
            shareData.setImgPath(BaseAPI.BASE_URL + imgUrl);
        }

    }

    private void initViews() {
        backContainer = (LinearLayout) findViewById(R.id.head_come_back_ll);
        titleView = (TextView) findViewById(R.id.head_title_tv);
        rightContainer = (LinearLayout) findViewById(R.id.head_right_ll);
        webView = (ProgressWebView) findViewById(R.id.base_webview);
        webView.setWebViewTitle(this);
    }

    @Override public boolean isLoggedIn(BaseActivity activity) {
        return UserInfoBean.getInstance() != null && !TextUtils.isEmpty((UserInfoBean.getInstance()
                .getTokenId()));
    }

    private void notifyLoginFinished() {
        // This calls a global loginFinish function that the loaded page has to define.
        webView.loadUrl("javascript:loginFinish()");
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1:
                //登录回调
                if (UserInfoBean.getInstance().getTokenId() != null) {
                    ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT, "登录成功");
                    syncCookies();//同步cookie
                    notifyLoginFinished();//通知JS登录完成
                }
                break;
            case ProgressWebView.REQUEST_FILE_CHOOSER:
                //文件选择回调，无论是否选中都要回传结果
                if (AvatarStore.uploadCallback != null) {
                    // A result counts only when the chooser returned RESULT_OK with data; any
                    // other case reports null to the callback.
                    Uri uri =
                            intent != null && resultCode == RESULT_OK ? intent.getData()
                                    : null;
                    if (uri != null) {
                        //转换为文件Uri
                        String path = UriUtil.getPath(this, uri);
                        uri = Uri.fromFile(new File(path));
                        AvatarStore.uploadCallback.onReceiveValue(uri);
                        Log.d("BaseWebActivity", "onActivityResult: " + uri.getPath());
                    } else {
                        AvatarStore.uploadCallback.onReceiveValue(null);
                    }
                }
                break;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_come_back_ll:
                finish();
                break;
            case R.id.head_right_ll:
                share();
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);
        initViews();
        loadIntentData();
        setListeners();
        initShare();
    }

    private void syncCookies() {
        // CookieSyncManager.createInstance must run before CookieSyncManager.getInstance().sync()
        // is used on pre-Lollipop devices.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Every stored cookie is removed first, so after this method only the two cookies set
        // below remain.
        cookieManager.removeSessionCookie();//移除
        cookieManager.removeAllCookie();

        Uri uri = Uri.parse(url);
        if (uri != null) {
            cookieManager.setCookie(uri.getScheme() + "://" + uri.getHost(),
                    "92UID=" + UserInfoBean.getInstance().getUserId());
            cookieManager.setCookie(uri.getScheme() + "://" + uri.getHost(),
                    "92UTID=" + UserInfoBean.getInstance().getTokenId());
        } else {
            cookieManager.setCookie(BaseAPI.BASE_URL,
                    "92UID=" + UserInfoBean.getInstance().getUserId());
            cookieManager.setCookie(BaseAPI.BASE_URL,
                    "92UTID=" + UserInfoBean.getInstance().getTokenId());
        }
        // flush persists cookies on Lollipop and later, and CookieSyncManager.sync does the same
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        //cookie中含有令牌，只记录是否设置成功
        Log.d("BaseWebActivity", "setCookie: " + (cookieManager.getCookie(url) != null));
    }

    private void notifyShareFinished(int code) {
        // The integer code is placed directly into the script text, producing for example
        // javascript:shareFinish(0).
        webView.loadUrl("javascript:shareFinish(" + code + ")");
        Log.d("BaseWebActivity", "--------->shareFinish code=" + code);
    }

    /**
     * 返回监听器
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back handling happens on ACTION_DOWN: the web history goes one step back, and on the
            // first page the activity closes instead.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
            return false;
        }
    };

    @Override protected void onDestroy() {
        super.onDestroy();
        // This removes any queued share message (what 1), so a bitmap delivered after destruction
        // is not shared.
        handler.removeMessages(1);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    private void share() {
        // With an image url, the bitmap is loaded off the main thread from shareData.getImgPath(),
        // which is the BASE_URL-prefixed path, and is delivered as message 1. Without one, the
        // share runs at once with no bitmap. shareData must already exist in both cases.
        if (!TextUtils.isEmpty(imgUrl)) {
            new Thread(new Runnable() {
                @Override public void run() {
                    Bitmap bitmap = ImageLoaderUtil.loadBitmap(shareData.getImgPath());
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = bitmap;
                    handler.sendMessage(message);
                }
            }).start();
        } else {
            shareHelper.share(this, shareData, null);
        }
    }
}
