/*
 * Lets the user rate and comment on a sale record passed in the launch intent. A star change on
 * the rating bar stores the grade as a string. The record button sends the grade, the comment, the
 * sale id and the sale's grab user id, with the user's token, through AdjustMentAPI. On success
 * the activity returns result code 3 carrying the list index it was given, then finishes. Leaving
 * by the back button returns that same result only after a successful submit.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.AdjustRatBarView;
import com.lorlebex.recovery.view.MyNewTextWatcher;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.api.AdjustMentAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.Sell;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.LogUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;

public class AppraiseActivity extends BaseActivity implements View.OnClickListener {
	private AdjustRatBarView ratingBar;
	private MyImageButtton recordButton;
	private EditText commentEdit;
	
	private String comment;
	/**
	 * Stays null until the first star change, so submitting before touching the rating bar fails
	 * the grade check.
	 */
	private String grade;
	private String grabUserId;
	private String sellId;
	private int index;
	/**
	 * Set to true only by a successful submit. It blocks a second submit and decides whether the
	 * back button returns a result.
	 */
	private boolean submitted;
	private static int resultCode = 3;
	
	public AppraiseActivity() {
		comment = "";
	}
	
	private boolean checkNotEmptyRes(String text, int  hintId) {
		return checkNotEmpty(text, getResources().getString(hintId));
	}
	
	
	private boolean checkNotEmpty(String text, String hint) {
		boolean ret = true;
		if (TextUtils.isEmpty(text)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, hint);
			ret = false;
		}
		return ret;
	}
	
	private void initData() {
		readIntent();
	}
	
	private void readIntent() {
		Intent intent = getIntent();
		// The intent must carry a Sell under "adjust", since its id and grab user id are read at
		// once. A missing "index" defaults to 0.
		Sell sell = (Sell) intent.getSerializableExtra("adjust");
		index = intent.getIntExtra("index", 0);
		sellId = sell.getId();
		grabUserId = sell.getGrabUserId();

	}

	private void initViews() {
		initTitleBar(getWindow().getDecorView(), R.string.sold_adjut_str);
		headSaveView.setText(R.string.main_a_str);
		this.ratingBar = ((AdjustRatBarView) findViewById(R.id.comment_dialog__grade_bar));
		this.recordButton = ((MyImageButtton) findViewById(R.id.aa_adjumets_recode));
		this.commentEdit = ((EditText) findViewById(R.id.aa_ml_editText));
		commentEdit.addTextChangedListener(new MyNewTextWatcher(commentEdit, this));
	}

	private void bindClickListeners() {
		recordButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// The save text set in initViews is hidden here, so the header shows no save label.
		headSaveView.setVisibility(View.GONE);
		ratingBar.setOnChangeStartLinstener(new AdjustRatBarView.IStartChange() {
			@Override
			public void getCurrentChangge(int star) {
				// Stored as text for the API; for example, three stars become "3".
				grade = "" + star;
			}
		});
	}

	
	private void appraise() {
		if (!submitted) {
			submitAppraise();
		} else if (submitted) {
			ToastUtil.show(this, R.string.ajust_aready_not_again);
		}
		LogUtil.debug("AppraiseActivity", "-------------->appraise()");
	}
	
	private void finishWithResult() {
		if (submitted) {
			Intent data = new Intent();
			data.putExtra("index", index);
			setResult(resultCode, data);
			finish();
		} else {
			finish();
		}
	}

	private void submitAppraise() {
		comment = commentEdit.getText().toString().trim();
		if (checkNotEmptyRes(grade, R.string.adjust_start_not_null)
				&& checkNotEmpty(comment, "请输入评价内容")) {
			HttpResponseHandler requestCallback = new HttpResponseHandler(this) {
				@Override
				public void doSuccess(boolean success, String data) {
					if (success) {
						// The server's response text is shown as the success toast.
						ToastUtil.show(AppraiseActivity.this, data);
						submitted = true;
						Intent resultData = new Intent();
						resultData.putExtra("index", index);
						setResult(resultCode, resultData);
						finish();
					} else {
						submitted = false;
					}
				}
			};
			String tokenId = UserInfoBean.getInstance().getTokenId();
			String userId = UserInfoBean.getInstance().getUserId();
			AdjustMentAPI.sendAdjustMentAPI(tokenId, userId, grabUserId, grade, sellId, comment, requestCallback);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aa_adjumets_recode:
			appraise();
			break;
		case R.id.head_come_back_ll:
			finishWithResult();
			break;
		}

	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.adjust_main);
		initViews();
		initData();
		bindClickListeners();
	}
}
