/*
 * Broadcast receiver that starts TianjiPushService for any broadcast it gets. For its own action,
 * it reads a saved time from default shared preferences. Once that time is reached, it asks
 * TianjiPushService.setAlarm for the next alarm at now plus DELAY_TIME, so the value stored under
 * UPDATE_TIME_KEY decides when rescheduling happens.
 */
package com.jaltalor.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

/**
 * PackageName:com.jaltalor.sdk.push
 */
public class DReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        // Runs for every delivered intent, before the action is checked.
        context.startService(new Intent(context, TianjiPushService.class));

        if (null != intent && intent.getAction().equals("com.jaltalor.sdk.push.intent.Dreceiver")) {
            // When no time is stored, the default is the current time, which makes the delay 0.
            long compareTime = PreferenceManager.getDefaultSharedPreferences(context).
                    getLong(TianjiPushService.UPDATE_TIME_KEY, new Date().getTime());

            /** 如果时间比较，定时时间小于当前时间， 马上启动即可；否则，按定时走。 **/
            long delayMillis = compareTime - new Date().getTime() > 0 ?
                    compareTime - new Date().getTime() : 0;

            // A stored time 5000 ms ahead gives delayMillis 5000, and a past time gives 0. The
            // Handler is bound to the looper of the thread running onReceive.
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TianjiPushService.setAlarm(context, new Date().getTime() + TianjiPushService.DELAY_TIME);
                    }
                }, delayMillis);

            } catch (Exception e) {
                Log.e("DReceiver", "----error-----");
            }
        }

    }
}
