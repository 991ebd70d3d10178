/*
 * A switch that reports every checked-state change to a listener as toggleToOn or toggleToOff,
 * while callers set the shown state through setOpened, which goes through setChecked.
 */
package com.dornedex.recycle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.lorlebex.recovery.view.UISwitchButton;

/**
 * 开关：切换时通知监听者，开关状态由监听者用setOpened设置
 */
public class SwitchView extends UISwitchButton {

	public interface OnStateChangedListener {
		void toggleToOn(SwitchView view);

		void toggleToOff(SwitchView view);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpened(boolean opened) {
		setChecked(opened);
	}

	/**
	 * Replaces any earlier checked-change listener. Since setChecked fires this callback when the
	 * state really changes, a setOpened call to a new state also reaches the listener. The
	 * listener is called without a null check.
	 */
	public void setOnStateChangedListener(final OnStateChangedListener listener) {
		setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					listener.toggleToOn(SwitchView.this);
				} else {
					listener.toggleToOff(SwitchView.this);
				}
			}
		});
	}
}
