/*
 * Collects a feedback title and body and submits them through AdviceAPI, together with the user's
 * id and token. Both fields must be non-empty after trimming. A successful save shows a
 * confirmation toast and closes the screen, while a failed one leaves the input in place for
 * another try. Touches that reach the activity hide the keyboard.
 */
package com.dornedex.recycle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.MyNewTextWatcher;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.api.AdviceAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;

public class AdviceActivity extends BaseActivity implements View.OnClickListener {
	private EditText titleEdit;
	private EditText contentEdit;
	private MyImageButtton submitButton;

	
	/**
	 * Returns false and shows the given string resource as a long toast when the text is null or
	 * empty.
	 */
	private boolean validateInput(String text,  int  hintId) {
		boolean ret = true;
		if (TextUtils.isEmpty(text)) {
		 ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG,hintId);
			ret = false;
		}
		return ret;
	}
    
	private void bindClickListeners() {
		// The back button gets its own listener because onClick sends every click it receives to
		// submitAdvice.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initViews() {
		this.titleEdit = ((EditText) findViewById(R.id.advice_title_content));
		this.contentEdit = ((EditText) findViewById(R.id.advice_content_editText));
		titleEdit.addTextChangedListener(new MyNewTextWatcher(titleEdit, this));
		contentEdit.addTextChangedListener(new MyNewTextWatcher(contentEdit, this));
		this.submitButton = ((MyImageButtton) findViewById(R.id.advice_btn_soft));
		submitButton.setOnClickListener(this);
	}
	
	private void submitAdvice() {
		String title = titleEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		// Content is checked before title, and && stops at the first failure, so only one toast
		// appears. For example, when both fields are empty only the content message shows.
		if (validateInput(content, R.string.advice_content_is_not_null)
				&& validateInput(title, R.string.advice_title_is_not_null)) {
		HttpResponseHandler submitAdviceCallback = new HttpResponseHandler(this) {
				@Override
				public void onStart() {
					super.onStart();
					AdviceActivity.this.showLoading();
				}
				@Override
				public void doSuccess(boolean success, String data) {
					if (success) {
							ToastUtil.getInstance(AdviceActivity.this).showToast(Toast.LENGTH_LONG,R.string.advice_content_success);
						finish();
					}
				}
			};
			String userId = UserInfoBean.getInstance().getUserId();
			String tokenId = UserInfoBean.getInstance().getTokenId();
			AdviceAPI.adviceSoftSave(userId, tokenId, title, content, submitAdviceCallback);
		}
	}

	
	  @Override
	  public void onClick(View v) {
	  submitAdvice();
	  }

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.advice_man);
	  initTitleBar(getWindow().getDecorView(), R.string.more_set_advice, this);
	  headSaveView.setText(R.string.main_a_str);
	  initViews();
	  bindClickListeners();
	  }
	  
	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
      // Activity.onTouchEvent runs only for touches that no view consumed, so tapping empty space
      // hides the soft keyboard for both fields and consumes the event.
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      //隐藏软键盘
      imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
      imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
      return true;
  }
}
