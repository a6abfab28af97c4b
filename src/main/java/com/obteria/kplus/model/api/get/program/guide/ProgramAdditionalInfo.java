/*
 * Holds extra guide details for a program as strings: an OTT flag, parental rating, subtitle,
 * rebroadcast marker and duration. The object passes them through a Parcel. Two helpers interpret
 * the strings: one reads the flag as a boolean, and one turns the duration into whole minutes.
 */
package com.obteria.kplus.model.api.get.program.guide;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.utility.UtilityCommon;

public class ProgramAdditionalInfo implements Parcelable {

    @SerializedName("OTTEnabled")
    private String OTTEnabled;

    @SerializedName("ParentalRating")
    private String parentalRating;

    @SerializedName("SubTitle")
    private String subTitle;

    @SerializedName("Rebroadcast")
    private String rebroadcast;

    @SerializedName("DurationSeconds")
    private String durationSeconds;


    /**
     * True only for the text "true" in any letter case; null, empty or any other text gives false.
     */
    public boolean isOTTEnabled() {
        return "true".equalsIgnoreCase(OTTEnabled);
    }

    public String getOTTEnabled() {
        return OTTEnabled;
    }

    public String getParentalRating() {
        return parentalRating;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getRebroadcast() {
        return rebroadcast;
    }

    public String getDurationSeconds() {
        return durationSeconds;
    }

    /**
     * Returns whole minutes as text by integer division, so "3599" gives "59" and "3600" gives
     * "60"; null comes back for null or empty input and for non-integer text, after the exception
     * is logged.
     */
    public String getDurationMins() {
        String durationMins = null;
        if (!TextUtils.isEmpty(durationSeconds)) {
            try {
                durationMins = "" + Integer.parseInt(durationSeconds) / 60;
            } catch (NumberFormatException exception) {
                UtilityCommon.printStackTrace(exception);
            }
        }
        return durationMins;
    }

    /**
     * The field order here must match writeToParcel exactly, or values land in the wrong fields.
     */
    protected ProgramAdditionalInfo(Parcel parcel) {
        OTTEnabled = parcel.readString();
        parentalRating = parcel.readString();
        subTitle = parcel.readString();
        rebroadcast = parcel.readString();
        durationSeconds = parcel.readString();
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
        parcel.writeString(OTTEnabled);
        parcel.writeString(parentalRating);
        parcel.writeString(subTitle);
        parcel.writeString(rebroadcast);
        parcel.writeString(durationSeconds);
    }

    /**
     * Lets readParcelable calls, such as the one in Program, rebuild this object from a Parcel.
     */
    public static final Creator<ProgramAdditionalInfo> CREATOR = new Creator<ProgramAdditionalInfo>() {
        @Override
        public ProgramAdditionalInfo createFromParcel(Parcel in) {
            return new ProgramAdditionalInfo(in);
        }

        @Override
        public ProgramAdditionalInfo[] newArray(int size) {
            return new ProgramAdditionalInfo[size];
        }
    };
}
