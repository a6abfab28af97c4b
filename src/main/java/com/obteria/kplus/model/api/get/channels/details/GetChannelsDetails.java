/*
 * Wraps the channel_details object in a BaseResponse. The constructor supplies empty details, so a
 * response missing that key still returns a ChannelsDetails instance.
 */
package com.obteria.kplus.model.api.get.channels.details;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.BaseResponse;

public class GetChannelsDetails extends BaseResponse {

    @SerializedName("channel_details")
    public ChannelsDetails channelDetails;

    public GetChannelsDetails() {
        channelDetails = new ChannelsDetails();
    }

    public ChannelsDetails getChannelsDetails() {
        return channelDetails;
    }
}
