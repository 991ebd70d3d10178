/*
 * Shows one completed recovery order and plays its attached voice recording. onCreate reads the
 * order record from the intent, binds the views, then fetches the detail by order id; bindDetail
 * fills the screen from the first object of the returned JSON array and stores recordingPath.
 * Tapping the play button first looks for a cached copy of the recording in the "juyouim" SD
 * directory and plays it locally. If there is no cached copy, TalkNetManager downloads the file
 * from the server and plays it. Both paths post PLAYER_ codes to DetailHandler, which switches the
 * button image, its clickability and isPlaying. onPause uses isStreaming to decide which player to
 * stop.
 */
package com.dornedex.recycle.activity;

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

import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.RatBarView;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.SellDetaiAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.bean.RecoverHisotory;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.LogUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.util.WeakActivityHandler;
import com.lorlebex.recovery.utils.RecordPlayFromLocalUtil;
import com.lorlebex.recovery.utils.record.FileHelper;
import com.lorlebex.recovery.utils.record.OnStateListener;
import com.lorlebex.recovery.utils.record.TalkNetManager;
import com.dornedex.recycle.ui.base.BaseActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoverHistoryDetailActivity extends BaseActivity implements View.OnClickListener{

	private RecoverHisotory history;
	private int orderType;
	private int index;
	private String orderId;
	/**
	 * Set from the detail response; onPlayClick rewrites its extension to ".amr" before each
	 * playback.
	 */
	private String recordingPath;

	/*********** 回收中 ***********/
	private MyImageButtton soldSureButton;
	private MyImageButtton callButton;
	private MyImageButtton playButton;
	private ImageView categoryImage;
	private TextView distanceText;
	private TextView categoryText;
	private TextView addressText;
	private TextView contentText;

	/*********** 回收完成 ***********/
	private RelativeLayout soldStateLayout;
	private TextView stateText;
	private TextView timeText;
	private TextView nameText;
	private TextView areaText;
	private TextView orderNumberText;	//订单编号
	private TextView appraisalTimeText;	//评论时间
	private TextView appraisalContentText;	//评论内容
	private LinearLayout appraisalLayout;	//评论layout
	private String orderNumber; //订单编号

	private MediaPlayer mediaPlayer = null;
	private boolean isStreaming = false;	//判断播放录音的方式  true表示流式播放、false表示本地播放
	/**
	 * These codes are used both as handler messages and as TalkNetManager states compared in
	 * playRecording.
	 */
	private static final int PLAYER_INIT = 0;		//初始化的状态
	private static final int PLAYER_START = 1;		//开始播放
	private static final int PLAYER_STOP = 2;		//停止播放
	private static final int PLAYER_COMPLETE = 3;	//播放完成
	private static final int PLAYER_ERROR = -1;		//播放出错
	private static String audioBaseUrl = "";	//音频路径
	/**
	 * Static, so the value is shared by every instance of this activity; DetailHandler sets it and
	 * onPause reads it to decide whether anything needs stopping.
	 */
	private static boolean isPlaying = false;

	/**
	 * Passed to the local player and used by the streaming listener, so that every playback state
	 * change reaches the UI as one of the PLAYER_ message codes.
	 */
	private Handler handler = new DetailHandler(this);

	TalkNetManager audioHelper;
	RecordPlayFromLocalUtil audioPlayer;
	RatBarView ratingBar;

	/**
	 * Declared static, so it holds no implicit reference to the activity and reaches its views
	 * only through getActivity().
	 */
	private static class DetailHandler extends WeakActivityHandler<RecoverHistoryDetailActivity> {
		public DetailHandler(RecoverHistoryDetailActivity activity) {
			super(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// INIT shows the download image and blocks clicks; START and STOP both show the
			// playing image and keep clicks blocked; COMPLETE clears isPlaying and restores the
			// idle, clickable button; ERROR toasts and resets the image.
			switch (msg.what) {
				case PLAYER_ERROR: //出错
					ToastUtil.getInstance(getActivity()).showToast(Toast.LENGTH_LONG, R.string.down_error);
					getActivity().playButton.changeNoPlayBtnSrc();
					break;
				case PLAYER_INIT://播放初始化
					isPlaying = true;
					getActivity().playButton.changeDownLoadLongBtnSrc();
					getActivity().playButton.setClickable(false);
					break;
				case PLAYER_START:	//播放开始
					isPlaying = true;
                     // 播放时显示的状态
					getActivity().playButton.changePlayLongBtnSrc();
					getActivity().playButton.setClickable(false);
					break;
				case PLAYER_STOP:	//播放停止
					isPlaying = true;
                     // 播放时显示的状态
					getActivity().playButton.changePlayLongBtnSrc();
					getActivity().playButton.setClickable(false);
					break;
				case PLAYER_COMPLETE:	// 播放完成
					isPlaying = false;
					getActivity().playButton.setClickable(true);
					getActivity().playButton.changeNoPlayBtnSrc();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 显示页面
	 */
	private void bindDetail(String data) throws JSONException {
		// The response must be a JSON array, and only element 0 is used; data that is not an array
		// throws a JSONException, which loadDetail catches.
		JSONArray jsonArray = new JSONArray(data);
		JSONObject jsonObject = jsonArray.optJSONObject(0);
		categoryText.setText(jsonObject.optString("matTypeName"));
		contentText.setText(jsonObject.optString("content"));
		jsonObject.optString("state");
		// The distance field always shows the fixed "finished" string rather than any value from
		// the response.
		distanceText.setText(R.string.sold_really_finish);
		nameText.setText(jsonObject.optString("userName"));
		timeText.setText(jsonObject.optString("businessTime"));
		addressText.setText(jsonObject.optString("address"));
		String appraiseState = jsonObject.optString("appraiseState"); //评论状态（1、未评价 2、已评价）
		// "1" hides the appraisal block and "2" shows it with its time, content and rating; any
		// other value leaves the block as the layout declares it.
		if (appraiseState.equals("1")){	//未评论
			appraisalLayout.setVisibility(View.GONE);
		}else if (appraiseState.equals("2")){	//已评论
			appraisalLayout.setVisibility(View.VISIBLE);
			appraisalTimeText.setText(jsonObject.optString("appraisalTime"));
			appraisalContentText.setText(jsonObject.optString("appraisalContent"));
			String value = jsonObject.optString("value");
			// A missing score is shown as 0 stars, and "4" selects index 4; parseInt needs an
			// integer string here.
			if (TextUtils.isEmpty(value)){
				value = "0";
				ratingBar.setSelectIndex(Integer.parseInt(value));
			}else{
				ratingBar.setSelectIndex(Integer.parseInt(value));
			}
		}
		String orderTypes = jsonObject.optString("orderType");
		recordingPath = jsonObject.optString("recordingPath");
		// Type "1" shows the category icon and type "2" hides it; both show the play button only
		// when there is a recording path, and other types leave both views unchanged.
		if (orderTypes.equals("1")) {
			categoryImage.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(recordingPath) || "".equals(recordingPath)) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		} else if (orderTypes.equals("2")) {
			categoryImage.setVisibility(View.GONE);
			if (TextUtils.isEmpty(recordingPath)) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		orderNumber = jsonObject.optString("orderNumber");	//订单编号
		orderNumberText.setText(orderNumber);
	}
	/**
	 * 返回上一页面
	 */
	private void setupBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void playRecording(String path) {
		// Takes the text after the last "/" as the cache file name, so "voice/abc.amr" gives
		// "abc.amr"; a path with no slash is used whole, since lastIndexOf returns -1.
		String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
		File fileDir = FileHelper.createSDDir("juyouim");
		// If the cache directory cannot be created, the click does nothing: no playback starts and
		// no handler message is sent.
		if (fileDir != null){
			String filePath = fileDir.getPath() + "/" + fileName;
			File file = new File(filePath);
			if (file.exists()){ // 如果存在文件，就本地播放
				// With isStreaming false, onPause later stops playback through audioPlayer rather
				// than mediaPlayer.
				isStreaming = false;
				audioPlayer = new RecordPlayFromLocalUtil(handler);
				audioPlayer.playMusic(file,2);
				audioPlayer.setOnCompletionListener(new RecordPlayFromLocalUtil.MyOnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						audioPlayer.destoryMusic(PLAYER_COMPLETE);
					}
				});
			}else{
				LogUtil.debug("AppLog", "-这个路径不对么--");
				// Posting INIT first shows the download state and blocks further clicks while the
				// file is fetched.
				handler.sendEmptyMessage(PLAYER_INIT);
				// 本地不存在改文件，就流式播放
				audioHelper.setDownloadFileServerUrl(BaseAPI.BASE_URL);
				isStreaming = true;
				audioHelper.downloadFileAndPlay(audioBaseUrl + path);
				// Kept so that onPause can stop and release the streaming player.
				mediaPlayer = audioHelper.getMediaPlayer();
				audioHelper.setDownloadFileFileStateListener(new OnStateListener() {
					@Override
					public void onState(int state, String msg) {
						// Manager states are compared against the same numeric PLAYER_ codes: its
						// INIT state is forwarded as PLAYER_START, which shows the playing image,
						// and its error state is forwarded as PLAYER_ERROR.
						if (state == PLAYER_ERROR) { //出错
							handler.sendEmptyMessage(PLAYER_ERROR);
						}else if (state == PLAYER_INIT){
							handler.sendEmptyMessage(PLAYER_START);
						}
					}
					@Override
					public void onCompletion(MediaPlayer mp) {
						handler.sendEmptyMessage(PLAYER_COMPLETE);
					}
				});
			}
		}
	}
	/**
	 * 获取页面控件
	 */
	private void findViews() {
		//底部按钮
		soldSureButton = (MyImageButtton) this.findViewById(R.id.sold_detail_sure_sure_his);	//接单回收确认按钮
		callButton = (MyImageButtton) this.findViewById(R.id.order_detail_call_his);			//打电话
		playButton = (MyImageButtton) this.findViewById(R.id.order_detail_bo_record_play_his);	//播放录音
		/*************  回收中页面 **********/
		categoryImage = (ImageView) this.findViewById(R.id.order_detail_lei_img_his);		//品类图标
		distanceText = (TextView) this.findViewById(R.id.order__detail_dist_tv_his);		//距离
		categoryText = (TextView) this.findViewById(R.id.order_detail_cat_tv_his);			//类别
		addressText = (TextView) this.findViewById(R.id.order_detail_addr_tv_order_his);	//地址
		contentText = (TextView) this.findViewById(R.id.order_detail_contentText_his);		//物品描述

		/*********** 回收完成页面 ************/
		soldStateLayout = (RelativeLayout) this.findViewById(R.id.sold_state_ll_his);		//回收完成页面 上半部分
		stateText = (TextView) this.findViewById(R.id.order_state_tv_from_order_his);		//订单状态
		timeText = (TextView) this.findViewById(R.id.order_time_tv_order_his);				//服务时间
		nameText = (TextView) this.findViewById(R.id.text_detail_name_d_real_order_his);	//姓名
		areaText = (TextView) this.findViewById(R.id.sold_detail_addr_tv_area_order_his);	//服务区域
		orderNumberText = (TextView) this.findViewById(R.id.text_detail_name_d_real_new_order_id);	//订单编号

		appraisalTimeText = (TextView) this.findViewById(R.id.ad_info_time);
		appraisalContentText = (TextView) this.findViewById(R.id.ad_info_content);
		ratingBar = (RatBarView) this.findViewById(R.id.ad_info__room_ratingbar); // 评分
		appraisalLayout = (LinearLayout) this.findViewById(R.id.d_detail_ll_order_his);//　评价的ｌａｙｏｕｔ

		ratingBar.setIsClick(false); // 不允许点击
		// The activity itself is the click listener, and playButton is the only view it is
		// registered on here, so onClick can start playback without checking which view was
		// clicked.
		playButton.setOnClickListener(this);
	}

	/**
	 * 获取订单详细信息
	 */
	private void loadDetail() {
        // Needs orderId from readIntent and the views from findViews, which is why onCreate calls
        // those two first.
        SellDetaiAPI.getSellDetai(UserInfoBean.getInstance().getTokenId(),
        		UserInfoBean.getInstance().getUserId(), orderId, new HttpResponseHandler(RecoverHistoryDetailActivity.this) {
                    @Override
                    public void doSuccess(boolean ok, String data) {
                        LogUtil.debug("AppLog",orderId + "这边detail-----"+data);
                        try {
                        	// If parsing fails, the stack trace is printed and the views keep
                        	// their layout defaults.
                        	bindDetail(data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                });
	}

	/**
	 * 接收上一页面传递过来的数据
	 */
	private void readIntent() {
		// Expects the Serializable "detail" extra that RecoverHistoryActivity puts; without it,
		// history is null and history.getId() throws.
		history = (RecoverHisotory) this.getIntent().getSerializableExtra("detail");
		orderType = this.getIntent().getIntExtra("type", 0);
		index = this.getIntent().getIntExtra("index", 0);
		orderId = history.getId();
	}

	/**
	 * 播放语音
	 */
	private void onPlayClick() {
		// An empty path makes the click a no-op.
		if (!recordingPath.isEmpty()) {
			// Replaces everything after the last dot, so "voice/abc.mp3" becomes "voice/abc.amr",
			// and repeated clicks keep it at "voice/abc.amr".
			recordingPath = recordingPath.substring(0, recordingPath.lastIndexOf("."));
			recordingPath += ".amr";
			playRecording(recordingPath);
		}
	}

	@Override
	public void onClick(View v) {
		onPlayClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_his_detail);
		initTitleBar(getWindow().getDecorView(), R.string.order_detail, RecoverHistoryDetailActivity.this);
		headSaveView.setText(R.string.main_a_str);
		// Created before any click can happen, because the streaming branch of playRecording uses
		// it right away.
		audioHelper = new TalkNetManager();
		audioHelper.setContext(this);
		readIntent();		//接收传递参数
		findViews();		// 初始化
		loadDetail();
		setupBackButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only acts while isPlaying is set. The streaming branch stops and releases the player,
		// posts COMPLETE so the button resets, and clears the reference so the player is not
		// released twice. The local branch calls stopMusic and posts no message itself.
		if (isPlaying) {
			if (isStreaming) {	// 当前播放为流式播放
				LogUtil.debug("AppLog", "播放停止11-----");
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.release();
					handler.sendEmptyMessage(PLAYER_COMPLETE); //播放完成
					mediaPlayer = null;
				}
			} else {	// 当前播放为本地播放
				if (audioPlayer != null) {
					audioPlayer.stopMusic();
					LogUtil.debug("AppLog", "播放停止1122-----");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
