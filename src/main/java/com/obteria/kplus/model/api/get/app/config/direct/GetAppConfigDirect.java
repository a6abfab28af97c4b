/*
 * Top-level app config reply with main and android sections, each started empty so its getter is
 * non-null when the key is absent.
 */
package com.obteria.kplus.model.api.get.app.config.direct;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.BaseResponse;

public class GetAppConfigDirect extends BaseResponse {

    @SerializedName("main")
    private Main main = new Main();

    @SerializedName("android")
    private Android android = new Android();

    public Main getMain() {
        return main;
    }

    public Android getAndroid() {
        return android;
    }
}
