package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.vod.ModelBanner;
import com.obteria.kplus.otto.vod.VODBaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Defaults to an empty list, but an explicit JSON null in "data" would replace it.
 */
public class BannerListResponse extends VODBaseResponse {

    @Expose
    @SerializedName("data")
    private List<ModelBanner> bannerList = new ArrayList<>();

    public List<ModelBanner> getBannerList() {
        return bannerList;
    }
}
