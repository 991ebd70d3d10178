/*
 * Runs the invite screen: it shows the user's invite code and a title and text fetched from the
 * server, and shares an invite link either by SMS or through shareController. A click sets
 * shareType and calls requestShareInfo. The reply is stored in sharedBean and handed to
 * sendShareMessage, which posts a Message from a worker thread to InviteHandler: what 0 opens the
 * SMS composer, and what 1 fills the share content and shows the popup. sharedBean, shareBitmap,
 * shareType and urlParams are shared by these steps, and urlParams must be built before initShare
 * runs.
 */
package com.dornedex.recycle.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.api.BaseAPI;
import com.dornedex.recycle.image.ImageLoaderUtil;
import com.dornedex.recycle.net.RegisterApi;
import com.dornedex.recycle.net.ShareApi;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.SharedBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.SharePopupWindow;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.util.WeakActivityHandler;
import com.umeng.socialize.c.e;
import com.umeng.socialize.c.f;
import com.umeng.socialize.f.c;
import com.umeng.socialize.f.d;
import com.umeng.socialize.f.g;
import com.umeng.socialize.j.b.a;
import com.umeng.socialize.j.b.b;
import com.zhy.autolayout.AutoLinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFansActivity extends BaseActivity implements View.OnClickListener {

	private final f shareController = e.a("com.umeng.share");
	private TextView titleView;
	private TextView inviteCodeView;
	private TextView contentView;
	private MyImageButtton commendButton;
	private AutoLinearLayout headBackLayout;

	private TextView sendToSomebodyView;

	private String urlParams;
	private String inviteCode;

	/*分享平台选择（0，分享到全平台。1，发送短信）*/
	private int shareType = 0;
	private Handler handler = new InviteHandler(this);
	private SharedBean sharedBean;
	private Bitmap shareBitmap;


	private void setShareType(int type) {
		/*分享的类型*/
		shareType = type;
		//发送分享请求
		requestShareInfo();
	}

	/**
	 * Both branches post from a new thread, and the handler does the UI work. In case 0 the bitmap
	 * is loaded on that thread before the message is sent, so shareBitmap is already set when the
	 * handler runs shareToPlatforms. With shareType 0 and a null image path, no message is posted.
	 */
	private void sendShareMessage(final JSONObject json) {
		switch (shareType) {
			case 1:
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.obj = json;
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}).start();
				break;
			case 0:
				if (sharedBean.getImgPath() != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							shareBitmap = ImageLoaderUtil.loadBitmap(BaseAPI.BASE_URL + sharedBean.getImgPath());
							Message msg = new Message();
							msg.obj = json;
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}).start();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Request code 16 is the one onRequestPermissionsResult acts on. If the permission is already
	 * granted, this goes straight to the SMS flow and no dialog is shown.
	 */
	private void requestSmsPermission() {
		/*权限的请求和申请*/
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 16);
			return;
		}
		setShareType(1);
	}

	/**
	 * Each call hands its own content object to shareController.a, built from the same desc, title
	 * and url fields of the share JSON.
	 */
	private void shareToPlatforms(JSONObject json) {
		shareWebLink(json);
		shareToQq(json);
		shareToWeChatCircle(json);
		shareToWeChatFriend(json);
	}

	private void initShare() {
		initWeChatShare();
		initQqShare();
		initShareSdk();
	}

	/**
	 * Uses the downloaded shareBitmap when there is one and falls back to the launcher icon. The
	 * link is the server url with urlParams added.
	 */
	private void shareToWeChatCircle(JSONObject json) {
		c circleContent = new c();
		circleContent.c(json.optString("desc"));
		circleContent.a(json.optString("title"));
		if (shareBitmap != null) {
			/*分享的图片*/
			circleContent.a(new g(this, shareBitmap));
		} else {
			circleContent.a(new g(this, R.drawable.ic_launcher));
		}
		circleContent.b(json.optString("url") + urlParams);
		shareController.a(circleContent);
	}

	private void shareToWeChatFriend(JSONObject json) {
		/*微信分享*/
		d weiXinContent = new d();
		weiXinContent.c(json.optString("desc"));
		weiXinContent.b(json.optString("url") + urlParams);
		weiXinContent.a(json.optString("title"));

		if (shareBitmap != null) {
			weiXinContent.a(new g(this, shareBitmap));
		} else {
			weiXinContent.a(new g(this, R.drawable.ic_launcher));
		}
		shareController.a(weiXinContent);
	}

	/**
	 * Example: with user id 42, urlParams becomes "?tUserId=42&userType=2", and every shared link
	 * is the server url followed by that string. The code view keeps its layout text when the
	 * stored invite code is empty.
	 */
	private void loadInviteInfo() {
		loadShareTexts();
		urlParams = "?tUserId=" + UserInfoBean.getInstance().getUserId() + "&userType=2";
		//邀请码
		inviteCode = UserInfoBean.getInstance().getInviteCode();
		if (!TextUtils.isEmpty(inviteCode)) {
			inviteCodeView.setText(inviteCode);
		}
	}

	private void shareWebLink(JSONObject json) {
		b webContent = new b();
		webContent.c(json.optString("desc"));
		webContent.a(json.optString("title"));
		webContent.b(json.optString("url") + urlParams);

		// Always uses the launcher icon, even when shareBitmap was loaded.
		webContent.a(new g(this, R.drawable.ic_launcher));
		shareController.a(webContent);
	}

	private void initViews() {

		initTitleBar(getWindow().getDecorView(),R.string.user_info_tilte_commend);

		headSaveView.setVisibility(View.GONE);
		/*返回*/
		headBackLayout = (AutoLinearLayout) findViewById(R.id.head_come_back_ll);
		/*邀请码*/
		inviteCodeView = (TextView) findViewById(R.id.command_tv5);
		/*分享邀请码*/
		commendButton = (MyImageButtton) findViewById(R.id.mefragment_commend_btn);
		contentView = (TextView) findViewById(R.id.command_tv2);
		titleView = (TextView) findViewById(R.id.command_tv1);
		/*发送邀请给他人*/
		sendToSomebodyView = (TextView) findViewById(R.id.sendTo_somebody_tv);
	}

	private void shareToQq(JSONObject json) {
		a qqContent = new a();
		qqContent.c(json.optString("desc"));
		qqContent.a(json.optString("title"));
		g lowImg = new g(this, R.drawable.ic_launcher);
		if (shareBitmap != null) {
			qqContent.a(new g(this, shareBitmap));
		} else {
			qqContent.a(lowImg);
		}
		qqContent.b(json.optString("url") + urlParams);
		shareController.a(qqContent);
	}

	private void bindClickListeners() {
		headBackLayout.setOnClickListener(this);
		commendButton.setOnClickListener(this);
		sendToSomebodyView.setOnClickListener(this);
	}

	private void initQqShare() {
		// Receives urlParams, so loadInviteInfo must run first or a null value is passed here.
		com.umeng.socialize.h.e QZone = new com.umeng.socialize.h.e(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		QZone.c(urlParams);
		QZone.h();

		com.umeng.socialize.h.a qqHandler = new com.umeng.socialize.h.a(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqHandler.h();
	}

	private void initWeChatShare() {
		com.umeng.socialize.j.a.a wxHandler = new com.umeng.socialize.j.a.a(this,
				"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		wxHandler.h();
		com.umeng.socialize.j.a.a wxCircleHandler = new com.umeng.socialize.j.a.a(this,
				"YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		wxCircleHandler.b(true);
		wxCircleHandler.h();
	}

	private void initShareSdk() {
		shareController.a().a(new com.umeng.socialize.h.c());
		shareController.a().a(new com.umeng.socialize.h.d());

		com.umeng.socialize.h.b qZone = new com.umeng.socialize.h.b(this, "YOUR_APP_ID",
				"YOUR_API_KEY",
				"YOUR_SECRET_KEY");
		shareController.a().a(qZone);
	}

	private void showSharePopup() {
		/*自定义的分享卡*/
		SharePopupWindow sharePopupWindow = new SharePopupWindow(this);
		sharePopupWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Only the first element of the returned array is used. An empty array or a missing key throws
	 * JSONException, which is caught, so the views keep their layout text.
	 */
	private void loadShareTexts() {
		RegisterApi.getInviteText(new HttpResponseHandler(this, false) {
			@Override
			public void doSuccess(boolean success, String json) {
				if (success) {
					try {
						JSONArray array = new JSONArray(json);
						JSONObject first = array.getJSONObject(0);
						titleView.setText(first.getString("title"));
						contentView.setText(first.getString("content"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.head_come_back_ll:
				this.finish();
				break;
			case R.id.mefragment_commend_btn:
				setShareType(0);
				break;
			case R.id.sendTo_somebody_tv:
				requestSmsPermission();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_fans);
		initViews();
		// Must come before initShare, because initQqShare reads urlParams, which this call sets.
		loadInviteInfo();
		bindClickListeners();

		initShare();
	}

	/**
	 * The SMS body is the server content, a full-width semicolon and newline, then the link with
	 * urlParams. "smsto:" with no number leaves the recipient for the user to pick.
	 */
	private void sendSmsInvite() {
		/*发送短信邀请*/
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", sharedBean.getContent() + "；\n" + sharedBean.getUrl() + urlParams);
		startActivity(sendIntent);
	}

	/**
	 * The second argument true asks HttpResponseHandler for its loading behaviour, unlike
	 * loadShareTexts, which passes false.
	 */
	private void requestShareInfo() {
		/*发送分享请求*/
		ShareApi.getShareInfo(UserInfoBean.getInstance().getTokenId(), new HttpResponseHandler(this, true) {

			@Override
			public void doSuccess(boolean success, String json) {
				try {
					if (success) {
						/*转JSON*/
						JSONObject object = new JSONObject(json);
						/*转为JavaBean*/
						sharedBean = JsonUtil.fromJson(json, SharedBean.class);
						sendShareMessage(object);
					} else {
						/*返回错误码*/
						JSONObject object = new JSONObject(json);
						// On failure the server's "common_return" text is shown, or an empty toast
						// if that key is absent.
						ToastUtil.getInstance(InviteFansActivity.this).showToast(Toast.LENGTH_LONG, object.optString("common_return"));
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only code 16 from requestSmsPermission is handled here. On grant it continues exactly
		// like the already-granted path.
		if (16 == requestCode) {
			switch (grantResults[0]) {
				case PackageManager.PERMISSION_GRANTED:
					setShareType(1);
					break;
				case PackageManager.PERMISSION_DENIED:
					// If the system says a rationale should be shown, the permission is requested
					// again; otherwise the user is told to enable it in settings.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, 17);
					} else {
						Toast.makeText(this, "拨打点击权限被禁用，请在权限管理修改", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}

	private static class InviteHandler extends WeakActivityHandler<InviteFansActivity> {
		public InviteHandler(InviteFansActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					getActivity().shareToPlatforms((JSONObject) msg.obj);
					getActivity().showSharePopup();
					break;
				case 0:
					getActivity().sendSmsInvite();
					break;
			}
		}
	}
}
