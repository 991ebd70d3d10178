/*
 * Shows one past order's details and plays its voice recording. The order id comes from the
 * "detail" extra, and the detail reply fills the views: it shows or hides the rating section by
 * appraiseState and the play button by recordingPath. A tap plays a local copy of the recording if
 * one exists, and otherwise downloads and plays it through TalkNetManager. Both paths post codes
 * to handler, which switches the button's icon and clickability, while playbool and isDownPlay
 * tell onPause which player to stop.
 */
package com.lorlebex.recovery.ui.activity;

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
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.SellDetaiAPI;
import com.lorlebex.recovery.bean.RecoverHisotory;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import android.util.Log;
import com.lorlebex.recovery.utils.RecordPlayFromLocalUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.utils.record.FileHelper;
import com.lorlebex.recovery.utils.record.OnStateListener;
import com.lorlebex.recovery.utils.record.TalkNetManager;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.RatBarView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecovHistoryDetailActivity extends BaseActivity implements View.OnClickListener
{
	private RecoverHisotory bean;
	private MyImageButtton sureBtn,callBtn,playBtn;
	private int currentType,index;
	private ImageView imagView;
	private String orderId;
	private TextView contentTV,dinstanceTV,catTV,addrTV,orderFromTv,timTv,ajustContent,recoverNameTV,areaTv,ajustTimeTv,addrTv;
	private LinearLayout adjusetLL;
	private RelativeLayout timeLL;
	/**
	 * Static and shared by every instance; it is prefixed to the recording path for the download,
	 * while talk gets BASE_URL as the server URL.
	 */
	private static String recordeURL="";
	/**
	 * Static, so its value outlives one instance of this activity; onPause reads it to decide
	 * whether anything needs stopping.
	 */
	private static boolean playbool=false;
	RatBarView mRatBarView;
	private String recordingPath;
	/**
	 * Message codes for handler; all five values differ, and isPlaying is the code handed to
	 * playMusic for local files.
	 */
	private static final int isPlaying=2;
	private final int isDownLoad=0;
	private final int isPlay=1;
	private final int isError=-1;
	private static final int playOk=3;
	private MediaPlayer mMediaPlayer=null;
	/**
	 * True when the current playback came from a download, so onPause stops mMediaPlayer; false
	 * sends onPause to playUtil instead.
	 */
	private boolean isDownPlay=false;
	TalkNetManager talk;
	/**
	 * playbool is true while a download or playback runs, and the button is unclickable then so a
	 * second start is blocked. playOk clears both. isError shows a toast, restores the icon and
	 * clears both too.
	 */
	Handler handler = new Handler()
	{
		
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case isDownLoad:
				playbool=true;
				playBtn.changeDownLoadLongBtnSrc();
				playBtn.setClickable(false);
				break;
			case isPlay:
				playbool=true;
				playBtn.changePlayLongBtnSrc();
				playBtn.setClickable(false);
				break;
			case isError:
				ToastUtil.getInstance(RecovHistoryDetailActivity.this).showToast(Toast.LENGTH_LONG, R.string.down_error);
			    playBtn.changeNoPlayBtnSrc(); 
				playbool=false;
				playBtn.setClickable(true);
				break;
            // Same screen changes as isPlay: isPlay is sent for download state 0, isPlaying is the
            // code handed to playMusic for local files.
            case isPlaying:
            	playbool=true;
            	playBtn.changePlayLongBtnSrc();
				playBtn.setClickable(false);
				break;
			case playOk:
			     playbool=false;
                 playBtn.setClickable(true);
			     playBtn.changeNoPlayBtnSrc();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_his_detail);
		initTitleView(getWindow().getDecorView(),R.string.order_detail,this);
		bactMainTv.setText(R.string.main_a_str);
		talk=new TalkNetManager();
		talk.setContext(this);
		// getValues must come first: it sets orderId, which the detail request sends.
		getValues();
		initView();
		getAllValuesByHttp();
		finishMySelf();
	}
	private void finishMySelf()
	{
		backll.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private void initView()
	{
		sureBtn=(MyImageButtton)findViewById(R.id.sold_detail_sure_sure_his);
		callBtn=(MyImageButtton)findViewById(R.id.order_detail_call_his);
		playBtn=(MyImageButtton)findViewById(R.id.order_detail_bo_record_play_his);
		imagView=(ImageView)findViewById(R.id.order_detail_lei_img_his);
		dinstanceTV=(TextView)findViewById(R.id.order__detail_dist_tv_his);
		catTV=(TextView)findViewById(R.id.order_detail_cat_tv_his);
		addrTV=(TextView)findViewById(R.id.order_detail_addr_tv_order_his);
		contentTV=(TextView)findViewById(R.id.order_detail_contentText_his);
		timeLL=(RelativeLayout)findViewById(R.id.sold_state_ll_his);
		orderFromTv=(TextView)findViewById(R.id.order_state_tv_from_order_his);
		timTv=(TextView)findViewById(R.id.order_time_tv_order_his);
		recoverNameTV=(TextView)findViewById(R.id.text_detail_name_d_real_order_his);
		areaTv=(TextView)findViewById(R.id.sold_detail_addr_tv_area_order_his);
		ajustTimeTv=(TextView)findViewById(R.id.ad_info_time);
		ajustContent=(TextView)findViewById(R.id.ad_info_content);
		mRatBarView=(RatBarView)findViewById(R.id.ad_info__room_ratingbar);
		adjusetLL=(LinearLayout)findViewById(R.id.d_detail_ll_order_his);
		mRatBarView.setIsClick(false);
		playBtn.setOnClickListener(this);
	}
	
	
	private void getAllValuesByHttp()
	{
		SellDetaiAPI.getSellDetai(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), orderId, new HttpResponseHandler(RecovHistoryDetailActivity.this)
		{
			@Override
			public void doSuccess(boolean isSuccess, String json)
			{
				Log.e("lorlebex",orderId+"这边detail-----"+json);
				try
				{
					setValues(json);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
		});
	}

	private void getValues()
	{
		// The starter must put a RecoverHisotory under "detail"; its id becomes orderId. Missing
		// "type" or "index" extras default to 0.
		bean = (RecoverHisotory) (getIntent().getSerializableExtra("detail"));
		currentType = getIntent().getIntExtra("type", 0);
		index = getIntent().getIntExtra("index", 0);
		orderId=bean.getId();
	
	}
	
	
	
	private void setValues(String json) throws JSONException
	{
		JSONArray array = new JSONArray(json);
		JSONObject obj=array.optJSONObject(0);
		catTV.setText(obj.optString("matTypeName"));
		contentTV.setText(obj.optString("content"));
		obj.optString("state");
			dinstanceTV.setText(R.string.sold_really_finish);
		recoverNameTV.setText(obj.optString("userName"));
		timTv.setText(dealTheTime(obj.optString("businessTime")));
		addrTV.setText(obj.optString("address"));
		String appraiseState=obj.optString("appraiseState");
		// appraiseState "1" hides the rating section, and "2" fills its time, text and stars; any
		// other value leaves the section as laid out.
		if(appraiseState.equals("1"))
		{
			adjusetLL.setVisibility(View.GONE);
		}else
		if(appraiseState.equals("2"))
		{
			ajustTimeTv.setText(obj.optString("appraisalTime"));
			ajustContent.setText(obj.optString("appraisalContent"));
			String ajuestValue=obj.optString("value");
			// An empty score counts as 0; "4" selects index 4 on the rating bar.
			if(TextUtils.isEmpty(ajuestValue))
					ajuestValue="0";
			mRatBarView.setSelectIndex(Integer.parseInt(ajuestValue));
		}
		String orderType=obj.optString("orderType");
		recordingPath=obj.optString("recordingPath");
        // orderType "1" shows the category image and "2" hides it; for both, the play button
        // appears only when recordingPath is non-empty. Other types leave both views as laid out.
        if(orderType.equals("1"))
        {
        	imagView.setVisibility(View.VISIBLE);
        	if(!TextUtils.isEmpty(recordingPath) && !"".equals(recordingPath))
        	{
        		playBtn.setVisibility(View.VISIBLE);
        	}else
        		playBtn.setVisibility(View.GONE);
        }else if(orderType.equals("2"))
        	{
        	imagView.setVisibility(View.GONE);
        	if(!TextUtils.isEmpty(recordingPath))
        	{
        		playBtn.setVisibility(View.VISIBLE);
        	}else
        		playBtn.setVisibility(View.GONE);
        	}
		mProgressBar.setVisibility(View.GONE);
	}
	
	
	/**
	 * This appends the end of a time slot chosen by the hour after the last space. " 9" becomes "
	 * 9:00-12:00", " 14" becomes " 14:00-18:00", and " 14:30" becomes " 14:30:00-18:00". Hours
	 * above 22, a range (" 14:00-18:00") and a date alone get nothing appended.
	 */
	private String dealTheTime(String time)
	{
		String finalTime=time;
		if(!TextUtils.isEmpty(time))
		{
			// Takes the text after the last space; with no space, lastIndexOf gives -1 and the
			// whole string is used.
			String s=time.substring(time.lastIndexOf(" ")+1, time.length());
			if(s.contains("-"))
			{
				return finalTime;
			}
			int colonIndex=s.indexOf(":");
			// The hour is the part before a colon, or else the whole token: "8:15" gives 8, which
			// is at most 12, so ":00-12:00" is appended.
			int intTime=Integer.parseInt(colonIndex>0?s.substring(0, s.indexOf(":")):s);
			if(intTime<=12)
			{
				finalTime+=":00-12:00";
			}else if(intTime>12 && intTime<=18)
			{
				finalTime+=":00-18:00";
			}else if(intTime>18 && intTime<=22)
			{
				finalTime+=":00-22:00";
			}
		}
		return finalTime;
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Acts only while a download or playback is marked running. The download path stops and
		// releases its MediaPlayer and posts playOk to reset the button; the local path asks
		// playUtil to stop.
		if(playbool)
		{
			if(isDownPlay)
			{
				Log.e("lorlebex","播放停止11-----");
				if(mMediaPlayer !=null)
				{
					mMediaPlayer.stop();
					this.mMediaPlayer.release();
					handler.sendEmptyMessage(playOk);
					// Cleared after release so a later pause does not touch the released player.
					mMediaPlayer=null;
				}
			}else
			{
				if(playUtil !=null)
				{
					playUtil.stopMusic();
					Log.e("lorlebex","播放停止1122-----");
				}
			}
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		// The clicked view is not checked; every click routed here starts playback.
		playBtn();
	}
	
	private void playBtn()
	{
		if (!this.recordingPath.isEmpty())
		{
			// The extension is swapped for .amr, so "a/b/c.mp3" becomes "a/b/c.amr". The field
			// itself is rewritten, so a second tap keeps "a/b/c.amr".
			recordingPath = recordingPath.substring(0,
					recordingPath.lastIndexOf("."));
			recordingPath += ".amr";
			readRadioFromLocal(recordingPath);
		}
		
	}
	RecordPlayFromLocalUtil playUtil;


	private void readRadioFromLocal(String recordingPath)
	{
		// Only the file name is looked up locally: "a/b/c.amr" gives "c.amr" inside the directory
		// returned for "juyouim"; a null directory means nothing is played.
		String path = recordingPath.substring(
				recordingPath.lastIndexOf("/") + 1, recordingPath.length());
		File file = FileHelper.createSDDir("juyouim");
		if (file != null)
		{
			String str = file.getPath() + "/" + path;
			File f = new File(str);
			if (f.exists())
			{
				// isDownPlay false routes onPause to playUtil; each local play makes a new util
				// bound to handler.
				isDownPlay = false;
				playUtil = new RecordPlayFromLocalUtil(handler);
				playUtil.playMusic(f, isPlaying);
				// 播放完毕监听器
				playUtil.setOnCompletionListener(new RecordPlayFromLocalUtil.MyOnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						playUtil.destoryMusic(playOk);
					}
				});
			} else
			{
				Log.e("lorlebex", "-这个路径不对么--");
				// isDownLoad switches the button to its download icon and blocks taps before the
				// download starts.
				handler.sendEmptyMessage(isDownLoad);
				talk.setDownloadFileServerUrl(BaseAPI.BASE_URL);
				isDownPlay = true;
				// The request path is recordeURL plus the full server path, not just the file name
				// used for the local lookup.
				talk.downloadFileAndPlay(recordeURL + recordingPath);
				// Taken right after downloadFileAndPlay so that onPause can stop this player.
				mMediaPlayer = talk.getMediaPlayer();
				talk.setDownloadFileFileStateListener(new OnStateListener()
				{
					@Override
					public void onState(int error, String msg)
					{
						// State -1 reports an error and state 0 shows the playing state; other
						// codes change nothing.
						if (error == -1)
						{
							handler.sendEmptyMessage(isError);
						} else if (error == 0)
						{
							handler.sendEmptyMessage(isPlay);
						}
					}
					@Override
					public void onCompletion(MediaPlayer mediaPlayer)
					{
						// Playback end posts playOk, which clears playbool and makes the button
						// tappable again.
						handler.sendEmptyMessage(playOk);
					}
				});
			}
		}

	}
	
}
