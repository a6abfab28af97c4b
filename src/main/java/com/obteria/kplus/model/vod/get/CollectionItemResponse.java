package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.vod.ModelCollection;
import com.obteria.kplus.otto.vod.VODBaseResponse;

/**
 * Wraps a single collection under "data"; null when the field is missing.
 */
public class CollectionItemResponse extends VODBaseResponse{
    @Expose
    @SerializedName("data")
    private ModelCollection modelCollection;

    public ModelCollection getModelCollection(){
        return modelCollection;
    }
}
