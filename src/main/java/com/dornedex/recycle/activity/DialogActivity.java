/*
 * Shows a small dialog-style activity whose wording and confirm action depend on the msg_content
 * extra. initViews reads msg_content, msg_title, content, to_activity and orderId. It picks texts
 * for one of the named modes or a default, and wires confirm to open another screen, place a call,
 * log out or just close. In the default mode the content is msg_content itself and confirm opens
 * the activity named by to_activity. Cancel always just closes.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.net.LogoutApi;
import com.lorlebex.recovery.api.HttpResponseHandler;
import com.dornedex.recycle.bean.UserInfoBean;
import com.dornedex.recycle.util.LogUtil;
import com.dornedex.recycle.util.PhoneUtil;
import com.dornedex.recycle.ui.base.BaseActivity;

/**
 * 弹出框界面
 * 
 */
public class DialogActivity extends BaseActivity {
    /**
     * subTitleText is hidden in every mode except "call".
     */
    private TextView titleText, subTitleText;
    private TextView contentText;
    private TextView cancelText, confirmText;

    private void initViews() {
        titleText = (TextView) findViewById(R.id.shangban_tv_title);
        subTitleText = (TextView) findViewById(R.id.shangban_tv_title_new);
        contentText = (TextView) findViewById(R.id.shangban_tv_content);
        confirmText = (TextView) findViewById(R.id.shangban_sure_tv);
        cancelText = (TextView) findViewById(R.id.shangban_cancer_tv);

        //取出数据
        final String msgContent = getIntent().getStringExtra("msg_content");
        final String toActivity = getIntent()
                .getStringExtra("to_activity");
        LogUtil.log("DialogActivity", "------------>" + toActivity);
        final String orderId = getIntent().getStringExtra("orderId");

        // Each branch sets the content text, the confirm label and visibility; the title is
        // overwritten after the chain.
        if ("no".equals(msgContent)) {
            confirmText.setText(getResources()
                    .getString(R.string.yy_sure_choice));
            contentText.setText(getIntent().getStringExtra("content"));
            subTitleText.setVisibility(View.GONE);
        } else if ("capture".equals(msgContent)) {
            titleText.setText(getIntent().getStringExtra("msg_title"));
            // The leading spaces indent the first line of the content.
            contentText.setText("               "
                    + getIntent().getStringExtra("content"));
            confirmText.setText(getResources()
                    .getString(R.string.yy_sure_choice));
            contentText.setGravity(Gravity.CENTER_VERTICAL);
            subTitleText.setVisibility(View.GONE);
        } else if ("hasOrder".equals(msgContent)) {
            titleText.setText(getIntent().getStringExtra("msg_title"));
            contentText.setText(getResources().getString(
                    R.string.has_more_order_not_finish_str));
            contentText.setGravity(Gravity.CENTER_VERTICAL);
            confirmText.setText(getResources().getString(
                    R.string.yy_sure_choice));
            subTitleText.setVisibility(View.GONE);
        } else if ("hasOrderNotEvaluated".equals(msgContent)) {
            titleText.setText(getIntent().getStringExtra("msg_title"));
            contentText.setText(getResources().getString(
                    R.string.has_order_not_finish_str));
            contentText.setGravity(Gravity.CENTER_VERTICAL);
            confirmText.setText(getResources().getString(
                    R.string.find_message_str));
            subTitleText.setVisibility(View.GONE);
        } else if ("isNotOpen".equals(msgContent)) {
            titleText.setText(getIntent().getStringExtra("msg_title"));
            contentText.setText(getIntent().getStringExtra("content"));
            contentText.setGravity(Gravity.CENTER);
            contentText.setTextSize(15);
            titleText.setTextSize(18);
            confirmText.setText(getResources().getString(
                    R.string.yy_sure_choice));
            subTitleText.setVisibility(View.GONE);
            // Only this mode hides the cancel button, leaving confirm as the single action.
            cancelText.setVisibility(View.GONE);
        } else if ("isnotright".equals(msgContent)) {
            titleText.setText(getIntent().getStringExtra("msg_title"));
            contentText.setText(getIntent().getStringExtra("content"));
            contentText.setGravity(Gravity.CENTER);
            confirmText.setText(getResources().getString(
                    R.string.yy_sure_choice));
            // This call comes after the CENTER one, so the content ends up only vertically
            // centred.
            contentText.setGravity(Gravity.CENTER_VERTICAL);
            subTitleText.setVisibility(View.GONE);
        } else if ("hasNotAddress".equals(msgContent)) {
            titleText.setText(getIntent().getStringExtra("msg_title"));
            contentText.setText(getIntent().getStringExtra("content"));
            contentText.setGravity(Gravity.CENTER_VERTICAL);
            confirmText.setText(getResources().getString(
                    R.string.yy_sure_set_choice));
            subTitleText.setVisibility(View.GONE);
        } else if ("clearAccountInfo".equals(msgContent)) {
            titleText.setText(getIntent().getStringExtra("msg_title"));
            contentText.setText(getIntent().getStringExtra("content"));
            confirmText.setText(getResources().getString(
                    R.string.yy_sure_set_choice));
            subTitleText.setVisibility(View.GONE);
        } else if ("call".equals(msgContent)) {
            titleText.setText(getIntent().getStringExtra("msg_title"));
            contentText.setText(getIntent().getStringExtra("content"));
            confirmText.setText(getResources().getString(R.string.my_call));
        } else {
            contentText.setText(getIntent().getStringExtra("msg_content"));
            confirmText.setText(getResources().getString(
                    R.string.find_message_str));
            subTitleText.setVisibility(View.GONE);
        }
        // Runs after the mode chain, so every mode, the default included, ends with the title from
        // msg_title.
        titleText.setText(getIntent().getStringExtra("msg_title"));
        // The confirm action repeats the mode chain above; modes that open another screen also
        // finish this one, so the dialog doesn't stay on the back stack.
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //根据不同的dialog响应点击事件.
                //回到登录页
                if (msgContent.equals("no")) {
                    Intent intent = new Intent(DialogActivity.this,
                            NewLoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                //关闭弹框
                else if (msgContent.equals("capture")) {
                    finish();
                }
                //已经抢到更多订单，想接受此单需要先完成订单
                else if (msgContent.equals("hasOrder")) {
                    Intent intent = new Intent(DialogActivity.this,
                            SoldHistoryActivity.class);
                    startActivity(intent);
                    finish();
                } else if (msgContent.equals("hasOrderNotEvaluated")) {
                    Intent intent = new Intent(DialogActivity.this,
                            SoldHistoryActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("isNotOpen".equals(msgContent)) {
                    finish();
                } else if ("isnotright".equals(msgContent)) {
                    finish();
                } else if ("hasNotAddress".equals(msgContent)) {
                    Intent intent = new Intent(DialogActivity.this,
                            UserInfoActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("clearAccountInfo".equals(msgContent)) {
                    // Closing waits for the logout request; see logoutAndExit.
                    logoutAndExit();

                } else if ("call".equals(msgContent)) {
                    PhoneUtil.call(DialogActivity.this,
                            getResources().getString(R.string.my_phone_number));
                    finish();
                } else {
                    // Old class names under com.lorlebex.recovery.ui.activity are mapped to their
                    // com.dornedex.recycle.activity counterparts before launch, and any other name
                    // is used unchanged; e.g. "com.lorlebex.recovery.ui.activity.MessageActivity"
                    // opens com.dornedex.recycle.activity.MessageActivity.
                    Intent intent = new Intent();
                    String className = toActivity;
                    if (className
                            .contains("com.lorlebex.recovery.ui.activity.SellDetaiActivity")) {
                        className = "com.dornedex.recycle.activity.SellDetailActivity";
                    }
                    if (className
                            .contains("com.lorlebex.recovery.ui.activity.MessageActivity")) {
                        className = "com.dornedex.recycle.activity.MessageActivity";
                    }

                    // orderId is passed on only when it is non-empty.
                    if (!TextUtils.isEmpty(orderId))
                        intent.putExtra("orderId", orderId);
                    intent.setClassName(DialogActivity.this, className);
                    startActivity(intent);
                    finish();
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Logs out on the server with the token and user id held in UserInfoBean. Only a successful
     * response opens login with loginout=out and closes this dialog; otherwise the dialog stays
     * open.
     */
    private void logoutAndExit() {
        LogoutApi.logout(UserInfoBean.getInstance().getTokenId(),
                UserInfoBean.getInstance().getUserId(), new HttpResponseHandler(
                        DialogActivity.this) {

                    @Override
                    public void doSuccess(boolean succeed, String res) {
                        if (succeed) {
                            Intent intent = new Intent(DialogActivity.this,
                                    NewLoginActivity.class);
                            intent.putExtra("loginout", "out");
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_dialog_main);
        initViews();
        // Applied after the content is set: the window takes the full screen width, while its
        // height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
