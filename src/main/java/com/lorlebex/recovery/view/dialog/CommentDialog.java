/*
 * Shows a dialog with a title, remarks text, and cancel and commit buttons from
 * R.layout.dialog_comment. build must be called first, because setData, setCancelEnabled and
 * showDialog all use the views and Dialog it creates. Button clicks go to CommentDialogListener
 * but do not dismiss the dialog, so callers use dismissDialog.
 */
package com.lorlebex.recovery.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.AppUpdateBean;

/**
 * 评价提示框：标题、内容、取消和确认按钮的文字来自AppUpdateBean
 */
public class CommentDialog implements View.OnClickListener {

	private Context context;
	private Dialog dialog;
	private TextView titleTv;
	private TextView remarksTv;
	private TextView cancelTv;
	private TextView commitTv;
	private CommentDialogListener listener;

	public CommentDialog(Context context) {
		this.context = context;
	}

	public void build() {
		dialog = new Dialog(context);
		// Removes the default title bar, and it must come before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_comment, null);
		titleTv = (TextView) view.findViewById(R.id.comment_title_tv);
		remarksTv = (TextView) view.findViewById(R.id.comment_remarks_tv);
		cancelTv = (TextView) view.findViewById(R.id.comment_cancel_btn);
		commitTv = (TextView) view.findViewById(R.id.comment_commit_btn);
		cancelTv.setOnClickListener(this);
		commitTv.setOnClickListener(this);
		dialog.setContentView(view);
	}

	public void setData(AppUpdateBean bean) {
		// Empty or null fields leave the layout's own text in place.
		if (!TextUtils.isEmpty(bean.getTitle())) {
			titleTv.setText(bean.getTitle());
		}
		if (!TextUtils.isEmpty(bean.getRemarks())) {
			remarksTv.setText(bean.getRemarks());
		}
		if (!TextUtils.isEmpty(bean.getCancel())) {
			cancelTv.setText(bean.getCancel());
		}
		if (!TextUtils.isEmpty(bean.getCommit())) {
			commitTv.setText(bean.getCommit());
		}
	}

	public void setCancelEnabled(boolean enabled) {
		dialog.setCancelable(enabled);
	}

	public void setListener(CommentDialogListener listener) {
		this.listener = listener;
	}

	public void showDialog() {
		dialog.show();
	}

	public void dismissDialog() {
		// The null check allows calling it before build.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons route here because build registers this object on each.
		switch (v.getId()) {
		case R.id.comment_cancel_btn:
			if (listener != null) {
				listener.onCancel();
			}
			break;
		case R.id.comment_commit_btn:
			if (listener != null) {
				listener.onCommit();
			}
			break;
		default:
			break;
		}
	}

	public interface CommentDialogListener {
		void onCancel();

		void onCommit();
	}
}
