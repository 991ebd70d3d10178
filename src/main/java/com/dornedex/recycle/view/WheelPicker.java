/*
 * Popup with a cancel/confirm bar above a NumberPicker whose rows show the given strings. The
 * picker's value is an index into options, and confirm passes options[value] to the listener, if
 * one is set, before dismissing. Callers build it, may set a listener, then show it.
 */
package com.dornedex.recycle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 底部弹出的滚轮选择框，点确定回调选中的文字
 */
public class WheelPicker extends PopupWindow {

	private String[] options;
	private NumberPicker picker;
	private OnPickListener onPickListener;

	public WheelPicker(Context context, int arrayId) {
		// Loads the string-array resource and hands it to the array constructor.
		this(context, context.getResources().getStringArray(arrayId));
	}

	public WheelPicker(Context context, String[] options) {
		super(context);
		this.options = options;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		TextView cancel = createButton(context, "取消", Gravity.LEFT);
		TextView sure = createButton(context, "确定", Gravity.RIGHT);
		bar.addView(cancel);
		bar.addView(sure);
		layout.addView(bar);

		picker = new NumberPicker(context);
		picker.setMinValue(0);
		// The value range is 0 to options.length-1, so each picker value maps straight to one
		// option; three options give values 0, 1 and 2.
		picker.setMaxValue(options.length - 1);
		picker.setDisplayedValues(options);
		// Without wrapping, scrolling stops at the first and last option instead of cycling.
		picker.setWrapSelectorWheel(false);
		// Blocks focus on the picker's inner text field so no soft keyboard opens and rows are
		// chosen only by scrolling.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		layout.addView(picker, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPickListener != null) {
					// Reads the index at click time and maps it back to its string.
					onPickListener.onPick(WheelPicker.this.options[picker.getValue()]);
				}
				dismiss();
			}
		});

		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable together with a background drawable let Back or a touch
		// outside the popup dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	private TextView createButton(Context context, String text, int gravity) {
		TextView button = new TextView(context);
		// 12dp in pixels, e.g. 36 px at density 3.0.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		button.setPadding(padding, padding, padding, padding);
		button.setGravity(gravity);
		button.setText(text);
		button.setTextColor(Color.parseColor("#4caf50"));
		// Width 0 with weight 1 gives both buttons equal halves of the bar, and the gravity pushes
		// each text to its own end.
		button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setOnPickListener(OnPickListener onPickListener) {
		this.onPickListener = onPickListener;
	}

	public interface OnPickListener {
		void onPick(String result);
	}
}
