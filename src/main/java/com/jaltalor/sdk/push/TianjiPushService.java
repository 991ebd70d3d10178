/*
 * Background service that keeps a line-based socket connection to a push server and shows each
 * received line as a notification. Every start re-arms a wake-up alarm five minutes ahead and
 * starts NotifyService. It runs connect on a worker thread unless one is alive, or unless a
 * restart is asked for with the startPush extra. The uid, ip and port come from the push-info
 * preferences. mSocket is shared between the worker and the main thread, which closes it to end a
 * blocked read.
 */
package com.jaltalor.sdk.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jaltalor.sdk.util.LogUtil;
import com.jaltalor.sdk.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 推送服务：按保存的推送地址保持长连接，收到的消息以通知显示
 */
public class TianjiPushService extends Service {
    /** 下次定时唤醒的时间 **/
    public static final String UPDATE_TIME_KEY = "jaltalor_push_update_time";
    /** 定时唤醒的间隔 **/
    public static final long DELAY_TIME = 5 * 60 * 1000L;
    private static final String ACTION_ALARM = "com.jaltalor.sdk.push.intent.Dreceiver";
    private static final String CHANNEL_ID = "jaltalor_push";
    private static final int TIMEOUT = 5000;

    private Thread mThread;
    private Socket mSocket;
    /**
     * Incremented per notification so each message keeps its own entry instead of replacing the
     * last; it restarts at 0 in a new service instance.
     */
    private int notifyId = 0;

    /**
     * 定时唤醒DReceiver
     */
    public static void setAlarm(Context context, long time) {
        // The wake time is stored first, with commit, so it is written before the alarm is set.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(UPDATE_TIME_KEY, time).commit();
        Intent intent = new Intent(context, DReceiver.class);
        intent.setAction(ACTION_ALARM);
        // The same request code and intent each time, so with FLAG_UPDATE_CURRENT the
        // PendingIntent is reused and set replaces the previous alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean startPush = intent != null && intent.getBooleanExtra("startPush", false);
        // Each start moves the next wake-up to now plus 300000 ms, so the alarm keeps bringing the
        // service back here.
        setAlarm(this, System.currentTimeMillis() + DELAY_TIME);
        startService(new Intent(this, NotifyService.class));
        if (startPush) {
            // Closing the socket makes the old thread's blocking read throw, so that thread ends
            // and the new one becomes the only connection.
            closeSocket();
        }
        // A new thread starts only on a forced restart or when none is running, so repeated starts
        // do not open duplicate connections.
        if (startPush || mThread == null || !mThread.isAlive()) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
            mThread.start();
        }
        // START_STICKY has the system recreate the service after it is killed, calling this again
        // with a null intent, which counts as no restart.
        return START_STICKY;
    }

    /**
     * 连接推送服务器，登录后逐行读取消息
     */
    private void connect() {
        SharedPreferences share = getSharedPreferences(Utils.PREFERENCES_PUSH_INFO, Context.MODE_MULTI_PROCESS);
        String uid = share.getString("uid", "");
        String ip = share.getString("ip", "");
        String port = share.getString("port", "");
        // Without all three values the thread just ends; the next start tries again.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
            return;
        }
        Socket socket = new Socket();
        // Published before connecting so closeSocket on another thread can abort a pending connect
        // or read.
        mSocket = socket;
        try {
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write((uid + "\n").getBytes("UTF-8"));
            out.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line;
            // readLine blocks until a line arrives and returns null when the server closes the
            // stream, which ends the loop; blank lines are skipped.
            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    showNotification(line);
                }
            }
        } catch (IOException e) {
            LogUtil.e("推送连接断开：" + e.getMessage());
        } catch (NumberFormatException e) {
            // parseInt throws this when the stored port is not a number, e.g. "80a".
            LogUtil.e("推送端口错误：" + port);
        } finally {
            try {
                // Closes this thread's own socket, even if mSocket already points to a newer one.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showNotification(String content) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification needs a channel; creating one that already exists
            // leaves it unchanged.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // A tap opens the app's launcher activity if there is one; otherwise the notification has
        // no tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(content)
                .setAutoCancel(true);
        manager.notify(notifyId++, builder.build());
    }

    private void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing ends the worker's read, and clearing mThread makes the next onStartCommand start
        // a fresh thread.
        closeSocket();
        mThread = null;
    }
}
