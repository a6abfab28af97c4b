/*
 * Holds a name/value pair that Gson reads from a channel's attribute list. It is Parcelable so
 * that channels can travel between Android components. The parcel constructor reads name and then
 * value, in the same order writeToParcel writes them, and CREATOR is the hook Android uses to
 * rebuild instances.
 */
package com.obteria.kplus.model.api.get.channels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A named attribute of a channel (Mobile stream url, StartOverLength, ArchiveLength, ...).
 */
public class ExtraAttributes implements Parcelable {

    @SerializedName("Name")
    private String name;
    @SerializedName("Value")
    private String value;

    public ExtraAttributes() {
    }

    /**
     * The read order must match writeToParcel, or name and value come back swapped.
     */
    protected ExtraAttributes(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Creator<ExtraAttributes> CREATOR = new Creator<ExtraAttributes>() {
        @Override
        public ExtraAttributes createFromParcel(Parcel in) {
            return new ExtraAttributes(in);
        }

        @Override
        public ExtraAttributes[] newArray(int size) {
            return new ExtraAttributes[size];
        }
    };
}
