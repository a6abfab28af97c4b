/*
 * Immutable and Parcelable, so a content can travel as an Intent extra, as the licence service
 * reads it. writeToParcel and the Parcel constructor must keep the same field order: label, url,
 * the type's ordinal, then the two flags as 1 or 0.
 */
package com.obteria.activecloakmediasample.internal.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obteria.media.ActiveCloakUrlType;

/**
 * A content the players open: its label, url, stream type and protection flags.
 */
public class ACMS_ContentDescriptor implements Parcelable {

    private final String label;
    private final String url;
    private final ActiveCloakUrlType type;
    private final boolean isProtected;
    private final boolean isSkeEnabled;

    public ACMS_ContentDescriptor(String label, String url, ActiveCloakUrlType type, boolean isProtected, boolean isSkeEnabled) {
        this.label = label;
        this.url = url;
        this.type = type;
        this.isProtected = isProtected;
        this.isSkeEnabled = isSkeEnabled;
    }

    protected ACMS_ContentDescriptor(Parcel in) {
        // Fields are read in writeToParcel's order, and a flag is true only when 1 was written.
        this(in.readString(), in.readString(), ActiveCloakUrlType.values()[in.readInt()], in.readInt() == 1, in.readInt() == 1);
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public ActiveCloakUrlType getType() {
        return type;
    }

    public boolean getIsProtected() {
        return isProtected;
    }

    public boolean getIsSkeEnabled() {
        return isSkeEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(url);
        // The type travels as its ordinal, so both ends must share the same ActiveCloakUrlType
        // order.
        dest.writeInt(type.ordinal());
        dest.writeInt(isProtected ? 1 : 0);
        dest.writeInt(isSkeEnabled ? 1 : 0);
    }

    /**
     * Parcelable requires this public static CREATOR, which the platform uses to rebuild
     * descriptors and arrays of them.
     */
    public static final Creator<ACMS_ContentDescriptor> CREATOR = new Creator<ACMS_ContentDescriptor>() {
        @Override
        public ACMS_ContentDescriptor createFromParcel(Parcel in) {
            return new ACMS_ContentDescriptor(in);
        }

        @Override
        public ACMS_ContentDescriptor[] newArray(int size) {
            return new ACMS_ContentDescriptor[size];
        }
    };
}
