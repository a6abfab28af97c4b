/*
 * Top-level program guide response whose channels array Gson maps into a list of Channel objects;
 * it is null when the key is absent.
 */
package com.obteria.kplus.model.api.get.program.guide;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.BaseResponse;

import java.util.ArrayList;

public class GetProgramGuide extends BaseResponse {

    @SerializedName("channels")
    private ArrayList<Channel> arrayListChannel = null;

    public ArrayList<Channel> getArrayListChannels() {
        return arrayListChannel;
    }
}
