/*
 * Shows a titled screen and initializes the Jaltalor SDK with an empty app uid and location,
 * registering the activity as its listener. On success it toasts the returned URL and channel
 * information, then builds channel-list and news-list URLs that are only logged. Errors are logged
 * and nothing else happens.
 */
package com.dornedex.recycle.activity;

import android.os.Bundle;

import com.jaltalor.sdk.JaltalorServiceListener;
import com.jaltalor.sdk.openapi.JaltalorApi;
import com.jaltalor.sdk.openapi.JaltalorServiceConfig;
import com.lorlebex.recovery.R;
import com.dornedex.recycle.util.LogUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;

public class NewsPushActivity extends BaseActivity implements JaltalorServiceListener {

    private void initViews() {
        initTitleBar(getWindow().getDecorView(),"阅读新闻");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_push);
        initViews();

        // Runs after the views are set up. The result arrives later through onSuccess or onError.
        JaltalorApi.init(this, JaltalorServiceConfig.newBuilder()
                .setAppUid("")
                .setJaltalorServiceListener(this)
                .setLocation("")
                .build());

    }

    @Override public void onError(String s, int i) {
        // Only the numeric code is logged; the message string s is not used.
        LogUtil.log("NewsPushActivity","---------->s="+i);
    }

    @Override public void onSuccess(String url, String defaultChannelId, String defaultChannelName) {
        String toastText = url + ";" + defaultChannelId + ";" + defaultChannelName;
        LogUtil.log("NewsPushActivity","---------->url="+url);
        ToastUtil.show(this,toastText);
        // Both URLs built here are only written to the log and never opened.
        String channelListUrl = JaltalorApi.getChannelListUrl(this, defaultChannelId);
        LogUtil.log("NewsPushActivity","---------->channelListUrl="+channelListUrl);
        String newsListUrl = JaltalorApi.getNewsListUrl(this, defaultChannelId, "0", "0", "00049");
        LogUtil.log("NewsPushActivity","---------->newsListUrl="+newsListUrl);

    }
}
