/*
 * Holds one image entry, filled by Gson from the Type and Url keys. It is Parcelable, writing and
 * reading type and then url in the same order. getProgramImage returns the same url as getUrl, for
 * callers that handle a program's single image object.
 */
package com.obteria.kplus.model.api.get.channels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An image of a channel (a list entry) or of a program (a single object): its type and url.
 */
public class Images implements Parcelable {

    @SerializedName("Type")
    private String type;
    @SerializedName("Url")
    private String url;

    public Images() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; changing one order without the other
     * mixes up type and url.
     */
    protected Images(Parcel in) {
        type = in.readString();
        url = in.readString();
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /** The program's picture: a program carries one image object, its url. */
    public String getProgramImage() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
    }

    public static final Creator<Images> CREATOR = new Creator<Images>() {
        @Override
        public Images createFromParcel(Parcel in) {
            return new Images(in);
        }

        @Override
        public Images[] newArray(int size) {
            return new Images[size];
        }
    };
}
