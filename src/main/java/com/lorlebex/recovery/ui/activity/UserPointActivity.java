/*
 * Looks up a scanned code, shows the owner's points, and lets the operator submit a choice from
 * two radio groups. onCreate reads the scanned text from the intent extra result and fills the
 * views. checkNum then decides whether that text is a bare number or a link carrying a user id,
 * before findByHttp queries ScanAPI. setValues shows the name or card code and the points, and
 * shows the submit button only when operateStatus is 1. The fields result and userId are shared by
 * the lookup and the submit, so checkNum must run before either request.
 */
package com.lorlebex.recovery.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.ScanAPI;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.view.MyImageButtton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描个人二维码查看积分
 */
public class UserPointActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	MyImageButtton btn;
	private RadioGroup liftRadioGroup;
	private RadioGroup kitRadioGroup;
	private String liftValue = "11";// 1代表粉，11,代表尾
	/**
	 * Current choice in the second group; onCheckedChanged sets it to 22, 6, 7 or 8.
	 */
	private String cuValue = "22";
	/**
	 * Empty until checkNum parses it from a link or setValues reads id from the response.
	 */
	private String userId = "";

	private TextView pointTv;
	private TextView nameTv;
	private TextView carNumTv;
	private TextView notRightTv;
	private RelativeLayout imageRl;
	private LinearLayout catNameLL;
	private LinearLayout checkBoxLL;
	private String finalUserId;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_main_user);
		initTitleView(getWindow().getDecorView(), R.string.point_user,
				UserPointActivity.this);
		bactMainTv.setText(R.string.main_a_str);
		// Raw scanned text; initView shows it in carNumTv before any request is made.
		result = getIntent().getStringExtra("result");
		initView();

		checkNum(result);

		finishMySelf();

	}

	private void finishMySelf() {
		backll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void checkNum(String value) {
		// All digits, such as 123456, keeps result and leaves userId empty. Anything else, such as
		// a link ending in userId=57, takes the text after the last equals sign as userId (57) and
		// clears result, so the lookup sends either a code or an id.
		boolean flage = value.matches("[0-9]+");
		if (!flage) {
			userId = value.substring(value.lastIndexOf("=") + 1,
					value.length());
			result = "";
		}
		findByHttp();

	}

	private void initView() {
		imageRl = (RelativeLayout) findViewById(R.id.rl_name_img);
		liftRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_lift_lj);
		kitRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_cf);
		pointTv = (TextView) findViewById(R.id.point_user_tv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		carNumTv = (TextView) findViewById(R.id.card_num_tv);
		notRightTv = (TextView) findViewById(R.id.not_right_num_tv);
		catNameLL = (LinearLayout) findViewById(R.id.cat_name_ll);
		checkBoxLL = (LinearLayout) findViewById(R.id.check_box_ll);
		btn = (MyImageButtton) findViewById(R.id.send_user_btn);

		liftRadioGroup.setOnCheckedChangeListener(this);
		kitRadioGroup.setOnCheckedChangeListener(this);
		btn.setOnClickListener(this);

		// For a link this runs before checkNum clears result, so the whole link shows until the
		// response replaces it.
		carNumTv.setText(result);

	}

	/**
	 * 扫描请求HTTP
	 */
	private void findByHttp() {
		// Sends the token, the code in result, the parsed userId and the signed-in user's id. A
		// failure hides the detail views through showNothing, and a JSON parse error is only
		// printed.
		ScanAPI.getScanValue(UserInfoBean.getInstance().getTokenId(), result,
				userId, UserInfoBean.getInstance().getUserId(),
				new HttpResponseHandler(this) {

					@Override
					public void doSuccess(boolean isSuccess, String json) {
						if (isSuccess) {
							try {
								setValues(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showNothing();
						}
					}
				});
	}

	/**
	 * 不存在二维码时显示内容
	 */
	private void showNothing() {
		imageRl.setVisibility(View.GONE);
		catNameLL.setVisibility(View.GONE);
		checkBoxLL.setVisibility(View.GONE);
		btn.setVisibility(View.GONE);
		notRightTv.setVisibility(View.VISIBLE);
		notRightTv.setText(result);
	}

	/**
	 * 请求到的结果进行相应处理
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void setValues(String json) throws JSONException {
		// Only the first object of the response array is read. optString gives an empty string for
		// missing keys, so an integralStatus other than yes or no changes neither branch.
		JSONArray array = new JSONArray(json);
		JSONObject object = array.optJSONObject(0);
		String status = object.optString("integralStatus");
		String operateStatus = object.optString("operateStatus");
		if (status.equals("yes")) {
			catNameLL.setVisibility(View.VISIBLE);
			checkBoxLL.setVisibility(View.VISIBLE);
			btn.setVisibility(View.VISIBLE);
			carNumTv.setText(object.optString("nickName"));
			pointTv.setText(object.optString("integral"));
			nameTv.setText(R.string.point_name);
			// The response id replaces userId, so the submit uses this id even when the scan was a
			// numeric code.
			userId = object.optString("id");
		} else if (status.equals("no")) {
			// An empty result means the scan was a link, so the nickname is shown; for a numeric
			// code the card code is shown.
			if (result.equals("")) {
				nameTv.setText(R.string.point_name);
				carNumTv.setText(object.optString("nickName"));
			} else {
				carNumTv.setText(object.optString("cardCode"));
			}
			pointTv.setText(object.optString("integral"));
		}

		// The two detail groups show in either case; operateStatus only decides whether the submit
		// button is visible, and INVISIBLE keeps its layout space.
		if ("1".equals(operateStatus)) {
			btn.setVisibility(View.VISIBLE);
			catNameLL.setVisibility(View.VISIBLE);
			checkBoxLL.setVisibility(View.VISIBLE);
		} else {
			btn.setVisibility(View.INVISIBLE);
			catNameLL.setVisibility(View.VISIBLE);
			checkBoxLL.setVisibility(View.VISIBLE);
		}
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		mProgressBar.setVisibility(View.VISIBLE);
		sureBtnForHttp();
	}

	/**
	 * 确定按钮HTTP请求
	 */
	private void sureBtnForHttp() {
		// The two choices are sent joined by a comma, so the defaults give 11,22. On success the
		// response text itself is shown as the toast and the screen closes.
		ScanAPI.sureBtnHttp(UserInfoBean.getInstance().getUserId(),
				UserInfoBean.getInstance().getTokenId(), liftValue + ","
						+ cuValue, userId, result, new HttpResponseHandler(this) {

					@Override
					public void doSuccess(boolean isSuccess, String json) {
						if (isSuccess) {
							mProgressBar.setVisibility(View.GONE);
							ToastUtil.getInstance(UserPointActivity.this)
									.showToast(Toast.LENGTH_LONG, json);
							finish();
						}
					}
				});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both groups share this listener, so the checked id alone picks which field to set; ids
		// not listed leave both values unchanged.
		switch (checkedId) {
		case R.id.radioGroupButton_life_fen:
			liftValue = "1";
			break;
		case R.id.radioGroupButton_life_wei:
			liftValue = "11";
			break;
		case R.id.radioGroupButton_cu_wei:
			cuValue = "22";
			break;
		case R.id.one_rb:
			cuValue = "6";
			break;
		case R.id.one_two_rb:
			cuValue = "7";
			break;
		case R.id.two_down_rb:
			cuValue = "8";
			break;
		}
	}
}
