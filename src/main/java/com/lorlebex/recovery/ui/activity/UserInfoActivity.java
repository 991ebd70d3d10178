/*
 * Shows and edits the signed-in user's profile: phone, nickname or real name, sex, address,
 * points, integral card and avatar. Values are copied from the shared UserInfoBean singleton in
 * onCreate, and the points are refreshed from the server in each onResume. Edits to the name,
 * address and sex fields set isChange and reveal the save button; saveInfos posts them through
 * UpdateUserAPI, and on success saveShard rewrites the stored login JSON and re-initialises the
 * bean. Avatar changes go out to the gallery or camera, pass through FileUtil's crop step, and
 * come back through onActivityResult, which uploads the file. Logout clears stored credentials,
 * the bean and cached images before opening LoginActivity.
 */
package com.lorlebex.recovery.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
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
import com.lorlebex.recovery.api.BaseAPI;
import com.lorlebex.recovery.api.BindCardAPI;
import com.lorlebex.recovery.api.DownHeadImagePAI;
import com.lorlebex.recovery.api.DownLoadImagePAI;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.lorlebex.recovery.api.LoginOutAPI;
import com.lorlebex.recovery.api.UpdateHeadImageAPI;
import com.lorlebex.recovery.api.UpdateUserAPI;
import com.lorlebex.recovery.bean.AddressBean;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.ui.common.BaseActivity;
import com.dornedex.recycle.activity.ImageShowerActivity;
import com.dornedex.recycle.util.CacheUtil;
import com.dornedex.recycle.util.FileUtil;
import com.lorlebex.recovery.utils.MyCompressImageFactory;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.utils.record.FileHelper;
import com.lorlebex.recovery.view.CircleImageView;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.MyNewTextWatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String UPDATE = "update";
	/**
	 * Request code for the gallery pick started in goForPicFile; onActivityResult passes the
	 * picked image to the crop step.
	 */
	private static final int GETPIC = 1;
	/**
	 * Request code whose result carries a camera thumbnail in the "data" extra, handled by
	 * savePhotoFromTake; goToTakePhoto itself uses 101.
	 */
	private static final int TAKEPHONTON = 2;
	private CircleImageView circleImageView;
	private TextView numTv, idCardTv, idCardTvNew, saveTv;
	private EditText nameET;
	private TextView addrTv;
	private TextView bindCardTv;
	private TextView baiduAddrTv;
	private TextView sexTv;
	private TextView pointTv;
	private EditText addrEt;
	private EditText pointNameTv;
	private RelativeLayout sexRL, nameRL;
	private RelativeLayout addrRL;
	private RelativeLayout pwdRL;
	private RelativeLayout pointNameRl, zXingRl;
	private MyImageButtton logoutBtn;
	/**
	 * Overwritten in getAllValue with the bean's token before saveInfos sends it.
	 */
	private String tokenId = "YOUR_TOKEN_ID";
	/**
	 * Static, so every instance shares it; getAllValue replaces it with the bean's user id.
	 */
	private static String userId = "2";
	private JSONArray array = null;
	private String imgPath = null;
	private String nickName = null;
	private String realName = null;
	private String idCard = null;
	private String integeal = null;
	private String sex = null;
	private String addr = null;
	private String phone = null;
	/**
	 * Folder for camera thumbnails written by savePhotoFromTake, created with mkdirs when it does
	 * not exist.
	 */
	private static final String IMAGEPATH = "/sdcard/image/";
	/**
	 * Request code for ChoiceAddressActivity; its result fills addr, updateLat and updateLng.
	 */
	private int getAddrFlag = 3;
	public static String photoUploadTempName;
	/**
	 * The camera writes the full-size photo here, and onActivityResult case 101 crops it, so it
	 * must be set before that result arrives; as a static field it is shared across instances.
	 */
	static File photoFile;
	/**
	 * Coordinates sent by saveInfos, stored as strings; they start from the bean and are replaced
	 * by the address picker result, which becomes "0.0" when an extra is missing.
	 */
	static String updateLat = null, updateLng = null;
	Bitmap takePhotoBitmap = null;
	Bitmap bmFromFlie = null;
	private UserInfoBean userInfo = UserInfoBean.getInstance();
	private List<AddressBean> addressList;
	private String areaId = "";
	private String addrUpdate = "";
	/**
	 * Set by textWatcher and cleared after a successful save; backOutInfo asks before leaving only
	 * while this is true.
	 */
	private boolean isChange = false;
	/**
	 * Set when saving from the leave prompt, so the save success handler also closes the screen.
	 */
	private boolean isdialog = false;
	private TextView nameTv;
	private ImageView img;
	private LinearLayout lladd;
	private View lladdView;
	/**
	 * Created during activity construction, so it runs on the main thread. what 1 shows bmFromFlie
	 * and what 2 shows takePhotoBitmap, each compressed through MyCompressImageFactory.comp;
	 * background threads post here so the ImageView is touched only on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (bmFromFlie != null)
					circleImageView.setImageBitmap(MyCompressImageFactory
							.comp(bmFromFlie));
				break;
			case 2:
				if (takePhotoBitmap != null)
					circleImageView.setImageBitmap(MyCompressImageFactory
							.comp(takePhotoBitmap));
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must bind the views before getAllValue fills them, and the title views must be
		// initialised before bactMainTv and backll are used.
		setContentView(R.layout.user_info_old);
		initTitleView(getWindow().getDecorView(), R.string.user_info_tilte);
		bactMainTv.setVisibility(View.INVISIBLE);
		initView();

		getAllValue();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Reached only by touches that no child view consumed. It hides the keyboard for all three
		// edit fields, and returning true consumes the event.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameET.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(addrEt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(pointNameTv.getWindowToken(), 0);
		return true;
	}

	private void initView() {
		circleImageView = (CircleImageView) findViewById(R.id.user_info_mans_list_profile_image);
		numTv = (TextView) findViewById(R.id.user_info_num);
		saveTv = (TextView) findViewById(R.id.save_info);
		idCardTvNew = (TextView) findViewById(R.id.user_info_point_num_tv);
		nameET = (EditText) findViewById(R.id.user_info_name_et);
		nameET.addTextChangedListener(new MyNewTextWatcher(nameET, this));

		img = (ImageView) findViewById(R.id.user_info_right_img_name);
		addrTv = (TextView) findViewById(R.id.user_info_addr_first);
		baiduAddrTv = (TextView) findViewById(R.id.user_info_addr_baidu);
		addrEt = (EditText) findViewById(R.id.address_baidu_ed);
		lladdView = findViewById(R.id.line_view00113);
		lladd = (LinearLayout) findViewById(R.id.address_baidu_ed_ll_01);
		idCardTv = (TextView) findViewById(R.id.point_tv_tt_num);
		pointTv = (TextView) findViewById(R.id.user_info_point);
		pointNameTv = (EditText) findViewById(R.id.user_info_point_num);
		pointNameTv.addTextChangedListener(new MyNewTextWatcher(
				pointNameTv,this));
		sexTv = (TextView) findViewById(R.id.user_info_sex);
		nameRL = (RelativeLayout) findViewById(R.id.user_lr3_name);
		sexRL = (RelativeLayout) findViewById(R.id.user_lr4_sex);
		addrRL = (RelativeLayout) findViewById(R.id.user_lr5_addr);
		pwdRL = (RelativeLayout) findViewById(R.id.rl7_pwd);
		bindCardTv = (TextView) findViewById(R.id.user_info_bind_cake_num);
		pointNameRl = (RelativeLayout) findViewById(R.id.user_lr10);
		zXingRl = (RelativeLayout) findViewById(R.id.user_lr9);
		logoutBtn = (MyImageButtton) findViewById(R.id.user_logout_adjumets_recode);

		logoutBtn.setOnClickListener(this);
		nameRL.setOnClickListener(this);
		sexRL.setOnClickListener(this);
		pwdRL.setOnClickListener(this);
		baiduAddrTv.setOnClickListener(this);
		zXingRl.setOnClickListener(this);
		bindCardTv.setOnClickListener(this);
		circleImageView.setOnClickListener(this);
		// Recycler accounts show a masked ID card in place of the card and address rows, which are
		// hidden.
		if (userInfo.isRecover()) {
			idCardTv.setText(R.string.recover_info_idcard);

			idCardTvNew.setVisibility(View.VISIBLE);
			String idNew = UserInfoBean.getInstance().getIdCard();
			// Keeps the first four characters and everything from index 14 on; for
			// "ABCDEFGHIJKLMNOPQR" this gives "ABCD********OPQR". The id must have at least 14
			// characters.
			String show_id = idNew.substring(0, 4) + "********"
					+ idNew.substring(14);

			idCardTvNew.setText(show_id);

			pointNameTv.setVisibility(View.GONE);
			bindCardTv.setVisibility(View.GONE);
			lladd.setVisibility(View.GONE);
			lladdView.setVisibility(View.GONE);
			addrEt.setVisibility(View.INVISIBLE);
			addrRL.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
		}
		saveTv.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, not only the first, so points changed elsewhere show
		// up here.
		findUserValuse();
	}

	private void findUserValuse() {
		UpdateUserAPI.findUserInfo(
				UserInfoBean.getInstance().getTokenId(),
				UserInfoBean.getInstance().getUserId(),
				new HttpResponseHandler(UserInfoActivity.this, false) {

					@Override
					public void doSuccess(boolean isSuccess, String json) {
						JSONObject obj = null;
						if (isSuccess) {
							try {
								// The response is a JSON array whose first object holds
								// "integral"; only the points view is updated from it.
								obj = new JSONArray(json).optJSONObject(0);
								updateIntegeal(obj);
								mProgressBar.setVisibility(View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							mProgressBar.setVisibility(View.GONE);
						}
					}
				});
	}

	private void updateIntegeal(JSONObject obj) {
		integeal = obj.optString("integral");
		// Trimmed first, then a missing or "null" value is shown as an empty string.
		pointTv.setText(returnValues(integeal.trim()));
	}

	private void getAllValue() {
		// Copies the bean into fields; saveInfos sends these copies unless the user has edited
		// them.
		tokenId = userInfo.getTokenId();
		userId = userInfo.getUserId();
		idCard = userInfo.getIdCard();
		sex = userInfo.getSex();
		addr = userInfo.getAddress();
		nickName = userInfo.getNickName();
		phone = userInfo.getPhone();
		updateLat = userInfo.getLat();
		updateLng = userInfo.getLng();
		imgPath = userInfo.getImgPath();
		realName = userInfo.getRealName();
		setUserInfoValues();
	}

	/**
	 * 设置用户数据
	 */

	private void setUserInfoValues() {
		String man = getResources().getString(R.string.radio_m);
		String woman = getResources().getString(R.string.radio_w);
		numTv.setText(returnValues(phone));
		// Only "M" shows the male label; any other value, including "W" from alterSex, shows the
		// female one.
		sexTv.setText(sex.equals("M") ? man : woman);
		addrTv.setText(returnValues(addr));
		addrEt.setText(returnValues(UserInfoBean.getInstance().getAddress()));
		// Citizens get an editable nickname. Once a card is bound, the card field is locked and
		// the bind button hidden so it cannot be bound twice; recycler accounts get their real
		// name read-only.
		if (UserInfoBean.getInstance().isCitizen()) {
			String cardNo = returnValues(UserInfoBean.getInstance()
						.getIntegralCard().trim());
			
				pointNameTv.setText(cardNo);
			if (!TextUtils.isEmpty(cardNo)) {
				pointNameTv.setEnabled(false);
				bindCardTv.setVisibility(View.INVISIBLE);
			}
			nameET.setText(returnValues(nickName));
			nameET.setEnabled(true);
		} else if (UserInfoBean.getInstance().isRecover()) {
			nameET.setText(returnValues(realName));
			nameET.setEnabled(false);
		}
		setHeadView(UserInfoBean.getInstance().getImgPath());
		// Added only after the fields are filled, so the initial setText calls do not set
		// isChange. sexTv is watched too, so alterSex's setText counts as an edit.
		nameET.addTextChangedListener(textWatcher);
		addrEt.addTextChangedListener(textWatcher);
		sexTv.addTextChangedListener(textWatcher);
		// The title back control goes through the same unsaved-changes check as the back key.
		backll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backOutInfo();
			}

		});

	}

	/***
	 * 读取头像
	 * 
	 * @param imgPath
	 */
	private void setHeadView(String imgPath) {
		// Keeps only the part after the last "/" of the server path, for example
		// "upload/head/a1.jpg" gives "a1.jpg", and looks for it in the local image folder. A
		// cached copy is shown directly; otherwise DownHeadImagePAI downloads it into
		// circleImageView. If createSDDir returns null, nothing is shown.
		String path = imgPath;
		int pos = path.lastIndexOf("/");
		path = path.substring(pos + 1, path.length());
		File file = FileHelper.createSDDir("juyouim");
		if (file != null) {
			String filePath = file.getPath() + "/" + path;
			File f = new File(filePath);
			if (f.exists()) {
				Bitmap bitmap = DownLoadImagePAI.getLocacalBitmap(f.getPath());
				if (bitmap != null) {
					circleImageView.setImageBitmap(MyCompressImageFactory
							.comp(bitmap));
				}
			} else {
				DownHeadImagePAI downImg = new DownHeadImagePAI(this,
						circleImageView);
				downImg.downloadImage(imgPath);
			}
		}
	}

	private void backOutInfo() {
		// Confirming sets isdialog and saves, and the screen closes only after the update
		// succeeds; cancelling drops the edits and closes at once.
		if (isChange) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.aready_update_title);
			builder.setTitle(R.string.advice_info_title);
			builder.setPositiveButton(R.string.yy_sure_choice,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							isdialog = true;
							saveInfos();
						}
					});

			builder.setNegativeButton(R.string.yy_cancre,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							UserInfoActivity.this.finish();
						}
					});
			builder.show();
		} else {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled by backOutInfo alone; other keys go on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backOutInfo();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint() {

		super.onUserLeaveHint();

		Log.e("kecai", "------home---你他dafaga们快点--");
	}

	/**
	 * Any text change in the name, address or sex views reveals the save button and marks the
	 * screen as having unsaved edits.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			saveTv.setVisibility(View.VISIBLE);
			isChange = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private String returnValues(String str) {
		if (str == null) {
			str = "";
		} else if (str.equals("null"))
			str = "";

		return str;
	}

	@Override
	public void onClick(View v) {
		// Only the password row leaves an intent to start after the switch; the other rows call
		// their helpers directly.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.save_info:
			saveInfos();
			break;
		case R.id.user_info_mans_list_profile_image:

			alterImage();
			break;
		case R.id.user_lr4_sex:

			alterSex();
			break;
		case R.id.user_info_bind_cake_num:

			bindCardNum();

			break;
		case R.id.user_lr9:

			toZxingInfo();
			break;
		case R.id.rl7_pwd:

			intent = new Intent(this, UpdatePwdActivity.class);
			break;

		case R.id.user_info_addr_baidu:

			alterAddr();
			break;
		case R.id.user_logout_adjumets_recode:
			intent = null;
			logout();
			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}

	}

	/*****绑卡接口实现*****/
	private void bindCardNum() {
		// Sends the field's text as typed. On success it locks the field, records the card in the
		// bean, hides the bind button and shows the response's "number" in the points view.
		final String num = pointNameTv.getText().toString();
		BindCardAPI.bindCard(UserInfoBean.getInstance().getTokenId(),
				UserInfoBean.getInstance().getUserId(), num,
				new HttpResponseHandler(this) {

					@Override
					public void doSuccess(boolean isSuccess, String json) {
						if (isSuccess) {
							ToastUtil.getInstance(UserInfoActivity.this)
									.showToast(Toast.LENGTH_LONG, R.string.bind_card_success);
							pointNameTv.setEnabled(false);
							UserInfoBean.getInstance().setIntegralCard(num);
							
							bindCardTv.setVisibility(View.INVISIBLE);
							JSONObject obj = null;
							try {
								obj = new JSONArray(json).optJSONObject(0);
								pointTv.setText(obj.optString("number"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Returns true only for a non-empty, 12-character number. Empty input shows the message given
	 * by flag; "12345" shows card_num_not_right and returns false.
	 */
	private boolean checkCardNum(String num, int flag) {
		boolean isRight = false;
		if (TextUtils.isEmpty(num)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, flag);
		} else {
			if (num.length() != 12) {
				ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG,
						R.string.card_num_not_right);
			} else {
				isRight = true;
			}
		}
		return isRight;

	}

	/****查看用户二维码****/
	private void toZxingInfo() {
		Intent intent = null;
		// Opens the QR page for the account type, either citizen or recycler.
		if (UserInfoBean.getInstance().isCitizen()) {
			intent = new Intent(this, UserInfoZingActivity.class);
		} else if (UserInfoBean.getInstance().isRecover()) {
			intent = new Intent(this, RecoverInfoZingActivity.class);
		}
		startActivity(intent);
	}

	private void alterImage() {
		Resources res = getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] mItems = res.getStringArray(R.array.photos);

		// Item positions follow R.array.photos: 0 is the gallery, 1 the camera, 2 the full-size
		// preview. A camera failure is only logged.
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					goForPicFile();
				} else if (which == 1) {
					try {
						goToTakePhoto();
					} catch (Exception e) {
						Log.e("kecai", "---0000---" + e.getMessage());
					}
				} else if (which == 2) {
					showTheBigImage();
				}

				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/*****预览大图*****/
	private void showTheBigImage() {
		Intent intent = new Intent(this, ImageShowerActivity.class);
		intent.putExtra("imgFlag", "baseinfo");
		// The preview URL is BASE_URL joined with the bean's relative image path, which
		// updateHeadImage refreshes after each upload.
		intent.putExtra("imagPath", BaseAPI.BASE_URL + UserInfoBean.getInstance().getImgPath());
		startActivity(intent);
	}

	private void goToTakePhoto() {
		// The camera writes the full image into photoFile through EXTRA_OUTPUT, and the result
		// comes back under request code 101.
		photoFile = new File(Environment.getExternalStorageDirectory(),
				"/juyouim/" + FileUtil.getPhotoFileName());
		Intent cameraintent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(photoFile));
		startActivityForResult(cameraintent, 101);
	}

	private void goForPicFile() {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, GETPIC);
	}

	/**
	 * Request codes: 1 gallery pick, 101 camera into photoFile, 2 camera thumbnail, 102 cropped
	 * image, 3 address picker. Gallery and camera results both go through FileUtil.startPhotoZoom
	 * before upload; resultCode is not read.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("kecai", "------0000回来了呀!!!------" + requestCode);

		// Request code 0 returns before the superclass call; every other path reaches it unless
		// data is null.
		if (requestCode == 0) {
			return;
		} else if (requestCode == GETPIC) {
			if (data == null)
				return;
			// The picked image is not uploaded here. The crop result returns as 102 and is
			// uploaded by getImageFromSystem.
			FileUtil.startPhotoZoom(this, data.getData());
		} else if (requestCode == TAKEPHONTON) {
			if (data == null)
				return;

			savePhotoFromTake(data);
		} else if (requestCode == 102) {
			Log.e("kecai", "=====到这里了!!裁剪完毕==1="+data);
			if (data == null)
				return;

			try {
				getImageFromSystem(data);
			} catch (FileNotFoundException e) {
				Log.e("lorlebex", e.getMessage());
			} catch (IOException e) {
				Log.e("lorlebex", e.getMessage());
			}
		} else if (requestCode == getAddrFlag) {
			if (data == null)
				return;
			// Picker results fall back to 0.0 for missing coordinates, which are then sent as
			// "0.0"; the address field is updated, so textWatcher marks the edit.
			addr = data.getStringExtra("addr");
			updateLat = String.valueOf(data.getDoubleExtra("lat", 0.0));
			updateLng = String.valueOf(data.getDoubleExtra("lon", 0.0));
			addrEt.setText(addr);
		} else if (requestCode == 101) {
			// Does not check data, because with EXTRA_OUTPUT the photo is already in photoFile and
			// the returned intent may be null.
			FileUtil.startPhotoZoom(UserInfoActivity.this, Uri.fromFile(photoFile));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void savePhotoFromTake(Intent data) {

		// Needs mounted external storage; otherwise a toast is shown and nothing is saved.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			DateFormat df = new DateFormat();
			// The file name comes from the current time in the yyyyMMdd_hhmmss pattern plus
			// ".jpg".
			String name = df.format("yyyyMMdd_hhmmss",
					Calendar.getInstance(Locale.CHINA))
					+ ".jpg";
			takePhotoBitmap = (Bitmap) data.getExtras().get("data");
			FileOutputStream outStream = null;
			File file = new File(IMAGEPATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			String fileName = IMAGEPATH + name;
			try {
				outStream = new FileOutputStream(fileName);
				// Writes the thumbnail as JPEG at quality 100, starts the upload of that file,
				// then posts what 2 so the handler shows the bitmap on the UI thread.
				takePhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						outStream);
				updateHeadImage(fileName);
				new Thread(new Runnable() {
					public void run() {
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				}).start();
			} catch (Exception e) {
				Log.e("lorlebex", e.getMessage());
			} finally {
				// Flushes and closes the stream on every path, including after an exception.
				try {
					if (outStream != null) {
						outStream.flush();
						outStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.sdk_not_good);
		}

	}

	private void getImageFromSystem(Intent data) throws FileNotFoundException,
			IOException {

		if (data != null) {
			// Reads FileUtil.croppedFile, the output of startPhotoZoom; the returned intent itself
			// is only checked for null.
			File file = FileUtil.croppedFile;
			if (file == null)
				return;

			Log.e("kecai", "file==" + file.getPath());

			circleImageView.setImageDrawable(Drawable.createFromPath(file
					.getPath()));
			updateHeadImage(file.getPath());
		}
	}

	private void updateHeadImage(String path) throws FileNotFoundException {
		// The progress bar is hidden on both server outcomes, and stays visible only if the
		// success JSON fails to parse.
		mProgressBar.setVisibility(View.VISIBLE);
		File file = new File(path);
		if (file != null) {
			UpdateHeadImageAPI.updateHeadImage(
					UserInfoBean.getInstance().getTokenId(), UserInfoBean
							.getInstance().getUserId(), file,
					new HttpResponseHandler(this, false) {

						@Override
						public void doSuccess(boolean isSuccess, String json) {

							if (isSuccess) {
								ToastUtil.getInstance(UserInfoActivity.this)
										.showToast(Toast.LENGTH_LONG, R.string.image_uplode);

								JSONObject obj = null;
								try {
									obj = new JSONArray(json).optJSONObject(0);

									Log.e("kecai", obj.optString("imgPath")
											+ "----" + json);
									// Stores the server's new relative "imgPath" in the bean so
									// the preview and later avatar loads use the uploaded image.
									UserInfoBean.getInstance().setImgPath(
											obj.optString("imgPath"));
									mProgressBar.setVisibility(View.GONE);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								ToastUtil.getInstance(UserInfoActivity.this)
										.showToast(Toast.LENGTH_LONG, R.string.image_uplode_not);
								mProgressBar.setVisibility(View.GONE);
							}

						}
					});
		}
	}

	private void alterSex() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] mItems = { "男", "女" };
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Position 0 stores "M" and position 1 stores "W", the codes that
				// setUserInfoValues and saveInfos expect.
				if (which == 0) {
					sex = "M";
				} else if (which == 1) {
					sex = "W";
				}
				sexTv.setText(mItems[which]);
				dialog.dismiss();
			}
		});

		builder.create().show();

	}

	private void alterAddr() {
		Intent intent = new Intent(this, ChoiceAddressActivity.class);
		startActivityForResult(intent, getAddrFlag);
	}

	private void logout() {

		// Local state is cleared only when the server confirms the logout; on failure the user
		// stays signed in.
		LoginOutAPI.logout(UserInfoBean.getInstance().getUserId(),
				new HttpResponseHandler(this) {

					@Override
					public void doSuccess(boolean isSuccess, String json) {
						if (isSuccess) {
							ToastUtil.getInstance(UserInfoActivity.this)
									.showToast(Toast.LENGTH_LONG, R.string.logout_str);

							toLoginActivity();
						}
					}
				});
	}

	private void toLoginActivity() {
		// The broadcast goes out first, then the stored login JSON and password are removed, the
		// bean is cleared and the cached image folder deleted, before LoginActivity opens with
		// "loginout" set to "out".
		Intent logoutBroadcast = new Intent("com.lorlebex.main");
		sendBroadcast(logoutBroadcast);

		PrefsUtil.remove("loginJson");
		PrefsUtil.remove("pwd");
		UserInfoBean.clear();
		CacheUtil.deleteFiles(this,
				Environment.getExternalStorageDirectory() + "/juyouim/");
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("loginout", "out");
		startActivity(intent);
		finish();
	}

	private void saveInfos() {
		// This local variable hides the field of the same name; the trimmed field text is what
		// gets sent.
		String addrUpdate = addrEt.getText().toString().trim();
		mProgressBar.setVisibility(View.VISIBLE);
		nickName = nameET.getText().toString().trim();
		// An empty nickname shows name_not_null and sends nothing. Otherwise it sends the token
		// and user id from getAllValue, sex from alterSex, coordinates from the picker, and
		// areaId, which stays "" in this class.
		if (checkNotNull(nickName, R.string.name_not_null)) {
			UpdateUserAPI.updateUserInfo(tokenId, userId, nickName, updateLng,
					updateLat, sex, addrUpdate, areaId,
					new HttpResponseHandler(UserInfoActivity.this, false) {

						@Override
						public void doSuccess(boolean isSuccess, String json) {
							if (isSuccess) {
								ToastUtil.getInstance(UserInfoActivity.this)
										.showToast(Toast.LENGTH_LONG, R.string.udapte_sucess);
								try {
									saveShard(json);
									isChange = false;
									mProgressBar.setVisibility(View.GONE);
									// When the save was started from the leave prompt, the screen
									// closes once the update succeeds.
									if (isdialog)
										finish();

								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								mProgressBar.setVisibility(View.GONE);
							}
						}
					});
		}
	}

	/**
	 * Stores the first element of the response under "loginJson", the same key removed on logout,
	 * then re-initialises UserInfoBean.
	 */
	private void saveShard(String json) throws JSONException {

		Log.e("shangmain", json);
		JSONObject object = new JSONArray(json).optJSONObject(0);
		PrefsUtil.putString("loginJson", object.toString());
		UserInfoBean.getInstance().init();
	}

	private boolean checkNotNull(String str, int flag) {
		// Returns false and shows the flag message for null or empty text, and true otherwise.
		boolean isRight = true;
		if (TextUtils.isEmpty(str)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, flag);
			isRight = false;
		}
		return isRight;

	}
}
