/*
 * Holds endpoint addresses from the Android section of the app config, each null when its key is
 * missing.
 */
package com.obteria.kplus.model.api.get.app.config.direct;

import com.google.gson.annotations.SerializedName;

public class Urls {
    /**
     * Gson matches the key exactly as written, so changing the spelling here stops the field from
     * being filled.
     */
    @SerializedName("get_channles_url")
    private String channelsUrl = null;

    @SerializedName("get_program_guide_url")
    private String programGuideUrl = null;

    @SerializedName("get_program_guide_url_cdn")
    private String programGuideUrlCdn = null;

    @SerializedName("get_channels_details_url")
    private String channelDetailsUrl = null;

    @SerializedName("get_content_url")
    private String contentDetailUrl = null;

    public String getChannelsUrl() {
        return channelsUrl;
    }

    public String getProgramGuideUrlCdn() {
        return programGuideUrlCdn;
    }

    public String getChannelDetailsUrl() {
        return channelDetailsUrl;
    }

    public String getContentDetailUrl() {
        return contentDetailUrl;
    }
}
