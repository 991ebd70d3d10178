// Stand-in for the DCloud WeChat sign-in callback: the activity WeChat opens (as <package>.wxapi.WXEntryActivity)
// to hand back a sign-in result. No WeChat stands behind the stand-in, so it has no result to pass on and
// closes at once.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
