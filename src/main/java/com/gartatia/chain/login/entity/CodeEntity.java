/*
 * Carries a status code and a no-register flag through Android Parcels. The constructor reads the
 * fields in the same order that writeToParcel writes them, and CREATOR rebuilds instances from a
 * Parcel.
 */
package com.gartatia.chain.login.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CodeEntity implements Parcelable {
    int status;

    boolean isNoRegister;

    protected CodeEntity(Parcel in) {
        status = in.readInt();
        isNoRegister = in.readByte() != 0;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        // The flag is written as one byte, 1 for true and 0 for false. On reading, any nonzero
        // byte counts as true.
        dest.writeByte((byte) (isNoRegister ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CodeEntity> CREATOR = new Parcelable.Creator<CodeEntity>() {
        public CodeEntity createFromParcel(Parcel source) {
            return new CodeEntity(source);
        }

        public CodeEntity[] newArray(int size) {
            return new CodeEntity[size];
        }
    };
}
