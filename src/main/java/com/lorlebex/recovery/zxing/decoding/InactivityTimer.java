/*
 * Finishes the given activity after five minutes without a call to onActivity. The countdown
 * starts in the constructor and runs on the main looper; shutdown cancels it.
 */
package com.lorlebex.recovery.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 描述: 扫描界面一段时间没有操作就关闭
 */
public final class InactivityTimer {

	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	/**
	 * 重新开始计时
	 */
	public void onActivity() {
		// Removing first keeps a single pending task, so each call moves the deadline back instead
		// of adding another finish.
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
