/*
 * Lets the user rate and comment on an order's counterpart. The starting intent supplies a Sell
 * under "adjust" and a list position under "index". The rating bar's callback keeps the chosen
 * star count in value as a string, and the submit button posts it with the trimmed comment through
 * AdjustMentAPI. On success the server's reply is shown as a toast, isAdjust is set, and the
 * activity returns result code 3 with the same index so the caller can update that row.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.AdjustMentAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.bean.Sell;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import android.util.Log;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.view.AdjustRatBarView;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.MyNewTextWatcher;

public class AdjustMentActivity extends BaseActivity  implements View.OnClickListener{
	AdjustRatBarView ratBarView;
	MyImageButtton btn;
	private EditText  contentET;
	private String content="";
	/**
	 * Result code handed to setResult on every exit path that reports a completed rating.
	 */
	private static int result=3;
	private int index;
	/**
	 * value starts as "0", so a rating of zero is sent if the bar is never touched.
	 */
	private String pUserId=null,value="0",orderId=null;
	private boolean isAdjust=false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.adjust_main);
		initTitleView(getWindow().getDecorView(),R.string.sold_adjut_str);
		bactMainTv.setText(R.string.main_a_str);
		// The intent must carry a Sell under "adjust", otherwise info is null when its id is read;
		// a missing "index" defaults to 0.
		getValues();
		initviews();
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

	private void getValues() {
		Intent intent=getIntent();
		Sell info=(Sell)intent.getSerializableExtra("adjust");
		index=intent.getIntExtra("index", 0);
		orderId=info.getId();
		pUserId=info.getGrabUserId();
	}

	private void initviews() {
		ratBarView=(AdjustRatBarView)findViewById(R.id.mans_room_ratingbar_ajust);
		btn=(MyImageButtton)findViewById(R.id.aa_adjumets_recode);
		contentET=(EditText)findViewById(R.id.aa_ml_editText);
		contentET.addTextChangedListener(new MyNewTextWatcher(contentET,this));
		btn.setOnClickListener(this);
		ratBarView.setOnChangeStartLinstener(new AdjustRatBarView.IStartChange() {
			@Override
			public void getCurrentChangge(int current) {
				// Each change of the star bar overwrites value, so the last selection before
				// submitting is the one sent.
				value=current+"";
			}
		});
		backll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAdjust){
					Intent mIntent=new Intent();
					mIntent.putExtra("index", index);
					setResult(result, mIntent);
					finish();
				}else{
					finish();
				}
			}
		});
		// The home text opens the main tab screen and closes this one, without setting a result.
		bactMainTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdjustMentActivity.this,MainTabHostActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * Any touch that reaches the activity hides the keyboard opened for the comment field, and
	 * returning true consumes the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
	    imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);  
	    return true;  
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aa_adjumets_recode:
			// Once a rating has succeeded, further taps only show a toast instead of sending
			// again.
			if(!isAdjust){
				postHttpOrder();
			}else{
				if(isAdjust){
					ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.ajust_aready_not_again);
				}
			}
			break;
		}
	}
    
    private void getAllValueA() {
		content=contentET.getText().toString().trim();
	}

	/**
	 * The comment may be empty; only value is checked before the request. The request sends the
	 * token, the current user's id, the rated user's id, the star value, the order id and the
	 * comment.
	 */
	private void postHttpOrder() {
		getAllValueA();
		Log.e("lorlebex", orderId+"---"+value+"==="+pUserId);
		if(checkNotNull(value, R.string.adjust_start_not_null)){
			AdjustMentAPI.sendAdjustMentAPI(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), pUserId,value,orderId, content, new HttpResponseHandler(this) {
				
				@Override
				public void doSuccess(boolean isSuccess, String json) {
					if(isSuccess){
						// On success the response body itself is the toast text.
						ToastUtil.getInstance(AdjustMentActivity.this).showToast(Toast.LENGTH_LONG, json);
						isAdjust=true;
						Intent mIntent=new Intent();
						mIntent.putExtra("index", index);
						setResult(result, mIntent);
						finish();
					}else{
						isAdjust=false;
					}
					
				}
			});
		}
	}
	
    /**
     * Shows the toast for the given string resource and returns false when value is null or empty;
     * otherwise it returns true silently.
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
