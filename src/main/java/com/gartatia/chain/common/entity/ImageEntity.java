/*
 * Describes one promotional image: its URL, where a tap leads, whether login is checked first, a
 * time window, and an optionally attached Bitmap. It moves between components as a Parcelable,
 * written and read field by field in a fixed order.
 */
package com.gartatia.chain.common.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 活动banner实体
 */
public class ImageEntity implements Parcelable, Serializable {

    private String id;

    //图片url
    private String imageUrl;

    private String redirectUrl;

    //点击后打开类型
    private String openType;

    //跳转到应用内Native页面的action
    private String action;

    private Bitmap mBitmap;

    //跳转前是否需要检查登录状态
    private boolean needLogin;

    //开始时间
    private long startTime;

    //结束时间
    private long endTime;

    /**
     * Creates an entity with every field at its default, for code that fills it without a Parcel.
     */
    public ImageEntity() {
    }

    /**
     * Field order here must match writeToParcel exactly: five strings, the bitmap, the login flag,
     * then start and end time.
     */
    protected ImageEntity(Parcel in) {
        id = in.readString();
        imageUrl = in.readString();
        redirectUrl = in.readString();
        openType = in.readString();
        action = in.readString();
        mBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        // The flag travels as one byte; any non-zero byte reads back as true.
        needLogin = in.readByte() != 0;
        startTime = in.readLong();
        endTime = in.readLong();
    }

    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imageUrl);
        dest.writeString(redirectUrl);
        dest.writeString(openType);
        dest.writeString(action);
        dest.writeParcelable(mBitmap, flags);
        dest.writeByte((byte) (needLogin ? 1 : 0));
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getOpenType() {
        return openType;
    }

    public String getAction() {
        return action;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Lets a decoded image be attached after creation; a non-null bitmap is then carried inside
     * every parcel written.
     */
    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }
}
