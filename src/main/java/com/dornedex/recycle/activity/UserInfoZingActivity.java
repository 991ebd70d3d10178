/*
 * Shows a QR code built from the current user's id on a screen that can be closed. onCreate
 * inflates the layout first, then initViews finds the views, creates the code with ZXingUtil once
 * per creation, and wires the close button.
 */
package com.dornedex.recycle.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.UserInfoBean;
import com.lorlebex.recovery.utils.ZXingUtil;
import com.dornedex.recycle.ui.base.BaseActivity;

/**
 * 显示二维码界面
 */

public class UserInfoZingActivity extends BaseActivity {
    private ImageView closeButton;
    private ImageView qrImageView;

    /**
     * 初始化布局
     */
    private void initViews() {
        qrImageView = (ImageView) findViewById(R.id.two_dimension_code_iv);
        closeButton = (ImageView) findViewById(R.id.close_two_dimension_iv);
        showQrCode();
        bindCloseListener();
    }

    private void bindCloseListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void showQrCode() {
        // Plain concatenation: a user id of 15 gives "92userId=15".
        String info = "92" + "userId=" + UserInfoBean.getInstance().getUserId();
        Bitmap qr = ZXingUtil.createQRImage(info, "/sdCard/image");
        qrImageView.setImageBitmap(qr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_two_dimesion_layout);
        initViews();

    }
}
