package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.vod.ModelContent;
import com.obteria.kplus.otto.vod.VODBaseResponse;

/**
 * One search hit; the item itself sits under "_source".
 */
public class ContentSearchWrapper extends VODBaseResponse {

    @Expose
    @SerializedName("_source")
    ModelContent content;

    public ModelContent getContentModel() {
        return content;
    }
}
