package com.gartatia.chain.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 页面跳转: what a banner, announcement, message or launch intent opens. openType is type
 * ("1" in-app page, "2" native action, "3" browser), openUrl is url and openParams is action.
 */
public class ActivityOpenEntity implements Parcelable {

    private String title;

    private String url;

    private String type;

    //Native 页面的 action
    private String action;

    private boolean needLogin;

    private boolean fromMessage;

    public ActivityOpenEntity() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. A field added or moved on
     * one side only shifts every later read.
     */
    protected ActivityOpenEntity(Parcel in) {
        title = in.readString();
        url = in.readString();
        type = in.readString();
        action = in.readString();
        // Each boolean travels as one byte: 1 for true, 0 for false.
        needLogin = in.readByte() != 0;
        fromMessage = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(action);
        dest.writeByte((byte) (needLogin ? 1 : 0));
        dest.writeByte((byte) (fromMessage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<ActivityOpenEntity> CREATOR = new Creator<ActivityOpenEntity>() {
        public ActivityOpenEntity createFromParcel(Parcel source) {
            return new ActivityOpenEntity(source);
        }

        public ActivityOpenEntity[] newArray(int size) {
            return new ActivityOpenEntity[size];
        }
    };

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * setOpenUrl, setOpenType and setOpenParams fill the same fields as url, type and action, so
     * either set of names can fill this entity.
     */
    public void setOpenUrl(String openUrl) {
        this.url = openUrl;
    }

    public String getOpenType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOpenType(String openType) {
        this.type = openType;
    }

    public String getAction() {
        return action;
    }

    public void setOpenParams(String openParams) {
        this.action = openParams;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public void setFromMessage(boolean fromMessage) {
        this.fromMessage = fromMessage;
    }
}
