package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.vod.ModelThematicGroup;
import com.obteria.kplus.otto.vod.VODBaseResponse;

/**
 * Response : VOD Server details of a Thematic group
 */
public class ThematicGroupDetailResponse extends VODBaseResponse {

    /**
     * The thematic group is read from "data"; null when the field is missing.
     */
    @Expose
    @SerializedName("data")
    ModelThematicGroup menu;

    public ModelThematicGroup getMenu() {
        return menu;
    }

}
