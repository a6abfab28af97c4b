/*
 * Carries the fields of one push notification, including message, image, target screen, channel
 * and content ids, reminder data and thematic ids, between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must list the same fields in the same order, because a
 * Parcel is read back positionally. campaignId, campaignName, msgReceivedTime and isJsonEmpty are
 * not written, so after a round trip they come back as null, 0 and false.
 */
package com.obteria.kplus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notification modle which is use for passing parcelable object through class
 */
public class NotificationItemModel implements  Parcelable{
    private String mMessage;
    private String mImage;
    private String ScreenName;
    private String ChannelId;
    private String ContentId;
    private String url;
    private String title;

    private boolean isReminderEnabled;
    private String programStartDateTime;
    private boolean isJsonValid;
    private long moeId ;
    private String name;
    /**
     * campaignId, campaignName and msgReceivedTime are kept only in memory and are lost when the
     * object is parcelled.
     */
    private String campaignId;


    private String campaignName;

    private long msgReceivedTime;

    //Thematic
    private String ThematicID;
    private String SubgroupID;
    private String SeriesID;
    private String ProgramId;

    /**
     * Not parcelled, so an instance rebuilt from a Parcel always reports false here.
     */
    private boolean isJsonEmpty ;

    public boolean isJsonEmpty() {
        return isJsonEmpty;
    }


    public boolean isJsonValid() {
        return isJsonValid;
    }

    /**
     * A fresh instance is treated as valid and non-empty until the setters say otherwise.
     */
    public NotificationItemModel() {
        isJsonValid = true;
        isJsonEmpty = false;
    }

    public NotificationItemModel(Parcel in) {
        // The isJsonValid value set here is overwritten by the last byte read below; isJsonEmpty
        // keeps false.
        isJsonValid = true;
        isJsonEmpty = false;
        // Each read must match the matching write in writeToParcel; adding or moving a field on
        // only one side shifts every later value.
        mMessage = in.readString();
        mImage = in.readString();
        ScreenName = in.readString();
        // Booleans travel as a single byte, and any nonzero value reads as true.
        isReminderEnabled = in.readByte() != 0;
        ChannelId = in.readString();
        ContentId = in.readString();
        url = in.readString();
        title = in.readString();
        programStartDateTime = in.readString();
        // moeId is the only long in the stream, read between programStartDateTime and ThematicID.
        moeId = in.readLong();
        ThematicID= in.readString();
        SubgroupID= in.readString();
        SeriesID= in.readString();
        ProgramId= in.readString();
        name = in.readString();
        // Must stay the final read because it is the final write.
        isJsonValid = in.readByte() != 0;
    }

    public void setJsonEmpty(boolean jsonEmpty) {
        isJsonEmpty = jsonEmpty;
    }

    //Thematic
    public String getThematicID() {
        return ThematicID;
    }

    public String getSubgroupID() {
        return SubgroupID;
    }

    public String getSeriesID() {
        return SeriesID;
    }

    public void setSubgroupID(String subgroupID) {
        SubgroupID = subgroupID;
    }

    public void setSeriesID(String seriesID) {
        SeriesID = seriesID;
    }

    public void setProgramId(String programId) {
        ProgramId = programId;
    }

    public long getMsgReceivedTime() {
        return msgReceivedTime;
    }

    public void setMsgReceivedTime(long msgReceivedTime) {
        this.msgReceivedTime = msgReceivedTime;
    }

    public void setThematicID(String thematicID) {
        ThematicID = thematicID;
    }

    public String getProgramId() {
        return ProgramId;
    }



    public String getScreenName() {
        return ScreenName;
    }

    public void setScreenName(String screenName) {
        ScreenName = screenName;
    }

    public boolean isReminderEnabled() {
        return isReminderEnabled;
    }

    public void setReminderEnabled(boolean reminderEnabled) {
        isReminderEnabled = reminderEnabled;
    }

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public String getContentId() {
        return ContentId;
    }

    public void setContentId(String contentId) {
        ContentId = contentId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setJsonValid(boolean jsonValid) {
        isJsonValid = jsonValid;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format read back by the Parcel constructor.
        dest.writeString(mMessage);
        dest.writeString(mImage);
        dest.writeString(ScreenName);
        // Written as 1 or 0 so that the reader's != 0 check restores it.
        dest.writeByte((byte) (isReminderEnabled ? 1 : 0));
        dest.writeString(ChannelId);
        dest.writeString(ContentId);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(programStartDateTime);
        dest.writeLong(moeId);
        dest.writeString(ThematicID);
        dest.writeString(SubgroupID);
        dest.writeString(SeriesID);
        dest.writeString(ProgramId);
        dest.writeString(name);
        // The validity flag goes last, after name.
        dest.writeByte((byte) (isJsonValid ? 1 : 0));
    }

    /**
     * Android finds this field by the exact name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public NotificationItemModel createFromParcel(Parcel in) {
            return new NotificationItemModel(in);
        }

        @Override
        public NotificationItemModel[] newArray(int size) {
            // Returns an array of nulls with the requested length.
            return new NotificationItemModel[size];
        }
    };

    public String getProgramStartDateTime() {
        return programStartDateTime;
    }

    public void setProgramStartDateTime(String programStartDateTime) {
        this.programStartDateTime = programStartDateTime;
    }

    public long getMoeId() {
        return moeId;
    }

    public void setMoeId(long moeId) {
        this.moeId = moeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }
}
