/*
 * Builds a bottom sheet dialog in code: a hidden title, a column of option rows and a separate
 * cancel row, all TextViews from createItemView. init creates the views and the Dialog, so it must
 * run before the setters, addSheetItem and build. build only shows the dialog. Clicking an option
 * calls its listener with its number and dismisses, while cancel only dismisses.
 */
package com.lorlebex.recovery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.rangeseekbar.DensityUtil;

/**
 * 底部弹出的选项菜单，选项序号从1开始
 */
public class ActionSheetBuilder {
	private Context context;
	private Dialog dialog;
	private TextView titleView;
	private LinearLayout itemsLayout;

	public enum SheetColor {
		/**
		 * A hex colour that Color.parseColor converts each time an item is styled.
		 */
		Blue("#037BFF");

		private final String color;

		SheetColor(String color) {
			this.color = color;
		}

		public int getColor() {
			return Color.parseColor(color);
		}
	}

	public interface SheetItemListener {
		void onItemClick(int which);
	}

	public ActionSheetBuilder(Context context) {
		this.context = context;
	}

	public ActionSheetBuilder init() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));
		// Minimum width is the screen width, so the sheet spans the display.
		root.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		// The title row stays GONE until setTitle gives it text.
		titleView = createItemView("");
		titleView.setTextColor(Color.GRAY);
		titleView.setTextSize(13);
		titleView.setVisibility(View.GONE);
		root.addView(titleView);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(itemsLayout);
		TextView cancelView = createItemView("取消");
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// An 8dp gap over the grey background separates cancel from the options.
		params.topMargin = DensityUtil.dip2px(context, 8);
		root.addView(cancelView, params);

		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		return this;
	}

	public ActionSheetBuilder setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetBuilder setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetBuilder setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetBuilder addSheetItem(String name, SheetColor color, final SheetItemListener listener) {
		// Numbers follow the order items are added, so the first item is 1 and the third is 3. The
		// number is captured now, so later items do not change it.
		final int which = itemsLayout.getChildCount() + 1;
		TextView itemView = createItemView(name);
		itemView.setTextColor(color.getColor());
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed, and the sheet still closes.
				if (listener != null) {
					listener.onItemClick(which);
				}
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A 1px top margin lets the grey background show as a divider between rows.
		params.topMargin = 1;
		itemsLayout.addView(itemView, params);
		return this;
	}

	public void build() {
		dialog.show();
	}

	private TextView createItemView(String text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(17);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundColor(Color.WHITE);
		textView.setPadding(0, DensityUtil.dip2px(context, 12), 0, DensityUtil.dip2px(context, 12));
		return textView;
	}
}
