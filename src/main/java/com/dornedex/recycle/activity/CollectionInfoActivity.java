/*
 * Lets a user supply or re-supply collection details: a type picked from a server list, an area
 * typed in, and three photos (ID card front, ID card back, head), then uploads them. When the
 * to_flage extra is "login", the saved profile is fetched first, so the form starts filled and old
 * images are reused as files. Photos come from the camera or the gallery, pass through FileUtil's
 * crop step and land in frontFile, backFile and headFile via onActivityResult. Submit checks all
 * five inputs, in the login flow also demands some edit, and success or the back key returns to
 * the login screen.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorlebex.recovery.R;
import com.lorlebex.recovery.view.MyImageButtton;
import com.lorlebex.recovery.view.dialog.ActionSheetBuilder;
import com.lorlebex.recovery.api.BaseAPI;
import com.dornedex.recycle.net.ImageDownloader;
import com.dornedex.recycle.net.RecycleApi;
import com.dornedex.recycle.net.RecycleSubmitApi;
import com.dornedex.recycle.net.RecycleTypeApi;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.RecycleTypesBean;
import com.dornedex.recycle.util.FileUtil;
import com.dornedex.recycle.util.JsonUtil;
import com.dornedex.recycle.util.ToastUtil;
import com.lorlebex.recovery.utils.record.FileHelper;
import com.dornedex.recycle.ui.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新采集界面
 */
public class CollectionInfoActivity extends BaseActivity implements
        View.OnClickListener
{

    private String tokenId;
    private String userId;
    private String toFlag;
    private String typeId;
    /**
     * Snapshot of the fetched type id; hasChanges compares the current typeId against it to tell
     * whether the type was edited.
     */
    private String originalTypeId;
    /**
     * Fetched area after nullToEmpty, compared with the address box text in hasChanges.
     */
    private String originalArea;
    /**
     * Server-relative image paths from the fetched profile; the displayed URL prefixes them with
     * BaseAPI.BASE_URL, while loadImageFile takes them as they are.
     */
    private String headFileUrl;
    private String frontFileUrl;
    private String backFileUrl;
    private EditText addressEdit; // 地址
    private TextView typeText; // 收购者类型
    private ImageView headImage; // 头像
    private ImageView frontImage; // 身份证正面
    private ImageView backImage; // 身份证反面
    private MyImageButtton submitButton;
    /**
     * Filled asynchronously by loadRecycleTypes and null until that response arrives, which is why
     * the type click checks it first.
     */
    private List<RecycleTypesBean> recycleTypes;
    /**
     * Target of the last camera capture; camera results (codes 2, 4, 5) read it back, so takePhoto
     * must have run in this instance before one of them arrives.
     */
    private File cameraFile;
    /**
     * Set only when a cropped image replaces one of the three photos; read by hasChanges.
     */
    private boolean changed = false;
    /**
     * These three files are what submit uploads; validateInput rejects the form while any of them
     * is null.
     */
    private File headFile; // 头像图
    private File frontFile; // 正面图
    private File backFile; // 反面图
    private Bitmap bitmap = null;
    private String imageDir = "/sdcard/image/";
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_two_new_step);
        initTitleBar(getWindow().getDecorView(), R.string.collection_str, this);//标题栏
        userId = getIntent().getStringExtra("userId");
        tokenId = getIntent().getStringExtra("tokenId");
        toFlag = getIntent().getStringExtra("to_flage");
        // The type request only stores a list in its callback, so it can start before the views
        // are bound.
        loadRecycleTypes();
        bindViews();
        bindBackButton();
        // Must follow bindViews, because the profile callback writes into typeText, addressEdit
        // and the image views.
        if ("login".equals(toFlag))
            fetchRecycleInfo();


    }

    /**
     * 填写收购者信息
     *
     */
    private void fetchRecycleInfo() {
        // On success the whole response body goes to applyRecycleInfo; on failure the body is read
        // as JSON and its common_return text is shown. Any exception in either step is caught and
        // dropped, leaving the form as it was.
        RecycleApi.getRecycleInfo("", userId, new HttpResponseHandler(this) {
            @Override
            public void onStart() {
                super.onStart();
                CollectionInfoActivity.this.showLoading();
            }

            @Override
            public void doSuccess(boolean succeed, String res) {
                try {
                    if (succeed) {
                        // 操作成功
                        applyRecycleInfo(res);
                    } else {
                        JSONObject js = new JSONObject(res);
                        ToastUtil.getInstance(CollectionInfoActivity.this)
                                .showToast(Toast.LENGTH_LONG,
                                        js.optString("common_return"));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * optString yields the text "null" when the JSON value is null, so both that text and a Java
     * null become an empty string; e.g. {"recycleArea":null} leaves the address box blank.
     */
    private String nullToEmpty(String value) {
        if ("null".equals(value)) {
            value = "";
        } else if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Fills the form from the profile JSON and records the starting values. typeId and
     * originalTypeId get the same value, so right after this hasChanges reports no change until
     * the user edits something.
     */
    private void applyRecycleInfo(String res) throws JSONException {
        JSONObject js = new JSONObject(res);
        typeText.setText(nullToEmpty(js.optString("recycleType"))); //收购者类型
        addressEdit.setText(nullToEmpty(js.optString("recycleArea")));//所在区域
        imageLoader.displayImage(BaseAPI.BASE_URL + js.optString("frontFile"), frontImage, new ScaledImageListener());
        imageLoader.displayImage(BaseAPI.BASE_URL + js.optString("backFile"), backImage, new ScaledImageListener());
        imageLoader.displayImage(BaseAPI.BASE_URL + js.optString("headerFile"), headImage, new ScaledImageListener());
        frontFileUrl = js.optString("frontFile");
        backFileUrl = js.optString("backFile");
        headFileUrl = js.optString("headerFile");
        // Empty paths are skipped, so a profile without an image leaves that file null and
        // validateInput will ask for it.
        if (!TextUtils.isEmpty(frontFileUrl))
            loadImageFile("frontFile", frontFileUrl);
        if (!TextUtils.isEmpty(backFileUrl))
            loadImageFile("backFile", backFileUrl);
        if (!TextUtils.isEmpty(headFileUrl))
            loadImageFile("headFile", headFileUrl);
        typeId = js.optString("recycleTypeId");
        originalTypeId = js.optString("recycleTypeId");
        originalArea = nullToEmpty(js.optString("recycleArea"));
    }

    /**
     * 获取上次的图片，以便不用重新提交图片信息
     */
    private void loadImageFile(String type, String url) {
        // The file name is the text after the last slash: "a/b/c.jpg" gives "c.jpg"; with no slash
        // lastIndexOf returns -1 and the whole string is used.
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        File cacheDir = FileHelper
                .createSDDir("juyouim");
        // If the cache directory can't be made, nothing is assigned and the matching file keeps
        // its earlier value.
        if (cacheDir != null) {
            String cache = cacheDir.getPath() + "/" + fileName;
            File file = new File(cache);
            // A cached copy with the same name is reused without a download; otherwise
            // ImageDownloader fetches it and whatever download returns is stored.
            if (file.exists()) {
                if ("frontFile".equals(type))
                    frontFile = file;
                else if ("backFile".equals(type))
                    backFile = file;
                else if ("headFile".equals(type))
                    headFile = file;
            } else {
                // 从服务器获取图片
                ImageDownloader downloader = new ImageDownloader(
                        CollectionInfoActivity.this);
                File fi = downloader.download(url);
                if ("frontFile".equals(type))
                    frontFile = fi;
                else if ("backFile".equals(type))
                    backFile = fi;
                else if ("headFile".equals(type))
                    headFile = fi;
            }
        }
    }


    /**
     * EXTRA_OUTPUT makes the camera app write the full image to cameraFile, and the result intent
     * may then carry no data, so camera results are checked by resultCode and read from cameraFile
     * instead.
     */
    private void takePhoto(int requestCode) {
        cameraFile = new File(Environment.getExternalStorageDirectory(),
                "/juyouim/" + FileUtil.getPhotoFileName());
        Uri uri = Uri.fromFile(cameraFile); // 获取文件的Uri
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, requestCode);
    }

    private void bindBackButton() {
        // Leaving this screen always goes back to login rather than to the previous activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //回到登陆页面
                logoutToLogin();
            }
        });
    }

    /**
     * 选择获取图片方式
     */
    private void showImageSourceDialog(final String type) {
        // The type code picks the request code: the camera uses 2, 4 and 5 and the gallery 1, 3
        // and 6 for front, back and head, and onActivityResult routes each one to the matching
        // crop call.
        new ActionSheetBuilder(this)
                .init()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("手机拍照",
                        ActionSheetBuilder.SheetColor.Blue,
                        new ActionSheetBuilder.SheetItemListener() {

                            @Override
                            public void onItemClick(int which) {
                                try {
                                    if ("z".equals(type)) {
                                        // 拍摄身份证正面
                                        takePhoto(2);
                                    } else if ("b".equals(type)) {
                                        // 拍摄身份证反面
                                        takePhoto(4);
                                    } else if ("h".equals(type)) {
                                        takePhoto(5);
                                    }
                                } catch (Exception e) {
                                    Log.e("kecai", "---0000---" + e.getMessage());
                                }
                            }
                        })
                .addSheetItem("手机相册",
                        ActionSheetBuilder.SheetColor.Blue,
                        new ActionSheetBuilder.SheetItemListener() {
                            @Override
                            public void onItemClick(int which) {
                                if ("z".equals(type)) {
                                    // 身份证正面
                                    pickFromGallery(1);
                                } else if ("b".equals(type)) {
                                    // 身份证反面
                                    pickFromGallery(3);
                                } else if ("h".equals(type)) {
                                    pickFromGallery(6);
                                }
                            }
                        }).build();
    }

    /**
     * ACTION_PICK on the external images URI returns the chosen image's content URI as the result
     * intent's data.
     */
    private void pickFromGallery(int code) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, code);
    }

    private void bindViews() {
        addressEdit = (EditText) findViewById(R.id.pwd_editText_new);
        typeText = (TextView) findViewById(R.id.phone_editText_collect);
        frontImage = (ImageView) findViewById(R.id.z_img_idcard);
        backImage = (ImageView) findViewById(R.id.b_img_idcard);
        headImage = (ImageView) findViewById(R.id.head_ll_img_u);
        submitButton = (MyImageButtton) findViewById(R.id.collection_btn_sure);
        addressEdit.setOnClickListener(this);
        typeText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        frontImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    /**
     * 加载收购者种类
     */
    private void loadRecycleTypes() {
        RecycleTypeApi.getTypes(new HttpResponseHandler(this, false) {

            @Override
            public void doSuccess(boolean succeed, String res) {
                Log.e("kecai", "---获取收购者类型---" + res);
                recycleTypes = JsonUtil.jsonArray2List(res,
                        RecycleTypesBean.class);
            }
        });
    }

    /**
     * 显示收购者选择列表并可进行选择
     */
    private void showTypeChooser() {
        // Adds one item per loaded type in list order. The item callback indexes recycleTypes with
        // which - 1, so the code treats which as one-based: tapping the first item gives which 1
        // and recycleTypes.get(0).
        ActionSheetBuilder asb = new ActionSheetBuilder(this).init()
                .setTitle("请选择操作").setCancelable(false);
        for (int i = 0; i < recycleTypes.size(); i++) {
            asb.addSheetItem(recycleTypes.get(i).getLabel(),
                    ActionSheetBuilder.SheetColor.Blue, new ActionSheetBuilder.SheetItemListener() {
                        @Override
                        public void onItemClick(int which) {
                            // typeId holds the server value and typeText the label; only typeId is
                            // sent on submit.
                            typeId = recycleTypes.get(which - 1).getValue();
                            typeText.setText(recycleTypes.get(which - 1)
                                    .getLabel());
                        }
                    });
        }
        asb.build();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.collection_btn_sure:
                try {
                    // validateInput runs first, so by the time hasChanges runs typeId is non-empty
                    // and all three files are set.
                    if (validateInput()) {
                        // Outside the login flow any valid form is submitted at once; in it, an
                        // unchanged form only shows a toast.
                        if ("login".equals(toFlag)) {
                            // 检查是否有改动
                            if (hasChanges()) {
                                submitCollection();
                            } else {
                                ToastUtil
                                        .getInstance(CollectionInfoActivity.this)
                                        .showToast(Toast.LENGTH_LONG,
                                                R.string.not_update_anything_str);

                            }
                        } else {
                            submitCollection();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.z_img_idcard:
                showImageSourceDialog("z");
                break;
            case R.id.b_img_idcard:
                showImageSourceDialog("b");
                break;
            case R.id.head_ll_img_u:
                showImageSourceDialog("h");
                break;

            case R.id.phone_editText_collect:
                // The type list comes from an async request; until it returns, tapping shows a
                // wait message instead of an empty chooser.
                if (recycleTypes == null || recycleTypes.size() == 0) {
                    ToastUtil
                            .getInstance(CollectionInfoActivity.this)
                            .showToast(Toast.LENGTH_LONG, "正在加载，请稍候...");
                    return;
                }
                showTypeChooser();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file;
        switch (requestCode) {
            case 0:
                break;
            case 1:
                // Gallery results are checked by data, not resultCode; a cancelled pick returns
                // null data and does nothing.
                if (data != null) {
                    FileUtil.cropFront(this, data.getData());
                }
                break;
            case FileUtil.REQUEST_CROP_PHOTO:
                if (data != null) {
                    // The cropped image is read from FileUtil's static croppedFile rather than
                    // from the result intent; a null there leaves the old front image in place.
                    file = FileUtil.croppedFile;
                    if (file != null) {
                        frontFile = file;
                        // The decoded bitmap is scaled to the view's current width and height
                        // before display.
                        frontImage.setImageDrawable(ImageShowerActivity.zoomDrawable(BitmapFactory.decodeFile(file.getPath()), frontImage.getWidth(), frontImage.getHeight()));
                        // Marks an edit, so hasChanges reports true even when type and area match
                        // the fetched values.
                        changed = true;
                    }
                }
                break;
            case 2:
                // 拍摄身份证正面
                if (resultCode == RESULT_OK) {
                    FileUtil.cropFront(this, Uri.fromFile(cameraFile));
                }
                break;
            case 3:
                if (data != null) {
                    FileUtil.cropBack(this, data.getData());
                }
                break;
            case FileUtil.REQUEST_CROP_BACK:
                if (data != null) {
                    file = FileUtil.croppedFile;

                    if (file != null) {
                        backFile = file;
                        backImage.setImageDrawable(ImageShowerActivity.zoomDrawable(BitmapFactory.decodeFile(
                                                file.getPath()),
                                        backImage.getWidth(),
                                        backImage.getHeight()
                                )
                        );
                        changed = true;
                    }
                }
                break;
            case 4:
                // 拍摄身份证反面
                if (resultCode == RESULT_OK) {
                    FileUtil.cropBack(this, Uri.fromFile(cameraFile));
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    FileUtil.cropHead(this, Uri.fromFile(cameraFile));
                }
                break;
            case FileUtil.REQUEST_CROP_HEAD:
                if (data != null) {
                    file = FileUtil.croppedFile;
                    if (file != null) {
                        headFile = file;
                        // The head preview is loaded straight from the file path, without the
                        // scaling used for the ID card images.
                        headImage.setImageDrawable(Drawable.createFromPath(file
                                .getPath()));
                        changed = true;
                    }
                }
                break;
            case 6:
                if (data != null) {
                    FileUtil.cropHead(this, data.getData());
                }
                break;
        }
    }

    /**
     * Uploads the typed area, the three files and typeId for userId. On success the response text
     * is shown as it is and the user goes to login with loginout=out; on failure the body's
     * common_return field is shown, and a non-JSON body is only printed.
     */
    private void submitCollection() throws FileNotFoundException {
        // 上传收购者注册信息
        RecycleSubmitApi.submit(userId, addressEdit.getText().toString(),
                frontFile, backFile, typeId, headFile, new HttpResponseHandler(this,
                        true) {

                    @Override
                    public void doSuccess(boolean succeed, String res) {
                        if (succeed) {
                            ToastUtil.getInstance(CollectionInfoActivity.this)
                                    .showToast(Toast.LENGTH_LONG, res);
                            Intent intent = new Intent(
                                    CollectionInfoActivity.this,
                                    NewLoginActivity.class);
                            intent.putExtra("loginout", "out");
                            startActivity(intent);
                            finish();
                        } else {
                            try {
                                JSONObject js = new JSONObject(res);
                                ToastUtil
                                        .getInstance(CollectionInfoActivity.this)
                                        .showToast(Toast.LENGTH_LONG, js.optString("common_return"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 非空验证
     */
    private boolean validateInput() {
        // Checks in a fixed order (front, back, type, head, address) and toasts only the first
        // missing item, so the user fixes one at a time.
        boolean isValidate = false;
        if (frontFile == null) {
            ToastUtil.getInstance(CollectionInfoActivity.this).showToast(Toast.LENGTH_LONG, R.string.update_zm_idcar_img);
        } else if (backFile == null) {
            ToastUtil
                    .getInstance(CollectionInfoActivity.this)
                    .showToast(Toast.LENGTH_LONG, R.string.update_bm_idcar_img);
        } else if (TextUtils.isEmpty(typeId)) {
            ToastUtil
                    .getInstance(CollectionInfoActivity.this)
                    .showToast(Toast.LENGTH_LONG, R.string.update_category_id_img);
        } else if (headFile == null) {
            ToastUtil.getInstance(CollectionInfoActivity.this).showToast(Toast.LENGTH_LONG, R.string.update_header_idcar_img);
        } else if (TextUtils.isEmpty(addressEdit.getText().toString())) {
            ToastUtil
                    .getInstance(CollectionInfoActivity.this)
                    .showToast(Toast.LENGTH_LONG, R.string.update_address_str_new);
        } else {
            isValidate = true;
        }
        return isValidate;
    }

    /**
     * 判断是否有任何更改
     */
    private boolean hasChanges() {
        // Returns true on the first difference found: type id, then any replaced image, then the
        // area text. Outside the login flow it always returns false. Example: same type, no new
        // photo, area "A" fetched and "B" typed gives true.
        boolean hasChange = false;
        if ("login".equals(toFlag)) {
            if (!typeId.equals(originalTypeId)) {
                Log.e("kecai", "--------1001");
                hasChange = true;
            } else if (changed) {
                Log.e("kecai", "--------1002");
                hasChange = true;
            } else if (!originalArea.equals(addressEdit.getText().toString())) {
                Log.e("kecai", "--------1003");
                hasChange = true;
            } else {
                Log.e("kecai", "--------1004");
            }
        }
        return hasChange;
    }


    /**
     * 将加载完成的图片缩放到控件大小
     */
    private class ScaledImageListener extends SimpleImageLoadingListener {
        /**
         * Replaces the image the loader set with one scaled to the view's current width and
         * height.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(
                    ImageShowerActivity.zoomDrawable(loadedImage,
                            iv.getWidth(), iv.getHeight())
            );
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to login through logoutToLogin, and the event is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logoutToLogin();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 回到登入页
     */
    private void logoutToLogin() {
        // The loginout=out extra is the same one a successful submit sends.
        Intent intent = new Intent(
                CollectionInfoActivity.this,
                NewLoginActivity.class);
        intent.putExtra("loginout", "out");
        startActivity(intent);
        finish();
    }
}
