/*
 * Shows the details of one recycling order and lets the collector take it, ignore it, call the
 * customer, confirm it with the current location, or play the order's voice recording. Each resume
 * reads the order id from the intent and reloads the detail, and bindOrderDetail then sets which
 * button groups are visible from the order type, state and appraisal state. Taking, ignoring,
 * calling and confirming all first need the stored receive state to be "1"; otherwise a dialog
 * asks to set it. Audio plays from a local cached file or is downloaded and played, and both paths
 * report progress to the weak handler through message codes. Any successful change sets
 * orderChanged so the back button returns the list index to the caller.
 */
package com.dornedex.recycle.activity;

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
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.RatBarView;
import com.lorlebex.recovery.view.ShangBanDialog;
import com.dornedex.recycle.RecoveryApp;
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.ChangeBanSateAPI;
import com.lorlebex.recovery.api.GetOrderAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.SellDetaiAPI;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.ui.base.BaseActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    
    
    private LinearLayout getOrderLayout;
    private RelativeLayout soldStateLayout; // 卖的状态布局
    
    
    private LinearLayout callAdjustLayout;
    
    private MyImageButtton getOrderButton; //接单
    private MyImageButtton cancelOrderButton; //取消

    private MyImageButtton playRecordButton;
    
    private MyImageButtton callButton; //调用
    private MyImageButtton confirmButton;
    
    private LinearLayout appraiseLayout;
    

    
    private TextView catTextView; // 品类
    private TextView addressTextView; // 小区地址
    private TextView distTextView; // 距离

    private TextView contentTextView;
    private TextView orderNumberTextView;
    private TextView stateTextView;
    private TextView timeTextView;

    private TextView userNameTextView; 
    private TextView areaTextView;
    private ImageView typeImageView; //类型
    private TextView appraisalTimeTextView ; //评价时间
    private TextView appraisalContentTextView; //评价内容
    
    
    RatBarView ratingBar; // 评价管理器
    
    private String orderId; //卖的订单id
    /**
     * Overwritten by the detail's "phone" field in bindOrderDetail; the call button dials whatever
     * value is held here.
     */
    private String phone = "12800000000";
    private String orderType;
    private String orderState; //判断是订单还是接单
    
    /**
     * Returned through setResult only when orderChanged is true, together with the list index.
     */
    private int resultCode = 1;
    private int listIndex; //位置
    /**
     * Set by a successful take, ignore or confirm; read by the back button to decide whether to
     * report a result.
     */
    private boolean orderChanged = false;
    /**
     * Stays 0 until the first location callback arrives, so confirmOrder can send 0.0 for both
     * values.
     */
    private double latitude = 0; //纬度

    private double longitude = 0; // 经度
    
    private String recordingPath;  // 录音路径
    
    TalkNetManager audioLoader;
    RecordPlayFromLocalUtil audioPlayer;
    private static String urlPrefix = ""; //录音url
    /**
     * Static, so it is shared by every instance of this activity; the handler sets it and onPause
     * reads it to decide whether playback must be stopped.
     */
    private static boolean audioActive = false; // 音频播放状态
    private MediaPlayer mediaPlayer = null;
    /**
     * Chooses which player onPause stops: the downloaded mediaPlayer when true, the local
     * audioPlayer when false.
     */
    private boolean usingRemoteAudio = false;
    private BDLocationListener locationListener;
    
    
    private Handler handler = new OrderDetailHandler(this);
    
    
    // 根据音频状态消息更新播放按钮
    private static class OrderDetailHandler extends WeakActivityHandler<OrderDetailActivity> {

        public OrderDetailHandler(OrderDetailActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes: -1 download failed, 0 downloading, 1 and 2 playing, 3 stopped; every
            // code except -1 and 3 locks the play button so a second tap cannot start overlapping
            // playback.
            switch (msg.what) {
            case -1:
                // Only shows the error; the download listener sends 3 right after -1 to unlock the
                // button.
                ToastUtil.getInstance(getActivity()).showToast(Toast.LENGTH_LONG,R.string.down_error);
                break;
                
            case 0:
                audioActive = true;
                getActivity().playRecordButton.setClickable(false);
                getActivity().playRecordButton.changeDownLoadLongBtnSrc();
                break;
                
            case 1:
                audioActive = true;
                getActivity().playRecordButton.setClickable(false);
                getActivity().playRecordButton.changePlayLongBtnSrc();
                break;
                
            case 2:
                audioActive = true;
                getActivity().playRecordButton.setClickable(false);
                getActivity().playRecordButton.changePlayLongBtnSrc();
                break;
                
            case 3:
                // The only case that re-enables the play button and clears the shared playing
                // flag.
                audioActive = false;
                getActivity().playRecordButton.setClickable(true);
                getActivity().playRecordButton.changeNoPlayBtnSrc();
                break;
               
            default:
                break;
            }
        }
    }
    
    private void readIntentExtras() {
        // Called from onResume, so the id and index are read again each time the screen comes
        // back.
        listIndex = getIntent().getIntExtra("index", 0);
        orderId = getIntent().getStringExtra("orderId");
    }
    
    private void loadOrderDetail() {
        // The callback runs on success; a parse failure is only printed, so the views keep
        // whatever they showed before.
        SellDetaiAPI.getSellDetai(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), orderId, new HttpResponseHandler(this, false) {
            @Override
            public void doSuccess(boolean success, String orderDetailJson) {
                LogUtil.debug("orderdebug",orderId +"这边detail--++---"+orderDetailJson);
                try {
                    bindOrderDetail(orderDetailJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void bindOrderDetail(String orderDetail) throws JSONException {
        // The response is a JSON array and only its first object is used.
        JSONArray array = new JSONArray(orderDetail);
        JSONObject orderInfoJsonObject = array.optJSONObject(0);
    	orderType = orderInfoJsonObject.optString("orderType");
    	recordingPath = orderInfoJsonObject.optString("recordingPath");
    	LogUtil.debug("orderdebug", recordingPath+"---录音文件----"+orderType);
    	// Type "1" keeps the play button's space when there is no recording (INVISIBLE); type "2"
    	// removes it (GONE); other types leave both views unchanged.
    	if(orderType.equals("1")){
    		typeImageView.setVisibility(View.VISIBLE);
    		if(!TextUtils.isEmpty(recordingPath)){
    			playRecordButton.setVisibility(View.VISIBLE);
    		}else{
    			playRecordButton.setVisibility(View.INVISIBLE);
    		}
    	}else if(orderType.equals("2")){
    		typeImageView.setVisibility(View.GONE);
    	
    		if(!TextUtils.isEmpty(recordingPath)){
    			playRecordButton.setVisibility(View.VISIBLE); 
    		}else{
    			playRecordButton.setVisibility(View.GONE); 
    		}
    	}
        
		orderState = orderInfoJsonObject.optString("state");
		// State "1" shows the take/ignore group, "2" shows the call/confirm group; other values
		// leave the layouts as they were.
		if("1".equals(orderState)){   //订单
			getOrderLayout.setVisibility(View.VISIBLE);
			callAdjustLayout.setVisibility(View.GONE);
		}else if("2".equals(orderState)){  //接单
			getOrderLayout.setVisibility(View.GONE);
			callAdjustLayout.setVisibility(View.VISIBLE);
		}
		
		contentTextView.setText(orderInfoJsonObject.optString("content"));
		userNameTextView.setText(orderInfoJsonObject.optString("userName"));
		phone = orderInfoJsonObject.optString("phone");
		timeTextView.setText(orderInfoJsonObject.optString("businessTime"));
		catTextView.setText(orderInfoJsonObject.optString("matTypeName"));
        addressTextView.setText(orderInfoJsonObject.optString("address"));
        
        //获取评价状态
        String isAppraiseStatus = orderInfoJsonObject.optString("appraiseState");
		// Appraisal state "1" hides the appraisal block; "2" fills it in; other values leave it
		// unchanged.
		if(isAppraiseStatus.equals("1")){
			appraiseLayout.setVisibility(View.GONE);
		}else if(isAppraiseStatus.equals("2")){

			appraisalTimeTextView.setText(orderInfoJsonObject.optString("appraisalTime"));
			appraisalContentTextView.setText(orderInfoJsonObject.optString("appraisalContent"));
			
			String ratnumber = orderInfoJsonObject.optString("value");
			// A missing "value" counts as zero stars, so the parse below does not run on an empty
			// string; for example "4" selects index 4.
			if (TextUtils.isEmpty(ratnumber)) {
				ratnumber = "0";
			}
			int ratref = Integer.parseInt(ratnumber);
			ratingBar.setSelectIndex(ratref);
		}
		
		String yiDanStatus =  orderInfoJsonObject.optString("state");
		// The distance view is used here to show the order status text instead, chosen from the
		// same "state" field read above.
		if(yiDanStatus.equals("1")){
			distTextView.setText(R.string.order_wei);
		}else if(yiDanStatus.equals("2")){
			distTextView.setText(R.string.soldhository_yq);
		}
		
		orderNumberTextView.setText(orderInfoJsonObject.optString("orderNumber"));
		
	
	}
    

    
    /**
     * Must run before loadOrderDetail's callback, since bindOrderDetail writes to every view found
     * here.
     */
    private void initViews() {
        getOrderButton = (MyImageButtton) findViewById(R.id.order_detail_getOrder);
        cancelOrderButton = (MyImageButtton) findViewById(R.id.sold_detail_sure_cancer);
        typeImageView = (ImageView) findViewById(R.id.order_detail_lei_img);
        playRecordButton = (MyImageButtton) findViewById(R.id.order_detail_bo_record_play);
        callButton = (MyImageButtton) findViewById(R.id.order_detail_call);
        confirmButton = (MyImageButtton) findViewById(R.id.sold_detail_sure_sure);
        
        callAdjustLayout = (LinearLayout) findViewById(R.id.order_d_get_order_call_adjust);
        getOrderLayout = (LinearLayout) findViewById(R.id.order_d_get_order);
        
        
        distTextView = (TextView) findViewById(R.id.order__detail_dist_tv);
        catTextView = (TextView) findViewById(R.id.order_detail_cat_tv);
        addressTextView = (TextView) findViewById(R.id.order_detail_addr_tv_order);

        contentTextView = (TextView) findViewById(R.id.order_detail_contentText);
        orderNumberTextView = (TextView) findViewById(R.id.text_detail_name_d_real_new_order_id);
        stateTextView = (TextView) findViewById(R.id.order_state_tv_from_order);
        timeTextView = (TextView) findViewById(R.id.order_time_tv_order);

        userNameTextView = (TextView) findViewById(R.id.text_detail_name_d_real_order);
        areaTextView = (TextView) findViewById(R.id.sold_detail_addr_tv_area_order);

        soldStateLayout = (RelativeLayout) findViewById(R.id.sold_state_ll);
        
        appraisalTimeTextView = (TextView) findViewById(R.id.ad_info_time);
        appraisalContentTextView = (TextView) findViewById(R.id.ad_info_content);
        
		ratingBar = (RatBarView) findViewById(R.id.ad_info__room_ratingbar); //设备评星
		appraiseLayout = (LinearLayout) findViewById(R.id.d_sold_detail_ll_order);
        getOrderButton.setOnClickListener(OrderDetailActivity.this);
        cancelOrderButton.setOnClickListener(OrderDetailActivity.this);
        playRecordButton.setOnClickListener(OrderDetailActivity.this);
        callButton.setOnClickListener(OrderDetailActivity.this);
        confirmButton.setOnClickListener(OrderDetailActivity.this);
		//评星只能看
        ratingBar.setIsClick(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a changed order returns a result, so the caller can refresh the row at
                // listIndex; otherwise the activity just closes.
                if (orderChanged) { // 订单状态变化立即刷新标志
                    Intent intent = new Intent();
                    intent.putExtra("index", listIndex);
                    setResult(resultCode, intent);
                    finish();
                } else {
                    OrderDetailActivity.this.finish();
                }
            }
        });
    }

  
    private void confirmReceiveState(final Dialog dialog) {
        // Sends "1" to the server; on success caches it in UserInfoBean and preferences so
        // checkReceiveState passes next time, then closes the dialog and broadcasts the change
        // with btn=1.
        ChangeBanSateAPI.changeBanSate(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), "1", new HttpResponseHandler(this, false) {
            @Override
            public void doSuccess(boolean isSuccess, String state) {
                if (isSuccess && dialog != null) {
                	//设置key
                    UserInfoBean.getInstance().setState("1");
					PrefsUtil.putString("re_state", UserInfoBean.getInstance().getState());
                    dialog.dismiss();
                    Intent mIntent = new Intent("com.lorlebex.message");
                	mIntent.putExtra("btn", "1");
					sendBroadcast(mIntent);
                }
            }
        });
    }

    /**
     * Returns true only when the cached "re_state" is "1". Otherwise it shows the dialog and
     * returns false, so the tapped action does not run; after confirming the state the user has to
     * tap again.
     */
    private boolean checkReceiveState() {
        boolean readyRecive = false;
		if ("1".equals(PrefsUtil.getString("re_state", null))) {

            readyRecive = true;
        } else {
            ShangBanDialog confirmDialog = new ShangBanDialog(OrderDetailActivity.this);
            confirmDialog.myDialogShow();
            confirmDialog.setOnChangeButtonText(new ShangBanDialog.OnChangeButtonText() {
                @Override
                public void onChangeBtn(Dialog dialog) {
                    confirmReceiveState(dialog);
                }
            });
        }
        return readyRecive;
    }
    
    private void ignoreOrder() {
    	// On success hides both the take and ignore buttons and marks the order as changed; on
    	// failure only shows a toast.
    	GetOrderAPI.ignoreOrder(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), orderId, new HttpResponseHandler(this, false) {
    		@Override
    		public void doSuccess(boolean isSuccess, String state) {
    			if(isSuccess){
    				ToastUtil.getInstance(OrderDetailActivity.this).showToast(Toast.LENGTH_LONG,R.string.order_ignore_success);
    				cancelOrderButton.setVisibility(View.GONE);
        	        getOrderButton.setVisibility(View.GONE);
    				orderChanged = true;
    			}else{
    				ToastUtil.getInstance(OrderDetailActivity.this).showToast(Toast.LENGTH_LONG,R.string.order_ignore_not_success);
    			}
    		}
    	});
    }
    
    private void getOrder() {
    	// Same as ignoreOrder, and also switches the status text to the taken string.
    	GetOrderAPI.GetOrderAgain(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), orderId, new HttpResponseHandler(this, false) {
    		@Override
    		public void doSuccess(boolean isSuccess, String state) {
    			if(isSuccess){
    				ToastUtil.getInstance(OrderDetailActivity.this).showToast(Toast.LENGTH_LONG,R.string.aready_get_order_again_success);
    				cancelOrderButton.setVisibility(View.GONE);
        	        getOrderButton.setVisibility(View.GONE);
    				orderChanged = true;
    				distTextView.setText(R.string.soldhository_yq);
    			}else{
    				ToastUtil.getInstance(OrderDetailActivity.this).showToast(Toast.LENGTH_LONG,R.string.aready_get_order_again_success_not_success);
    			}
    		}
    	});
    }

    private void playRecord() {
    	// The extension is replaced with ".amr", e.g. "rec/a1.mp3" becomes "rec/a1.amr"; the field
    	// itself is updated, and a second tap gives the same path again.
    	if(!recordingPath.isEmpty()){
			recordingPath = recordingPath.substring(0, recordingPath.lastIndexOf("."));

			recordingPath = recordingPath +".amr";
			 playRecording(recordingPath);
		}

    }
    
    private void playRecording(String audioUrl) {
        
    	// Takes the part after the last slash, e.g. "rec/a1.amr" gives "a1.amr", which is looked
    	// up in the "juyouim" folder.
    	String fileName = audioUrl.substring(audioUrl.lastIndexOf("/")+1,audioUrl.length());

        File mediaStorageDir = FileHelper.createSDDir("juyouim");
        // When the folder cannot be created, nothing is played and no handler message is sent.
        if(mediaStorageDir!=null){
            String voicePath = mediaStorageDir.getPath() + "/" + fileName;
            File voice = new File(voicePath);
            
            if(voice.exists()) {
            	// The local player is given the handler, and the codes 2 and 3 passed here match
            	// the handler's playing and stopped cases.
            	audioPlayer = new RecordPlayFromLocalUtil(handler);
            	usingRemoteAudio = false;
            	audioPlayer.playMusic(voice, 2);
            	audioPlayer.setOnCompletionListener(new RecordPlayFromLocalUtil.MyOnCompletionListener() {
    				@Override
    				public void onCompletion(MediaPlayer mp) {
    					audioPlayer.destoryMusic(3);
    				}
    			});
            	
            	LogUtil.debug("audiodebug",voicePath+"-这个路径不对么--");
			}else{
				LogUtil.debug("audiodebug","-这个路径不对么--");
    			// Locks the button and shows the download image before the download begins.
    			handler.sendEmptyMessage(0);
    			audioLoader.setDownloadFileServerUrl(BaseAPI.BASE_URL);
    			usingRemoteAudio = true;
    			audioLoader.downloadFileAndPlay(urlPrefix + audioUrl);

    			// Kept so onPause can stop and release this player.
    			mediaPlayer = audioLoader.getMediaPlayer();
    			audioLoader.setDownloadFileFileStateListener(new OnStateListener() {
					@Override
					public void onState(int status, String path) {
						// -1 sends the error toast and then the stopped state; 0 switches the
						// button to playing; completion also sends stopped.
						if (status == -1) {
							handler.sendEmptyMessage(-1);
							handler.sendEmptyMessage(3);
						} else if (status == 0) {
							handler.sendEmptyMessage(1);
						}
					}
					@Override
					public void onCompletion(MediaPlayer mp) {
						handler.sendEmptyMessage(3);
					}
				});
			}
        }
    }
    private void startLocation() {
      
        RecoveryApp.getInstance().startLocation();
        if (null != RecoveryApp.getInstance().getLocationClient()) {
            // The listener is kept in a field so onDestroy can unregister the same instance.
            RecoveryApp.getInstance().getLocationClient().registerLocationListener(locationListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                	latitude = bdLocation.getLatitude(); // 获取纬度信息
                	longitude = bdLocation.getLongitude(); // 获取经度信息
                }
            });
        }
    }

    private void confirmOrder() {

    	// The coordinates are sent as text, e.g. a fix at 30.5, 114.3 gives "30.5" and "114.3", or
    	// "0.0" before any fix.
    	String lng = String.valueOf(longitude);
    	String lat = String.valueOf(latitude);
    	if(!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)){
    		LogUtil.debug("orderdebug",String.valueOf(longitude)+"==订单确定==="+String.valueOf(latitude));
    		GetOrderAPI.sureHaveOrder(UserInfoBean.getInstance().getTokenId(), orderId,lat,lng, new HttpResponseHandler(OrderDetailActivity.this, false) {
    		@Override
    			public void doSuccess(boolean isSuccess, String info) {
    				// The server message is shown whether or not the call succeeded; only success
    				// hides the confirm button and marks the change.
    				ToastUtil.getInstance(OrderDetailActivity.this).showToast(Toast.LENGTH_LONG,info);
    				if(isSuccess){
    					orderChanged = true;
    					confirmButton.setVisibility(View.GONE);
    				}
    			}
    		});
    	}
    }
    
    @Override
    public void onClick(View v) {
        // Every action except playing the recording first requires the receive state.
        switch (v.getId()) {
        case R.id.order_detail_getOrder: // 接单
        	if(checkReceiveState()){
        		getOrder();
        	}
        	break;
        	
        case R.id.sold_detail_sure_cancer: // 忽略单
        	if(checkReceiveState()){
        		ignoreOrder();
        	}
        	break;
        	
        case R.id.order_detail_bo_record_play: // 播放录音
        	playRecord();
        	break;
        	
        case R.id.order_detail_call: // 调用电话
        	if(checkReceiveState()){
        		PhoneUtil.call(OrderDetailActivity.this, phone);
        	}
        	break;
        	
        case R.id.sold_detail_sure_sure: // 确定
        	if(checkReceiveState()){
        		confirmOrder();
        	}
        	break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        initTitleBar(getWindow().getDecorView(), R.string.order_detail, null);
        // The audio loader is created here because playRecording uses it directly; location starts
        // after the views exist.
        audioLoader = new TalkNetManager();
        audioLoader.setContext(this);
        headSaveView.setText(R.string.main_a_str);
        
        initViews();
        startLocation();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only stops audio when something is playing; the remote player is also released and the
        // button reset with code 3.
        if (audioActive) {
            if(usingRemoteAudio){
            	LogUtil.debug("audiodebug","播放停止11-----");
                if (null != mediaPlayer) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    handler.sendEmptyMessage(3);
                    mediaPlayer = null;
                }
            }else{
            	if(audioPlayer !=null){
            		audioPlayer.stopMusic();
                	LogUtil.debug("audiodebug","播放停止1122-----");
            	}
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        readIntentExtras();
        // Reloads on every resume so state changes made elsewhere show up when the user returns.
        loadOrderDetail();
        
    }
    @Override
    protected void onStop() {
        super.onStop();
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in startLocation so the location client no longer calls
        // into this finished activity.
        if (null != RecoveryApp.getInstance().getLocationClient()) {
            RecoveryApp.getInstance().getLocationClient().unRegisterLocationListener(locationListener);
        }
    }
}
