package com.dornedex.recycle.activity.addhistory;

import android.support.v4.app.Fragment;

/**
 * 我的订单，由AddHistoryActivity承载
 */
public class AddHistoryFragment extends Fragment {

    public static AddHistoryFragment newInstance() {
        return new AddHistoryFragment();
    }
}
