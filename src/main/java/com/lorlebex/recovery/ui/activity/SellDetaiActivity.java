/*
 * Shows one sell order, lets the user play its voice recording, rate the collector, or open a
 * cancel dialog. The order id and list index come from the launching Intent. onResume fetches the
 * order from the server, and setValues fills the views. showSateTv then shows or hides the cancel
 * button and the rating panels according to the order state and appraisal state. Playback either
 * uses a file already in local storage or downloads through TalkNetManager, and both paths post
 * codes to handler, which switches the play button's icon and clickability. On leaving through
 * back, the cancel and rating flags go back to the caller as result code 5.
 */
package com.lorlebex.recovery.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.api.AdjustMentAPI;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.SellDetaiAPI;
import com.lorlebex.recovery.bean.Sell;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.ui.main.MainTabHostActivity;
import android.util.Log;
import com.lorlebex.recovery.utils.RecordPlayFromLocalUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.utils.record.FileHelper;
import com.lorlebex.recovery.utils.record.OnStateListener;
import com.lorlebex.recovery.utils.record.TalkNetManager;
import com.lorlebex.recovery.view.AdjustRatBarView;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.MyNewTextWatcher;
import com.lorlebex.recovery.view.RatBarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellDetaiActivity extends BaseActivity implements View.OnClickListener {
	private TextView recoverNameTV;
	private ImageView recodeImg;
	private TextView dinstanceTv;
	private ImageView catImg;
	private TextView catTv;
	private TextView addrTv;
	private TextView contentTv;
	private MyImageButtton playBtn;
	private MyImageButtton cancerBtn;
	private MyImageButtton sureBtn;
	private String recordingPath;
	private TextView timTv;

	/**
	 * Message codes posted to handler to drive the play button; isError is -1 and isPlay is 0 so
	 * they line up with the error values the download listener reports.
	 */
	private final int isDownLoad = 0;
	private final int isPlay = 1;
	private static final int isPlaying = 2;
	private final int isError = -1;
	private static final int playOk = 3;

	TalkNetManager talk;

	private LinearLayout adjusetLL;
	private RelativeLayout adjustRR;
	private TextView ajustTimeTv;
	private TextView ajustContentTV;
	private AdjustRatBarView ratBarViewing;
	RatBarView mRatBarView;
	private EditText inputEditText;
	/**
	 * The current star count from ratBarViewing, kept as a string; it is sent as the rating and
	 * parsed back to an int after a successful submit.
	 */
	private String value = "0";
	/**
	 * Set true after a successful rating submit; the back listener then also returns the list
	 * index and resets it.
	 */
	private boolean flage = false;

	private Sell info;
	private String grabUserId;
	String orderType = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * True when the recording came through TalkNetManager's download player and false for the
	 * local-file player, so onPause knows which player to stop.
	 */
	private boolean isDownPlay = false;
	/**
	 * Static, so it is shared by every instance of this screen. It is true from the download or
	 * play message until playOk or a failed download, and onPause stops playback only while it is
	 * true.
	 */
	private static boolean playbool = false;
	private boolean isCancer = false;
	/**
	 * "0" or "1" flags returned to the caller on back: isFlageCancer becomes "1" after the cancel
	 * dialog returns data, and isFlageSure after a rating is accepted.
	 */
	private String isFlageCancer = "0";
	private String isFlageSure = "0";// 评价

	private RelativeLayout mRelativeLayout;
	private String orderId;
	private String state;
	private TextView newPhoneTv;
	private TextView orderIdTv;
	private static String recordeURL = "";
	RecordPlayFromLocalUtil playUtil;
	private String uploadFilename;
	/**
	 * Result code used by both branches of the back listener.
	 */
	private static int resultElse = 5;
	private int index;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.sold_detail);
		initTitleView(getWindow().getDecorView(), R.string.sell_detail_title);
		// 返回主页
		bactMainTv.setText(R.string.main_a_str);
		// One TalkNetManager per screen, given this activity as context before any download is
		// started.
		talk = new TalkNetManager();
		talk.setContext(this);
		initView();
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Runs on every return to the foreground, so the details are fetched again; after the cancel
	 * dialog, onActivityResult runs first and the fresh server data then reapplies the views.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getValues();
		getAllValuesByHttp();
	}

	private void getValues() {
		Intent intent = getIntent();
		// Defaults to 0 when the launcher passed no index.
		index = getIntent().getIntExtra("index", 0);
		orderId = intent.getStringExtra("orderId");
		Log.e("kecai", orderId + "-----原谅如此---" + orderId);
	}

	/**
	 * Uses the token and user id from the UserInfoBean singleton; the reply is parsed in
	 * setValues, and a JSONException is swallowed, leaving the views as they were.
	 */
	private void getAllValuesByHttp() {
		SellDetaiAPI.getSellDetai(UserInfoBean.getInstance().getTokenId(),
				UserInfoBean.getInstance().getUserId(), orderId,
				new HttpResponseHandler(SellDetaiActivity.this) {

					@Override
					public void doSuccess(boolean isSuccess, String json) {
						Log.e("lorlebex", orderId + "detail-----" + json);
						try {
							setValues(json);
							Log.e("kecai", "--来了--" + json);
						} catch (JSONException e) {
							e.getMessage();
						}
					}

				});
	}

	/**
	 * Consumes every touch that reaches the activity itself.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {// 设置接触事件拦截
		return true;
	}

	private void initView() {

		mRelativeLayout = (RelativeLayout) findViewById(R.id.sold_detail_main_rl);
		recodeImg = (ImageView) findViewById(R.id.sold_detail_lei_img_new);
		catTv = (TextView) findViewById(R.id.sold_detail_cat_tv);
		dinstanceTv = (TextView) findViewById(R.id.sold_detail_dist_tv);
		timTv = (TextView) findViewById(R.id.order_time_tv);
		recoverNameTV = (TextView) findViewById(R.id.text_detail_name_d_real);
		newPhoneTv = (TextView) findViewById(R.id.text_detail_phone_new);
		orderIdTv = (TextView) findViewById(R.id.text_detail_name_d_real_new_order_id);
		addrTv = (TextView) findViewById(R.id.sold_detail_addr_tv);
		contentTv = (TextView) findViewById(R.id.sold_detail_contentText);
		playBtn = (MyImageButtton) findViewById(R.id.sold_detail_bo_record);
		cancerBtn = (MyImageButtton) findViewById(R.id.cancer_btn_order_d);
		sureBtn = (MyImageButtton) findViewById(R.id.sold_detail_sure);

		ajustTimeTv = (TextView) findViewById(R.id.ad_info_time);
		ajustContentTV = (TextView) findViewById(R.id.ad_info_content);
		mRatBarView = (RatBarView) findViewById(R.id.ad_info__room_ratingbar);
		mRatBarView.setIsClick(false);
		adjusetLL = (LinearLayout) findViewById(R.id.d_sold_detail_ll);
		adjustRR = (RelativeLayout) findViewById(R.id.sold_d_aj_rl);
		ratBarViewing = (AdjustRatBarView) findViewById(R.id.mans_room_ratingbar_sold);
		inputEditText = (EditText) findViewById(R.id.aa_ml_editText_sold);

		inputEditText.addTextChangedListener(new MyNewTextWatcher(
				inputEditText, this));

		sureBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		cancerBtn.setOnClickListener(this);
		mRelativeLayout.setOnClickListener(this);
		// Finishes with result code 5 and the two flags; only after a successful rating is the
		// list index added, so the caller can find the row.
		backll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				if (flage) {
					mIntent.putExtra("index", index);
					mIntent.putExtra("flage", isFlageCancer);
					mIntent.putExtra("flagesure", isFlageSure);
					setResult(resultElse, mIntent);
					flage = false;
					isFlageSure = "0";
					SellDetaiActivity.this.finish();
				} else if (!flage) {
					mIntent.putExtra("flage", isFlageCancer);
					mIntent.putExtra("flagesure", isFlageSure);
					SellDetaiActivity.this.setResult(resultElse, mIntent);
					SellDetaiActivity.this.finish();
				}

			}
		});

		// Keeps value in step with the stars the user picks.
		ratBarViewing
				.setOnChangeStartLinstener(new AdjustRatBarView.IStartChange() {

					@Override
					public void getCurrentChangge(int current) {
						value = current + "";

					}
				});
		// Goes to the main tab screen and finishes this one without setting a result.
		bactMainTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SellDetaiActivity.this,
						MainTabHostActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Reads the state field, which setValues must assign first. States "1" and "2" show the cancel
	 * button and hide both rating panels. States "3" and "4" hide cancel and show the rating input
	 * (appraiseState "1") or the saved rating ("2"). State "6" marks the order cancelled, and any
	 * other state leaves the views untouched.
	 */
	private void showSateTv(String appraiseState) {
		if ("1".equals(state)) {
			dinstanceTv.setText(R.string.soldhository_wei);
			adjustRR.setVisibility(View.GONE);
			adjusetLL.setVisibility(View.GONE);
			ColorStateList csl = getResources()
					.getColorStateList(R.color.distanc_in_list_color);
			if (csl != null) {
				dinstanceTv.setTextColor(csl);
			}
			cancerBtn.setVisibility(View.VISIBLE);
		} else if ("2".equals(state)) {
			dinstanceTv.setText(R.string.soldhository_ing);
			ColorStateList csl = getResources()
					.getColorStateList(R.color.get_order_ing);
			if (csl != null) {
				dinstanceTv.setTextColor(csl);
			}
			adjusetLL.setVisibility(View.GONE);
			adjustRR.setVisibility(View.GONE);
			cancerBtn.setVisibility(View.VISIBLE);
		} else if ("3".equals(state)) {
			// State "3" changes only the panels and leaves the status text as it was.
			if (appraiseState.equals("1")) {
				adjustRR.setVisibility(View.VISIBLE);
				adjusetLL.setVisibility(View.GONE);
			} else if (appraiseState.equals("2")) {
				adjustRR.setVisibility(View.GONE);
				adjusetLL.setVisibility(View.VISIBLE);
			}
			cancerBtn.setVisibility(View.GONE);
		} else if ("4".equals(state)) {
			dinstanceTv.setText(R.string.sold_really_finish);
			ColorStateList csl = getResources()
					.getColorStateList(R.color.btn_sold_color);
			if (csl != null) {
				dinstanceTv.setTextColor(csl);
			}

			if (appraiseState.equals("1")) {
				adjustRR.setVisibility(View.VISIBLE);
				adjusetLL.setVisibility(View.GONE);
			} else if (appraiseState.equals("2")) {
				adjustRR.setVisibility(View.GONE);
				adjusetLL.setVisibility(View.VISIBLE);
			}

			cancerBtn.setVisibility(View.GONE);
		} else if ("6".equals(state)) {
			dinstanceTv.setText(R.string.sold_really_cancer_str);
			dinstanceTv.setTextColor(Color.GRAY);
			adjustRR.setVisibility(View.GONE);
			adjusetLL.setVisibility(View.GONE);
			cancerBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the first element of the returned array is read.
	 */
	private void setValues(String json) throws JSONException {

		JSONArray array = new JSONArray(json);
		JSONObject obj = array.optJSONObject(0);

		grabUserId = obj.optString("grabUserId");
		obj.optString("matTypeId");
		orderType = obj.optString("orderType");
		// Order type "1" shows the recording icon and "2" hides the icon and play button, but the
		// recordingPath check at the end decides the play button's final visibility either way.
		if (orderType.equals("1")) {
			recodeImg.setVisibility(View.VISIBLE);
		} else if (orderType.equals("2")) {
			recodeImg.setVisibility(View.GONE);
			playBtn.setVisibility(View.GONE);
		}
		newPhoneTv.setText(obj.optString("grabUserPhone"));
		orderIdTv.setText(obj.optString("orderNumber"));
		catTv.setText(obj.optString("matTypeName"));
		addrTv.setText(obj.optString("address"));
		contentTv.setText(obj.optString("content"));
		recoverNameTV.setText(obj.optString("grabUserName"));
		timTv.setText(dealTheTime(obj.optString("businessTime")));
		final String appraiseState = obj.optString("appraiseState");
		// Assigned before showSateTv because that method reads the field rather than a parameter.
		state = obj.optString("state");
		showSateTv(appraiseState);
		// For appraiseState "2" the saved rating is shown; an empty value counts as 0 stars.
		if (appraiseState.equals("1")) {
			adjusetLL.setVisibility(View.GONE);
		} else if (appraiseState.equals("2")) {
			ajustTimeTv.setText(obj.optString("appraisalTime"));
			ajustContentTV.setText(obj.optString("appraisalContent"));
			String ajuestValue = obj.optString("value");
			if (TextUtils.isEmpty(ajuestValue)) {
				ajuestValue = "0";
			}
			mRatBarView.setSelectIndex(Integer.parseInt(ajuestValue));
		}
		
		recordingPath = obj.optString("recordingPath");
		Log.e("kecai", "--录音--" + recordingPath);
		if (!TextUtils.isEmpty(recordingPath)) {
			playBtn.setVisibility(View.VISIBLE);
		} else {
			playBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends a time range to the full input, based on the hour after the last space (text before
	 * the last colon, if there is one). "9" gives "9:00-12:00", "14" gives "14:00-18:00", and "x
	 * 14:30" gives "x 14:30:00-18:00". Hours above 22, a range ("14:00-18:00") and a date alone are
	 * returned unchanged.
	 */
	private String dealTheTime(String time) {
		String finalTime = time;
		if (!TextUtils.isEmpty(time)) {
			// With no space, lastIndexOf gives -1, so the whole string is examined.
			String s = time
					.substring(time.lastIndexOf(" ") + 1, time.length());
			if (s.contains("-")) {
				return finalTime;
			}
			int colonIndex =s.indexOf(":");
			// Only a colon after the first character trims the minutes, and the cut is made at the
			// last colon.
			if(colonIndex>0){
				s= s.substring(0, s.lastIndexOf(":"));
			}
			int intTime = Integer.parseInt(s);
			Log.e("kecai", intTime + "kecai----截取---" + s);
			// The hour picks the range end: up to 12 gives 12:00, 13 to 18 gives 18:00, and 19 to
			// 22 gives 22:00.
			if (intTime <= 12) {

				finalTime += ":00-12:00";
			} else if (intTime > 12 && intTime <= 18) {

				finalTime += ":00-18:00";

			} else if (intTime > 18 && intTime <= 22) {
				finalTime += ":00-22:00";
			}
		}
		return finalTime;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the background hides the keyboard.
		case R.id.sold_detail_main_rl:
			myHiddleSoft();
			break;
		case R.id.sold_detail_bo_record:

			// Any exception from starting playback is only logged.
			try {
				playMedioFromHttp();

			} catch (Exception e) {
				Log.e("lorlebex", e.getMessage());
			}

			break;
		case R.id.sold_detail_sure:
			sureBtnPostHttp();
			break;
		case R.id.cancer_btn_order_d:
			cancerBtn();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the cancel dialog with request code 101, which onActivityResult matches to mark the
	 * order cancelled.
	 */
	private void cancerBtn() {
		Intent intent = new Intent(this, OrderCancerDialogActivity.class);
		intent.putExtra("sell_cancer", info);
		intent.putExtra("index", index);
		intent.putExtra("orderId", orderId);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_CANCELED) {
			return;
		} else if (requestCode == 101) {
			if (data != null) {
				dinstanceTv.setText(R.string.sold_really_cancer_str);
				dinstanceTv.setTextColor(Color.GRAY);
				cancerBtn.setVisibility(View.GONE);
				isFlageCancer = "1";
			}
		}
	}

	/**
	 * Hides the soft keyboard using the edit text's window token.
	 */
	private void myHiddleSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
	}

	private void playMedioFromHttp() throws Exception {
		// Posted first, so the button shows the downloading icon and stops taking clicks before
		// the player is chosen.
		handler.sendEmptyMessage(isDownLoad);

		if (orderType.equals("1") && !recordingPath.isEmpty()) {
			// the recording is always played as .amr, whatever extension the server gives
			recordingPath = recordingPath.substring(0, recordingPath.lastIndexOf("."));
			recordingPath += ".amr";
			readRadioFromLocal(recordingPath);
		}
	}
	
	/**
	 * Looks for a file with the last path segment of recordingPath in the "juyouim" directory from
	 * FileHelper. If it exists, the file is played locally, playback starts with the isPlaying
	 * code and the player is destroyed with playOk on completion. Otherwise the file is downloaded
	 * from BASE_URL plus recordeURL plus the path and played, and the listener maps -1 to isError,
	 * 0 to isPlay and completion to playOk. If the directory is null, nothing is played.
	 */
	private void readRadioFromLocal(String recordingPath) {
		String path =recordingPath.substring(recordingPath.lastIndexOf("/")+1, recordingPath.length());
		File file = FileHelper.createSDDir("juyouim");
		if (file != null) {
			String str = file.getPath()+"/"+path;
		File f = new File(str);
		if (f.exists()) {
			isDownPlay = false;
			playUtil = new RecordPlayFromLocalUtil(handler);
			playUtil.playMusic(f,isPlaying);
			playUtil.setOnCompletionListener(new RecordPlayFromLocalUtil.MyOnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					playUtil.destoryMusic(playOk);
				}
			});
			Log.e("lorlebex", str+"-这个路径不对么--");
		} else {
			
			Log.e("lorlebex",   "-这个路径不对么--");
			talk.setDownloadFileServerUrl(BaseAPI.BASE_URL);
			talk.downloadFileAndPlay(recordeURL + recordingPath);
			isDownPlay = true;
			 // Kept so onPause can stop and release the download player.
			 mMediaPlayer =talk.getMediaPlayer();
			talk.setDownloadFileFileStateListener(new OnStateListener() {

				@Override
				public void onState(int error, String msg) {
					if (error == -1) {
						handler.sendEmptyMessage(isError);
					} else if (error == 0) {
						handler.sendEmptyMessage(isPlay);
					}
				}

				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {

					handler.sendEmptyMessage(playOk);
				}
			});
			
		}

	}
	}

	/**
	 * Created as a field during construction on the main thread, so messages update the play
	 * button on the UI thread. While a download or playback runs, the button is unclickable;
	 * playOk and isError make it clickable again and reset its icon.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case isError:
				ToastUtil.getInstance(SellDetaiActivity.this).showToast(
						Toast.LENGTH_LONG, R.string.down_error);
				playBtn.changeNoPlayBtnSrc();
				playbool = false;
				playBtn.setClickable(true);
				break;
			case isPlay:
				playbool = true;
				playBtn.setClickable(false);
				playBtn.changePlayLongBtnSrc();
				break;
			case isDownLoad:
				playbool = true;
				playBtn.setClickable(false);
				playBtn.changeDownLoadLongBtnSrc();
				break;

			case playOk:// 播放完毕
				playbool = false;
				playBtn.setClickable(true);
				playBtn.changeNoPlayBtnSrc();
				break;

			case isPlaying:// 正在播放
				playbool = true;
				playBtn.setClickable(false);
				playBtn.changePlayLongBtnSrc();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Sends the rating value and the typed text for this order and collector. On success it swaps
	 * the input panel for the result panel, shows the server reply as a toast and fills in the
	 * rating, today's date and the typed text. It also marks the order finished and sets the flags
	 * for the back result.
	 */
	private void sureBtnPostHttp() {
		final String ajustContent = inputEditText.getText().toString();

		// value starts as "0" and the listener sets it from an int, so it is non-empty here, and a
		// rating of 0 can be sent.
		if (checkNotNull(value, R.string.adjust_start_not_null)) {
			AdjustMentAPI.sendAdjustMentAPI(
					UserInfoBean.getInstance().getTokenId(),
					UserInfoBean.getInstance().getUserId(), grabUserId, value,
					orderId, ajustContent, new HttpResponseHandler(
							SellDetaiActivity.this) {

						@Override
						public void doSuccess(boolean isSuccess, String json) {
							if (isSuccess) {
								flage = true;
								isFlageSure = "1";
								adjustRR.setVisibility(View.GONE);
								adjusetLL.setVisibility(View.VISIBLE);
								ToastUtil
										.getInstance(SellDetaiActivity.this)
										.showToast(Toast.LENGTH_LONG, json);
								mRatBarView
										.setSelectIndex(Integer.parseInt(value));
								ajustTimeTv.setText(getNowDate());
								ajustContentTV.setText(ajustContent);
								dinstanceTv.setText(R.string.sold_really_finish);
								ColorStateList csl = getResources()
										.getColorStateList(R.color.btn_sold_color);
								if (csl != null) {
									dinstanceTv.setTextColor(csl);
								}
							}
						}
					});
		}

	}

	/**
	 * Stops playback only while playbool is true. The download player is stopped, released and
	 * nulled, and playOk is posted to reset the button. The local player is stopped through
	 * playUtil.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (playbool) {// 文件播放过程中暂停
			if (isDownPlay) {
				Log.e("lorlebex", "播放停止11-----");
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					handler.sendEmptyMessage(playOk);
					mMediaPlayer = null;
				}
			} else if(playUtil!=null){
				playUtil.stopMusic();
				Log.e("lorlebex", "播放停止1122-----");
			}

		}
	}

	/**
	 * Date only, in yyyy-MM-dd form, taken from the device clock rather than the server.
	 */
	private String getNowDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return sDateFormat.format(new Date());
	}

	/**
	 * Shows the given string resource as a long toast and returns false when the text is null or
	 * empty.
	 */
	private boolean checkNotNull(String value, int id) {
		if (TextUtils.isEmpty(value)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, id);
			return false;
		}
		return true;
	}

}
