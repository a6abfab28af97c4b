/*
 * Holds the splash image URL and the loading texts. Unlike the other config classes, it returns
 * the raw language list and leaves the choice of entry to callers.
 */
package com.obteria.kplus.model.api.get.app.config.direct;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.ModelDisplayText;

import java.util.List;

public class SplashConfig {
    @SerializedName("image_url")
    private String imageUrl = null;

    @SerializedName("loading_text")
    private List<ModelDisplayText> loadingText = null;

    public String getImageUrl() {
        return imageUrl;
    }

    public List<ModelDisplayText> getLoadingText() {
        return loadingText;
    }
}
