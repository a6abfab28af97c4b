package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.vod.ModelThematicGroup;
import com.obteria.kplus.otto.vod.VODBaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Response  :  VOD Server list of Thematic groups
 */
public class ThematicItemResponse extends VODBaseResponse {
    /**
     * Defaults to an empty list, but an explicit JSON null in "data" would replace it.
     */
    @Expose
    @SerializedName("data")
    private List<ModelThematicGroup> menuItems = new ArrayList<>();

    public List<ModelThematicGroup> getItems() {
        return menuItems;
    }
}
