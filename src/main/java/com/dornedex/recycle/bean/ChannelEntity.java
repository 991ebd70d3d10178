/*
 * Channel entry with a name, a code and a recommended flag, made Parcelable so it can travel in
 * Intents and Bundles.
 */
package com.dornedex.recycle.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelEntity implements Parcelable {
    /**
     * 是否推荐
     */
    private boolean isRec;
    /**
     * 名称
     */
    private String name;
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isRec() {
        return isRec;
    }

    public void setRec(boolean isRec) {
        this.isRec = isRec;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isRec is written as the text "true" or "false" and read back with Boolean.valueOf, which
        // gives false for anything but "true" in any letter case. The read order in
        // ChannelEntity(Parcel) must match this write order: flag, name, code.
        dest.writeString(String.valueOf(isRec));
        dest.writeString(name);
        dest.writeString(code);
    }

    /**
     * createFromParcel and newArray only forward to the helpers readFromParcel and newArrayOf.
     */
    public static final Creator<ChannelEntity> CREATOR = new Creator<ChannelEntity>() {
        public ChannelEntity readFromParcel(Parcel source) {
            return new ChannelEntity(source);
        }


        public ChannelEntity[] newArrayOf(int size) {
            return new ChannelEntity[size];
        }

        @Override
        public ChannelEntity createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ChannelEntity[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    public ChannelEntity() {
    }

    protected ChannelEntity(Parcel in) {
        isRec = Boolean.valueOf(in.readString());
        name = in.readString();
        code = in.readString();
    }
}
