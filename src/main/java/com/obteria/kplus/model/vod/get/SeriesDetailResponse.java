package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.vod.ModelSeries;
import com.obteria.kplus.otto.vod.VODBaseResponse;

/**
 * Series details under "data"; null when the field is missing.
 */
public class SeriesDetailResponse extends VODBaseResponse {
    @Expose
    @SerializedName("data")
    private ModelSeries content;

    public ModelSeries getContent() {
        return content;
    }
}
