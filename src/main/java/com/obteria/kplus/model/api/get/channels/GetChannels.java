/*
 * Wraps the Channels JSON array in a BaseResponse. The constructor's empty list means a response
 * lacking that key yields an empty list, not null.
 */
package com.obteria.kplus.model.api.get.channels;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.BaseResponse;

import java.util.ArrayList;

/**
 * Contains all the channels list.
 */
public class GetChannels extends BaseResponse {

    @SerializedName("Channels")
    private ArrayList<Channel> arrayListChannels;

    /**
     * Constructor.
     */
    public GetChannels() {
        arrayListChannels = new ArrayList<>();
    }

    public ArrayList<Channel> getArrayListChannels() {
        return arrayListChannels;
    }
}
