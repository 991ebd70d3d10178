/*
 * Runs the booking screen for a home recycling pickup. The user picks waste categories, a day, a
 * half-hour time range on a range seek bar and an address, and can add a remark and a voice note
 * before submitting. onCreate loads the saved login JSON for the token and coordinates, binds the
 * views, starts location updates and loads categories, first from the local database and then from
 * the server. Category checkboxes, seek-bar moves, location fixes and recording events write
 * shared fields that submitOrder reads to build the request. Most view changes go through
 * RecoverHandler as numbered messages.
 */
package com.dornedex.recycle.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.rangeseekbar.RangeSeekBar;
import com.dornedex.recycle.RecoveryApp;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.RecoverSSAPI;
import com.lorlebex.recovery.bean.Category;
import com.dornedex.recycle.bean.RecycleTypeBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.DateUtils;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.LogUtil;
import com.dornedex.recycle.util.PhoneUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.util.WeakActivityHandler;
import com.lorlebex.recovery.utils.db.DBServer;
import com.lorlebex.recovery.utils.record.SoundMeter;
import com.dornedex.recycle.ui.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约上门回收页面
 */
public class RecoverNewYYActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Request code used when asking for the call permission; onRequestPermissionsResult lets it
	 * fall to the default branch, so the call is placed on a later tap once permission is already
	 * granted.
	 */
	private static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 0x1;
	private static final int RECORD_AUDIO_PERMISSION_REQUEST_CODE = 0x11;
	/**
	 * Application singleton; it starts location and owns the location client that the listener
	 * registers with and unregisters from.
	 */
	private RecoveryApp app = RecoveryApp.getInstance();
	/**
	 * Starts as the database's cached list; replaced by the server list when that request returns
	 * data.
	 */
	private List<Category> categories = null;
	//选择的类型的Ids
	private String checkedIds = "";
	//判断是否是今天？
	private boolean isToday = false;
	//根据今天或明天来传值预约时间
	private String dateText = "";
	private String lastText = "";
	/**
	 * Latest street-level address from a location fix; the address toggle restores it.
	 */
	private String addressStr = "";
	/**
	 * "HH:mm" start of the chosen range from seekToStartTime; it stays null until the seek bar
	 * reports a change.
	 */
	private String startTime;
	//这是预约结束时间
	private String endTime;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:ss");
	//选择的分类
	Map<Integer, String> selectedCategories = new HashMap<>();
	/**
	 * Read from the "userId" extra that start() puts; sent as the first field of the order.
	 */
	private String userId;
	/**
	 * Optional preset from the launching screen; the "id" field of its paramObj JSON preselects
	 * the matching category checkbox.
	 */
	private RecycleTypeBean recycleType;
	private boolean isFirstLoad = true;
    //默认取百度的经纬度
	protected String latitude;
	protected String longitude;
    //用来转长旧码map参数的经纬度和获取的经纬度
	protected String lat = null;
	/**
	 * Coordinates actually sent with the order; they come from the login JSON, the first fix, or
	 * the saved profile, whichever wrote last.
	 */
	protected String lng = null;
	/**
	 * Session token parsed from the saved login JSON and sent with the order.
	 */
	protected String tokenId = null;
	protected String userType = null;
	// 选择的数字
	private int selectedIndex = 0;

	private RadioGroup dateGroup;
	private RadioGroup timeGroup;
	private RadioButton todayRadio;
	private RadioButton tomorrowRadio;
	private RadioButton nextTomorrowRadio;
	//预约时间的选择
	private RadioButton nineTimeRadio, tomorrowTimeRadio, nextTomorrowSixRadio;
	//设置默认的地址， 以百度地图定位为准
	private RangeSeekBar rangeSeekBar;
	private TextView timeText;
	private EditText addrEditText, remarkEditText;
	//点击前往需要的参数,btn带滑动的是一个btn
	private MyImageButtton sureButton,  recordsButton, playButton;
	private TextView addrRightView;
	//录音按钮
	private Button recordBtn, deletePlayBtn;

	private ScrollView scrollView;
	//播放按钮的父布局
	private LinearLayout playLayout;
	private View voiceLayout;
	private ImageView volumeImage;

	private int recordState = 0; // 0:状态停止；1:状态录音中; 2:状态录音停止
	/**
	 * Seconds of recording, raised by 0.2 per 200 ms tick of the counting thread, so it moves in
	 * 0.2 s steps.
	 */
	private float recordDuration; // 录音的时间
	/**
	 * Thread time in milliseconds; it is only used to build the .amr file name.
	 */
	private long recordStartTime; // 开始录音的时间
	//录音文件和播放的文件
	private MediaPlayer mediaPlayer;
	private SoundMeter recorder;
	/**
	 * Last kept recording; play, delete and the upload all read it, and it is null when none is
	 * kept.
	 */
	private File recordFile = null;
	/**
	 * True while a kept recording exists; a later too-short attempt uses it to keep the play row
	 * visible.
	 */
	private boolean hasRecording = false;
	private String fileName;
	// 自定义弹出框
	private LinearLayout checkBoxLayout;
	// 点击选择的checkbox
	CategoryCheckListener checkListener;
	// 高度
	private int rowHeight;
	// 是否自动填充了地址
	private boolean autoFillAddr = true;
	

	/**
	 * Minute suffixes appended to the two-digit hours that seekToStartTime and seekToEndTime
	 * compute.
	 */
	private String zeroMinuteSuffix = ":00";
	private String halfMinuteSuffix = ":30";
	/**
	 * Sign of the one-pixel nudge moveSeekBar applies; it flips on every call, so successive
	 * layouts alternate between +1 and -1.
	 */
	private int seekDirection = 1;

	/**
	 * When the audio permission is granted, the press-and-hold listener on the record button is
	 * bound again. Other request codes only pass through to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case RECORD_AUDIO_PERMISSION_REQUEST_CODE:
				// 获取到录音权限
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					bindRecordTouch();
				}
				break;
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}
    /**结束录音*/
	private void stopRecording(){
		// Only acts while recording is in progress, so a release without a matching press does
		// nothing.
		if (recordState == 1) {
			scrollView.requestDisallowInterceptTouchEvent(true);
			voiceLayout.setVisibility(View.GONE);
			recordState = 2;
			if (recorder != null) {
				// 录音时间不超过2秒
				if (recordDuration <= 2) {
					recordState = 0;
					// After 500 ms, unless a new press is recording by then, this stops the recorder
					// and deletes the short file. Message 6 keeps the earlier recording's play row,
					// and message 4 hides it when there is none. It also cancels the amplitude
					// polling that would otherwise repost itself forever.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (recordState == 1) {
								return;
							}
							File file = recorder.stop();
							if (file != null && file.exists()) {
								file.delete();
							}
							if (hasRecording) {
								handler.sendEmptyMessage(6);
							} else {
								handler.sendEmptyMessage(4);
							}
							handler.removeCallbacks(amplitudeRunnable);
							volumeImage.setImageResource(R.drawable.mic_0);
						}
					}, 500);
					ToastUtil.show(this, R.string.recode_time_low);
				} else { // 录音成功
					// Message 1 shows the play row with the idle button background.
					// finishRecording then stops the recorder and keeps its file as recordFile.
					recordState = 0;
					handler.sendEmptyMessage(1);
					hasRecording = true;
					finishRecording();
				}
			}
		}
	}
    /**
     * Starts a press-and-hold recording. Without permission it only requests it and returns, so
     * the user has to press again after granting.
     */
    private void startRecording(){
		if (!checkRecordPermission()) {
			return ;
		}
		// Ignores a second press while one recording is already running.
		if (recordState != 1) {
			scrollView.requestDisallowInterceptTouchEvent(true);
			voiceLayout.setVisibility(View.VISIBLE);
			recordState = 1;
			// Message 5 shows the play row and switches the record button to its recording
			// background.
			handler.sendEmptyMessage(5);
			recordStartTime = SystemClock.currentThreadTimeMillis();
			fileName = recordStartTime + ".amr";
			recorder = SoundMeter.getInstance();
			startAmplitudeRecorder(fileName);
			// Counts recording time off the UI thread. The loop ends once stopRecording moves
			// recordState away from 1.
			new Thread(new Runnable() {

				@Override
				public void run() {
					recordDuration = 0;
					while (recordState == 1) {
						try {
							Thread.sleep(200);
							recordDuration += 0.2;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	/** 判断是否有录音权限 */
	private boolean checkRecordPermission() {
		// If RECORD_AUDIO is not granted, a toast is shown and the permission is requested; the
		// grant arrives later in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_SHORT,
					"录音权限被禁用，请在权限管理修改");
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},RECORD_AUDIO_PERMISSION_REQUEST_CODE);
			return false;
		}
		return true;
	}






	/*
         * 结束录音，保存录音文件并重置音量图标
         */
	private void finishRecording() {
		// Both posted tasks are removed before the recorder stops, so amplitude polling does not
		// keep running against a stopped recorder.
		handler.removeCallbacks(stopRecordRunnable);
		handler.removeCallbacks(amplitudeRunnable);
		recordFile = recorder.stop();
		volumeImage.setImageResource(R.drawable.mic_0);
	}

	/**
	 * Plays the file synchronously: reset, set the path, prepare, start. An IOException is only
	 * printed and nothing plays.
	 */
	private void prepareAudio(File file) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(file.getPath());
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setLooping(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each playback gets a fresh player. Message 2 swaps the play icon, hides the record button
	 * and disables play and delete. Looping is off, so the completion listener sends message 3,
	 * which restores them.
	 */
	private void playRecording(File file) {
		resetPlayer();
		prepareAudio(file);
		handler.sendEmptyMessage(2);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp.isLooping()) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		});
	}

	/**
	 * Releases any previous player before a new one is made, so only one player is held at a time.
	 */
	private void resetPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
	}


	/*
         * 根据分类对象创建分类按钮，自动添加到表格布局中
         */
	private void renderCategories(List<Category> categories) {
		final int margin = getResources()
				.getDimensionPixelSize(R.dimen.shadow_up);
		bindCategoryListener();
		if (categories != null) {
			int itemCount = categories.size();
			int rows = itemCount / 3;
			for (int i = 0; i < rows; i++) {
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setWeightSum(3.0f);
				for (int j = 0; j < 3; j++) {
					CheckBox cb = new CheckBox(this);
					String typeCode = categories.get(i * 3 + j).getId();
					// A category with a null id ends rendering at once; the row under construction
					// and any later rows are never added.
					if (typeCode == null) {
						return;
					}
					// The numeric category id becomes the checkbox view id; the check listener
					// later reads it back through getId().
					int code = Integer.parseInt(typeCode);
					cb.setId(code);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
					params.weight = 1.0f;
					params.gravity = Gravity.CENTER_VERTICAL;
					params.setMargins(0, margin / 2, 0, 0);
					cb.setText(categories.get(i * 3 + j).getTypeName());
					cb.setSingleLine(true);
					cb.setLayoutParams(params);
					cb.setButtonDrawable(R.drawable.checkbox_selector);
					cb.setCompoundDrawablePadding(0);
					if (recycleType != null) {
						try {
							String paramObj = recycleType.getParamObj();
							// An empty paramObj becomes "", which JSONObject rejects with a
							// JSONException; the catch below skips preselection.
							if(TextUtils.isEmpty(paramObj)){
								paramObj = "";
							}
							JSONObject object = new JSONObject(paramObj);
							String str_id = object.getString("id");
							if(str_id==null){
								return;
							}
							// The matching box is checked before its change listener is attached
							// below, so the selection is reported to checkListener directly.
							if (str_id.equals(categories.get(i * 3 + j).getId())) {
								cb.setChecked(true);
								int id = Integer.valueOf(object.getString("id"));
								if (checkListener != null) {
									checkListener.onCategoryChecked(id, true);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked) {
							if (checkListener != null) {
								checkListener.onCategoryChecked(
										buttonView.getId(), isChecked);
							}
						}
					});
					ll.addView(cb);
				}
				checkBoxLayout.addView(ll);
			}

			// Holds the itemCount % 3 leftover categories; their index starts at itemCount / 3 *
			// 3, which is 6 for 7 items.
			int remain = itemCount % 3;
			if (remain > 0) {
				for (int k = 0; k < 1; k++) {
					LinearLayout ll = new LinearLayout(this);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					;
					for (int m = 0; m < remain; m++) {
						CheckBox cb = new CheckBox(this);
						cb.setId(Integer.parseInt((categories.get(itemCount
								/ 3 * 3 + m)).getId()));
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
						cb.setText(categories.get(itemCount / 3 * 3 + m)
								.getTypeName());
						params.weight = 1.0f;
						params.gravity = Gravity.CENTER_VERTICAL;
						cb.setButtonDrawable(R.drawable.checkbox_selector);
						cb.setCompoundDrawablePadding(0);
						// Here the listener is attached before preselection, so setChecked below
						// reports the category through it.
						cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (checkListener != null) {
									checkListener.onCategoryChecked(
											buttonView.getId(), isChecked);
								}
							}
						});
						if (recycleType != null && !TextUtils.isEmpty(recycleType.getParamObj())) {
							try {
								// optString returns "" when "id" is missing, so such a preset
								// matches no category.
								if (new JSONObject(recycleType.getParamObj()).optString("id")
										.equals(categories.get(itemCount / 3 * 3 + m).getId())) {
									cb.setChecked(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						ll.addView(cb);
					}
					checkBoxLayout.addView(ll);
				}
			}

		}

	}

	//判断是否为空
	private boolean checkNotEmpty(String str, int toastId) {
		if (TextUtils.isEmpty(str)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, toastId);
			return false;
		}
		return true;
	}

	/**
	 * Gives the end of the half-hour slot at seekPosition; slot 0 starts at 08:00. Example:
	 * position 3 (09:30 start) is odd, so 8 + 1 + 1 gives "10:00". Position 4 is even, so 8 + 2
	 * gives "10:30".
	 */
	private String seekToEndTime(int seekPosition) {
		String endTime = "";
		//n取余2
		if (seekPosition % 2 == 0) {
			endTime = twoDigits(8+seekPosition/2) + halfMinuteSuffix;
		} else {
			endTime = twoDigits(8 + seekPosition/2 + 1) + zeroMinuteSuffix;
		}

		LogUtil.info("klo", "right  " + "seekbar数值>>>>" + seekPosition);
		LogUtil.info("klo", "right  " + "计算后>>>>" + endTime);
		return endTime;
	}

	/**
	 * Gives the start of the half-hour slot: even positions land on the hour and odd ones on the
	 * half hour. Examples: 0 gives "08:00", 1 gives "08:30", 5 gives "10:30".
	 */
	private String seekToStartTime(int seekPosition) {
		String startTime = "";
		if (seekPosition % 2 == 0) {
			startTime = twoDigits(8+seekPosition/2) + zeroMinuteSuffix;
		} else {
			startTime = twoDigits(8+seekPosition/2) + halfMinuteSuffix;
		}

		LogUtil.info("klo", "seekbar数值>>>>" + seekPosition);
		LogUtil.info("klo", "计算后>>>>" + startTime);
		return startTime;
	}


	private int currentHour = 8;
	/**
	 * While true, the touch listener from bindScrollTouch consumes scroll-view touches.
	 */
	private boolean scrollLocked = false;

	/**
	 * Caps end times past 20:00 to 20:00. Seek positions 24, 25 and 26 give "20:30", "21:00" and
	 * "21:30", and all three become "20:00". Any other value is returned unchanged.
	 */
	private String clampEndTime(String endTime){
		if ("20:30".equals(endTime)) {
			endTime = "20:00";
		} else if ("21:00".equals(endTime)) {
			endTime = "20:00";
		} else if ("21:30".equals(endTime)) {
			endTime = "20:00";
		}
		return endTime;
	}

	/**
	 * Truncates the amplitude ratio and maps each pair of levels to one icon. Example: 5.7 becomes
	 * 5, which shows mic_3. Levels 0 and 1 show mic_1, and 12 or more fall to mic_7.
	 */
	private void updateMicIcon(double ratio){
		switch ((int) ratio) {
			case 0:
			case 1:
				volumeImage.setImageResource(R.drawable.mic_1);
				break;
			case 2:
			case 3:
				volumeImage.setImageResource(R.drawable.mic_2);
				break;
			case 4:
			case 5:
				volumeImage.setImageResource(R.drawable.mic_3);
				break;
			case 6:
			case 7:
				volumeImage.setImageResource(R.drawable.mic_4);
				break;
			case 8:
			case 9:
				volumeImage.setImageResource(R.drawable.mic_5);
				break;
			case 10:
			case 11:
				volumeImage.setImageResource(R.drawable.mic_6);
				break;
			default:
				volumeImage.setImageResource(R.drawable.mic_7);
				break;
		}
	}

	/**
	 * 移动SeekBar位置
	 * @param seekPosition
	 */
	private void moveSeekBar(int seekPosition, int seekDirection){
		// Moves the left thumb, then lays the bar out again one pixel to the side and redraws it.
		// The side alternates each call, so the next layout always differs from the last.
		rangeSeekBar.setPlaceLeft(seekPosition);
		rangeSeekBar.layout(rangeSeekBar.layoutLeft + seekDirection, rangeSeekBar.layoutTop,
				rangeSeekBar.layoutRight, rangeSeekBar.layoutBottom);
		rangeSeekBar.postInvalidate();
		//turn direction
		this.seekDirection = -this.seekDirection;

	}
	/**
	 * "0" means the address box shows the located address and the button offers the saved profile
	 * address. "1" means the box shows the profile address and the button offers to switch back.
	 */
	private String addrMode = "0";   //当前是定位显示  1  历史地址显示   0

	/**
	 * The extra keys here must match the ones initData reads.
	 */
	public static void start(Context context, String userId,
							  RecycleTypeBean object) {
		Intent intent = new Intent(context, RecoverNewYYActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("RecycleTypeBean", object);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first because every later step looks up views from it.
		setContentView(R.layout.yy_recovery_new);
		initTitleBar();
		initData();
		bindRecordTouch();
	}




	/*
	 *   停止录音任务
 */
	private Runnable stopRecordRunnable = new Runnable() {
		@Override
		public void run() {
			finishRecording();
		}
	};

	/**
	 * Polls the recorder's amplitude every 300 ms and reposts itself. It runs until
	 * finishRecording or the short-recording task removes it.
	 */
	private Runnable amplitudeRunnable = new Runnable() {
		@Override
		public void run() {
			double ratio = recorder.getAmplitude();
			//依据音量显示不同的 声音大小的icon
			updateMicIcon(ratio);
			handler.postDelayed(amplitudeRunnable, 300);
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener from the application's location client so fixes stop reaching
		// this finished screen.
		if (app.getLocationClient() != null) {
			app.getLocationClient().unRegisterLocationListener(locationListener);
		}
	}




	private void initTitleBar() {
		initTitleBar(getWindow().getDecorView(),
				R.string.yy_rec, this);
	}


	/**
	 * Login info is parsed before the views are bound, so its coordinates are in place until a
	 * location fix replaces them. Location starts after findViews because the listener writes to
	 * addrRightView.
	 */
	private void initData() {
		headSaveView.setText(R.string.main_a_str);
		userId = getIntent().getStringExtra(
				"userId");
		recycleType = (RecycleTypeBean) getIntent().getSerializableExtra(
				"RecycleTypeBean");
		rowHeight = getResources().getDimensionPixelSize(
				R.dimen.head_re_height);
		loadLoginInfo();
		findViews();
		startLocation();
		bindBackButton();
	}

	private void bindBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 获取分类，展示分类
	private void loadCategories() {
		// Cached rows are loaded synchronously. On success with a non-empty body, the server list
		// replaces the table and is rendered. On failure the cached list is rendered. Success with
		// an empty body renders nothing.
		final DBServer loader = new DBServer(this);
		categories = loader.findAll();
		RecoverSSAPI.getCategoryTyle(new HttpResponseHandler(this) {

			@Override
			public void doSuccess(boolean result, String msg) {
				if (result) {
					if (!TextUtils.isEmpty(msg)) {
						categories = JsonUtil.jsonArray2List(msg, Category.class);
						loader.deleteAllDate();
						loader.insertCategory(categories);
						renderCategories(categories);
					}
				} else {
					renderCategories(categories);
				}
			}
		});

	}

	// 记录勾选的分类
	private void bindCategoryListener() {
		// Keeps the checked ids in a map keyed by id, so checking the same id twice leaves one
		// entry; unchecking removes it.
		setCheckListener(new CategoryCheckListener() {

			@Override
			public void onCategoryChecked(int id, boolean isChecked) {
				if (isChecked) {
					selectedCategories.put(id, id + "");

				} else {
					if (selectedCategories.containsKey(id)) {
						selectedCategories.remove(id);
					}
				}

				for (Map.Entry<Integer, String> entry : selectedCategories
						.entrySet()) {
					LogUtil.debug("RecoverNewYYActivity", "key= " + entry.getKey()
							+ " and value= " + entry.getValue());
				}
			}
		});
	}

	/**
	 * Joins the checked ids with commas in HashMap iteration order, then cuts the trailing comma.
	 * Example: ids 3 and 7 build "3,7," and return "3,7". An empty map returns "".
	 */
	private String getSelectedIds() {
		Iterator<Map.Entry<Integer, String>> iters = selectedCategories.entrySet().iterator();
		StringBuffer buffer = new StringBuffer();
		while (iters.hasNext()) {
			buffer.append(iters.next().getValue() + ",");
		}
		return !TextUtils.isEmpty(buffer.toString()) ? buffer.toString().substring(0, buffer.toString().length() - 1) : "";
	}

	private void findViews() {
		// checkbox
		checkBoxLayout = (LinearLayout) findViewById(R.id.check_box_ll_yy);
		addrRightView = (TextView) findViewById(R.id.yy_addr_right_bg);
		// editText
		addrEditText = (EditText) findViewById(R.id.yy_addr_editText);
		// button
		sureButton = (MyImageButtton) findViewById(R.id.yy_recovery_sure);
		recordsButton = (MyImageButtton) findViewById(R.id.yy_recovery_recodes);

		// 时间
		dateGroup = (RadioGroup) findViewById(R.id.radioGroup_yy_recover_date);
		timeGroup = (RadioGroup) findViewById(R.id.radioGroup_yy_recover_time);
		todayRadio = (RadioButton) findViewById(R.id.radioGroupButton_yy_today);
		tomorrowRadio = (RadioButton) findViewById(R.id.radioGroupButton_yy_tomorrow);
		nextTomorrowRadio = (RadioButton) findViewById(R.id.radioGroupButton_yy_next_tomorrow);
		nineTimeRadio = (RadioButton) findViewById(R.id.radioGroupButton_yy_nine_time);
		tomorrowTimeRadio = (RadioButton) findViewById(R.id.radioGroupButton_yy_tomorrow_t_time);
		nextTomorrowSixRadio = (RadioButton) findViewById(R.id.radioGroupButton_yy_next_tomorrow_six_time);
		remarkEditText = (EditText) findViewById(R.id.ss_ml_editText_new);

		rangeSeekBar = (RangeSeekBar) findViewById(R.id.my_rangeseek_bar);
		timeText = (TextView) findViewById(R.id.ic_tv_time);

		recordBtn = (Button) findViewById(R.id.yy_recovery_recode_btn);
		playLayout = (LinearLayout) findViewById(R.id.ll_play_v);
		playButton = (MyImageButtton) findViewById(R.id.play_bo_record_ss);

		deletePlayBtn = (Button) findViewById(R.id.delete_play);
		voiceLayout = findViewById(R.id.voice_ll_ss);
		volumeImage = (ImageView) findViewById(R.id.voice_img_view);
		scrollView = (ScrollView) findViewById(R.id.mscrollView_p);

		playButton.setOnClickListener(this);
		recordsButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		addrRightView.setOnClickListener(this);
		dateGroup.setOnClickListener(this);
		timeGroup.setOnClickListener(this);
		//先判断是否到了19点,todayRadio 设为不可点击
		disableTodayIfLate();

		// Called once the checkbox container has been found, because renderCategories adds rows to
		// it.
		loadCategories();
		//绑定日期
		bindDateRadios();
		//删除录音
		deletePlayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing when no recording file exists. Only a successful delete hides the
				// play row with message 4 and clears the recording state.
				if (recordFile == null || !recordFile.exists()) {
					return;
				}
				if (recordFile.delete()) {
					handler.sendEmptyMessage(4);
					hasRecording = false;
					recordFile = null;
				}
			}
		});

		// 这是滑动条的效果
		rangeSeekBar
				.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {

					@Override
					public void onRangeChanged(int clampedPlaceLeft,
											   int clampedPlaceRight) {
						// Turns both thumb positions into slot times and asks the handler to
						// refresh the time label with message 9.
						LogUtil.debug("RecoverNewYYActivity", clampedPlaceLeft
								+ "-----ccddttmm-----" + clampedPlaceRight);

						startTime = seekToStartTime(clampedPlaceLeft);
						endTime = seekToEndTime(clampedPlaceRight);


						handler.sendEmptyMessage(9);

					}
				});


		// On press and release, the scroll view is asked not to intercept touches. Returning false
		// still lets the seek bar handle the event itself.
		rangeSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						scrollView.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						scrollView.requestDisallowInterceptTouchEvent(true);
						break;
					default:
						break;
				}
				return false;
			}
		});
	}

	/**
	 * SeekBar移动的过程中禁止ScrollView滚动
	 */
	private void bindScrollTouch() {
		// Bound only when message 11 arrives; it then consumes scroll-view touches while
		// scrollLocked is true.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//scrollLocked = false 时scrollview可以滚动
				if (scrollLocked) {
					return true;//禁止掉scrollview的移动事件
                } else {
					return false;//正常执行
				}
			}
		});
	}



	@SuppressLint("ClickableViewAccessibility")
	private void bindRecordTouch() {
		// A press starts recording and a release stops it. Returning false leaves the button's own
		// touch handling in place.
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					    startRecording();
						break;
					case MotionEvent.ACTION_UP:
						stopRecording();
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Uses the local hour: 20:00 and later block taps on "today", while 19:45 still allows them.
	 * Only clickability changes, not the checked state.
	 */
	private void disableTodayIfLate() {
		Date nowDate = new Date();
		int hours = nowDate.getHours();
		if (hours > 19) {
			todayRadio.setClickable(false);
		}
	}

	private void bindDateRadios() {
		// Choosing "today" sets the date to today and moves the left thumb to the next half-hour
		// slot. The other two options reset the thumb to slot 0.
		todayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked == true) {
					RecoveryApp.todaySelected = true;
					isToday = true;
					dateText = DateUtils.getToday();
					//选中今天后显示现在的数字
					selectCurrentTimeSlot();
				}
			}
		});
		tomorrowRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked == true) {
					RecoveryApp.todaySelected = false;
					isToday = false;
					dateText = DateUtils.getTomorrow();
					rangeSeekBar.setVisibility(View.VISIBLE);
					showTimeOptions();
					resetSeekPosition();
				}
			}
		});
		nextTomorrowRadio
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked == true) {
							RecoveryApp.todaySelected = false;
							isToday = false;
							dateText = DateUtils.getDayAfterTomorrow();
							rangeSeekBar.setVisibility(View.VISIBLE);
							showTimeOptions();
							resetSeekPosition();
						}
					}
				});
	}

	private void showTimeOptions() {
		//显示并启用时间段选项
		nextTomorrowSixRadio.setClickable(true);
		nineTimeRadio.setClickable(true);
		tomorrowTimeRadio.setClickable(true);
		nextTomorrowSixRadio.setVisibility(View.VISIBLE);
		nineTimeRadio.setVisibility(View.VISIBLE);
		tomorrowTimeRadio.setVisibility(View.VISIBLE);
	}

	/**
	 * Works out the next half-hour slot from the current time. Example: 10:45 gives (10 - 8) * 2 +
	 * 2 = 6, which is 11:00; 10:15 gives 5, which is 10:30. Exactly 10:30 also gives 5. Hours
	 * before 8 or after 19 use slot 0.
	 */
	private void selectCurrentTimeSlot() {
		Date nowDate = new Date();
		currentHour = nowDate.getHours();
		int min = nowDate.getMinutes();
		if (currentHour < 8 || currentHour > 19) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					moveSeekBar(0, seekDirection);
				}
			}, 0);
		} else {
			if (min > 30) {
				selectedIndex = (currentHour - 8) * 2 + 2;
			} else {
				selectedIndex = (currentHour - 8) * 2 + 1;
			}
			final int slotIndex = selectedIndex;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					moveSeekBar(slotIndex, seekDirection);
				}
			}, 200);
		}
	}

	private void resetSeekPosition() {
		// Posting with no delay makes the move run after the current check-change callback has
		// returned.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				moveSeekBar(0, seekDirection);
			}
		}, 0);
	}

	/**
	 * Registers the listener only when the application already has a location client.
	 */
	private void startLocation() {
		app.startLocation();
		if (app.getLocationClient() != null) {
			app.getLocationClient().registerLocationListener(locationListener);
		}
	}

	private void callHotline() {
		// On Android 6.0 and later the call permission is checked at run time; older versions call
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},CALL_PHONE_PERMISSION_REQUEST_CODE);
			} else {
				PhoneUtil.call(this, "4000-000-000");
			}
		} else {
			PhoneUtil.call(this, "4000-000-000");
		}
	}


	private boolean checkNetwork() {
		if (!PhoneUtil.isNetworkAvailable(this)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG,
					R.string.not_internet_now);
			return false;
		}
		return true;
	}


	/**
	 * Starts recording to the given file name; the first amplitude poll follows 300 ms later.
	 */
	private void startAmplitudeRecorder(String fileName) {
		recorder.start(fileName);
		handler.postDelayed(amplitudeRunnable, 300);
	}

	/**
	 * Pads one-digit hours: 9 gives "09", and 12 stays "12".
	 */
	private String twoDigits(int num) {
		return num < 10 ? "0" + num : (num + "");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.play_bo_record_ss:
				if (recordFile != null) {
					playRecording(recordFile);
				}
				break;
			case R.id.yy_recovery_recodes:
				callHotline();
				break;
			case R.id.yy_recovery_sure:
				// Any exception from building or sending the order is only logged, and the screen
				// stays open.
				try {
					submitOrder();
				} catch (Exception e) {
					LogUtil.info("RecoverNewYYActivity", e.getMessage());
				}
				break;
			case R.id.yy_addr_right_bg://当前定位按钮点击事件
				if(addrMode.equals("0")){
					///判断历史地址是否有历史地址
					if(!TextUtils.isEmpty(UserInfoBean.getInstance().getAddress())){
						addrEditText.setText(stripCountryPrefix(UserInfoBean.getInstance().getAddress()));
						addrRightView.setText(R.string.get_now_addr_str);
						lat = UserInfoBean.getInstance().getLat();
						lng = UserInfoBean.getInstance().getLng();
						LogUtil.debug("RecoverNewYYActivity", lat +"===========常用地址保存之前==dddaa==========="+ lng);
						autoFillAddr = false;
						addrMode = "1";
					}else{
						String title = getResources().getString(R.string.info_message_show_str);
						String msg = getResources().getString(R.string.not_address_for_str_new);
						Intent intent = new Intent(this, DialogActivity.class);
						intent.putExtra("msg_content", "hasNotAddress");
						intent.putExtra("msg_title", title);
						intent.putExtra("content", msg);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}else if(addrMode.equals("1")){
					// Switches back to the located address and coordinates, and sets autoFillAddr
					// again so the next fix refreshes the box.
					addrEditText.setText(stripCountryPrefix(addressStr));
					addrRightView.setText(R.string.addr_mo_ren);
					lat = latitude;
					lng = longitude;
					autoFillAddr = true;
					addrMode = "0";
				}
				break;
			default:
				break;
		}
	}
	//去中国的方法
	private String stripCountryPrefix(String address) {
		// Removes the leading country name only when the address starts with it; null and empty
		// values come back unchanged.
		if (!TextUtils.isEmpty(address) && address.startsWith("中国")) {
			return address.replaceFirst("中国", "");
		}
		return address;
	}

	/**
	 * Checks network, date, categories and address, in that order; the first failure shows its
	 * toast and stops. The time is sent as date plus "start-end", for example "<date>
	 * 09:00-10:30", with the end capped by clampEndTime. On success the server message is shown
	 * and the screen closes.
	 */
	private void submitOrder() throws FileNotFoundException {
		//获取当前所有选择的分类id
		String typeId = getSelectedIds();
		String address = addrEditText.getText().toString();
		String remark = remarkEditText.getText().toString();
		if (!checkNetwork()
				|| !checkNotEmpty(dateText, R.string.date_yy_not_null)
				|| !checkNotEmpty(typeId, R.string.cat_ss_not_null)
				|| !checkNotEmpty(address, R.string.ss_addr_get_ing)) {
			return;
		}
		HttpResponseHandler callback = new HttpResponseHandler(this, true) {
			@Override
			public void doSuccess(boolean result, String msg) {
				ToastUtil.getInstance(RecoverNewYYActivity.this)
						.showToast(Toast.LENGTH_LONG, msg);
				if (result) {
					hasOrder = true;
					finish();
				}
				RecoverNewYYActivity.this.dismissLoading();
			}


		};

		//此时的时间应该根据两个选择器的内容拼接
		RecoverSSAPI.sendSSRecoveryInfo(userId, "2",
				tokenId,
				lat, lng,
				address, typeId, dateText+ " " + startTime + "-" + clampEndTime(endTime.trim()),
				recordFile, remark, callback);
	}
	public void setCheckListener(CategoryCheckListener checkListener) {
		this.checkListener = checkListener;
	}

	/**
	 * Callback that receives each category check change, keyed by the checkbox id.
	 */
	private interface CategoryCheckListener {
		/*
		  category选择回调
		 */
		void onCategoryChecked(int id, boolean isChecked);
	}
	protected void loadLoginInfo() {
		// "not" stands for "no saved login", in which case nothing is parsed. A JSON error is only
		// printed.
		String loginJson = PrefsUtil.getString("loginJson", "not");
		if (!loginJson.equals("not")) {
			try {
				parseLoginJson(loginJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * getString throws on the first missing key, so fields after that key keep their previous
	 * values.
	 */
	private void parseLoginJson(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		tokenId = jsonObject.getString("tokenId");
		lat = jsonObject.getString("lat");
		lng = jsonObject.getString("lng");
		userType = jsonObject.getString("userType");
	}
	/**
	 * 更新界面的Handler
	 */
	private static class RecoverHandler extends WeakActivityHandler<RecoverNewYYActivity> {
		public RecoverHandler(RecoverNewYYActivity activity) {
			super(activity);
		}

		/**
		 * Message codes: 0 fills the located address; 1 shows the play row after a kept recording;
		 * 2 and 3 mark playback start and end; 4 hides the play row; 5 marks recording; 6 only
		 * resets the button background; 9 refreshes the time label; 10 collapses the seek bar; 11
		 * binds the scroll lock.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					//填入定位地址，去掉国家前缀
					getActivity().addrEditText.setText("");
					getActivity().addrEditText.setText(getActivity().stripCountryPrefix(getActivity().addressStr));
					break;
				case 1:
					getActivity().playLayout.setVisibility(View.VISIBLE);
					getActivity().recordBtn.setBackgroundResource(R.drawable.record_ss_bg);
					break;
				case 2:
					getActivity().playButton.changePlayLongBtnSrc();
					getActivity().recordBtn.setVisibility(View.INVISIBLE);
					getActivity().playButton.setClickable(false);
					getActivity().deletePlayBtn.setClickable(false);
					break;
				case 3:
					getActivity().playButton.changeNoPlayBtnSrc();
					getActivity().recordBtn.setVisibility(View.VISIBLE);
					getActivity().playButton.setClickable(true);
					getActivity().deletePlayBtn.setClickable(true);
					break;
				case 4:
					getActivity().playLayout.setVisibility(View.GONE);
					getActivity().recordBtn.setBackgroundResource(R.drawable.record_ss_bg);
					break;
				case 5:
					getActivity().playLayout.setVisibility(View.VISIBLE);
					getActivity().recordBtn.setBackgroundResource(R.drawable.ss_long_luying);
					break;
				case 6:
					getActivity().recordBtn.setBackgroundResource(R.drawable.record_ss_bg);
					break;
				case 9:
					getActivity().timeText.setText("  "
									+ getActivity().getResources()
									.getString(R.string.shangmen_time_ster)
									+ "  "
									+ getActivity().startTime
									+ "~" + getActivity().clampEndTime((getActivity().endTime).trim()));
					break;
				case 10:

					getActivity().rangeSeekBar.layout(0,0,0,0);
					getActivity().rangeSeekBar.invalidate();
					break;
				case 11:
					getActivity().bindScrollTouch();
					break;
				default:
					break;
			}
		}
	}
    //定位 定到的地址是详细地址
	private RecoverNewYYActivity.LocationReceiver locationListener = new RecoverNewYYActivity.LocationReceiver();
	private class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix updates the stored coordinates and address. Only while autoFillAddr is true
			// does a fix also fill the address box, supply the coordinates and reset the toggle's
			// label, and it then clears the flag.
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			addressStr = location.getAddrStr(); //地址精确到门牌号
			if (autoFillAddr) {
				lat = latitude;
				lng = longitude;
				handler.sendEmptyMessage(0);
				addrRightView.setText(R.string.addr_mo_ren);
				autoFillAddr = false;
			}

		}
	}

	/**
	 * Created with the activity's fields; the weak-reference base class holds the activity for the
	 * message cases above.
	 */
	private RecoverNewYYActivity.RecoverHandler handler = new RecoverNewYYActivity.RecoverHandler(
			this);

	/**
	 * Touches that reach the activity itself hide the soft keyboard for the address box and are
	 * consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(addrEditText.getWindowToken(), 0);
		return true;
	}

}
