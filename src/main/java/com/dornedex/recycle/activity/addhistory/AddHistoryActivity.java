/*
 * Hosts AddHistoryFragment in the contentFrame container, titled "我的订单", with a back control that
 * closes the screen; start() is the way other code opens it.
 */
package com.dornedex.recycle.activity.addhistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.util.FragmentHelper;

public class AddHistoryActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent starter = new Intent(context, AddHistoryActivity.class);
        context.startActivity(starter);
    }

    private void initBackButton() {
        backButton.setOnClickListener(this);
    }

    private void initFragment() {
        initTitleBar(getWindow().getDecorView(), "我的订单");

        // The container is checked first, because after the activity is recreated the fragment
        // manager may already hold the fragment, and adding another would stack a second copy.
        AddHistoryFragment fragment = (AddHistoryFragment) getSupportFragmentManager().findFragmentById(
                R.id.contentFrame);
        // fragment 为空时新建并添加到 contentFrame
        if (fragment == null) {
            fragment = AddHistoryFragment.newInstance();
            FragmentHelper.addFragment(getSupportFragmentManager(),
                    fragment, R.id.contentFrame);
        }
    }

    @Override
    public void onClick(View v) {
        // Only a click on head_come_back_ll closes the screen; other ids are ignored.
        switch (v.getId()) {
            case R.id.head_come_back_ll:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initFragment, since the fragment is placed in
        // contentFrame from that layout.
        setContentView(R.layout.activity_add_history);
        initFragment();
        initBackButton();
    }

}
