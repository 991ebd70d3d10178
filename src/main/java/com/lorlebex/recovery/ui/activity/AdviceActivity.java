/*
 * Feedback form with a title field and a content field, both wrapped in MyNewTextWatcher. Pressing
 * the submit button calls postAdvice, which requires both fields to be non-empty after trimming
 * and then posts them with the user id and token through AdviceAPI. On success a confirmation
 * toast is shown and the activity closes; on failure the form stays as it was. Touching outside
 * the fields hides the keyboard.
 */
package com.lorlebex.recovery.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.AdviceAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.MyNewTextWatcher;

public class AdviceActivity extends BaseActivity implements View.OnClickListener{
	private EditText titleTv,ContentTv;
	private MyImageButtton btn;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.advice_man);
		initTitleView(getWindow().getDecorView(),R.string.more_set_advice,this);
		bactMainTv.setText(R.string.main_a_str);
		initView();
		mProgressBar.setVisibility(View.GONE);
		finishMySelf();
		
	}

	private void finishMySelf() {
		backll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * The keyboard is hidden for both fields because either one may own it, and returning true
	 * consumes the touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleTv.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ContentTv.getWindowToken(), 0);
		return true;
	};

	private void initView() {
		titleTv=(EditText)findViewById(R.id.advice_title_content);
		ContentTv=(EditText)findViewById(R.id.advice_content_editText);
		titleTv.addTextChangedListener(new MyNewTextWatcher(titleTv,this));
		ContentTv.addTextChangedListener(new MyNewTextWatcher(ContentTv,this));
		btn=(MyImageButtton)findViewById(R.id.advice_btn_soft);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view's id is not checked, so any view that has this listener triggers a
		// submit.
		postAdvice();
		
	}
	private void postAdvice() {
		String content=ContentTv.getText().toString().trim();
		String title=titleTv.getText().toString().trim();
		// Content is checked first and && short-circuits, so when both fields are empty only the
		// content message appears.
		if(checkNotNull(content, R.string.advice_content_is_not_null)&&checkNotNull(title, R.string.advice_title_is_not_null)){
			AdviceAPI.adviceSoftSave(UserInfoBean.getInstance().getUserId(), UserInfoBean.getInstance().getTokenId(), title, content, new HttpResponseHandler(this){
				@Override
				public void doSuccess(boolean isSuccess,String json) {
					if(isSuccess){
						ToastUtil.getInstance(AdviceActivity.this).showToast(Toast.LENGTH_LONG, R.string.advice_content_success);
						finish();
					}
				}
			});
		}
	}
	/**
	 * Returns false after showing the toast for the given resource when value is null or empty.
	 */
	private boolean checkNotNull(String value, int id) {
		boolean isNotNull=true;
		if(TextUtils.isEmpty(value)){
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, id);
			isNotNull=false;
		}
		return isNotNull;
	}
}
