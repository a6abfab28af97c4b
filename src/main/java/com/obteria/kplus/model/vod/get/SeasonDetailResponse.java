package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.vod.ModelSeason;
import com.obteria.kplus.otto.vod.VODBaseResponse;

/**
 * Season details under "data"; null when the field is missing.
 */
public class SeasonDetailResponse extends VODBaseResponse {

    @Expose
    @SerializedName("data")
    private ModelSeason season;

    public ModelSeason getSeason() {
        return season;
    }
}
