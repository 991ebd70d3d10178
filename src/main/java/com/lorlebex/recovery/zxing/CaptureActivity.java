/*
 * Runs a camera scanner for barcodes and QR codes and acts on the decoded text according to a mode
 * read from the launching intent ("info", "main" or "recover"). Each onResume builds a new camera
 * manager and opens the camera either at once, if the preview surface survives, or later in
 * surfaceCreated; opening it creates the decoding handler, which delivers results to handleDecode.
 * handleDecode gives a beep and vibration, then offers the text to the three mode handlers, and
 * only the one matching the mode acts. Depending on the text, the result goes back to the caller,
 * is sent to a network bind call, opens the points screen, or opens an error dialog. The torch is
 * driven from an icon tracked by torchState and from a switch.
 */
package com.lorlebex.recovery.zxing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.UISwitchButton;
import com.lorlebex.recovery.zxing.camera.CameraFrameManager;
import com.lorlebex.recovery.zxing.decoding.CaptureActivityHandler;
import com.lorlebex.recovery.zxing.decoding.InactivityTimer;
import com.lorlebex.recovery.zxing.view.ViewfinderView;
import com.dornedex.recycle.activity.DialogActivity;
import com.dornedex.recycle.activity.UserPointNewActivity;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.net.RecycleScanApi;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.ui.base.BaseActivity;

import java.io.IOException;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initial the camera
 */
public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener {
	/**
	 * Replaced with a new instance on every onResume and closed in onPause.
	 */
	private CameraFrameManager cameraManager;
	/**
	 * Null until the camera opens; onPause clears it so the next initCamera builds a fresh one.
	 */
	private CaptureActivityHandler handler;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Lets onResume choose between opening the camera now and waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on each onResume and passed to the decoding handler as is, together with
	 * characterSet.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private ViewfinderView viewfinderView;
    private TextView hintTextView,saveTextView,backTextView;
	private UISwitchButton switchButton;
	private ImageView scanStateImage;
	private SurfaceView surfaceView;
	/**
	 * Scan mode from the "info_flage" extra; if that extra is missing it becomes null, and then
	 * none of the mode handlers acts.
	 */
	private String flag="";
	/**
	 * Torch state as "0" (off) or "1" (on), flipped by toggleTorch and set from the manager in
	 * onResume.
	 */
	private String torchState = "0";

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so the next start() plays the beep from its beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * The caller receives the outcome in onActivityResult under requestCode; the mode string
	 * travels as the "info_flage" extra.
	 */
	public static void launch(Activity activity, int requestCode, String zxingFlage) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra("info_flage", zxingFlage);
		activity.startActivityForResult(intent, requestCode);
	}

	public CameraFrameManager getCameraManager() {
		return cameraManager;
	}
    /**
     * If openDriver throws, the method returns without a handler, so no decoding runs until the
     * next try.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
		try {
            cameraManager.openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

	/**
	 * 处理"info"模式下的扫描结果
	 * @param rawResult
	 * @param encod
	 */
	private void handleInfoResult(Result rawResult,String encod){
		if("info".equals(flag)){
			String resultString = rawResult.getText();
			// Numeric text is returned with result code 208 rather than RESULT_OK, so callers must
			// test for 208 to read "result".
			if(isNumeric(rawResult.getText())){
				Intent resultIntent = new Intent();
                resultIntent.putExtra("result", rawResult.getText());
                setResult(208, resultIntent);
                finish();
			}else if (resultString.contains(encod)) {
				// The value runs from the end of the marker to the first '&' after it, or to the
				// end without one. For example, "a?newCode%3D7731&x=1" gives temp
				// "newCode%3D7731&x=1" and newCode "7731".
				String temp = resultString.substring(resultString.indexOf(encod));
				String newCode = temp.substring(encod.length(), temp.indexOf("&") < 0 ? temp.length() : temp.indexOf("&"));
				if (!TextUtils.isEmpty(newCode)) {
					bindCard(newCode);
				}
			}else if(URLUtil.isHttpUrl(resultString)||URLUtil.isHttpsUrl(resultString)){
				Intent resultIntent = new Intent();
                resultIntent.putExtra("url", resultString);
                // The caller gets the scanned link under "url".
                setResult(RESULT_OK, resultIntent);
                finish();
			} else {
				showNotRight(resultString);
			}
		}

	}
	/**
	 * 是否是纯数字
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str){
		   // matches() must cover the whole text with one alternative: "12345", "-3.5" and "0"
		   // pass, while "007" and "12a" fail because a leading zero needs a decimal point.
		   Pattern pattern = Pattern.compile("^(-?[1-9]\\d*\\.?\\d*)|(-?0\\.\\d*[1-9])|(-?[0])|(-?[0]\\.\\d*)$");
		   return pattern.matcher(str).matches();
	}

	private void handleMainResult(Result rawResult,String encod){
		// Same marker parsing as info mode but without the numeric branch, so a bare number here
		// ends in the error dialog.
		if("main".equals(flag)){
			String resultString = rawResult.getText();
			if (resultString.contains(encod)) {
				String temp = resultString.substring(resultString.indexOf(encod));
				String newCode = temp.substring(encod.length(), temp.indexOf("&") < 0 ? temp.length() : temp.indexOf("&"));
				if (!TextUtils.isEmpty(newCode)) {
					bindCard(newCode);
				}
			} else if(URLUtil.isHttpUrl(resultString)||URLUtil.isHttpsUrl(resultString)){
				Intent resultIntent = new Intent();
                resultIntent.putExtra("url", resultString);
                setResult(RESULT_OK, resultIntent);
                finish();
			} else {
				showNotRight(resultString);
			}
		}

	}

	/**
	 * Sends the code with the stored token and user id; on both success and failure a toast is
	 * shown and the activity finishes, and a failure shows the server content as the message.
	 */
	private void bindCard(String codeString){
		HttpResponseHandler callback = new HttpResponseHandler(this, false) {

			@Override
			public void doSuccess(boolean isSuccess, String content) {
				if(isSuccess){
					ToastUtil.getInstance(CaptureActivity.this).showToast(Toast.LENGTH_LONG, R.string.bd_success_code_str);

					finish();
				}else{
					ToastUtil.getInstance(CaptureActivity.this).showToast(Toast.LENGTH_LONG, content);
					finish();
				}
			}
		};
		RecycleScanApi.bindCode(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), codeString, callback);

	}
	/**
	 * Callers pass exactly one of code or integralCard as non-empty. A success reply is parsed for
	 * "userId" to open the points screen, and a failure reply is parsed for "common_return"; if
	 * the JSON parse fails in either branch, the activity stays open.
	 */
	private void bindIntegralCard(final String code, final String integralCard){

		HttpResponseHandler callback = new HttpResponseHandler(this, false) {

			@Override
			public void doSuccess(boolean isSuccess, String content) {
				if(isSuccess){
					try {
						JSONObject jsonObject = new JSONObject(content);
						String userId = jsonObject.optString("userId");
						Intent intent = new Intent(CaptureActivity.this, UserPointNewActivity.class);
						intent.putExtra("integralCard", integralCard);
						intent.putExtra("result", userId);
						intent.putExtra("value", code);
						startActivity(intent);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}else{
					try{
						JSONObject jsonObject = new JSONObject(content);
						ToastUtil.getInstance(CaptureActivity.this).showToast(Toast.LENGTH_LONG, jsonObject.optString("common_return"));
						finish();
					} catch (JSONException e){
						e.printStackTrace();
					}
				}
			}
		};
		RecycleScanApi.bindIntegralCard(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getOrigin(), code, integralCard, callback);

	}

	private void handleRecoverResult(Result rawResult,String encod){
		if("recover".equals(flag)){
			String resultString = rawResult.getText();
			// Tested before the marker, so text holding both is treated as a user id; for
			// "x?92userId=55" the id is "55".
			if (resultString.contains("92userId=")) {
				// the user id follows the last '='
				String userId = resultString.substring(resultString.lastIndexOf("=") + 1, resultString.length());
				Intent intent = new Intent(this, UserPointNewActivity.class);
				intent.putExtra("result", userId);
				intent.putExtra("integralCard", "");
				intent.putExtra("value", "");
				startActivity(intent);
				finish();
			}else if (resultString.contains(encod)) {
				String temp = resultString.substring(resultString.indexOf(encod));
				String newCode = temp.substring(encod.length(), temp.indexOf("&") < 0 ? temp.length() : temp.indexOf("&"));
				if (!TextUtils.isEmpty(newCode)) {
					bindIntegralCard(newCode, "");
				}
			}else if(isNumeric(resultString)){
				bindIntegralCard("", resultString);
			}else if(URLUtil.isHttpUrl(resultString)||URLUtil.isHttpsUrl(resultString)){
				Intent resultIntent = new Intent();
                resultIntent.putExtra("url", resultString);
                setResult(RESULT_OK, resultIntent);
                finish();
			} else {
				showNotRight(resultString);
			}
		}

	}

	/**
	 * Shows the raw scanned text in a dialog activity; this activity is not finished here.
	 */
	private void showNotRight(String resultString){
		String msgContent = getResources().getString(R.string.not_right_zxing_str);
		String msgTitle = getResources().getString(R.string.info_message_show_str);
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("msg_content", "isnotright");
		intent.putExtra("msg_title", msgTitle);
		intent.putExtra("content", resultString);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 *
	 * @param rawResult
	 *            The contents of the barcode.
	 *
	 * @param barcode
	 *            The barcode image
	 */
    public void handleDecode(Result rawResult, Bitmap barcode) {
		// Each mode handler checks flag itself, so calling all three in order still lets at most
		// one act; "newCode%3D" is the percent-encoded form of "newCode=".
		inactivityTimer.onActivity();
		playBeepAndVibrate();
        String recoverEncod = "newCode%3D";
		handleInfoResult(rawResult,recoverEncod);
		handleMainResult(rawResult, recoverEncod);
		handleRecoverResult(rawResult, recoverEncod);
    }

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Clears the result bitmap drawn by the viewfinder.
	 */
	public void drawViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishing without setResult leaves the caller with Android's default RESULT_CANCELED.
		case R.id.backTV_new:
			finish();
			break;
		case R.id.scan_state_img:
			toggleTorch();
			break;
		default:
			break;
		}

	}


	 /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_capture_new);

        initViews();
        initHint();
        bindListeners();
    }

    private void initViews() {
		// Keeps the screen on while the camera is scanning.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initTitleBar(getWindow().getDecorView(), R.string.scan_a_title, this);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);
		switchButton = (UISwitchButton) findViewById(R.id.switch12);
		hintTextView = (TextView) findViewById(R.id.tv_bt);
		scanStateImage = (ImageView) findViewById(R.id.scan_state_img);
		saveTextView = (TextView) findViewById(R.id.head_save_tv);
		backTextView = (TextView) findViewById(R.id.backTV_new);
		saveTextView.setText(R.string.open_right_str);
		saveTextView.setVisibility(View.GONE);
		// Starting false makes the first onResume install the surface callback instead of opening
		// the camera.
		hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
	}

    private void initHint(){
		flag = getIntent().getStringExtra("info_flage");
		// Starts unchecked; onResume later syncs it with the real torch state.
		switchButton.setChecked(false);
		if("info".equals(flag)){
			hintTextView.setText("请扫积分卡的条形码进行绑定卡号");
		}else if("main".equals(flag)){
			hintTextView.setText("请扫贴纸二维码进行绑定账号");
		}else{
			hintTextView.setText("请扫条形码或二维码");
		}
	}

    private void bindListeners(){
    	scanStateImage.setOnClickListener(this);
    	backTextView.setOnClickListener(this);
		setSwitchListener();
    }

	private void setSwitchListener(){
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Only drives the torch; it does not change torchState or the icon, which
				// toggleTorch manages.
				if (isChecked) {
					cameraManager.openTorch();
				} else {
					cameraManager.closeTorch();
				}
			}
		});
	}

	@Override
	protected void onResume() {
	    super.onResume(); // Lock the application orientation as portrait
	    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    // A new manager per resume pairs with closeDriver in onPause, and the viewfinder must be
	    // pointed at it each time.
	    cameraManager = new CameraFrameManager(getApplication());
	    viewfinderView.setCameraManager(cameraManager);
	    SurfaceHolder holder = surfaceView.getHolder();
	    if (hasSurface) {
	      // The activity was paused but not stopped, so the surface still exists. Therefore
	      // surfaceCreated() won't be called, so init the camera here.
	      initCamera(holder);
	    } else {
	      // Install the callback and wait for surfaceCreated() to init the camera.
	      holder.addCallback(this);
	      holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    }
	    decodeFormats = null;
	    characterSet = null;
	    playBeep = true;
	    AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
	    // Silent and vibrate ringer modes turn the beep off for this resume.
	    if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
	      playBeep = false;
	    }
	    // Runs after playBeep is decided, so no player is built while the beep is off.
	    initBeep();
	    vibrate = true;
	    // Brings the switch, the icon and torchState in line with the new manager, so the first
	    // toggleTorch turns the torch the right way.
	    if(cameraManager != null){
	    	if(cameraManager.isTorchOn()){
	    		switchButton.setChecked(true);
	    		scanStateImage.setImageResource(R.drawable.scan_open_img);
	    		torchState = "1";
	    	}else{
	    		switchButton.setChecked(false);
	    		scanStateImage.setImageResource(R.drawable.scan_close_img);
	    		torchState = "0";
	    	}
	    }
	 }

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and dropped before the camera closes, so the next initCamera
		// creates a new one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
	}

	@Override
	protected void onDestroy() {
		// Shuts the inactivity timer down before the base class tears the activity down.
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// The back key sets RESULT_CANCELED explicitly before finishing.
	    	setResult(RESULT_CANCELED);
	    	finish();
	    	return true;
	    }else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
		      // Handle these events, so they don't launch the Camera app
		      return true;
		    }
	    return super.onKeyDown(keyCode, event);
	   }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first creation opens the camera; the true flag also tells later onResume calls
		// to open it directly.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Reset so the next onResume waits for surfaceCreated instead of using a surface that is
		// gone.
		hasSurface = false;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	private void initBeep() {
		// The player is built once and then reused across resumes; if the asset fails to load it
		// stays null and playBeepAndVibrate skips the beep.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);

			try {
				AssetFileDescriptor file = getAssets().openFd("beep.ogg");
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// Plays the beep at a tenth of full volume on both channels.
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 ms on every decode, since vibrate is set true in onResume.
			vibrator.vibrate(200);
		}
	}

	private void toggleTorch() {
		// Cycles "0" to "1" and back; any other value leaves the torch and icon unchanged.
		if ("0".equals(torchState)) {
			cameraManager.openTorch();
			scanStateImage.setImageResource(R.drawable.scan_open_img);
            torchState = "1";
		}else if ("1".equals(torchState)) {
			cameraManager.closeTorch();
			scanStateImage.setImageResource(R.drawable.scan_close_img);
            torchState = "0";
		}
	}

}
