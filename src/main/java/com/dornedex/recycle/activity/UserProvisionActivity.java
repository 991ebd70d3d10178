/*
 * Shows one of two bundled HTML pages in a WebView and sets the title to match, chosen by the
 * "service_flag" intent extra.
 */
package com.dornedex.recycle.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.ui.base.BaseActivity;

public class UserProvisionActivity extends BaseActivity {

    private WebView webView;

    private void initBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advice_for_you);

        webView = (WebView) findViewById(R.id.webview);
        String tag = getIntent().getStringExtra("service_flag");
        // The constant goes on the left, so a missing extra (null) falls to the else branch rather
        // than throwing.
        if ("1".equals(tag)) {
            // 服务协议
            initTitleBar(getWindow().getDecorView(), R.string.more_servie_name_self_str,
                    this);
            webView.loadUrl("file:///android_asset/html/ys_android.html");
        } else {
            // 法律声明
            initTitleBar(getWindow().getDecorView(), R.string.more_falv_self, this);
            webView.loadUrl("file:///android_asset/html/falv_android.html");
        }
        initBackButton();
    }

}
