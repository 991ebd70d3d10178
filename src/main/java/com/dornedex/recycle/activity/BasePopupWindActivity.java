/*
 * Shows a caller-chosen fragment inside an activity window that is sized like a popup, and passes
 * the fragment's finish and confirm signals on to a caller-supplied callback. A caller fills a
 * PopupParamsBuilder with width, height, arguments and fragment class, then calls start(), which
 * stores the callback in a static field and puts the built PopupParams into the Intent as a
 * parcelable. onCreate reads the params back and applies the width and height to the window.
 * loadFragment then creates the fragment class by reflection and adds it to contentFrame. All
 * instances share the single static callback.
 */
package com.dornedex.recycle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.ui.base.BaseActivity;
import com.dornedex.recycle.ui.base.BaseFragment;
import com.dornedex.recycle.util.FragmentHelper;

/**
 * 负责popupWind的Fragment的承载组件
 */
public class BasePopupWindActivity extends BaseActivity implements PopupCallback {

    private int width;

    private int height;

    private Bundle arguments;

    private Class<?> fragmentClass;

    public static void start(Context context, PopupCallback callback, PopupParams params) {
        Intent intent = new Intent(context, BasePopupWindActivity.class);
        // A callback object cannot travel inside the Intent, so it is kept statically, and each
        // start() call replaces the one stored by the previous call.
        popupCallback = callback;
        intent.putExtra("data", params);
        context.startActivity(intent);
    }

    private static PopupCallback popupCallback;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popuwind);
        Intent intent = getIntent();
        PopupParams params = intent != null ? (PopupParams) intent.getParcelableExtra("data") : null;
        // Precondition: the activity must be launched through start(), because only that path puts
        // the "data" extra that holds the params.
        width = params.width;
        height = params.height;
        arguments = params.arguments;
        fragmentClass = params.fragmentClass;
        // The values go straight to Window.setLayout, so the builder default of -1 equals
        // ViewGroup.LayoutParams.MATCH_PARENT. A popup built without setWidth therefore spans the
        // full width.
        getWindow().setLayout(width, height);
        loadFragment();
    }

    /**
     * 提交BaseFragment到Content，主要是自定界面逻辑
     */
    private void loadFragment() {
        BaseFragment fragment =
                (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // When the activity is recreated, the fragment manager restores the earlier fragment into
        // contentFrame. Creating a fragment only when none is found avoids adding a second copy.
        if (fragment == null) {
            fragment = createFragment();
            if (arguments != null) {//设置参数
                fragment.setArguments(arguments);
            }
            FragmentHelper.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
    }

    /**
     * 创建Fragment实例
     */
    private BaseFragment createFragment() {
        try {
            // Class.newInstance needs an accessible no-arg constructor, and fragmentClass must
            // extend BaseFragment or the cast fails. If reflection fails, the stack trace is
            // printed and null is returned.
            return (BaseFragment) fragmentClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通知回调后，关闭界面
     */
    @Override public void onFinish() {
        // Closing always goes through this method: it notifies the callback first and then
        // finishes. onConfirm below only notifies, so the popup stays open until onFinish is
        // called.
        if (popupCallback != null) {
            popupCallback.onFinish();
        }
        finish();
    }

    @Override public void onConfirm() {
        if (popupCallback != null) {
            popupCallback.onConfirm();
        }
    }

    //界面参数
    public static class PopupParams implements Parcelable {
        private Bundle arguments;
        private Class<?> fragmentClass;
        private int width;
        private int height;

        public PopupParams(int width, int height, Bundle arguments, Class<?> fragmentClass) {
            this.width = width;
            this.height = height;
            this.arguments = arguments;
            this.fragmentClass = fragmentClass;
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * The write order (width, height, arguments, fragmentClass) must match the read order in
         * the Parcel constructor below. If one changes without the other, the fields are read into
         * the wrong places. A Class is Serializable, which is what lets writeSerializable carry
         * it.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeBundle(this.arguments);
            dest.writeSerializable(this.fragmentClass);
        }

        protected PopupParams(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
            this.arguments = in.readBundle();
            this.fragmentClass = (Class<?>) in.readSerializable();
        }

        public static final Parcelable.Creator<PopupParams> CREATOR =
                new Parcelable.Creator<PopupParams>() {
                    @Override public PopupParams createFromParcel(Parcel source) {
                        return new PopupParams(source);
                    }

                    @Override public PopupParams[] newArray(int size) {
                        return new PopupParams[size];
                    }
                };
    }

    public static class PopupParamsBuilder {

        /**
         * Both dimensions default to -1, which Window.setLayout treats as match-parent.
         */
        private int width = -1;

        private int height = -1;

        private Bundle arguments;

        private Class<?> fragmentClass;

        public PopupParamsBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public PopupParamsBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public PopupParamsBuilder setArguments(Bundle arguments) {
            this.arguments = arguments;
            return this;
        }

        public PopupParamsBuilder setFragmentClass(Class<?> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        /**
         * build performs no checks, so setFragmentClass must be called or onCreate has no class to
         * instantiate.
         */
        public PopupParams build() {
            return new PopupParams(width, height, arguments, fragmentClass);
        }
    }
}
