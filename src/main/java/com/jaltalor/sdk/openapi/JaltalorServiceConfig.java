/*
 * Settings object for JaltalorApi.init, made through a Builder: the setters fill builder fields in
 * any order, build() copies them into a new config, and the config then offers only getters.
 * Nothing is checked here; init rejects a missing listener and accepts a null location or appUid.
 */
package com.jaltalor.sdk.openapi;

import com.jaltalor.sdk.JaltalorServiceListener;

/**
 * Description:   jaltalor sdk initialization parameter configuration class
 */
public class JaltalorServiceConfig {
    private String           mLocation;  // 位置信息
    private String           mAppUid;
    private JaltalorServiceListener mJaltalorServiceListener;

    /**
     * The private constructor leaves build() as the only way in; fields are copied, so later
     * builder changes do not reach configs already built.
     */
    private JaltalorServiceConfig(Builder builder) {
        this.mLocation = builder.mLocation;
        this.mAppUid = builder.mAppUid;
        this.mJaltalorServiceListener = builder.mJaltalorServiceListener;
    }

    /** new JaltalorServiceConfig instance **/
    public static Builder newBuilder() {
        return new Builder();
    }

    public JaltalorServiceListener getJaltalorServiceListener() {
        return mJaltalorServiceListener;
    }

    public String getAppUid() {
        return mAppUid;
    }

    public String getLocation() {
        return mLocation;
    }


    /**
     * Each build() makes a fresh config from the builder's current fields, so one builder can
     * produce several configs.
     */
    public static class Builder {
        private String           mLocation;
        private String           mAppUid;
        private JaltalorServiceListener mJaltalorServiceListener;

        private Builder() {

        }

        public JaltalorServiceConfig build() {
            return new JaltalorServiceConfig(this);
        }

        /**
         * Setters return the builder for chaining, e.g.
         * newBuilder().setAppUid(u).setLocation(l).setJaltalorServiceListener(x).build().
         */
        public Builder setAppUid(String appUid) {
            mAppUid = appUid;
            return this;
        }

        public Builder setJaltalorServiceListener(JaltalorServiceListener jaltalorServiceListener) {
            mJaltalorServiceListener = jaltalorServiceListener;
            return this;
        }

        public Builder setLocation(String location) {
            mLocation = location;
            return this;
        }

    }
}
