/*
 * Shows a long toast with the not-connected message whenever a broadcast arrives and PhoneUtil
 * reports no usable network; when a network is available it does nothing.
 */
package com.dornedex.recycle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.util.PhoneUtil;
import com.dornedex.recycle.util.ToastUtil;

/**
 * 网络状态检测
 *
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected= PhoneUtil.isNetworkAvailable(context);

        // Only the disconnected case gets feedback, so a broadcast that finds the network restored
        // shows nothing.
        if (!isConnected){
            ToastUtil.getInstance(context).showToast(Toast.LENGTH_LONG,R.string.not_internet_now);
        }

    }
}
