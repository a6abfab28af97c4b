package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.vod.ModelSearchProgram;
import com.obteria.kplus.otto.vod.VODBaseResponse;

import java.util.List;

/**
 * Maps "ContentList"; stays null when the field is missing, so callers must check.
 */
public class BroadcastSearchResponse extends VODBaseResponse {
    @Expose
    @SerializedName("ContentList")
    List<ModelSearchProgram> searchProgramList;

    public List<ModelSearchProgram> getSearchProgramList() {
        return searchProgramList;
    }
}
