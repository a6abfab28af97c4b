package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.obteria.kplus.otto.vod.VODBaseResponse;

/**
 * Top level of a search result; the "hits" object holds the total and the hit list.
 */
public class ContentSearchResponse extends VODBaseResponse {
    @Expose
    private ContentSearchRootWrapper hits;

    public ContentSearchRootWrapper getHits() {
        return hits;
    }
}
