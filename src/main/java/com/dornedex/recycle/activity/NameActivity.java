/*
 * Lets the user edit a nickname passed in by the caller and hands the new value back as the
 * activity result. onCreate finds the views, then bindListeners fills in the old name, schedules
 * the soft keyboard and attaches the listeners. The save button stays hidden until the text
 * changes. saveNickName returns result code 8 with a "nickName" extra only when the text differs
 * from what came in.
 */
package com.dornedex.recycle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 更新用户昵称
 */
public class NameActivity extends BaseActivity implements View.OnClickListener {
	private AutoLinearLayout backLayout;
	private AutoLinearLayout userInfoLayout;
	private EditText nickNameEdit;
	private TextView saveView;
	private String originalNickName;

	private void bindListeners() {
		// Runs before the text watcher is attached, so filling in the old nickname does not reveal
		// the save button.
		loadNickName();
		showKeyboard();
		saveView.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		nickNameEdit.addTextChangedListener(textWatcher);

	}

	private void findViews() {
		backLayout = (AutoLinearLayout) findViewById(R.id.head_come_back_ll);
		userInfoLayout = (AutoLinearLayout) findViewById(R.id.userInfo_all);
		nickNameEdit = (EditText) findViewById(R.id.change_nickName_et);
		// The save view is looked up inside userInfo_all rather than the whole window.
		saveView = (TextView) userInfoLayout.findViewById(R.id.head_save_tv);
	}

	private void loadNickName() {
		originalNickName = getIntent().getStringExtra("nickName");
		if (!TextUtils.isEmpty(originalNickName)) {
			nickNameEdit.setText(originalNickName);
		}
	}

	private void saveNickName() {
		String newNickName = nickNameEdit.getText().toString();
		// Example: the extra was "Tom" and the field still holds "Tom", so the activity closes
		// with no result set. If the extra was missing, even an empty field differs from null and
		// is returned.
		if (newNickName.equals(originalNickName)) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("nickName", newNickName);
			setResult(8, intent);
			finish();
		}
	}

	private  TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit shows save, and nothing hides it again, even if the text is changed back.
			saveView.setVisibility(View.VISIBLE);
		}

		@Override
		public void afterTextChanged(Editable edit) {

		}
	};

	/**
	 * 显示键盘
	 */
	public void showKeyboard() {
		// The Timer runs the task 300 ms later on its own background thread, not the main thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) nickNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(nickNameEdit, 0);
			}
		}, 300);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_come_back_ll:
				finish();
				break;
			case R.id.head_save_tv:
				saveNickName();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name);
		initTitleBar(getWindow().getDecorView(), R.string.udapte_name, this);
		findViews();
		bindListeners();
	}
}
