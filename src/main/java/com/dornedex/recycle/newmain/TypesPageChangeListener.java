/*
 * Records the index of the page last selected in a ViewPager, starting at 0, and logs each change
 * so callers can read it with getSelectedItem.
 */
package com.dornedex.recycle.newmain;

import android.support.v4.view.ViewPager;

import com.dornedex.recycle.util.LogUtil;

public class TypesPageChangeListener implements ViewPager.OnPageChangeListener {
    private static final String TAG = "TypesPageChangeListener";
    /**
     * Holds 0 until the first onPageSelected call.
     */
    private int selectedItem = 0;

    public int getSelectedItem() {
        return selectedItem;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int item) {
        selectedItem = item;
        LogUtil.log(TAG, "--------->selectedItem=" + item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


}
