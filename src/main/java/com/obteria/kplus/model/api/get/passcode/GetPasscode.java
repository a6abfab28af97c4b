/*
 * Holds the passcode and maximum attempt count that Gson reads from a response, both kept as
 * strings, and carries them between Android components through a Parcel.
 */
package com.obteria.kplus.model.api.get.passcode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.BaseResponse;

/**
 * This class store passCode and maxAttempt of KPlus Passcode API
 */
public class GetPasscode extends BaseResponse implements Parcelable {

    @SerializedName("passCode")
    private String passCode;

    @SerializedName("maxAttempt")
    private String maxAttempt;

    /**
     * Reads the fields in the same order writeToParcel writes them, passCode then maxAttempt;
     * changing one order without the other swaps the two values.
     */
    protected GetPasscode(Parcel in) {
        passCode = in.readString();
        maxAttempt = in.readString();
    }

    /**
     * Used by the Android Parcel machinery to rebuild single instances and arrays of this type.
     */
    public static final Creator<GetPasscode> CREATOR = new Creator<GetPasscode>() {
        @Override
        public GetPasscode createFromParcel(Parcel in) {
            return new GetPasscode(in);
        }

        @Override
        public GetPasscode[] newArray(int size) {
            return new GetPasscode[size];
        }
    };

    public String getPassCode() {
        return passCode;
    }

    public String getMaxAttempt() {
        return maxAttempt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(passCode);
        parcel.writeString(maxAttempt);
    }
}
