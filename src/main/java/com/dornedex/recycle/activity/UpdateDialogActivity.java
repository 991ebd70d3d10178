/*
 * Dialog-styled screen offering an app update: it reads an AppUpdateBean and an APK path from the
 * launching intent, then shows the version, the size in MB and any texts the bean supplies. On
 * confirm it starts the package installer for that path and closes. onCreate must request no title
 * before setContentView, and it must run initViews before fillData because fillData writes into
 * the views initViews looks up.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.bean.AppUpdateBean;
import com.dornedex.recycle.ui.base.BaseActivity;

import java.text.NumberFormat;

public class UpdateDialogActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Divisor that turns the bean's byte size into megabytes: 1024 * 1024 = 1048576.
     */
    private int BYTES_PER_MB = 1024 * 1024;  //1mb = 1024kb * 1024byte
    private TextView titleView;
    private TextView remarksView;
    private TextView versionView;
    private TextView sizeView;
    private TextView cancelButton;
    private TextView sureButton;
    private AppUpdateBean updateBean;
    private String apkPath;


    /**
     * 安装 app
     */
    private void installApk(String path) {
        // Sends an ACTION_VIEW intent typed as an Android package archive so the system installer
        // handles it; the path string is parsed as a URI unchanged.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setDataAndType(Uri.parse(path),
                "application/vnd.android.package-archive");
        startActivityForResult(intent, 123);
    }

    private void fillData() {

        // Both extras are needed: a missing "AppUpdateBean" leaves updateBean null, and the
        // getVersion call below then throws.
        updateBean = (AppUpdateBean) getIntent().getSerializableExtra("AppUpdateBean");
        apkPath = getIntent().getStringExtra("path");

        versionView.setText("版本：" + updateBean.getVersion());

        NumberFormat formatter = NumberFormat.getNumberInstance();
        // At most two fraction digits, with the locale's grouping: in an English locale 3.14159
        // prints as "3.14" and 1234 as "1,234".
        formatter.setMaximumFractionDigits(2);
        String result = formatter.format(updateBean.getSize() / BYTES_PER_MB);
        sizeView.setText("大小：" + result + "MB");

        // Title, remarks and button labels are replaced only when the bean supplies non-empty
        // text; otherwise the layout's own texts stay.
        if (!TextUtils.isEmpty(updateBean.getTitle())) {
            titleView.setText(updateBean.getTitle());
        }

        if (!TextUtils.isEmpty(updateBean.getRemarks())) {
            remarksView.setText(updateBean.getRemarks());
        }

        if (!TextUtils.isEmpty(updateBean.getCancel())) {
            cancelButton.setText(updateBean.getCancel());
        }

        if (!TextUtils.isEmpty(updateBean.getCommit())) {
            sureButton.setText(updateBean.getCommit());
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.update_title_tv);
        remarksView = (TextView) findViewById(R.id.update_remarks_tv);
        versionView = (TextView) findViewById(R.id.update_version_tv);
        sizeView = (TextView) findViewById(R.id.update_size_tv);
        cancelButton = (TextView) findViewById(R.id.update_cancel_btn);
        sureButton = (TextView) findViewById(R.id.update_sure_btn);

        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_cancel_btn:
                finish();
                break;
            case R.id.update_sure_btn:
                // The installer is started before finish, so this dialog closes whether or not the
                // installation goes ahead.
                installApk(apkPath);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or the platform throws; the window
        // is then widened to match its parent while its height wraps the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        fillData();
    }

}
