/*
 * Collects a pickup request on one screen and sends it through RecoverSSAPI. The request holds an
 * address, taken from the first location fix, typed in, or picked from a saved default. It also
 * holds one or more checked categories, optional text and an optional hold-to-record voice clip.
 * Categories come from the local database, or from an HTTP call when the database is empty, and
 * become a grid of checkboxes whose ids are the category ids. Login JSON supplies the token and
 * starting coordinates; location fixes replace the coordinates until a default address is chosen.
 * Touch, location and playback callbacks change the views only by sending codes to mHandler.
 */
package com.lorlebex.recovery.ui.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.RecoveryApplication;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.RecoverSSAPI;
import com.lorlebex.recovery.bean.Category;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.utils.db.DBServer;
import com.lorlebex.recovery.utils.record.SoundMeter;
import com.lorlebex.recovery.utils.record.TalkNetManager;
import com.lorlebex.recovery.view.DefaultAddressDialog;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.MyNewTextWatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the send, play, default-address and background views;
 * the record and delete buttons get their own listeners.
 */
public class TestRecoverSSActivity extends BaseActivity implements OnClickListener {

	RecoveryApplication recoverAppLication = RecoveryApplication.getInstance();

	/**
	 * Filled from the database or the HTTP reply, then turned into checkboxes by produceChecked.
	 */
	private List<Category> listCatetory = null;

	/**
	 * Last recording that was kept; null before any recording and after a successful delete. Play
	 * needs it to be non-null, and send passes it as it is, null included.
	 */
	private File file = null;
	private MediaPlayer mMediaPlayer;

	/**
	 * Moves from RECORD_NO to RECORD_ING on press, then to RECORD_ED and on to RECORD_NO on
	 * release; the timing thread loops while it is RECORD_ING.
	 */
	private int mRecord_State = 0;
	/**
	 * Seconds held, added to in 0.2 steps by the timing thread; a hold of about 1.5 s gives about
	 * 1.4, which is below MIN_TIME and is thrown away.
	 */
	private float mRecord_Time;

	private final static int RECORD_NO = 0;
	private final static int RECORD_ING = 1;
	private final static int RECORD_ED = 2;

	/**
	 * Message codes that mHandler turns into view changes.
	 */
	private static final int GETADDR = 0;
	private static final int HASEFILE = 1;
	private static final int isPlaying = 2;
	private static final int playOk = 3;
	private static final int HASEFILENOT = 4;
	private static final int HASEFILEING = 5;
	private static final int HASEFILENOTTWO = 6;

	/**
	 * Milliseconds between two microphone amplitude reads.
	 */
	private final static int POLL_INTERVAL = 300;
	/**
	 * Seconds; a recording this long or shorter is deleted instead of kept.
	 */
	private static final int MIN_TIME = 2;

	/**
	 * Set once a recording is kept; after a too-short retake it decides whether the play row stays
	 * (true) or is hidden (false).
	 */
	private boolean HASE_RECORDE = false;

	/**
	 * Pixel height of each category checkbox, read in onCreate before produceChecked can use it.
	 */
	private int sizeCategory;
	/**
	 * tokenId and the two coordinates start from the login JSON; the coordinates are later
	 * replaced by location fixes or by the default address.
	 */
	private String tokenId = null;
	private String userId = null;
	private String latitude = null;
	private String longitude = null;

	private EditText contentET;

	/**
	 * Stays null until findCatChecked runs after the checkboxes are built; until then checkbox
	 * changes are ignored.
	 */
	OnCheckBoxChangeListerner onCheckBoxChangeListerner;

	private interface OnCheckBoxChangeListerner {
		public void checkBoxChange(int id, boolean check);
	}

	private RelativeLayout ssRelativeLayout;
	/**
	 * Checked categories: key is the checkbox id, value is the same id as text. Unchecking removes
	 * the key, so getcatStr only sees boxes that are checked now.
	 */
	Map<Integer, String> map = new HashMap<Integer, String>();

	private LinearLayout checkLL, playLL;
	private MyImageButtton playBtn, sendBtn;
	private TextView catTv;
	private EditText addrTv;
	private View voiceLL;
	private ImageView voiceimgView;
	private Button recordBtn;
	private Button deleteBtn;

	/**
	 * addr holds the latest fix's address until send replaces it with the field's trimmed text.
	 */
	private String addr, cat, content;
	/**
	 * Intent extra: "0" sends an empty userId, "1" sends the intent's userId; any other value
	 * leaves userId null.
	 */
	private String flage;

	/**
	 * Assigned only on the HTTP path and used inside its callback to store the fetched list.
	 */
	DBServer db;
	TalkNetManager talk;

	/**
	 * Taken from SystemClock.currentThreadTimeMillis, which counts thread time rather than wall
	 * time; it is only used to name the .amr file.
	 */
	private long startVoiceT;
	private String voiceName;
	SoundMeter soundMeter;
	/**
	 * isFirst lets only the first fix fill the address field; isDefault stops fixes from changing
	 * the coordinates once a default address is picked.
	 */
	private boolean isFirst = true;
	private boolean isDefault = false;
	/**
	 * Built on the main thread during construction, so it is bound to the main looper and every
	 * message below runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HASEFILE:// 录制完成
				playLL.setVisibility(View.VISIBLE);
				recordBtn.setBackgroundResource(R.drawable.luying_ss_bg);
				break;
			case HASEFILENOTTWO:// 重新录制时的过度状态
				recordBtn.setBackgroundResource(R.drawable.luying_ss_bg);
				break;
			case isPlaying:// 代表正在播放
				// While a clip plays, the record button is hidden and play and delete are disabled
				// until playOk undoes it.
				playBtn.changePlayLongBtnSrc();
				recordBtn.setVisibility(View.INVISIBLE);
				playBtn.setClickable(false);
				deleteBtn.setClickable(false);
				break;
			case playOk:// 代表播放完毕
				playBtn.changeNoPlayBtnSrc();
				recordBtn.setVisibility(View.VISIBLE);
				playBtn.setClickable(true);
				deleteBtn.setClickable(true);
				break;
			case HASEFILENOT:// 代表不播放，也是初始状态
				playLL.setVisibility(View.INVISIBLE);
				recordBtn.setBackgroundResource(R.drawable.luying_ss_bg);
				break;
			case HASEFILEING:// 正在录制
				playLL.setVisibility(View.VISIBLE);
				recordBtn.setBackgroundResource(R.drawable.ss_long_luying);
				break;
			case GETADDR:// 地址获取
				addrTv.setText(addr);
				break;
			}

		};
	};

	/**
	 * Login values are read before initView so that location fixes, registered there, overwrite
	 * the login coordinates and not the reverse.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ss_recovery);
		initTitleView(getWindow().getDecorView(), R.string.ss_rec, this);
		bactMainTv.setText(R.string.main_a_str);
		sizeCategory = getResources().getDimensionPixelSize(R.dimen.head_re_height);
		flage = getIntent().getStringExtra("flage");
		talk = new TalkNetManager();
		talk.setContext(this);
		getSSAllValue();
		initView();
		finishMySelf();
	}

	private void finishMySelf() {
		backll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * A new player is made for each play; because looping is turned off, completion always sends
	 * playOk and the buttons come back.
	 */
	private void playRecord(File file) {
		initMediaplayer();
		playMusic(file);
		mHandler.sendEmptyMessage(isPlaying);
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp.isLooping()) {
					mHandler.sendEmptyMessage(isPlaying);
				} else {
					mHandler.sendEmptyMessage(playOk);
				}
			}
		});

	}

	/**
	 * reset puts the player back in its idle state so a new data source can be set; prepare blocks
	 * until the file is ready, and an IOException only prints.
	 */
	private void playMusic(File file) {
		try {
			mMediaPlayer.reset();

			mMediaPlayer.setDataSource(file.getPath());
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setLooping(false);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases any earlier player before making a new one, so only one player lives at a time.
	 */
	private void initMediaplayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
	}

	private void destoryMusic() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * The database is tried first; HTTP runs only when it returns an empty list, so a fetched list
	 * is saved once and reused later.
	 */
	private void getCategoryType() {
		DBServer db = new DBServer(this);
		listCatetory = db.findAll();
		if (listCatetory.size() > 0) {
			produceChecked(listCatetory);
		} else {
			getCategoryTypeFromHttp();
		}

	}

	/**
	 * On a non-empty successful reply the list is stored in the database before the checkboxes are
	 * built; a failed reply leaves the list empty.
	 */
	private void getCategoryTypeFromHttp() {
		db = new DBServer(this);
		RecoverSSAPI.getCategoryTyle(new HttpResponseHandler(this) {

			@Override
			public void doSuccess(boolean isSuccess, String json) {
				if (isSuccess && !TextUtils.isEmpty(json)) {
					listCatetory = JsonUtil.jsonArray2List(json, Category.class);
					db.insertCategory(listCatetory);
					produceChecked(listCatetory);
				}
			}
		});
	}

	/**
	 * Places categories three to a row: 7 categories give rownum 2, with full rows of indices 0–5,
	 * and left 1 adds a last row holding index 6. Each id is parsed as an int to become the
	 * checkbox id, so ids must be numeric. The last row has no weight sum and no top margin. The
	 * progress bar is hidden and the listener attached even when the list is null.
	 */
	private void produceChecked(List<Category> listCatetory) {
		LinearLayout ll;
		int width = LayoutParams.FILL_PARENT;
		int top = getResources().getDimensionPixelSize(R.dimen.shadow_up);
		if (listCatetory != null) {
			int size = listCatetory.size();
			int rownum = size / 3;

			for (int i = 0; i < rownum; i++) {
				ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setWeightSum(3);
				for (int j = 0; j < 3; j++) {

					CheckBox checkBox = new CheckBox(this);
					checkBox.setId(Integer.parseInt(listCatetory.get(i * 3 + j).getId()));
					LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(width, sizeCategory);

					relativeLayoutParams.weight = 1;
					relativeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					relativeLayoutParams.setMargins(0, top / 2, 0, 0);
					checkBox.setText(listCatetory.get(i * 3 + j).getTypeName());
					checkBox.setSingleLine(true);// 一行显示
					checkBox.setLayoutParams(relativeLayoutParams);
					checkBox.setButtonDrawable(R.drawable.checkbox_selector);
					checkBox.setCompoundDrawablePadding(0);
					checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (onCheckBoxChangeListerner != null) {
								onCheckBoxChangeListerner.checkBoxChange(buttonView.getId(), isChecked);
							}
						}

					});
					ll.addView(checkBox);
				}
				checkLL.addView(ll);
			}

			int left = size % 3;
			if (left > 0) {
				// This loop runs once and builds the single short row.
				for (int i = 0; i < 1; i++) {
					ll = new LinearLayout(this);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					for (int j = 0; j < left; j++) {

						CheckBox checkBox = new CheckBox(this);
						checkBox.setId(Integer.parseInt(listCatetory.get((size / 3) * 3 + j).getId()));
						LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(width, sizeCategory);

						checkBox.setText(listCatetory.get((size / 3) * 3 + j).getTypeName());
						relativeLayoutParams.weight = 1;
						relativeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
						checkBox.setButtonDrawable(R.drawable.checkbox_selector);
						checkBox.setCompoundDrawablePadding(0);
						checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (onCheckBoxChangeListerner != null) {
									onCheckBoxChangeListerner.checkBoxChange(buttonView.getId(), isChecked);
								}
							}

						});
						ll.addView(checkBox);
					}
					checkLL.addView(ll);
				}
			}
		}
		mProgressBar.setVisibility(View.GONE);
		findCatChecked();
	}

	/**
	 * "not" is the default meaning no saved login; then tokenId and the coordinates stay null.
	 */
	protected void getSSAllValue() {
		String str = PrefsUtil.getString("loginJson", "not");
		if (!str.equals("not")) {
			try {
				getAllValue(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * getString throws when a key is missing, so a missing "lng" leaves tokenId and latitude set
	 * but longitude null.
	 */
	private void getAllValue(String str) throws JSONException {
		JSONObject obj = new JSONObject(str);
		tokenId = obj.getString("tokenId");
		latitude = obj.getString("lat");
		longitude = obj.getString("lng");
	}

	/**
	 * Returns true so the activity consumes any touch its child views did not take.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Location and category loading start here, after every view they update has been found.
	 */
	private void initView() {

		ssRelativeLayout = (RelativeLayout) findViewById(R.id.ss_rl_test);

		recordBtn = (Button) findViewById(R.id.ss_recovery_recode);

		deleteBtn = (Button) findViewById(R.id.delete_play);

		sendBtn = (MyImageButtton) findViewById(R.id.ss_recovery_send);
		playBtn = (MyImageButtton) findViewById(R.id.play_bo_record_ss);
		checkLL = (LinearLayout) findViewById(R.id.check_box_ll);
		playLL = (LinearLayout) findViewById(R.id.ll_play_v);
		addrTv = (EditText) findViewById(R.id.ss_addr_tv);
		voiceLL = (LinearLayout) findViewById(R.id.voice_ll_ss);
		voiceimgView = (ImageView) findViewById(R.id.voice_img_view);
		contentET = (EditText) findViewById(R.id.ss_ml_editText);
		addrTv.addTextChangedListener(new MyNewTextWatcher(addrTv, this));
		contentET.addTextChangedListener(new MyNewTextWatcher(contentET, this));
		sendBtn.setOnClickListener(this);
		ssRelativeLayout.setOnClickListener(this);
		findViewById(R.id.ss_right_bg).setOnClickListener(this);

		setButtonRecordListner();
		playBtn.setOnClickListener(this);
		getAddress();
		getCategoryType();

		// State resets only when the file is really deleted; if delete fails, the recording and
		// the play row stay.
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (file != null) {
					if (file.exists()) {
						boolean isDelete = file.delete();
						if (isDelete) {
							mHandler.sendEmptyMessage(HASEFILENOT);
							HASE_RECORDE = false;
							file = null;
						}
					}

				}
			}
		});

	}

	private void setButtonRecordListner() {
		// Returns false so the button still handles the touch itself, which keeps it receiving the
		// events of the hold until release.
		recordBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The guard stops a second press from starting a second recorder while one is
					// running.
					if (mRecord_State != RECORD_ING) {
						voiceLL.setVisibility(View.VISIBLE);
						mRecord_State = RECORD_ING;
						mHandler.sendEmptyMessage(HASEFILEING);
						startVoiceT = SystemClock.currentThreadTimeMillis();
						voiceName = startVoiceT + ".amr";
						soundMeter = SoundMeter.getInstance();
						mystartRecord(voiceName);
						// The timing thread exits on its own once release moves the state out of
						// RECORD_ING.
						new Thread(new Runnable() {
							@Override
							public void run() {/** 录音 */
								mRecord_Time = 0;
								while (mRecord_State == RECORD_ING) {
									try {
										Thread.sleep(200);
										mRecord_Time += 0.2;
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					}
					break;
				// Cancel is treated like release, so a hold stolen by a parent view still ends the
				// recording.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:

					if (mRecord_State == RECORD_ING) {
						voiceLL.setVisibility(View.GONE);
						mRecord_State = RECORD_ED;
						if (soundMeter != null) {
							if (mRecord_Time <= MIN_TIME) {// 录制时长小于等于定长时间需重新录制
								mRecord_State = RECORD_NO;
								// The recorder is stopped right after this touch, and the file it
								// returns is deleted. The play row stays visible (HASEFILENOTTWO)
								// when an earlier kept recording exists, and is hidden
								// (HASEFILENOT) when none does. This branch never calls
								// stopRecorde, so the meter polling is cancelled here as well.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										File shortRecording = soundMeter.stop();
										if (shortRecording.exists()) {
											shortRecording.delete();
										}
										if (HASE_RECORDE) {
											mHandler.sendEmptyMessage(HASEFILENOTTWO);
										} else {
											mHandler.sendEmptyMessage(HASEFILENOT);
										}
										mHandler.removeCallbacks(mPollTask);
										voiceimgView.setImageResource(R.drawable.mic_0);
									}
								});
								ToastUtil.getInstance(TestRecoverSSActivity.this).showToast(Toast.LENGTH_LONG, R.string.recode_time_low);
							} else {
								// A recording longer than MIN_TIME is kept: stopRecorde stores the
								// new file in file, replacing the reference to any earlier one.
								mRecord_State = RECORD_NO;
								mHandler.sendEmptyMessage(HASEFILE);
								HASE_RECORDE = true;
								stopRecorde();

							}
						}
					}
					break;
				}
				return false;
			}

		});

	}

	/**
	 * The first amplitude read comes POLL_INTERVAL ms after the recorder starts.
	 */
	private void mystartRecord(String string) {
		soundMeter.start(string);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Pending tasks are removed before stopping, so no amplitude read runs against a stopped
	 * meter.
	 */
	private void stopRecorde() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		file = soundMeter.stop();
		voiceimgView.setImageResource(R.drawable.mic_0);
	}

	private Runnable mSleepTask = new Runnable() {

		@Override
		public void run() {
			stopRecorde();
		}
	};
	/**
	 * Posts itself again after each read, so it repeats every 300 ms until a stop path removes it.
	 */
	private Runnable mPollTask = new Runnable() {

		@Override
		public void run() {
			double amp = soundMeter.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Truncates the amplitude and maps each pair of values to an icon: 4.9 becomes 4 and shows
	 * mic_3. Values of 12 or more, and values at or below -1, fall to the default mic_7.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
		case 0:
		case 1:
			voiceimgView.setImageResource(R.drawable.mic_1);
			break;
		case 2:
		case 3:

			voiceimgView.setImageResource(R.drawable.mic_2);

			break;
		case 4:
		case 5:
			voiceimgView.setImageResource(R.drawable.mic_3);
			break;
		case 6:
		case 7:
			voiceimgView.setImageResource(R.drawable.mic_4);
			break;
		case 8:
		case 9:
			voiceimgView.setImageResource(R.drawable.mic_5);
			break;
		case 10:
		case 11:
			voiceimgView.setImageResource(R.drawable.mic_6);
			break;
		default:
			voiceimgView.setImageResource(R.drawable.mic_7);
			break;
		}
	}

	/**
	 * The listener runs for every fix; only the coordinates depend on isDefault, so addr keeps
	 * changing after a default is picked.
	 */
	private void getAddress() {
		recoverAppLication.initLocation();
		recoverAppLication.initMapLocClient();
		if (recoverAppLication.getmLocClient() != null) {
			recoverAppLication.getmLocClient().registerLocationListener(new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					if (!isDefault) {
						latitude = String.valueOf(location.getLatitude());
						longitude = String.valueOf(location.getLongitude());
					}
					addr = location.getAddrStr();
					// Every fix refreshes addr, and latitude and longitude until the default address
					// is chosen, but only the first one is written into the address field, so later
					// fixes don't overwrite what the user typed.
					if (isFirst) {
						mHandler.sendEmptyMessage(GETADDR);
						isFirst = false;
					}

				}

			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ss_right_bg:
			showDefaultAddress();
			break;
		case R.id.play_bo_record_ss:
			// Play does nothing until a recording has been kept.
			if (file != null)
				playRecord(file);
			break;
		case R.id.ss_recovery_send:

			try {
				sendValuesByHttp();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			break;

		case R.id.ss_rl_test:
			myHiddleSoft();
			break;
		}

	}

	/**
	 * 隐藏软键盘
	 * 
	 */
	private void myHiddleSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(addrTv.getWindowToken(), 0);
	}

	/**
	 * Choosing an address also takes the saved coordinates and sets isDefault, so later fixes can
	 * no longer change where the request points.
	 */
	private void showDefaultAddress() {
		final DefaultAddressDialog dailog = new DefaultAddressDialog(this, UserInfoBean.getInstance().getAddress());
		dailog.myDialogShow();
		dailog.setDialogCallback(new DefaultAddressDialog.Dialogcallback() {

			@Override
			public void dialogdo(String addr) {
				addrTv.setText(addr);
				latitude = UserInfoBean.getInstance().getLat();
				longitude = UserInfoBean.getInstance().getLng();
				isDefault = true;
				dailog.myDismiss();
			}

		});
	}

	/**
	 * Keeps map in step with the checkboxes and logs every checked entry after each change.
	 */
	private void findCatChecked() {
		setOnCheckBoxChangeListerner(new OnCheckBoxChangeListerner() {

			@Override
			public void checkBoxChange(int id, boolean check) {
				if (check) {
					map.put(id, id + "");
				} else {
					if (map.containsKey(id)) {
						map.remove(id);
					}
				}
				Iterator<Entry<Integer, String>> it = map.entrySet().iterator();
				while (it.hasNext()) {
					Entry<Integer, String> entry = it.next();
					Log.e("catcheck", "key= " + entry.getKey() + " and value= " + entry.getValue());
				}

			}

		});
	}

	/**
	 * Joins the checked ids with commas and drops the trailing one: ids 3 and 12 give "3,12" in
	 * the map's order, not the order they were checked. An empty map gives "".
	 */
	private String getcatStr() {
		Iterator<Entry<Integer, String>> it = map.entrySet().iterator();
		StringBuffer b = new StringBuffer();
		String str = "";
		while (it.hasNext()) {
			Entry<Integer, String> entry = it.next();
			b.append(entry.getValue() + ",");
		}
		if (!TextUtils.isEmpty(b.toString())) {
			str = b.toString().substring(0, b.toString().length() - 1);
		}
		return str;
	}

	/**
	 * Address is checked before category, so with both empty only the address message shows. Text
	 * may be empty and file may be null. On success a message shows and the screen closes; nothing
	 * here runs on failure.
	 */
	private void sendValuesByHttp() throws FileNotFoundException {
		addr = addrTv.getText().toString().trim();
		cat = getcatStr();
		content = contentET.getText().toString().trim();

		if (!checkAdrressNotNull(addr, R.string.ss_addr_get_ing)) {
			return;
		}

		if (!checkAdrressNotNull(cat, R.string.choice_cat_please)) {
			return;
		}

		if ("0".equals(flage)) {
			userId = "";
		} else if ("1".equals(flage)) {
			userId = getIntent().getStringExtra("userId");
		}
		RecoverSSAPI.sendSSRecoveryInfo(userId, "1", tokenId, latitude, longitude, addr, cat, "", file, content, new HttpResponseHandler(this) {

			@Override
			public void doSuccess(boolean isSuccess, String json) {
				if (isSuccess) {
					ToastUtil.getInstance(TestRecoverSSActivity.this).showToast(Toast.LENGTH_LONG, R.string.ss_or_s);
					TestRecoverSSActivity.this.finish();
				}
			}

		});
	}

	/**
	 * Used for both the address and the category string; an empty value shows the given message
	 * and stops the send.
	 */
	private boolean checkAdrressNotNull(String value, int resourseId) {
		if (TextUtils.isEmpty(value)) {
			ToastUtil.getInstance(TestRecoverSSActivity.this).showToast(Toast.LENGTH_LONG, resourseId);
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player if one is still alive, and the recorder if a recording runs.
		destoryMusic();
		if (mRecord_State == RECORD_ING) {
			// The state is reset first so the timing thread's loop ends along with the recorder.
			mRecord_State = RECORD_NO;
			stopRecorde();
		}
	}

	public void setOnCheckBoxChangeListerner(OnCheckBoxChangeListerner onCheckBoxChangeListerner) {
		this.onCheckBoxChangeListerner = onCheckBoxChangeListerner;
	}

}
