/*
 * On each broadcast it runs the network check and, when no connection is reported, shows a long
 * toast with the no-internet string; when the network is available it does nothing.
 */
package com.lorlebex.recovery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.util.PhoneUtil;
import com.dornedex.recycle.util.ToastUtil;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!PhoneUtil.isNetworkAvailable(context)) {
			ToastUtil.getInstance(context).showToast(Toast.LENGTH_LONG, R.string.not_internet_now);
		}
	}
}
