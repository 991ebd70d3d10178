/*
 * Shows the logged-in account's profile. On creation it binds the layout's views, then asks
 * RecoverInfoApi for the account data using the token and user id held by the UserInfoBean
 * singleton. The first element of the JSON array in the reply fills the phone, nickname, sex,
 * address and ID-card text views. The logout button is wired to this activity as its click
 * listener.
 */
package com.lorlebex.recovery.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.RecoverInfoApi;
import android.util.Log;
import com.lorlebex.recovery.view.CircleImageView;
import com.lorlebex.recovery.view.MyImageButtton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoverInfoActivity extends Activity implements View.OnClickListener {

	private CircleImageView circleImageView;
	private TextView numTv, nameTv, sexTv, addrTv, idCardTv;
	private ImageView nameImg, sexImg, addrImg, alterPwdImg;
	private MyImageButtton logoutBtn;
	/**
	 * Both ids are read once, when the activity object is constructed, so a login change after
	 * that is not seen by this screen's request.
	 */
	private String tokenId = UserInfoBean.getInstance().getTokenId();
	private String userId = UserInfoBean.getInstance().getUserId();
	private JSONArray array = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover_info);
		initView();
		// initView must run first, because the response handler writes into the text views it
		// looks up.
		getRecoverInfos();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		circleImageView = (CircleImageView) findViewById(R.id.reco_info_profile_image);
		numTv = (TextView) findViewById(R.id.reco_info_num);
		nameTv = (TextView) findViewById(R.id.reco_info_name);
		sexTv = (TextView) findViewById(R.id.reco_info_sex);
		addrTv = (TextView) findViewById(R.id.reco_info_addr);
		idCardTv = (TextView) findViewById(R.id.reco_info_idcard);

		nameImg = (ImageView) findViewById(R.id.reco_info_right_img_name);
		sexImg = (ImageView) findViewById(R.id.reco_info_right_img_sex);
		addrImg = (ImageView) findViewById(R.id.reco_info_right_img_addr);
		alterPwdImg = (ImageView) findViewById(R.id.reco_info_right_img_alter_pwd);
		logoutBtn = (MyImageButtton) findViewById(R.id.rec_logout_btn);
		logoutBtn.setOnClickListener(this);
	}

	/**
	 * 获取回收端用户信息
	 */
	private void getRecoverInfos() {
		RecoverInfoApi.getRecoverInfos(tokenId, userId, new HttpResponseHandler(
				this) {

			@Override
			public void doSuccess(boolean isSuccess, String json) {
				if (isSuccess) {
					try {
						// The reply must be a JSON array and only its first element is used; an
						// empty array makes get(0) throw a JSONException, which is logged below
						// and leaves the views blank.
						array = new JSONArray(json);
						setInfos((JSONObject) array.get(0));
					} catch (JSONException e) {

						e.printStackTrace();
						Log.i("RecoverInfo", e.getMessage());
					}
				}
			}

		});
	}

	/**
	 * 设置数据
	 * 
	 * @param object
	 * @throws JSONException
	 */
	private void setInfos(JSONObject object) throws JSONException {
		// Each getString throws JSONException when its key is missing, which skips the remaining
		// fields and lands in the catch in getRecoverInfos.
		numTv.setText(object.getString("phone"));
		nameTv.setText(object.getString("nickName"));
		sexTv.setText(getSex(object.getString("sex")));
		addrTv.setText(object.getString("address"));
		idCardTv.setText(object.getString("idCard"));
	}

	/**
	 * 设置性别
	 * 
	 * @param sex
	 * @return
	 */
	@SuppressLint("NewApi")
	private String getSex(String sex) {
		// "W" maps to the female label and any other non-empty code to the male label; an empty
		// code gives an empty string.
		if (!sex.isEmpty()) {
			return sex.equals("W") ? "女" : "男";
		} else {
			return "";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rec_logout_btn:
			logoutBtn();
			break;

		default:
			break;
		}
	}

	/**
	 * 登出按钮
	 */
	private void logoutBtn() {
	}

}
