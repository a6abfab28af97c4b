package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.otto.vod.VODBaseResponse;

/**
 * Single content item under "data"; null when the field is missing.
 */
public class ContentItemResponse extends VODBaseResponse{
    @Expose
    @SerializedName("data")
    private ModelContent content;

    public ModelContent getContent(){
        return content;
    }
}
