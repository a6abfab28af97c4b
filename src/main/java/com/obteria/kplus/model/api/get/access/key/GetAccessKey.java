/*
 * Maps a reply carrying an access key id, its secret and the client IP onto BaseResponse. All
 * three stay null when the reply lacks them, and there are no setters.
 */
package com.obteria.kplus.model.api.get.access.key;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.BaseResponse;

public class GetAccessKey extends BaseResponse {
    @SerializedName("AccessKeyId")
    private String accessKeyId = null;

    @SerializedName("AccessSecretKey")
    private String accessSecretKey = null;

    @SerializedName("ClientIp")
    private String clientIp = null;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessSecretKey() {
        return accessSecretKey;
    }

    public String getClientIp() {
        return clientIp;
    }
}
