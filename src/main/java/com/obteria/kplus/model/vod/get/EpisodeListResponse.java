package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.vod.ModelEpisode;
import com.obteria.kplus.otto.vod.VODBaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Defaults to an empty list, but an explicit JSON null in "data" would replace it.
 */
public class EpisodeListResponse extends VODBaseResponse {

    @Expose
    @SerializedName("data")
    private List<ModelEpisode> episodeList = new ArrayList<>();

    public List<ModelEpisode> getEpisodeList() {
        return episodeList;
    }
}
