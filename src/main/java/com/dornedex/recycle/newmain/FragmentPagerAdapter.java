/*
 * A fragment-based PagerAdapter that collects fragment add and remove operations in one pending
 * FragmentTransaction. instantiateItem and destroyItem each open that transaction the first time
 * they need it. commitUpdate runs it at once, allowing state loss, and clears it. finishUpdate
 * does nothing, so queued operations wait until commitUpdate is called. setPrimaryItem moves the
 * menu-visibility and user-visible flags to the newly selected fragment, and each added fragment
 * is tagged with the container id and getItemId.
 */
package com.dornedex.recycle.newmain;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dornedex.recycle.util.LogUtil;

/**
 * {@link android.support.v4.app.FragmentPagerAdapter}
 */

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    /**
     * Pending transaction shared by instantiateItem and destroyItem; null when nothing is queued,
     * and reset to null after each commitUpdate.
     */
    private FragmentTransaction mCurTransaction = null;
    /**
     * Fragment last marked visible by setPrimaryItem; null until the first selection.
     */
    private Fragment mCurrentPrimaryItem = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * 提交更新
     */
    public void commitUpdate() {
        if (mCurTransaction != null) {
            // Executes synchronously and does not throw if the host state was already saved;
            // clearing the field afterwards makes the next add or remove open a fresh transaction.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    /**
     * 获取条目
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        // The container id is both the target for add() and part of each fragment tag, so a
        // container without an id is rejected before any page is built.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view newsId");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The fragment from getItem is always added; no existing fragment is looked up by its tag
        // first.
        final Fragment fragment = getItem(position);
        LogUtil.debug("oschina", "Adding fragment item #" + position + ": f="
                + fragment);
        // Every new page starts hidden and without menu items until setPrimaryItem selects it.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        // Tag example: container id 5 and item id 2 give "android:switcher:5:2".
        mCurTransaction.add(container.getId(), fragment,
                makeFragmentName(container.getId(), getItemId(position)));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        LogUtil.debug("oschina", "Removing fragment #" + position + ": f="
                + fragment + " v=" + fragment.getView());
        // The fragment is removed, not detached, so a later instantiateItem for this position adds
        // whatever getItem returns.
        mCurTransaction.remove(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Return a unique identifier for the item at the given position.
     * <p>
     * <p>The default implementation returns the given position.
     * Subclasses should override this method if the positions of items can
     * change.</p>
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    protected long getItemId(int position) {
        return position;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the selection changes: the previous primary loses its menu and visible
        // hint, the new one gains both, and a null object just clears the selection.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    protected String makeFragmentName(int viewId, long id) {
        // With the default getItemId this is the container id plus the position.
        return "android:switcher:" + viewId + ":" + id;
    }
}
