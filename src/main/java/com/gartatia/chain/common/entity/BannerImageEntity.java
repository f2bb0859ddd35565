/*
 * Parcelable holder for a version stamp and a list of banner ImageEntity items; it can only be
 * built from a Parcel through CREATOR, and only the list is exposed.
 */
package com.gartatia.chain.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BannerImageEntity implements Parcelable {

    private long versionStamp;

    private ArrayList<ImageEntity> bannerList;

    /**
     * Reads the long and then the typed list, the same order writeToParcel writes them; changing
     * either side alone misreads the parcel.
     */
    protected BannerImageEntity(Parcel in) {
        versionStamp = in.readLong();
        bannerList = in.createTypedArrayList(ImageEntity.CREATOR);
    }

    public static final Creator<BannerImageEntity> CREATOR = new Creator<BannerImageEntity>() {
        @Override
        public BannerImageEntity createFromParcel(Parcel in) {
            return new BannerImageEntity(in);
        }

        @Override
        public BannerImageEntity[] newArray(int size) {
            return new BannerImageEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(versionStamp);
        dest.writeTypedList(bannerList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<ImageEntity> getBannerList() {
        return bannerList;
    }
}
