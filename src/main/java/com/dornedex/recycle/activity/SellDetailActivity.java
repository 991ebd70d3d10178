/*
 * Shows one order's details to the user who posted it and lets them act on it according to its
 * state. onCreate starts location updates, looks up the views, reads the order index and id from
 * the launching intent and requests the order; the first element of the returned JSON array fills
 * the fields that refreshOrderViews renders. initialDetailByState then switches the layout by the
 * state code. Clicks submit a rating, confirm receipt with the last stored coordinates, open a
 * cancel dialog, phone the grabbing user or play a voice recording from a local file or a
 * download, with playback progress posted as message codes to a handler that drives the record
 * button. Leaving by the back button or key hands the index, state and appraisal state back to the
 * caller.
 */
package com.dornedex.recycle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.AdjustRatBarView;
import com.lorlebex.recovery.view.MyNewTextWatcher;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.RatBarView;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.AdjustMentAPI;
import com.lorlebex.recovery.api.GetOrderAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.SellDetaiAPI;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.util.LocationHelper;
import com.dornedex.recycle.util.LogUtil;
import com.dornedex.recycle.util.PhoneUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.util.WeakActivityHandler;
import com.lorlebex.recovery.utils.RecordPlayFromLocalUtil;
import com.lorlebex.recovery.utils.record.FileHelper;
import com.lorlebex.recovery.utils.record.OnStateListener;
import com.lorlebex.recovery.utils.record.TalkNetManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every clickable view and dispatches on the view id; onLocationReceived
 * overrides a BaseActivity hook that supplies location fixes.
 */
public class SellDetailActivity extends BaseActivity implements View.OnClickListener {
    /* 录音文件的URL前缀 */
    private static String urlPrefix = "";
    /**
     * Passed to the rating request in submitAppraisal alongside the score and text.
     */
    private String grabUserId;
    /* 废旧物类型id */
    private String matTypeId;
    /* 接单人的手机号 */
    private String grabUserPhone;
    /**
     * Shown in nameText by refreshOrderViews.
     */
    private String grabUserName;

    /**
     * Message codes posted to handler by the playback paths; PAUSE is also what the local player's
     * completion listener passes to destoryMusic.
     */
    private final static int PLAY = 0;
    private final static int STARTBUFFERING = 1;
    private final static int BUFFERING = 2;
    private final static int PAUSE = 3;
    private final static int BUFFERING_ERROR = -1;
    /**
     * Created once in initData and used by playRecording when the recording is not already on the
     * SD card.
     */
    private TalkNetManager audioPlayer;
    /**
     * Replaced with a new instance on each local playback; onPause stops it when streaming is
     * false.
     */
    RecordPlayFromLocalUtil localPlayer;
    /**
     * Static, so shared by every instance of this screen. Set by PLAY, STARTBUFFERING and
     * BUFFERING, cleared by PAUSE and BUFFERING_ERROR.
     */
    private static boolean playing = false;

    /**
     * Static nested class, so it carries no implicit outer-instance reference; the activity is
     * reached through getActivity() on every message.
     */
    private static class MessageHandler extends WeakActivityHandler<SellDetailActivity> {
        public MessageHandler(SellDetailActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message message) {
            // PLAY shows the preparing icon, both buffering codes show the playing icon, and PAUSE
            // and BUFFERING_ERROR re-enable the button.
            switch (message.what) {
                case PLAY:
                    playing = true;
                    getActivity().recordButton.setClickable(false);
                    getActivity().recordButton.changeDownLoadLongBtnSrc();
                    break;
                case STARTBUFFERING:
                    playing = true;
                    getActivity().recordButton.setClickable(false);
                    getActivity().recordButton.changePlayLongBtnSrc();
                    break;
                case BUFFERING:
                    playing = true;
                    getActivity().recordButton.setClickable(false);
                    getActivity().recordButton.changePlayLongBtnSrc();
                    break;
                case PAUSE:
                    playing = false;
                    getActivity().recordButton.setClickable(true);
                    getActivity().recordButton.changeNoPlayBtnSrc();
                    break;
                case BUFFERING_ERROR:
                    playing = false;
                    getActivity().recordButton.setClickable(true);
                    ToastUtil.show(getActivity(), R.string.down_error);
                    getActivity().recordButton.changeNoPlayBtnSrc();
                    break;
            }
        }
    }

    /**
     * Shared by the local player, the download state listener, startPlayback and onPause, so every
     * playback path updates the record button through the same switch.
     */
    private Handler handler = new MessageHandler(this);

    /* 订单状态 */
    private String state;
    /* 订单ID */
    private String orderId;
    /* 是否评价过 */
    private String appraiseState;
    /* 是否已经放弃过，0表示没有，1已经放弃过 */
    private String cancelFlag = "0";
    /* 是否已经评价过 ,0没有评价,1已经评价过*/
    private String appraiseFlag = "0";
    /* 评价分数 */
    private String adjustScore;
    /* 评价时间 */
    private String appraisalTime;
    /* 评价内容 */
    private String appraisalContent;
    /* 录音地址 */
    private String recordingPath;
    /* 订单编号 */
    private String orderNumber;
    /* 废旧物类别名称 */
    private String matTypeName;
    private String orderType = null;
    /* 业务时间 */
    private String businessTime;
    /* 订单内容 */
    private String content;
    /**
     * Shown in addressText by refreshOrderViews.
     */
    private String address;
    /**
     * Rating value read from the "value" key; showGrabbedState turns an empty value into "0"
     * before parsing it as an int.
     */
    private String appraiseValue;
    /**
     * Threshold read from preferences with "2000" as the default; onLocationReceived parses it
     * with Integer.parseInt and compares the distance moved against it.
     */
    private String distanceLimit;
    /**
     * Read from the intent and handed back unchanged, both to the cancel dialog and in the finish
     * result.
     */
    private int orderIndex;
    /* 是否需要记录新的基准位置（首次定位或移动超出距离） */
    private boolean firstLocation = true;
    /**
     * Stored base position, 0 until the first location fix; confirmOrder sends these as strings,
     * so before any fix it sends "0.0".
     */
    private double latitude = 0;
    private double longitude = 0;

    // 返回结果码
    private static int resultCode = 5;
    private boolean appraised = false;

    /* 评分页面 */
    private RelativeLayout appraiseLayout;
    private AdjustRatBarView adjustRatBar;
    private EditText appraiseInput;

    // 评价信息
    private LinearLayout detailLayout;
    private RatBarView ratBar;
    private TextView appraisalTimeText;
    private TextView appraisalContentText;

    private RelativeLayout mainLayout;
    private ImageView categoryImage;
    private TextView categoryText;
    private TextView distanceText;
    private TextView orderTimeText;
    private TextView nameText;
    private TextView phoneText;
    private TextView orderIdText;
    private TextView addressText;
    private TextView contentText;
    private MyImageButtton sureButton;
    private MyImageButtton recordButton;
    private LinearLayout callLayout;
    private MyImageButtton cancelOrderButton;
    private MyImageButtton callButton;
    private MyImageButtton confirmButton;
    /**
     * Taken from audioPlayer on the download path so onPause can stop and release it.
     */
    private MediaPlayer remotePlayer = null;
    /**
     * Tells onPause which player to stop: true after a download starts, false for a local file.
     */
    private boolean streaming = false;
    private boolean pending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs before initData because the order request's success path renders into the
        // views it looks up, and listeners are bound last, once every view exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sold_detail);
        LocationHelper.getInstance().start(this, this);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        initTitleBar(getWindow().getDecorView(), R.string.sell_detail_title);
        // Hides the title bar's save view inherited from BaseActivity.
        headSaveView.setVisibility(View.INVISIBLE);
        mainLayout = (RelativeLayout) findViewById(R.id.sold_detail_main_rl);
        categoryImage = (ImageView) findViewById(R.id.sold_detail_lei_img_new);
        categoryText = (TextView) findViewById(R.id.sold_detail_cat_tv);
        distanceText = (TextView) findViewById(R.id.sold_detail_dist_tv);
        orderTimeText = (TextView) findViewById(R.id.order_time_tv);
        nameText = (TextView) findViewById(R.id.text_detail_name_d_real);
        phoneText = (TextView) findViewById(R.id.text_detail_phone_new);
        orderIdText = (TextView) findViewById(R.id.text_detail_name_d_real_new_order_id);
        addressText = (TextView) findViewById(R.id.sold_detail_addr_tv);
        contentText = (TextView) findViewById(R.id.sold_detail_contentText);
        recordButton = (MyImageButtton) findViewById(R.id.sold_detail_bo_record);
        cancelOrderButton = (MyImageButtton) findViewById(R.id.cancer_btn_order_d);
        callButton = (MyImageButtton) findViewById(R.id.cancer_btn_order_d_call);
        sureButton = (MyImageButtton) findViewById(R.id.sold_detail_sure);

        appraisalTimeText = (TextView) findViewById(R.id.ad_info_time);
        appraisalContentText = (TextView) findViewById(R.id.ad_info_content);
        ratBar = (RatBarView) findViewById(R.id.ad_info__room_ratingbar);
        // The appraisal detail rating bar only displays a score, so taps on it are disabled.
        ratBar.setIsClick(false);

        detailLayout = (LinearLayout) findViewById(R.id.d_sold_detail_ll);
        callLayout = (LinearLayout) findViewById(R.id.call_a_cancer_ll_new);
        appraiseLayout = (RelativeLayout) findViewById(R.id.sold_d_aj_rl);
        adjustRatBar = (AdjustRatBarView) findViewById(R.id.mans_room_ratingbar_sold);
        appraiseInput = (EditText) findViewById(R.id.aa_ml_editText_sold);
        confirmButton = (MyImageButtton) findViewById(R.id.confirm_btn_order_completed);
    }

    private void bindListeners() {
        appraiseInput.addTextChangedListener(new MyNewTextWatcher(appraiseInput, this));
        sureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        callButton.setOnClickListener(this);
        // backButton comes from BaseActivity; onClick routes it through the head_come_back_ll
        // case, so that id must stay in step with the title bar layout.
        backButton.setOnClickListener(this);
        // adjustScore stays null until the user changes the stars, so submitAppraisal rejects a
        // rating with no score picked.
        adjustRatBar.setOnChangeStartLinstener(new AdjustRatBarView.IStartChange() {
            @Override
            public void getCurrentChangge(int index) {
                adjustScore = String.valueOf(index);
            }
        });
        confirmButton.setOnClickListener(this);
    }

    private void initData() {
        // Read before the request so onLocationReceived has a threshold as soon as fixes arrive.
        distanceLimit = PrefsUtil.getString("updatedistance", "2000");
        audioPlayer = new TalkNetManager();
        audioPlayer.setContext(this);
        // The extras must be read first because requestOrderDetail sends orderId.
        readIntentExtras();
        requestOrderDetail();
    }

    private void readIntentExtras() {
        Intent i = getIntent();
        // Missing extras give index 0 and a null orderId.
        orderIndex = i.getIntExtra("index", 0);
        orderId = i.getStringExtra("orderId");
    }

    /**
     * Expects a JSON array and uses only its first object. optString returns an empty string for
     * missing keys, so each field is non-null after parsing, which the state methods rely on when
     * they call appraiseState.equals.
     */
    private void parseOrderJson(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        JSONObject orderObject = array.optJSONObject(0);
        grabUserId = orderObject.optString("grabUserId");
        matTypeId = orderObject.optString("matTypeId");
        grabUserPhone = orderObject.optString("grabUserPhone");
        orderType = orderObject.optString("orderType");
        appraiseState = orderObject.optString("appraiseState");
        state = orderObject.optString("state");
        recordingPath = orderObject.optString("recordingPath");
        orderNumber = orderObject.optString("orderNumber");
        matTypeName = orderObject.optString("matTypeName");
        address = orderObject.optString("address");
        content = orderObject.optString("content");
        grabUserName = orderObject.optString("grabUserName");
        businessTime = orderObject.optString("businessTime");
        appraisalTime = orderObject.optString("appraisalTime");
        appraisalContent = orderObject.optString("appraisalContent");
        appraiseValue = orderObject.optString("value");
        // Rendering happens here, inside the parse, so the views are filled only after a
        // successful response has been parsed.
        refreshOrderViews();
    }

    private void requestOrderDetail() {
        String tokenId = UserInfoBean.getInstance().getTokenId();
        String userId = UserInfoBean.getInstance().getUserId();
        // The success flag is not checked; whatever data string arrives is parsed, and a
        // JSONException is caught and dropped without updating the screen.
        HttpResponseHandler callback = new HttpResponseHandler(this) {
            @Override
            public void doSuccess(boolean success, String data) {
                try {
                    parseOrderJson(data);
                } catch (JSONException e) {
                    e.getMessage();
                }
            }
        };
        SellDetaiAPI.getSellDetai(tokenId, userId, orderId, callback);
    }

    private void refreshOrderViews() {
        // The record button appears only when a recording path exists, so startPlayback is reached
        // only with a non-empty path; showGrabbedState can hide it again afterwards.
        if (!TextUtils.isEmpty(recordingPath)) {
            recordButton.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.GONE);
        }
        phoneText.setText(grabUserPhone);
        orderIdText.setText(orderNumber);
        categoryText.setText(matTypeName);
        addressText.setText(address);
        contentText.setText(content);
        nameText.setText(grabUserName);
        orderTimeText.setText(businessTime);
        // Called last so the state-specific layout overrides the generic visibility set above.
        initialDetailByState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sold_detail_main_rl:
                // Tapping the background dismisses the keyboard opened for the appraisal input.
                hideKeyboard();
                break;
            case R.id.head_come_back_ll:
                finishWithResult();
                break;
            case R.id.sold_detail_sure:
                submitAppraisal();
                break;
            case R.id.sold_detail_bo_record:
                playRecordingSafely();
                break;
            case R.id.cancer_btn_order_d:
                openCancelDialog();
                break;
            case R.id.cancer_btn_order_d_call:
                callCustomer();
                break;
            case R.id.confirm_btn_order_completed:
                confirmOrder();
                break;
        }
    }

    /**
     * Any exception from building the path or starting a player is logged here instead of crashing
     * the activity.
     */
    private void playRecordingSafely() {
        try {
            startPlayback();
        } catch (Exception e) {
            LogUtil.error("SellDetailActivity", e.getMessage());
        }
    }

    private void openCancelDialog() {
        Intent intent = new Intent(SellDetailActivity.this, OrderCancerDialogActivity.class);
        intent.putExtra("index", orderIndex);
        intent.putExtra("orderId", orderId);
        // Request code 101 is what onActivityResult matches to treat the return as a cancellation.
        startActivityForResult(intent, 101);
    }

    private void callCustomer() {
        // From Android 6.0 CALL_PHONE is a runtime permission; when it is missing, this only
        // requests it with code 1 and does not dial in this call. Older versions grant it at
        // install, so they dial directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = ActivityCompat.checkSelfPermission(this, "android.permission.CALL_PHONE");
            if (check != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, 1);
            } else {
                dialCustomer();
            }
        } else {
            dialCustomer();
        }
    }

    private void dialCustomer() {
        // No call is placed if the order carried no phone number.
        if (!TextUtils.isEmpty(grabUserPhone)) {
            PhoneUtil.call(SellDetailActivity.this, grabUserPhone);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(appraiseInput.getWindowToken(), 0);
    }

    private void submitAppraisal() {
        final String text = appraiseInput.getText().toString();
        // The score is checked before the text, and && stops at the first failure, so only one
        // error toast appears.
        if (validateNotEmptyRes(adjustScore, R.string.adjust_start_not_null)
                && validateInput(text, "请输入评价内容")) {
            HttpResponseHandler callback = new HttpResponseHandler(SellDetailActivity.this) {
                @Override
                public void doSuccess(boolean success, String data) {
                    if (success) {
                        // "2" is the value that makes showReceivedState and showFinishedState show
                        // the appraisal details, and it is what finishWithResult reports back.
                        appraiseState = "2";
                        appraised = true;
                        appraiseFlag = "1";

                        // The layouts and detail views are filled from local values rather than by
                        // fetching the order again.
                        appraiseLayout.setVisibility(View.INVISIBLE);
                        detailLayout.setVisibility(View.VISIBLE);

                        ToastUtil.show(SellDetailActivity.this, data);
                        // adjustScore always comes from String.valueOf(int) in the rating bar
                        // listener, so parseInt succeeds here.
                        ratBar.setSelectIndex(Integer.parseInt(adjustScore));
                        // Shows today's date as year-month-day, formatted in the device's default
                        // locale and time zone.
                        appraisalTimeText.setText(currentDate());
                        appraisalContentText.setText(text);
                        distanceText.setText(R.string.sold_really_finish);
                        ColorStateList dst = getResources().getColorStateList(
                                R.color.btn_sold_color);
                        if (dst != null) {
                            distanceText.setTextColor(dst);
                        }
                    }
                }
            };
            String tokenId = UserInfoBean.getInstance().getTokenId();
            String userId = UserInfoBean.getInstance().getUserId();
            AdjustMentAPI.sendAdjustMentAPI(tokenId, userId, grabUserId, adjustScore, orderId, text, callback);
        }
    }

    private String currentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return formatter.format(date);
    }

    private boolean validateNotEmptyRes(String text, int errmsg) {
        // Resolves the string resource and delegates, so both checks share one toast path.
        return validateInput(text, getResources().getString(errmsg));
    }

    private boolean validateInput(String text, String errmsg) {
        // TextUtils.isEmpty treats null and "" alike, which covers an unset adjustScore.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.getInstance(SellDetailActivity.this).showToast(Toast.LENGTH_LONG, errmsg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Confirms receipt of the order, sending the base coordinates kept by onLocationReceived.
     */
    private void confirmOrder() {
        HttpResponseHandler callback = new HttpResponseHandler(this) {
            @Override
            public void doSuccess(boolean success, String data) {
                if (success) {
                    // "3" is the received state, so refreshOrderViews then goes through
                    // showReceivedState and hides the action buttons.
                    state = "3";
                    ToastUtil.show(SellDetailActivity.this, R.string.aready_get_order_success);
                    refreshOrderViews();
                }
            }
        };
        String tokenId = UserInfoBean.getInstance().getTokenId();
        String lat = String.valueOf(latitude);
        String lng = String.valueOf(longitude);
        GetOrderAPI.sureHaveOrder(tokenId, orderId, lat, lng, callback);
    }

    private void startPlayback() {
        // PLAY is posted before any checks. The record button stays unclickable until a PAUSE or
        // BUFFERING_ERROR message arrives.
        handler.sendEmptyMessage(PLAY);
        // Swaps the extension for .amr, e.g. "/r/a1.mp3" becomes "/r/a1" then "/r/a1.amr". A
        // second tap gives "/r/a1.amr" again, so repeated plays keep the same path. A path with no
        // dot makes substring(0, -1) throw, and playRecordingSafely logs it.
        if (!recordingPath.isEmpty()) {
            recordingPath = recordingPath.substring(0, recordingPath.lastIndexOf("."));
            // 播放同名的.amr文件
            recordingPath = recordingPath + ".amr";
            playRecording(recordingPath);
        }
    }

    private void playRecording(String url) {
        // Takes the part after the last slash, e.g. "/r/a1.amr" gives "a1.amr", and looks for it
        // in the "juyouim" directory; if that directory cannot be obtained, nothing is played.
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

        File dir = FileHelper.createSDDir("juyouim");
        if (dir != null) {
            String path = dir.getPath() + "/" + fileName;
            File file = new File(path);
            if (file.exists()) {
                // Cleared so onPause stops the local player rather than the streaming one.
                streaming = false;
                localPlayer = new RecordPlayFromLocalUtil(handler);
                localPlayer.playMusic(file, 2);
                localPlayer.setOnCompletionListener(new RecordPlayFromLocalUtil.MyOnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // On local completion the player is torn down with PAUSE, the code that
                        // re-enables the record button.
                        localPlayer.destoryMusic(PAUSE);
                    }
                });
            } else {
                // The download path: the server base URL is set before the download starts, and
                // streaming is flagged so onPause knows which player to stop.
                audioPlayer.setDownloadFileServerUrl(BaseAPI.BASE_URL);
                audioPlayer.downloadFileAndPlay(urlPrefix + url);
                streaming = true;
                // Captured right after the download call so onPause can stop and release it.
                remotePlayer = audioPlayer.getMediaPlayer();
                audioPlayer.setDownloadFileFileStateListener(new OnStateListener() {
                    @Override
                    public void onState(int errcode, String reason) {
                        // Only errcode -1 and 0 are mapped, to BUFFERING_ERROR and STARTBUFFERING;
                        // other codes post nothing.
                        if (errcode == -1) {
                            handler.sendEmptyMessage(BUFFERING_ERROR);
                        } else if (errcode == 0) {
                            handler.sendEmptyMessage(STARTBUFFERING);
                        }
                    };
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // End of streamed playback posts PAUSE, which clears playing and
                        // re-enables the record button.
                        handler.sendEmptyMessage(PAUSE);
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handles the key first and its result is returned unchanged; a back
        // key-down also sets the result and finishes.
        boolean result = super.onKeyDown(keyCode, event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finishWithResult();
                    break;
            }
        }
        return result;
    }

    /**
     * Returns the order index, current state and appraisal state under resultCode 5. State is "3"
     * after a confirm and "6" after a cancel, so the caller can update its list entry.
     */
    private void finishWithResult() {
        Intent intent = null;
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("index", orderIndex);
        intent.putExtra("confirm", state);
        intent.putExtra("appraiseState", appraiseState);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Maps state codes to layouts: "1" waiting, "2" grabbed, "3" received, "4" finished, "6"
     * cancelled. Any other value, including an empty string from a missing key, leaves the views
     * as initViews and refreshOrderViews set them.
     */
    private void initialDetailByState() {
        if ("1".equals(state)) {
            showWaitingState();
        } else if ("2".equals(state)) {
            showGrabbedState();
        } else if ("3".equals(state)) {
            showReceivedState(appraiseState);
        } else if ("4".equals(state)) {
            showFinishedState(appraiseState);
        } else if ("6".equals(state)) {
            showCancelledState();
        }
    }

    /**
     * 已收货状态：
     * 1.评价状态为1时，显示评价输入
     * 2.评价状态为2时，显示评价内容
     * @param appraiseState 是否评价
     * */
    private void showReceivedState(String appraiseState) {
        // An appraisal state other than "1" or "2" leaves both layouts as they were.
        if (appraiseState.equals("1")) {
            appraiseLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.INVISIBLE);
        } else if (appraiseState.equals("2")) {
            appraiseLayout.setVisibility(View.INVISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
        }
        distanceText.setText("已收货");
        ColorStateList dst = getResources().getColorStateList(R.color.distanc_in_list_color);
        if (dst != null) {
            distanceText.setTextColor(dst);
        }
        // A received order allows no more cancelling, calling or confirming.
        cancelOrderButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
    }

    /**
     * Like the received state, except the input branch hides the detail layout with GONE and the
     * confirm button's visibility is left unchanged.
     */
    private void showFinishedState(String appraiseState) {
        distanceText.setText(R.string.sold_really_finish);
        ColorStateList dst = getResources().getColorStateList(R.color.btn_sold_color);
        if (dst != null) {
            distanceText.setTextColor(dst);
        }
        if (appraiseState.equals("1")) {
            appraiseLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
        } else if (appraiseState.equals("2")) {
            appraiseLayout.setVisibility(View.INVISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
        }
        cancelOrderButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
    }

    private void showGrabbedState() {
        categoryImage.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        // 评价内容
        appraisalTimeText.setText(appraisalTime);
        appraisalContentText.setText(appraisalContent);
        // An empty value defaults to "0" so parseInt gets a number.
        if (TextUtils.isEmpty(appraiseValue)) {
            appraiseValue = "0";
        }
        ratBar.setSelectIndex(Integer.parseInt(appraiseValue));

        distanceText.setText(R.string.soldhository_ing);
        ColorStateList dst = getResources().getColorStateList(R.color.get_order_ing);
        if (dst != null) {
            distanceText.setTextColor(dst);
        }
        detailLayout.setVisibility(View.GONE);
        appraiseLayout.setVisibility(View.GONE);
        // Only while the order is grabbed are cancel, call and confirm all shown.
        cancelOrderButton.setVisibility(View.VISIBLE);
        callLayout.setVisibility(View.VISIBLE);
        callButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void showCancelledState() {
        distanceText.setText(R.string.sold_really_cancer_str);
        // Uses the same text and grey colour that onActivityResult applies after a cancel dialog
        // returns.
        distanceText.setTextColor(Color.GRAY);
        appraiseLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        cancelOrderButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
    }

    private void showWaitingState() {
        categoryImage.setVisibility(View.VISIBLE);
        // Only cancelling is offered; the call button is hidden and the confirm button's
        // visibility is left as the layout defines it.
        detailLayout.setVisibility(View.GONE);
        // 距离 status
        distanceText.setText(R.string.soldhository_wei);
        appraiseLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        ColorStateList dst = getResources().getColorStateList(R.color.distanc_in_list_color);
        if (dst != null) {
            distanceText.setTextColor(dst);
        }
        cancelOrderButton.setVisibility(View.VISIBLE);
        callLayout.setVisibility(View.VISIBLE);
        callButton.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101, the cancel dialog, has handling here.
        if (requestCode == 0) {
        } else if (requestCode == 101) {// 放弃订单返回
            // Any non-null result intent counts as a cancellation, whatever the result code; state
            // becomes "6" so finishWithResult reports the order as cancelled.
            if (data != null) {
                distanceText.setText(R.string.sold_really_cancer_str);
                distanceText.setTextColor(Color.GRAY);
                cancelOrderButton.setVisibility(View.GONE);
                cancelFlag = "1";
                state = "6";
                onOrderStateChanged();
            }
        }
    }

    @Override
    public void onLocationReceived(BDLocation location) {
        super.onLocationReceived(location);
        // 旧的经纬度
        @SuppressWarnings("unused")
        String locationLongitude = String.valueOf(LocationHelper.getInstance().getLongitude());
        /* 是否是第一次定位 */
        if (firstLocation) {
            /* 第一次定位 */
            firstLocation = false;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } else {
            LatLng latLng = LocationHelper.getInstance().getLatLng();
            // 计算距离之前的经纬度
            double distance = DistanceUtil.getDistance(new LatLng(latitude, longitude), latLng);
            if ((Double.valueOf(distance) > Integer.parseInt(distanceLimit))) {
                firstLocation = true;
                /* 更新经纬度 */
                latitude = LocationHelper.getInstance().getLatitude();
                longitude = LocationHelper.getInstance().getLongitude();
            } else {
                firstLocation = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // playing is static and set by the handler, so this reflects the last playback message on
        // any instance of this screen.
        if (playing) {
            if (streaming) {
                if (remotePlayer != null) {
                    remotePlayer.stop();
                    remotePlayer.release();
                    // After stopping and releasing, PAUSE re-enables the record button, and the
                    // reference is cleared so the same player is not released twice.
                    handler.sendEmptyMessage(PAUSE);
                    remotePlayer = null;
                }
            } else {
                if (localPlayer != null)
                    localPlayer.stopMusic();
            }
        }
    }
}
