/*
 * Shows and edits the signed-in user's profile, which lives in the UserInfoBean singleton.
 * onCreate finds the views, copies the bean's fields into activity fields and shows them, then
 * attaches click and text listeners. Each row opens a sub-activity or dialog under its own request
 * code, and onActivityResult sends each result to the right step. A new avatar goes through a
 * camera permission check, an action sheet, camera capture or gallery pick, an optional crop, and
 * an upload whose reply stores the new image path in the bean. Name, sex and address changes call
 * saveUserInfo, which posts the current fields and writes the server's returned record back into
 * the bean.
 */
package com.dornedex.recycle.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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
import com.lorlebex.recovery.view.CircleImageView;
import com.lorlebex.recovery.utils.MyCompressImageFactory;
import com.lorlebex.recovery.view.dialog.ActionSheetBuilder;
import com.lorlebex.recovery.zxing.CaptureActivity;
import com.lorlebex.recovery.api.BaseAPI;
import com.dornedex.recycle.image.ImageLoaderUtil;
import com.lorlebex.recovery.api.UpdateHeadImageAPI;
import com.dornedex.recycle.net.LoginApi;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.ToastUtil;
import com.dornedex.recycle.util.WeakActivityHandler;
import com.dornedex.recycle.util.FileUtil;
import com.dornedex.recycle.util.PrefsUtil;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every row registered in bindListeners and dispatches on the view id.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so all instances share it; loadUserInfoFields overwrites it with the bean's user id
	 * before any request is sent.
	 */
	private static String userId = "2";
    /**
     * Replaced by the bean's token in loadUserInfoFields, which onCreate runs before any listener
     * can trigger a request.
     */
    private String tokenId = "TOKEN_ID_PLACEHOLDER";
    private String integralCard;

    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_UPDATE_CAMERA = 17;
	private JSONArray pendingJsonArray = null;

    private String imgPath = null;
    private String nickName = null, realName = null, idCard = null,
            extraText = null, sex = null, address = null, phone = null;

    private AutoRelativeLayout avatarLayout, passwordLayout, addressLayout,
            integralLayout;
    private CircleImageView avatarImage;
    private RelativeLayout nameLayout, idLayout, sexLayout, zingLayout,newInfoLayout;
    private ImageView rightImage,integralArrow;
    private TextView saveText;
    
    private TextView nameText;
    private TextView userNumText, sexText, pointText;
    private TextView cakeNumText, pointNumText, modifyPswText, addressText,baiduAddressText;

    private LinearLayout addressBaiduLayout;
    private EditText addressEdit;
    private View lineView;
    /**
     * 经纬度
     */
    static String latitude = null;
    static String longitude = null;
    
    /**
     * Request code for DiZhiActivity; onActivityResult compares against this field rather than a
     * literal.
     */
    public static int addressRequestCode = 3;

    /**
     * Static target file for a full-size camera capture: takePhoto sets it and the request 101
     * branch reads it.
     */
    static File photoFile;

    private String deviceToken;
    private String regType = "1";
    private String modifyPswInfo;
    /**
     * Posts avatar redraw messages 1 and 2, handled by UserInfoHandler.
     */
    private Handler uiHandler = new UserInfoHandler(UserInfoActivity.this);
    private String pendingText = "", placeholderText = "";
    /**
     * Read by UserInfoHandler: message 2 shows photoBitmap and message 1 shows croppedBitmap.
     */
    Bitmap photoBitmap = null, croppedBitmap = null;
    /**
     * infoChanged is set by textWatcher and cleared by a successful save; when finishAfterSave is
     * true, a successful save also closes the activity.
     */
    private boolean infoChanged = false, finishAfterSave = false;
	private boolean pendingFlag = false;
    
    /**
     * If the permission is already granted, the photo sheet opens at once; otherwise the flow
     * resumes in onRequestPermissionsResult.
     */
    private void checkCameraPermission() {
        // 检查相机权限是否已授权
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_UPDATE_CAMERA);
        } else {
            //有权限，直接使用
            showPhotoDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request returns empty result arrays, so the length check stops
        // grantResults[0] from going out of bounds.
        if(REQUEST_UPDATE_CAMERA == requestCode && grantResults.length > 0) {
            switch (grantResults[0]) {
                case PackageManager.PERMISSION_GRANTED:
                    showPhotoDialog();
                    break;
                case PackageManager.PERMISSION_DENIED:
                    // When the system still allows a rationale, the code asks again. Otherwise no
                    // prompt would appear, so a toast tells the user to change the permission in
                    // settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_UPDATE_CAMERA);
                    } else {
                        Toast.makeText(this, "拍照权限被禁用，请在权限管理修改", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.user_info);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is ignored. Only requests 101 and 9 check resultCode; the other branches
        // rely on a non-null data intent.
        if (requestCode != 0) {
            if (requestCode == 1) {// 相册
                if (data != null) {
                    // Gallery pick: the chosen image's content URI goes to
                    // FileUtil.startPhotoZoom.
                    FileUtil.startPhotoZoom(this, data.getData());
                }
            } else if (requestCode == 2) {
                // Camera result that carries a thumbnail bitmap in its extras rather than a file.
                if (data != null) {
                    saveCameraBitmap(data);
                }
            } else if (requestCode == 102) {
                if (data != null) {
                    showCroppedImage(data);
                }
            } else if (requestCode == addressRequestCode) {// 地址返回
                if (data != null) {
                    address = data.getStringExtra("address");
                    // A missing extra defaults to 0, so latitude becomes "0.0"; for example lat
                    // 31.2 is stored as "31.2" in the static field.
                    latitude = String.valueOf(data.getDoubleExtra("lat", 0));
                    longitude = String.valueOf(data.getDoubleExtra("lon", 0));
                    // The text must be set before saveUserInfo, because saveUserInfo reads the
                    // address from addressEdit rather than from the address field.
                    addressEdit.setText(address);
                    saveUserInfo();
                }
            } else if (requestCode == 101) {// 拍照返回
                // With EXTRA_OUTPUT the camera writes to photoFile and data may be null, so only
                // the result code and the file are checked.
                if (resultCode == RESULT_OK && photoFile != null) {
                    FileUtil.startPhotoZoom(this, Uri.fromFile(photoFile));
                }
            } else if (requestCode != 208) {// 208: 二维码扫描回调，不处理
                if (requestCode == 8) {// modify name
                    if (data != null) {
                        String nickName = data.getStringExtra("nickName");
                        if(nickName != null) {
                            // saveUserInfo reads the nickname from nameText, so the view is
                            // updated first.
                            nameText.setText(nickName);
                            saveUserInfo();
                        }
                    }
                } else if (requestCode == 400) {// modify phone number
                	if (data != null) {
                    	String new_phone = data.getStringExtra("tel");
                    	if(new_phone != null) {
                    		// The new phone number is only displayed; neither the phone field nor
                    		// the bean is updated here.
                    		userNumText.setText(new_phone);
                    	}
                	}
                } else if (requestCode == 500) {
                    if(data != null && data.getStringExtra("idNumber") != null) {
                        // The refresh reads the card from the bean, not from the returned idNumber
                        // extra.
                        updateIntegralCardState();
                    }
                } else if (requestCode == 9 && resultCode == RESULT_OK) {// 修改密码后重新登录
                    startActivity(new Intent(this, NewLoginActivity.class));
                    finish();
                }
            }
        }
    }

    /**
     * Takes the thumbnail Bitmap from the "data" extra, writes it as a JPEG at quality 100 to a
     * file named from a timestamp plus ".jpg", and uploads that file. It then posts message 2 so
     * the handler shows the same bitmap.
     */
    private void saveCameraBitmap(Intent data) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CharSequence timeStamp = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
            String imgName = timeStamp + ".jpg";
            photoBitmap = (Bitmap) data.getExtras().get("data");
            File file = new File("/sdcard/image/");
            if (!file.exists()) {
                file.mkdirs();
            }
            String fileName = "/sdcard/image/" + imgName;
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(fileName);
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                uploadAvatar(fileName);
                // The worker thread only posts message 2; the bitmap itself is set inside the
                // handler's handleMessage.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = uiHandler.obtainMessage();
                        message.what = 2;
                        uiHandler.sendMessage(message);

                    }
                }).start();
            } catch (Exception e) {
                Log.e("RecycleApp", e.getMessage());
            } finally {
                // The stream is flushed and closed even if compressing or uploading throws.
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Without mounted external storage the user only sees a toast; nothing is saved or
            // uploaded.
            ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, R.string.sdk_not_good);
        }
    }

    /**
     * Holds the activity through WeakActivityHandler. Each message shrinks the chosen bitmap with
     * MyCompressImageFactory.comp before setting it, and a null bitmap leaves the avatar as it is.
     */
    private static class UserInfoHandler extends WeakActivityHandler<UserInfoActivity> {
        public UserInfoHandler(UserInfoActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (getActivity().croppedBitmap != null) {
                        getActivity().avatarImage.setImageBitmap(MyCompressImageFactory.comp(getActivity().croppedBitmap));
                    }
                    break;
                case 2:
                    if (getActivity().photoBitmap != null) {
                        getActivity().avatarImage.setImageBitmap(MyCompressImageFactory.comp(getActivity().photoBitmap));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The parameter is not used; the path always comes from UserInfoBean and is appended to
     * BaseAPI.BASE_URL. An empty path shows the default icon. The changeImage flag is
     * cleared once the avatar has been drawn.
     */
    private void showAvatar(String imgPath) {
        if (!TextUtils.isEmpty(UserInfoBean.getInstance().getImgPath())) {
            ImageLoaderUtil.display(avatarImage, BaseAPI.BASE_URL + UserInfoBean.getInstance().getImgPath());
        } else {
            avatarImage.setImageResource(R.drawable.menicon);
        }
        if (UserInfoBean.getInstance().isChangeImage()) {
            UserInfoBean.getInstance().setChangeImage(false);
        }
    }

	/**
	 * The image comes from FileUtil.croppedFile; the intent only serves as a check that the crop
	 * returned.
	 */
	private void showCroppedImage(Intent data) {
        if (data != null) {
            File file = FileUtil.croppedFile;
            if (file != null) {
                // The cropped image is shown locally before the upload starts, so the avatar
                // changes whatever the upload returns.
                avatarImage.setImageDrawable(Drawable.createFromPath(file.getPath()));
                try {
                    // uploadAvatar declares FileNotFoundException; here it is only printed.
                    uploadAvatar(file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initData() {
    	loadUserInfoFields();
    }

    /**
     * Sends the bean's token and user id, not the activity fields, together with the file. On
     * success it expects a JSON array whose first object has "imgPath", stores that path in the
     * bean and sets changeImage. The new path reaches the screen only when showAvatar next runs
     * from showUserInfo.
     */
    private void uploadAvatar(String uri) throws FileNotFoundException {
        File file = new File(uri);
        if (file != null) {
            UpdateHeadImageAPI.updateHeadImage(UserInfoBean.getInstance().getTokenId(), UserInfoBean.getInstance().getUserId(), file, new HttpResponseHandler(this, false) {
                @Override
                public void doSuccess(boolean isOk, String jsonText) {
                    if (isOk) {
                        ToastUtil.getInstance(UserInfoActivity.this).showToast(Toast.LENGTH_LONG, R.string.image_uplode);
                        try {
                            JSONArray array = new JSONArray(jsonText);
                            JSONObject json = array.optJSONObject(0);
                            // optString returns "" when "imgPath" is absent, so a reply without
                            // the key stores an empty path, which showAvatar renders as the
                            // default icon.
                            Log.e("UserInfoActivity", json.optString("imgPath") + "----" + jsonText);
                            UserInfoBean.getInstance().setImgPath(json.optString("imgPath"));
                            UserInfoBean.getInstance().setChangeImage(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A reply with isOk false shows only the failure toast; the bean keeps its
                        // old path.
                        ToastUtil.getInstance(UserInfoActivity.this).showToast(Toast.LENGTH_LONG, R.string.image_uplode_not);
                    }
                }
            });
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initTitleBar(getWindow().getDecorView(), R.string.user_info_tilte);
        headSaveView.setVisibility(View.INVISIBLE);
        avatarImage = (CircleImageView) findViewById(R.id.user_info_mans_list_profile_image);

        userNumText = (TextView) findViewById(R.id.user_info_num);
        saveText = (TextView) findViewById(R.id.head_save_tv);
        pointNumText = (TextView) findViewById(R.id.user_info_point_num_tv);
        avatarLayout = (AutoRelativeLayout) findViewById(R.id.userinfo_arl_touxiang);

        rightImage = (ImageView) findViewById(R.id.user_info_right_img_name);
        addressText = (TextView) findViewById(R.id.user_info_addr_first);
        baiduAddressText = (TextView) findViewById(R.id.user_info_addr_baidu);
        addressEdit = (EditText) findViewById(R.id.address_baidu_ed);
        lineView = findViewById(R.id.line_view00113);
        addressBaiduLayout = (LinearLayout) findViewById(R.id.address_baidu_ed_ll_01);
        pointText = (TextView) findViewById(R.id.point_tv_tt_num);
        sexText = (TextView) findViewById(R.id.user_info_sex);
        nameText = (TextView) findViewById(R.id.user_info_name_tv);
        nameLayout = (RelativeLayout) findViewById(R.id.user_lr3_name);

        idLayout = (RelativeLayout) findViewById(R.id.user_lr2);
        sexLayout = (RelativeLayout) findViewById(R.id.user_lr4_sex);
        passwordLayout = (AutoRelativeLayout) findViewById(R.id.userinfo_arl_pasword);
        addressLayout = (AutoRelativeLayout) findViewById(R.id.user_lr5_addr);
        cakeNumText = (TextView) findViewById(R.id.user_info_bind_cake_num_scanf);
        integralLayout = (AutoRelativeLayout) findViewById(R.id.user_lr10);
        zingLayout = (RelativeLayout) findViewById(R.id.user_lr9);
        newInfoLayout = (RelativeLayout) findViewById(R.id.rl100_info_new);
        integralArrow = (ImageView) findViewById(R.id.user_info_right_img_jfkh);
        modifyPswText = (TextView) findViewById(R.id.modify_psw_tv);
    }

    /**
     * Expects a JSON array whose first object has all five keys. getString throws JSONException on
     * any missing key, and every value is read before any setter runs, so a partial reply leaves
     * the bean untouched. A JSON null comes back as the text "null", which nullToEmpty later
     * blanks.
     */
    private void saveUserInfoJson(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONArray(jsonString).getJSONObject(0);
        String newImgPath = jsonObject.getString("imgPath");
        String newNickName = jsonObject.getString("nickName");
        String newSex = jsonObject.getString("sex");
        String newIntegralCard = jsonObject.getString("integralCard");
        String newAddress = jsonObject.getString("address");
        UserInfoBean user = UserInfoBean.getInstance();
        user.setImgPath(newImgPath);
        user.setNickName(newNickName);
        user.setSex(newSex);
        user.setIntegralCard(newIntegralCard);
        user.setAddress(newAddress);
    }
    
    /**
     * Runs after initData, so the initial setText calls happen before textWatcher is attached and
     * do not mark the form as changed. The back button finishes without saving.
     */
    private void bindListeners() {
        idLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        newInfoLayout.setOnClickListener(this);
        zingLayout.setOnClickListener(this);
        integralLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        saveText.setOnClickListener(this);
        nameText.addTextChangedListener(textWatcher);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addressEdit.addTextChangedListener(textWatcher);
        sexText.addTextChangedListener(textWatcher);
    }

    /**
     * Shared by nameText, addressEdit and sexText; any edit in them marks infoChanged and sets the
     * save text GONE.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            saveText.setVisibility(View.GONE);
            infoChanged = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };


    /**
     * 根据积分卡号刷新积分卡显示
     */
    private void updateIntegralCardState() {
        // An empty card shows the scan icon and enables the row so a tap opens JiFenActivity. A
        // non-empty card shows the number, disables the row and hides the arrow, so the card can
        // no longer be changed from this screen.
        String integralCard = UserInfoBean.getInstance().getIntegralCard();
        if (TextUtils.isEmpty(integralCard)) {
            pointNumText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.grxx_icon_ccan), null, null, null);
            pointNumText.setText("");
            integralLayout.setEnabled(true);
            integralArrow.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(integralCard)) {
            pointNumText.setText(integralCard);
            pointNumText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            integralLayout.setEnabled(false);
            integralArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies every needed bean field into this activity, then renders them through showUserInfo.
     * The deviceToken preference defaults to "" when absent and is sent with each profile update.
     * A regType of "2" replaces the password row's label.
     */
    private void loadUserInfoFields() {
        UserInfoBean user = UserInfoBean.getInstance();
        tokenId = user.getTokenId();
        userId = user.getUserId();
        idCard = user.getIdCard();
        sex = user.getSex();
        address = user.getAddress();
        nickName = user.getNickName();
        phone = user.getPhone();
        latitude = user.getLat();
        longitude = user.getLng();
        imgPath = user.getImgPath();
        realName = user.getRealName();
        integralCard = user.getIntegralCard();
        showUserInfo();
        deviceToken = PrefsUtil.getString("deviceToken", "");
        Log.i("集合所有制", user.toString());
        this.regType = user.getRegType();
        if ("2".equals(regType)) {
            modifyPswInfo = getString(R.string.modify_psw_info);
            modifyPswText.setText(this.modifyPswInfo);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private String nullToEmpty(String par) {
        if (par == null) {
            par = "";
        } else if (par.equals("null")) {
            par = "";
        }
        return par;
    }
    
    private void showUserInfo() {
        String man = getResources().getString(R.string.radio_m);
        String woman = getResources().getString(R.string.radio_w);

        userNumText.setText(nullToEmpty(phone));
        nameText.setText(nullToEmpty(nickName));
        // Only "M" shows the male label; any other value, such as "W" from showSexDialog, shows
        // the female label.
        sexText.setText(sex.equals("M") ? man : woman);
        addressText.setText(nullToEmpty(address));
        addressEdit.setText(nullToEmpty(UserInfoBean.getInstance().getAddress()));
        updateIntegralCardState();
        // A null imgPath skips showAvatar and keeps the layout's image; an empty string still
        // calls it, which sets the default menicon.
        if (imgPath != null) {
            showAvatar(UserInfoBean.getInstance().getImgPath());
        }
    }


    /**
     * 打开二维码扫描
     */
    private void openCaptureScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("info_flage", "info");
        // Request 208 is deliberately skipped in onActivityResult, so the scan result is not used
        // here.
        startActivityForResult(intent, 208);
    }

    /**
     * Open zing code
     */
    private void openZingCode() {
        Intent intent = null;
        // Only citizens get the QR screen; for everyone else the tap does nothing.
        if(UserInfoBean.getInstance().isCitizen()) {
            intent = new Intent(UserInfoActivity.this, UserInfoZingActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 拍摄和相册选择
     */
    private void showPhotoDialog() {
        // Item 0 takes a photo and item 1 opens the album. Back does not dismiss the sheet, but a
        // touch outside it does.
        new ActionSheetBuilder(this).init().setCancelable(false).setCanceledOnTouchOutside(true)
                .addSheetItem("手机拍照", ActionSheetBuilder.SheetColor.Blue, new ActionSheetBuilder.SheetItemListener() {
                    @Override
                    public void onItemClick(int which) {
                        try {
                            takePhoto();
                        } catch (Exception e) {
                            // Exceptions from takePhoto, such as ActivityNotFoundException when no
                            // camera app handles the intent, are logged instead of crashing.
                            Log.e("UserInfoActivity", "---0000---" + e.getMessage());
                        }
                    }
                })
                .addSheetItem("手机相册", ActionSheetBuilder.SheetColor.Blue, new ActionSheetBuilder.SheetItemListener() {
                    @Override
                    public void onItemClick(int which) {
                        pickFromAlbum();
                    }
                }).build();
    }

    private void takePhoto() {
        Intent intent;
        // photoFile first names the juyouim directory, which is created if missing, then is
        // reassigned to a file inside it named by FileUtil.getPhotoFileName.
        photoFile = new File(Environment.getExternalStorageDirectory() + "/juyouim/");
        if (!photoFile.exists()) {
            photoFile.mkdirs();
        }
        photoFile = new File(photoFile.getAbsolutePath(), FileUtil.getPhotoFileName());
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, 101);
    }

    /**
     * 从相册选取
     */
    private void pickFromAlbum() {
        Intent intent;
        // ACTION_PICK over external images; the picked content URI returns on request 1 through
        // data.getData().
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    private void showSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Index 0 maps to "M" and index 1 to "W", the codes showUserInfo tests for.
        final String[] items = new String[] { "男", "女" };

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    sex = "M";
                } else if (which == 1) {
                    sex = "W";
                }
                sexText.setText(items[which]);
                String m = sexText.getText().toString();

                if (items[which] != m) {
                    saveUserInfo();
                }

                dialog.dismiss();

            }
        });

        builder.create().show();
    }

    /**
     * Reads the address from addressEdit and the nickname from nameText, both trimmed, plus the
     * sex field. A blank nickname gives a toast and sends nothing. On success the server's record
     * goes into the bean, infoChanged is cleared and the save text hidden. A false isOk shows
     * nothing, and a JSONException after the success toast leaves the flags unchanged.
     */
    private void saveUserInfo() {
        // This local variable shadows the address field, so the field keeps the value from loading
        // or from the address picker.
        String address = addressEdit.getText().toString().trim();
        nickName = nameText.getText().toString().trim();
        if (checkNotEmpty(nickName, R.string.name_not_null)) {
            LoginApi.updateUserInfo(tokenId, userId, nickName, sex, address, deviceToken, new HttpResponseHandler(this, false) {
                @Override

                public void doSuccess(boolean isOk, String jsonText) {

                    if (isOk) {

                        ToastUtil.getInstance(UserInfoActivity.this).showToast(Toast.LENGTH_LONG, R.string.udapte_sucess);

                        try {

                            saveUserInfoJson(jsonText);

                            infoChanged = false;

                            saveText.setVisibility(View.GONE);

                            if (finishAfterSave) {
                                finish();
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }

                    }
                }
            });
        }
    }

	/**
	 * TextUtils.isEmpty is true only for null or length 0, so "  " would pass; saveUserInfo trims
	 * first, so a blank name arrives as "" and fails, showing the toast for id.
	 */
	private boolean checkNotEmpty(String s, int id) {
		boolean flag = true;
		if (TextUtils.isEmpty(s)) {
			ToastUtil.getInstance(this).showToast(Toast.LENGTH_LONG, id);
			flag = false;
		}
		return flag;
	}
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.user_lr2:
                // Registered in bindListeners but has no action.
                break;
            case R.id.user_lr3_name:
            	Intent intent = new Intent(this, NameActivity.class);
                intent.putExtra("nickName", nickName);
            	startActivityForResult(intent, 8);
                break;
            case R.id.user_info_mans_list_profile_image:
                checkCameraPermission();
                break;

            case R.id.user_lr4_sex:
                showSexDialog();
                break;
            case R.id.user_lr5_addr:
                intent = new Intent(this, DiZhiActivity.class);
                // DiZhiActivity receives the current address text as "edit" and returns its choice
                // on addressRequestCode.
                intent.putExtra("edit", addressEdit.getText().toString());
                startActivityForResult(intent, addressRequestCode);
                break;
            case R.id.userinfo_arl_pasword:
                // Users with regType "1" change their password under request 9, which forces a
                // re-login; all others go to ForgetPwdActivity under request 16.
                if("1".equals(regType)) {
                    intent = new Intent(UserInfoActivity.this, UpdatePwdActivity.class);
                    intent.putExtra("update", "pwd");
                    startActivityForResult(intent, 9);
                } else {
                    intent = new Intent(UserInfoActivity.this, ForgetPwdActivity.class);
                    intent.putExtra("regType", regType);
                    startActivityForResult(intent, 16);
                }
                break;
            case R.id.head_save_tv:
                saveUserInfo();
                break;
            case R.id.user_lr10:
                intent = new Intent(UserInfoActivity.this, JiFenActivity.class);
                // Passes the card loaded in loadUserInfoFields; the result comes back on request
                // 500.
                intent.putExtra("integralCard", integralCard);
                startActivityForResult(intent, 500);
                break;
            case R.id.user_info_bind_cake_num_scanf:
                openCaptureScan();//Scaning
                break;
            case R.id.user_lr9:
                openZingCode();//open Zing code
                break;
            default:
                break;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity without saving pending edits, and super.onKeyDown still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
