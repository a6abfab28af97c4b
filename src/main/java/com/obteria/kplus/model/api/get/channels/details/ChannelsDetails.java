/*
 * Plain holder for one channel's details, which Gson reads from capitalized JSON keys such as
 * ChannelId, Url and Bookmark. The values are exposed only through getters.
 */
package com.obteria.kplus.model.api.get.channels.details;

import com.google.gson.annotations.SerializedName;

public class ChannelsDetails {

    @SerializedName("ChannelId")
    private String ChannelId;

    @SerializedName("Title")
    private String Title;

    @SerializedName("AspectRatio")
    private String AspectRatio;

    @SerializedName("DeviceClass")
    private String DeviceClass;

    @SerializedName("HasDigitalAudioSupport")
    private String HasDigitalAudioSupport;

    @SerializedName("Url")
    private String Url;

    @SerializedName("DownloadUrl")
    private String DownloadUrl;

    /**
     * Duration and Bookmark are kept as strings, so a caller needing numbers must parse them
     * itself.
     */
    @SerializedName("Duration")
    private String Duration;

    @SerializedName("Bookmark")
    private String Bookmark;

    /**
     * Gson runs this no-argument constructor before filling fields. Any key missing from the JSON
     * therefore leaves its field as an empty string instead of null.
     */
    public ChannelsDetails() {
        ChannelId = "";
        Title = "";
        AspectRatio = "";
        DeviceClass = "";
        HasDigitalAudioSupport = "";
        Url = "";
        DownloadUrl = "";
        Duration = "";
        Bookmark = "";

    }

    public String getChannelId() {
        return ChannelId;
    }

    public String getTitle() {
        return Title;
    }

    public String getAspectRatio() {
        return AspectRatio;
    }

    public String getDeviceClass() {
        return DeviceClass;
    }

    public String getHasDigitalAudioSupport() {
        return HasDigitalAudioSupport;
    }

    public String getUrl() {
        return Url;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public String getDuration() {
        return Duration;
    }

    public String getBookmark() {
        return Bookmark;
    }
}
