/*
 * Models one channel from the channels response; Gson reads it and Android components pass it
 * around as a Parcelable. The start-over, archive and buffer lengths are filled lazily: each
 * getter searches the ExtraAttributes list by name on first use and caches the number in an int
 * field. The playback URL also comes from that list. getUrl(Program) adds the program's buffered
 * start and end times to it to form a time-shift query. Channels sort by display order, and clone
 * gives a shallow copy.
 */
package com.obteria.kplus.model.api.get.channels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.get.program.guide.Program;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.ArrayList;

/**
 * Contains channel information like channel id, title, description etc.
 */
public class Channel implements Comparable<Channel>, Parcelable, Cloneable {

    @SerializedName("ChannelId")
    private String channelId = "";

    @SerializedName("Title")
    private String title = "";

    @SerializedName("Description")
    private String description = "";

    @SerializedName("IsPromotional")
    private String isPromotional = "";

    @SerializedName("HasCatchup")
    private String hasCatchup = "";

    @SerializedName("HasChildren")
    private String hasChildren = "";

    @SerializedName("IsAuthorized")
    private boolean isAuthorized;

    @SerializedName("DisplayOrder")
    private long displayOrder;

    @SerializedName("Images")
    private ArrayList<Images> arrayListImages = new ArrayList<>();

    @SerializedName("ExtraAttributes")
    private ArrayList<ExtraAttributes> arrayListExtraAttributes = new ArrayList<>();

    /**
     * Programs for this channel. This field has no SerializedName; it is filled through
     * setArrayListProgram and carried through the parcel.
     */
    private ArrayList<Program> arrayListProgram;

    /**
     * Cached second values in which zero means "not yet found". While a value stays zero, its
     * getter rescans the attributes on every call, including when the attribute is missing or
     * parses to zero.
     */
    private int archiveLengthSeconds;
    private int startOverLengthSeconds;
    private int startOverStartBufferSec;
    private int startOverEndBufferSec;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change on one side must be
     * mirrored on the other, or every later field is read from the wrong bytes. The boolean
     * travels as one byte, and nonzero means true.
     */
    protected Channel(Parcel in) {
        channelId = in.readString();
        title = in.readString();
        description = in.readString();
        isPromotional = in.readString();
        hasCatchup = in.readString();
        hasChildren = in.readString();
        arrayListImages = in.createTypedArrayList(Images.CREATOR);
        arrayListExtraAttributes = in.createTypedArrayList(ExtraAttributes.CREATOR);
        arrayListProgram = in.createTypedArrayList(Program.CREATOR);
        isAuthorized = in.readByte() != 0;
        displayOrder = in.readLong();
        archiveLengthSeconds = in.readInt();
        startOverLengthSeconds = in.readInt();
        startOverStartBufferSec = in.readInt();
        startOverEndBufferSec = in.readInt();
    }


    /**
     * Parcelable factory the framework uses to rebuild a channel, or an array of channels, from a
     * parcel.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };


    public String getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIsPromotional() {
        return isPromotional;
    }

    public String getHasCatchup() {
        return hasCatchup;
    }

    public String getHasChildren() {
        return hasChildren;
    }

    public ArrayList<Images> getArrayListImages() {
        return arrayListImages;

    }

    public ArrayList<ExtraAttributes> getArrayListExtraAttributes() {
        return arrayListExtraAttributes;
    }

    /**
     * Lets the attribute lookups loop without a null check; a null list gives a fresh empty list,
     * so they simply find nothing.
     */
    private ArrayList<ExtraAttributes> extraAttributesOrEmpty() {
        return null != arrayListExtraAttributes ? arrayListExtraAttributes : new ArrayList<ExtraAttributes>();
    }

    /**
     * Returns the value of the first extra attribute whose name equals Mobile, ignoring case, or
     * null when none matches.
     */
    public String getUrl() {
        String url = null;
        for (ExtraAttributes items : extraAttributesOrEmpty()) {
            if (items.getName().equalsIgnoreCase("Mobile")) {
                url = items.getValue();
                break;
            }
        }
        return url;
    }

    /**
     * Builds the playback URL for a program; with no program it is the plain Mobile URL. Otherwise
     * the start and end strings come from the program, with this channel's start and end buffer
     * seconds passed in. For start S and end E, the result is url?t=S or url?t=S-E depending on
     * the checks below. When neither check holds, the plain URL is returned.
     */
    public String getUrl(Program program) {
        String url;
        if (null == program) {
            url = getUrl();
        } else {
            int startOverStartBuffer = getStartOverStartBufferSeconds();
            String startDateTime = program.getServerFormattedStartTimeWithBuffer(startOverStartBuffer);
            int startOverEndBuffer = getStartOverEndBufferSeconds();
            String programEndTime = program.getServerFormattedEndTimeWithBuffer(startOverEndBuffer);
            url = getUrl();
            // Checked first, so a program that meets both conditions gets only the start time in
            // its query.
            if (program.isProgramTimeWithCurrentDeviceTime()) {
                url += ("?t=" + startDateTime);
            } else if (program.isProgramTimeWithinStartOverTimeSeconds(getStartOverLengthSeconds(),
                    false)) {
                url += ("?t=" + startDateTime + "-" + programEndTime);
            }
        }
        return url;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    public long getDisplayOrder() {
        return displayOrder;
    }

    public void setArrayListProgram(ArrayList<Program> arrayListProgram) {
        this.arrayListProgram = arrayListProgram;
    }

    public ArrayList<Program> getArrayListProgram() {
        return arrayListProgram;
    }

    /**
     * Sorts ascending by display order. The explicit comparisons avoid the overflow a subtraction
     * of two longs could give, and equal orders return 0.
     */
    public int compareTo(Channel obj) {
        return displayOrder < obj.getDisplayOrder() ? -1 : displayOrder > obj.getDisplayOrder() ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the parcel layout that the Parcel constructor reads back.
     * writeTypedList records a null list as null, so a channel with no programs set comes back
     * with a null program list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(isPromotional);
        dest.writeString(hasCatchup);
        dest.writeString(hasChildren);
        dest.writeTypedList(arrayListImages);
        dest.writeTypedList(arrayListExtraAttributes);
        dest.writeTypedList(arrayListProgram);
        dest.writeByte((byte) (isAuthorized ? 1 : 0));
        dest.writeLong(displayOrder);
        dest.writeInt(archiveLengthSeconds);
        dest.writeInt(startOverLengthSeconds);
        dest.writeInt(startOverStartBufferSec);
        dest.writeInt(startOverEndBufferSec);
    }

    /**
     * Get Channel Image
     *
     * @return String
     */
    public String getChannelImageUrl() {
        // Takes the URL of the first image only, and returns an empty string when the image list
        // is null or empty.
        return (null != getArrayListImages() && !getArrayListImages().isEmpty() ? getArrayListImages().get(0).getUrl() : "");
    }

    /**
     * Looks up StartOverLength by name, ignoring case, and caches the parsed number. For example,
     * a value that parses to 7200 is returned as 7200, and later calls skip the scan. The three
     * getters below follow the same pattern with their own attribute names.
     */
    public int getStartOverLengthSeconds() {
        if (startOverLengthSeconds == 0) {
            for (ExtraAttributes items : extraAttributesOrEmpty()) {
                if (items.getName().equalsIgnoreCase("StartOverLength")) {
                    startOverLengthSeconds = UtilityCommon.getIntValueFromString(items.getValue());
                    break;
                }
            }
        }
        return startOverLengthSeconds;
    }

    public int getArchiveLengthSeconds() {
        if (archiveLengthSeconds == 0) {
            for (ExtraAttributes items : extraAttributesOrEmpty()) {
                if (items.getName().equalsIgnoreCase("ArchiveLength")) {
                    archiveLengthSeconds = UtilityCommon.getIntValueFromString(items.getValue());
                    break;
                }
            }
        }
        return archiveLengthSeconds;
    }

    public int getStartOverStartBufferSeconds() {
        if (startOverStartBufferSec == 0) {
            for (ExtraAttributes items : extraAttributesOrEmpty()) {
                if (items.getName().equalsIgnoreCase("StartOverStartBuffer")) {
                    startOverStartBufferSec = UtilityCommon.getIntValueFromString(items.getValue());
                    break;
                }
            }
        }
        return startOverStartBufferSec;
    }

    public int getStartOverEndBufferSeconds() {
        if (startOverEndBufferSec == 0) {
            for (ExtraAttributes items : extraAttributesOrEmpty()) {
                if (items.getName().equalsIgnoreCase("StartOverEndBuffer")) {
                    startOverEndBufferSec = UtilityCommon.getIntValueFromString(items.getValue());
                    break;
                }
            }
        }
        return startOverEndBufferSec;
    }

    /**
     * Start over support is retrieved from StartOverLength extra attribute. If this attribute value
     * > 0, start over is supported.
     *
     * @return True if start over is supported else False.
     */
    public boolean isStartOverEnabled() {
        // A missing StartOverLength attribute leaves the length at 0, which reports start over as
        // not supported.
        return getStartOverLengthSeconds() > 0;
    }

    /**
     * Catch up endTime is calculated: current_time - archived_length.
     *
     * @return Returns the end UTC time in millisec.
     */
    public long getArchiveEndUTCMillis() {
        // Example: with an archive length of 86400 seconds the result is now minus 86,400,000 ms.
        // Multiplying by 1000L keeps the product in long arithmetic, so large second counts do not
        // overflow int.
        long timeInMillis = UtilityCommon.currentTimeMillis();
        //Archive length is in seconds, need to convert it to millisec.
        return timeInMillis - (getArchiveLengthSeconds() * 1000L);
    }
    
    /**
     * Object.clone makes a shallow copy, so the image, attribute and program lists are shared with
     * the original. Changing a list through one copy changes it for both.
     */
    @Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
