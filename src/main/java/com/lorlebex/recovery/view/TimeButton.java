/*
 * Makes a button that, once clicked, disables itself and counts down in whole seconds before
 * enabling again. It registers itself as its own click listener and stores any other listener set
 * later. onClick runs that listener first, then starts the timer when countdownEnabled is true.
 * The timer is cancelled when a new countdown starts, when setStopTheBtn is called and when the
 * view leaves the window.
 */
package com.lorlebex.recovery.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lorlebex.recovery.R;

/**
 * 获取验证码的倒计时按钮
 */
public class TimeButton extends Button implements View.OnClickListener {
	private long lenght = 60 * 1000;// 倒计时长度
	private String textAfter;
	private String textBefore;
	private boolean countdownEnabled = true;
	private OnClickListener mOnClickListener;
	private CountDownTimer timer;

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		textAfter = context.getString(R.string.zhuc_getcode_re_send);
		textBefore = context.getString(R.string.zhuc_getcode);
		setOnClickListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Only the button itself goes into the real listener slot. Any other listener is kept and
		// called from onClick, so callers cannot replace the countdown handling.
		if (l instanceof TimeButton) {
			super.setOnClickListener(l);
		} else {
			mOnClickListener = l;
		}
	}

	@Override
	public void onClick(View v) {
		// 先交给页面处理（页面会决定是否开始倒计时）
		if (mOnClickListener != null) {
			mOnClickListener.onClick(v);
		}
		if (countdownEnabled) {
			startTimer();
		}
	}

	private void startTimer() {
		stopTimer();
		setClickable(false);
		// With the default 60000 ms, the first label is 60 followed by textAfter.
		setText(lenght / 1000 + textAfter);
		timer = new CountDownTimer(lenght, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				setText(millisUntilFinished / 1000 + textAfter);
			}

			@Override
			public void onFinish() {
				timer = null;
				setClickable(true);
				setText(textBefore);
			}
		};
		timer.start();
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** 停止倒计时 */
	public void setStopTheBtn() {
		stopTimer();
		setClickable(true);
	}

	/** 点击后是否开始倒计时 */
	public void setCountdownEnabled(boolean enabled) {
		this.countdownEnabled = enabled;
	}

	/** 倒计时时显示在秒数后面的文字 */
	public TimeButton setTextAfter(String text) {
		this.textAfter = text;
		return this;
	}

	/** 倒计时前（结束后）显示的文字 */
	public TimeButton setTextBefore(String text) {
		this.textBefore = text;
		if (timer == null) {
			setText(textBefore);
		}
		return this;
	}

	/** 倒计时长度（毫秒） */
	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTimer();
		super.onDetachedFromWindow();
	}
}
