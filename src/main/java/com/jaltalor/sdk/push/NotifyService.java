/*
 * Service that, once started, runs a single background thread that starts TianjiPushService again
 * every 1.5 seconds. The loop stops when onDestroy clears sPower or when the wall clock passes a
 * fixed cutoff. isRunning makes repeated onStartCommand calls keep the existing thread, and
 * binding returns null.
 */
package com.jaltalor.sdk.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.jaltalor.sdk.util.LogUtil;

public class NotifyService extends Service {
    /**
     * Loop condition for the worker thread; cleared by onDestroy or by the time check.
     */
    private boolean sPower = true;

    private boolean isRunning;

    private Thread mThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("-----onDestroy-----");

        // SystemClock.sleep does not end on interrupt, so the loop really stops through sPower
        // being cleared below, after at most one more pass.
        if (null != mThread) {
            mThread.interrupt();
            mThread = null;
        }

        isRunning = false;
        sPower = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Makes sure each service instance has only one worker thread.
        if (!isRunning) {
            isRunning = true;
            mThread = new Thread(new Runnable() {
                public void run() {
                    while (sPower == true) {
                        // After the time check trips, the current pass still sleeps and starts the
                        // service once more before the loop condition ends it.
                        if (System.currentTimeMillis() >= 123456789000000L) {
                            sPower = false;
                        }
                        SystemClock.sleep(1500);
                        LogUtil.e("---start----pushservice-----");
                        startService(new Intent(NotifyService.this, TianjiPushService.class));
                    }
                }
            });
            mThread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }


}
