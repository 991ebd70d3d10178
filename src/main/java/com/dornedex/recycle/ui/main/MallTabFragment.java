package com.dornedex.recycle.ui.main;

import android.support.v4.app.Fragment;

/**
 * 商城Tab，点击由MainTabHostActivity处理，打开积分商城
 *
 */
public class MallTabFragment extends Fragment {

}
