package com.obteria.kplus.model.vod.get;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.otto.vod.VODBaseResponse;

/**
 * Status codes come from the JSON body, not the HTTP status; -1 means the field was absent, which
 * matches no status.
 */
public class AuthContentResponse extends VODBaseResponse {

    public static final int STATUS_PAID_PLAYABLE = 200;
    public static final int STATUS_NOT_SUBSCRIBED = 403;
    public static final int STATUS_FREE_PLAYABLE = 202;
    public static final int STATUS_UNAUTHORIZED = 401;

    @Expose
    @SerializedName("statusCode")
    private int statusCode = -1;

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Only 200 and 202 are playable; 401 and 403 are not.
     */
    public boolean isPlayable() {
        return isFreePlayable() || isaPaidPlayable();
    }

    public boolean isFreePlayable() {
        return statusCode == STATUS_FREE_PLAYABLE;
    }

    public boolean isaPaidPlayable() {
        return statusCode == STATUS_PAID_PLAYABLE;
    }

    public boolean isAuthRequired() {
        return statusCode == STATUS_UNAUTHORIZED;
    }
}
