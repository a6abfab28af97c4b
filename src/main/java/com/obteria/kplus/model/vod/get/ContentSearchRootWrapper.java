package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.obteria.kplus.otto.vod.VODBaseResponse;

import java.util.List;

/**
 * Inner "hits" object: total is the reported match count and may differ from the list size.
 */
public class ContentSearchRootWrapper extends VODBaseResponse {
    @Expose
    List<ContentSearchWrapper> hits;
    @Expose
    int total;

    public int getTotal() {
        return total;
    }

    public List<ContentSearchWrapper> getHits() {
        return hits;
    }
}
