/*
 * Pairs a channel identifier with a start time that Gson reads as a long number; the time stays 0
 * when the key is missing.
 */
package com.obteria.kplus.model.api.get.program.guide;

import com.google.gson.annotations.SerializedName;

public class ProgramRebroadcastInfo {

    @SerializedName("ChannelId")
    private String channelId;

    @SerializedName("StartTime")
    private long startTime;

    public String getChannelId() {
        return channelId;
    }

    public long getStartTime() {
        return startTime;
    }
}
