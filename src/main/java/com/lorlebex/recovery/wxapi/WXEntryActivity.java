/*
 * Activity whose behaviour is wholly inherited from AbsWXCallbackActivity, as it declares no
 * members.
 */
package com.lorlebex.recovery.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
