package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.vod.ModelGroup;
import com.obteria.kplus.otto.vod.VODBaseResponse;

/**
 * Group details under "data"; null when the field is missing.
 */
public class GroupDetailResponse extends VODBaseResponse {
    @Expose
    @SerializedName("data")
    private ModelGroup group;

    public ModelGroup getGroup() {
        return group;
    }
}
