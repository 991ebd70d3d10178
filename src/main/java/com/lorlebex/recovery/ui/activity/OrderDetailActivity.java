/*
 * Shows one recycling order's details and lets the user take, ignore, call about or confirm it.
 * The details are fetched from the server on every resume, and setValues parses the first object
 * of the response to decide which controls and labels show. Every action except play first passes
 * checkBtnState, which requires the stored "re_state" to be "1". The recording plays from a local
 * "juyouim" file or is downloaded through TalkNetManager, with a Handler turning progress codes
 * into button appearance. A successful take, ignore or confirm sets flage, and back then returns
 * the list index as a result.
 */
package com.lorlebex.recovery.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.RecoveryApplication;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.ChangeBanSateAPI;
import com.lorlebex.recovery.api.GetOrderAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.SellDetaiAPI;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import android.util.Log;
import com.lorlebex.recovery.utils.RecordPlayFromLocalUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.PhoneUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.utils.record.FileHelper;
import com.lorlebex.recovery.utils.record.OnStateListener;
import com.lorlebex.recovery.utils.record.TalkNetManager;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.RatBarView;
import com.lorlebex.recovery.view.ShangBanDialog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick dispatches the five action buttons by view id; the back button gets its own listener
 * in initView.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener
{
	private MyImageButtton getOrderBtn, cancerBtn;
	private MyImageButtton playBtn, callBtn, sureBtn;
	private MediaPlayer mMediaPlayer;
	private ImageView imagView;
	private String orderId;
	private TextView contentTV;
	private TextView addrTV;
	/**
	 * Overwritten by the "phone" field in setValues, so a call placed before the detail loads
	 * dials this initial value.
	 */
	private String phoneNum = "12800000000";
	private TextView catTV;
	private TextView orderFromTv;
	private TextView recoverNameTV;
	private TextView areaTv;
	private TextView timTv;
	private String orderType;
	private String recordingPath;
	private TextView dinstanceTV;
	/**
	 * Read from the "index" intent extra (default 0) and handed back unchanged in the result
	 * intent.
	 */
	private int index;
	private String currentTypeStr;
	private RelativeLayout timeRL;
	private LinearLayout adjusetLL, areadyGetOrderLL, notGetOrderLL;
	private TextView ajustContent, ajustTimeTv;
	private TextView addrTv;
	private int result = 1;
	/**
	 * Set true only by a successful ignore, take or confirm; decides whether back sets a result
	 * before finishing.
	 */
	private boolean flage = false;
	/**
	 * Handler message codes, together with isPlaying (2) and playOk (3) below: 0 download started,
	 * 1 downloaded playback started, -1 download failed. All five must stay distinct because
	 * handleMessage switches on them.
	 */
	private final int isDownLoad = 0;
	private final int isPlay = 1;
	private final int isError = -1;
	/**
	 * lat and lng stay 0 until the location listener from getAddress first fires; makeSure sends
	 * whatever is stored at that moment.
	 */
	private double lat = 0;
	private double lng = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		initTitleView(getWindow().getDecorView(), R.string.order_detail, null);
		// Created before any playback so the download branch of readRadioFromLocal can reuse this
		// one instance.
		talk = new TalkNetManager();
		talk.setContext(this);
		bactMainTv.setText(R.string.main_a_str);
		initView();
		getAddress();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The intent is reread before the request on every resume, because orderId is passed to
		// it.
		getValues();
		getAllValuesByHttp();
	}

	private void getValues()
	{
		index = getIntent().getIntExtra("index", 0);
		orderId = getIntent().getStringExtra("orderId");
	}

	/**
	 * getAllValues
	 */
	private void getAllValuesByHttp()
	{
		// doSuccess ignores isSuccess, so any body that arrives is parsed. A JSONException is only
		// printed, leaving the views as they were and the progress bar visible, since only
		// setValues hides it.
		SellDetaiAPI.getSellDetai(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(),
				orderId, new HttpResponseHandler(this, false)
				{
					public void doSuccess(boolean isSuccess, String json)
					{
						Log.e("devlog", orderId + "这边detail--++---" + json);
						try
						{
							setValues(json);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
	}

	private void initView()
	{
		getOrderBtn = (MyImageButtton) findViewById(R.id.order_detail_getOrder);
		cancerBtn = (MyImageButtton) findViewById(R.id.sold_detail_sure_cancer);
		imagView = (ImageView) findViewById(R.id.order_detail_lei_img);
		playBtn = (MyImageButtton) findViewById(R.id.order_detail_bo_record_play);
		callBtn = (MyImageButtton) findViewById(R.id.order_detail_call);
		sureBtn = (MyImageButtton) findViewById(R.id.sold_detail_sure_sure);

		areadyGetOrderLL = (LinearLayout) findViewById(R.id.order_d_get_order_call_adjust);
		notGetOrderLL = (LinearLayout) findViewById(R.id.order_d_get_order);

		dinstanceTV = (TextView) findViewById(R.id.order__detail_dist_tv);// 状态
		catTV = (TextView) findViewById(R.id.order_detail_cat_tv);// 类型
		addrTV = (TextView) findViewById(R.id.order_detail_addr_tv_order);// 地址
		contentTV = (TextView) findViewById(R.id.order_detail_contentText);// 内容
		orderFromTv = (TextView) findViewById(R.id.order_state_tv_from_order);// 来源
		timTv = (TextView) findViewById(R.id.order_time_tv_order);
		recoverNameTV = (TextView) findViewById(R.id.text_detail_name_d_real_order);
		areaTv = (TextView) findViewById(R.id.sold_detail_addr_tv_area_order);
		timeRL = (RelativeLayout) findViewById(R.id.sold_state_ll);
		ajustTimeTv = (TextView) findViewById(R.id.ad_info_time);
		ajustContent = (TextView) findViewById(R.id.ad_info_content);
		mRatBarView = (RatBarView) findViewById(R.id.ad_info__room_ratingbar);
		adjusetLL = (LinearLayout) findViewById(R.id.d_sold_detail_ll_order);
		mRatBarView.setIsClick(false);

		getOrderBtn.setOnClickListener(this);
		cancerBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		// With flage set, back returns result code 1 and the original index; otherwise it just
		// finishes with no result.
		backll.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (flage)
				{
					Intent mIntent = new Intent();
					mIntent.putExtra("index", index);
					setResult(result, mIntent);
					finish();
				}
				else
				{
					finish();
				}
			}
		});
	}

	RatBarView mRatBarView;

	/**
	 * Only the first array element is used. On an empty array optJSONObject(0) returns null and
	 * the next optString call throws a NullPointerException, which the JSONException catch in the
	 * caller does not handle.
	 */
	private void setValues(String json) throws JSONException
	{
		JSONArray array = new JSONArray(json);
		JSONObject obj = array.optJSONObject(0);
		orderType = obj.optString("orderType");
		recordingPath = obj.optString("recordingPath");
		Log.e("devlog", recordingPath + "---录音文件----" + orderType);
		// optString returns "" for a missing key, so equals is never called on null. Type "1"
		// keeps the play button's space with INVISIBLE, type "2" removes it with GONE, and any
		// other type leaves both views untouched.
		if (orderType.equals("1"))
		{
			imagView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(recordingPath))
			{
				playBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				playBtn.setVisibility(View.INVISIBLE);
			}
		}
		else if (orderType.equals("2"))
		{
			imagView.setVisibility(View.INVISIBLE);
			if (!TextUtils.isEmpty(recordingPath))
			{
				playBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				playBtn.setVisibility(View.GONE);
			}
		}
		currentTypeStr = obj.optString("state");
		// State "1" shows the take/ignore group and state "2" the call/confirm group; other values
		// keep the layout's initial visibility.
		if ("1".equals(currentTypeStr))
		{
			notGetOrderLL.setVisibility(View.VISIBLE);
			areadyGetOrderLL.setVisibility(View.GONE);
		}
		else if ("2".equals(currentTypeStr))
		{
			notGetOrderLL.setVisibility(View.GONE);
			areadyGetOrderLL.setVisibility(View.VISIBLE);
		}
		contentTV.setText(obj.optString("content"));// 内容
		recoverNameTV.setText(obj.optString("userName"));// 回收人
		phoneNum = obj.optString("phone");// 手机
		timTv.setText(dealTheTime(obj.optString("businessTime")));// 时间
		catTV.setText(obj.optString("matTypeName"));// 类型
		addrTV.setText(obj.optString("address"));// 地址
		String appraiseState = obj.optString("appraiseState");
		// appraiseState "2" fills the review block and an empty rating becomes "0" before parsing.
		// A non-numeric rating makes parseInt throw NumberFormatException, which the JSONException
		// catch does not handle.
		if (appraiseState.equals("1"))
		{
			adjusetLL.setVisibility(View.GONE);
		}
		else if (appraiseState.equals("2"))
		{
			// 评价的
			ajustTimeTv.setText(obj.optString("appraisalTime"));
			ajustContent.setText(obj.optString("appraisalContent"));
			String ajuestValue = obj.optString("value");
			if (TextUtils.isEmpty(ajuestValue))
			{
				ajuestValue = "0";
			}
			mRatBarView.setSelectIndex(Integer.parseInt(ajuestValue));
		}
		// Same "state" key as currentTypeStr; here it picks the status text instead of the button
		// groups.
		String state = obj.optString("state");
		if (state.equals("1"))
		{
			dinstanceTV.setText(R.string.order_wei);
		}
		else if (state.equals("2"))
		{
			dinstanceTV.setText(R.string.soldhository_yq);
		}
		// Hidden only after every field is set, so a parse failure above leaves it showing.
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * 根据时间的小时部分追加所在的时间段
	 */
	private String dealTheTime(String time)
	{
		// Takes the token after the last space, or the whole string if there is none, and keeps
		// its hour. For "14:30" the hour is 14, giving "14:30:00-18:00". For "9" the result is
		// "9:00-12:00". Null or empty input is returned as is.
		String finalTime = time;
		int intTime;
		String s = null;
		if (!TextUtils.isEmpty(time))
		{
			s = time.substring(time.lastIndexOf(" ") + 1, time.length());
			if (s.contains("-"))
			{
				return finalTime;
			}
			int colonIndex = s.indexOf(":");
			// Anything from the last colon onward is cut off, so "14:30" becomes "14". colonIndex > 0
			// skips a colon at position 0.
			if (colonIndex > 0)
			{
				s = s.substring(0, s.lastIndexOf(":"));
			}
			// A token that is not a plain number after trimming, such as "14:30:15" cut to
			// "14:30", makes parseInt throw NumberFormatException, which is not caught here.
			intTime = Integer.parseInt(s);
			Log.e("devlog", intTime + "devlog----截取---" + s);
			// Ranges end at 12, 18 and 22; an hour above 22 falls through and the input is
			// returned unchanged.
			if (intTime <= 12)
			{
				finalTime += ":00-12:00";
			}
			else if (intTime > 12 && intTime <= 18)
			{
				finalTime += ":00-18:00";
			}
			else if (intTime > 18 && intTime <= 22)
			{
				finalTime += ":00-22:00";
			}
		}
		return finalTime;
	}

	@Override
	public void onClick(View v)
	{
		// Take, ignore and confirm show the progress bar before their request. Play skips the
		// on-duty check.
		switch (v.getId())
		{
			case R.id.order_detail_bo_record_play:
				playBtn();
				break;
			case R.id.order_detail_getOrder:
				if (checkBtnState())
				{
					mProgressBar.setVisibility(View.VISIBLE);
					getOrder();
				}
				break;
			case R.id.sold_detail_sure_cancer:// 忽略
				if (checkBtnState())
				{
					mProgressBar.setVisibility(View.VISIBLE);
					cancer();
				}
				break;
			case R.id.order_detail_call:// 打电话
				if (checkBtnState())
				{
					PhoneUtil.call(OrderDetailActivity.this, phoneNum);
				}
				break;
			case R.id.sold_detail_sure_sure:// 进行中的确定
				if (checkBtnState())
				{
					mProgressBar.setVisibility(View.VISIBLE);
					makeSure();
				}
				break;
		}
	}

	/**
	 * Returns false at once while the dialog is shown, and the tapped action is not retried after
	 * going on duty; the user has to tap again.
	 */
	private boolean checkBtnState()
	{
		boolean onDuty = false;
		// A missing key yields null, which counts as off duty.
		String state = PrefsUtil.getString("re_state", null);
		if ("1".equals(state))
		{
			onDuty = true;
		}
		else
		{
			ShangBanDialog dialog = new ShangBanDialog(this);
			dialog.myDialogShow();
			dialog.setOnChangeButtonText(new ShangBanDialog.OnChangeButtonText()
			{
				@Override
				public void onChangeBtn(Dialog dialog)
				{
					changeSateValues(dialog);
				}
			});
		}
		return onDuty;
	}

	/**
	 * 修改上班状态
	 * 
	 * @param dialog
	 */
	private void changeSateValues(Dialog dialog)
	{
		// Sends state "1" to the server. On success it updates the singleton and "re_state", which
		// lets the next checkBtnState pass. It then dismisses the dialog and broadcasts
		// "com.lorlebex.message" with btn "1".
		ChangeBanSateAPI.changeBanSate(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(),
				"1", new HttpResponseHandler(this, false)
				{
					public void doSuccess(boolean isSuccess, String json)
					{
						if (isSuccess&&null!=dialog)
						{
							UserInfoBean.getInstance().setState("1");
							PrefsUtil.putString("re_state", UserInfoBean.getInstance().getState());
							dialog.dismiss();
							Intent intent = new Intent("com.lorlebex.message");
							intent.putExtra("btn", "1");
							sendBroadcast(intent);
						}
					}
				});
	}
	/**
	 * 忽略订单
	 */
	private void cancer()
	{
		// Both outcomes hide the progress bar. Success also hides the take and ignore buttons and
		// sets flage so back reports the change.
		mProgressBar.setVisibility(View.VISIBLE);
		GetOrderAPI.ignoreOrder(UserInfoBean.getInstance().getTokenId(),
				UserInfoBean.getInstance().getUserId(), orderId, new HttpResponseHandler(this, false)
				{
					public void doSuccess(boolean isSuccess, String json)
					{
						if (isSuccess)
						{
							ToastUtil.getInstance(OrderDetailActivity.this).showToast(
									Toast.LENGTH_LONG, R.string.order_ignore_success);
							cancerBtn.setVisibility(View.GONE);
							getOrderBtn.setVisibility(View.GONE);
							flage = true;
							mProgressBar.setVisibility(View.GONE);
						}
						else
						{
							ToastUtil.getInstance(OrderDetailActivity.this).showToast(
									Toast.LENGTH_LONG, R.string.order_ignore_not_success);
							mProgressBar.setVisibility(View.GONE);
						}
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 获取订单
	 */
	private void getOrder()
	{
		mProgressBar.setVisibility(View.VISIBLE);
		// Success also switches the status label to the same string setValues uses for state "2".
		GetOrderAPI.GetOrderAgain(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(),
				orderId, new HttpResponseHandler(this, false)
				{
					public void doSuccess(boolean isSuccess, String json)
					{
						if (isSuccess)
						{
							ToastUtil.getInstance(OrderDetailActivity.this).showToast(
									Toast.LENGTH_LONG, R.string.aready_get_order_again_success);
							cancerBtn.setVisibility(View.GONE);
							getOrderBtn.setVisibility(View.GONE);
							flage = true;
							mProgressBar.setVisibility(View.GONE);
							dinstanceTV.setText(R.string.soldhository_yq);
						}
						else
						{
							ToastUtil.getInstance(OrderDetailActivity.this).showToast(
									Toast.LENGTH_LONG, R.string.aready_get_order_again_success_not_success);
							mProgressBar.setVisibility(View.GONE);
						}
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Static prefix joined to recordingPath to form the download path.
	 */
	private static String recordeURL = "";

	/**
	 * 播放录音
	 */
	private void playBtn()
	{
		// Swaps the extension for ".amr", so "a/rec.mp3" becomes "a/rec.amr". Because the field
		// itself is rewritten, a second tap maps "a/rec.amr" to the same value. A path with no dot
		// makes substring(0, -1) throw.
		if (!recordingPath.isEmpty())
		{
			recordingPath = recordingPath.substring(0,
					recordingPath.lastIndexOf("."));
			recordingPath = recordingPath + ".amr";
			readRadioFromLocal(recordingPath);
		}
	}

	/**
	 * Static, so it is shared by every instance of this activity. It is true from download start
	 * or playback until playOk, and onPause checks it to decide whether to stop anything.
	 */
	private static boolean playbool = false;

	/**
	 * 播放录音：本地存在则直接播放，否则从网络下载后播放
	 * 
	 * @param recordingPath
	 */
	private void readRadioFromLocal(String recordingPath)
	{
		// The local copy is looked up by file name only, under the "juyouim" directory; if
		// createSDDir returns null, nothing is played.
		String path = recordingPath.substring(recordingPath.lastIndexOf("/") + 1,
				recordingPath.length());
		File file = FileHelper.createSDDir("juyouim");
		if (file != null)
		{
			String str = file.getPath() + "/" + path;
			File f = new File(str);
			if (f.exists())
			{
				// A new player is built per local play and given the handler. isPlaying is passed
				// as the message code, and playOk is used when playback completes.
				playUtil = new RecordPlayFromLocalUtil(handler);
				isDownPlay = false;
				playUtil.playMusic(f, isPlaying);
				playUtil.setOnCompletionListener(new RecordPlayFromLocalUtil.MyOnCompletionListener()
				{

					@Override
					public void onCompletion(MediaPlayer mp)
					{
						playUtil.destoryMusic(playOk);
					}
				});
				Log.e("recovery", str + "-这个路径不对么--");
			}
			else
			{
				Log.e("recovery", "-这个路径不对么--");
				// isDownLoad is sent first so the button is disabled and shows the download look
				// while the file is fetched.
				handler.sendEmptyMessage(isDownLoad);
				talk.setDownloadFileServerUrl(BaseAPI.BASE_URL);
				isDownPlay = true;
				talk.downloadFileAndPlay(recordeURL + recordingPath);
				// Kept so onPause can stop and release the downloaded player.
				mMediaPlayer = talk.getMediaPlayer();
				talk.setDownloadFileFileStateListener(new OnStateListener()
				{
					@Override
					public void onState(int err, String msg)
					{
						// err -1 maps to the error toast, 0 to the playing state; other codes send
						// nothing.
						if (err == -1)
						{
							handler.sendEmptyMessage(isError);
						}
						else if (err == 0)
						{
							handler.sendEmptyMessage(isPlay);
						}
					}

					@Override
					public void onCompletion(MediaPlayer mediaPlayer)
					{
						handler.sendEmptyMessage(playOk);
					}
				});
			}
		}
	}

	/**
	 * Download and play codes set playbool and disable the button. Only playOk re-enables it.
	 * isError shows a toast but does not change the button.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case isError:
					ToastUtil.getInstance(OrderDetailActivity.this).showToast(Toast.LENGTH_LONG,
							R.string.down_error);
					break;
				case isDownLoad:
					playbool = true;
					playBtn.setClickable(false);
					playBtn.changeDownLoadLongBtnSrc();
					break;
				case isPlay:
					playbool = true;
					playBtn.setClickable(false);
					playBtn.changePlayLongBtnSrc();
					break;
				case playOk:
					playbool = false;
					playBtn.setClickable(true);
					playBtn.changeNoPlayBtnSrc();
					break;
				case isPlaying:
					playbool = true;
					playBtn.setClickable(false);
					playBtn.changePlayLongBtnSrc();
					break;
			}
		}
	};
	TalkNetManager talk;
	RecordPlayFromLocalUtil playUtil;
	private static final int isPlaying = 2;
	private static final int playOk = 3;
	private boolean isDownPlay = false;

	@Override
	protected void onPause()
	{
		// isDownPlay decides which player to stop. The downloaded player is stopped, released and
		// nulled, and playOk resets the button. The local player is only stopped.
		super.onPause();
		if (playbool)
		{

			if (isDownPlay)
			{
				Log.e("recovery", "播放停止11-----");
				if (mMediaPlayer != null)
				{
					mMediaPlayer.stop();
					mMediaPlayer.release();
					handler.sendEmptyMessage(playOk);
					mMediaPlayer = null;
				}
			}
			else
			{
				if (playUtil != null)
				{
					playUtil.stopMusic();
					Log.e("recovery", "播放停止1122-----");
				}
			}

		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * get address
	 */
	private void getAddress()
	{
		// The listener overwrites lat and lng on every fix it receives.
		RecoveryApplication.getInstance().initLocation();
		RecoveryApplication.getInstance().initMapLocClient();
		if (RecoveryApplication.getInstance().getmLocClient() != null)
		{
			// 注册定位SDK监听者
			RecoveryApplication.getInstance().getmLocClient().registerLocationListener(new BDLocationListener()
			{
				@Override
				public void onReceiveLocation(BDLocation location)
				{
					lat = location.getLatitude();
					lng = location.getLongitude();
				}
			});
		}
	}

	/**
	 * 确定提交订单
	 */
	private void makeSure()
	{
		// Sends the token, orderId and the last stored coordinates, with no user id unlike the
		// other requests. Success hides the confirm button and sets flage.
		String lngStr = String.valueOf(lng);
		String latStr = String.valueOf(lat);
		if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lngStr))
		{
			Log.e("devlog", String.valueOf(lng) + "==订单确定===" + String.valueOf(lat));
			GetOrderAPI.sureHaveOrder(UserInfoBean.getInstance().getTokenId(), orderId, latStr, lngStr,
					new HttpResponseHandler(OrderDetailActivity.this, false)
					{
						public void doSuccess(boolean isSuccess, String json)
						{
							if (isSuccess)
							{
								ToastUtil.getInstance(OrderDetailActivity.this).showToast(Toast.LENGTH_LONG,
										R.string.aready_get_order_success);
								flage = true;
								sureBtn.setVisibility(View.GONE);
							}
							else
							{
								ToastUtil.getInstance(OrderDetailActivity.this).showToast(
										Toast.LENGTH_LONG, R.string.aready_get_order_success_not);
							}
							mProgressBar.setVisibility(View.GONE);
						}
					});
		}
	}
}
