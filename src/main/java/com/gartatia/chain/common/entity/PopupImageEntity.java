/*
 * Parcelable holder for a version stamp and a list of popup ImageEntity items, built only from a
 * Parcel; with no getters, its data is only reachable by parceling it.
 */
package com.gartatia.chain.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 弹窗banner实体
 */
public class PopupImageEntity implements Parcelable {

    private long versionStamp;

    private ArrayList<ImageEntity> activityList;

    /**
     * Reads in writeToParcel's order, the long first and then the typed list decoded with
     * ImageEntity.CREATOR.
     */
    protected PopupImageEntity(Parcel in) {
        versionStamp = in.readLong();
        activityList = in.createTypedArrayList(ImageEntity.CREATOR);
    }

    public static final Creator<PopupImageEntity> CREATOR = new Creator<PopupImageEntity>() {
        @Override
        public PopupImageEntity createFromParcel(Parcel in) {
            return new PopupImageEntity(in);
        }

        @Override
        public PopupImageEntity[] newArray(int size) {
            return new PopupImageEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(versionStamp);
        dest.writeTypedList(activityList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
