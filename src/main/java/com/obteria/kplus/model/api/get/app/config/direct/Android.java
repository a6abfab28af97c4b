/*
 * Groups the Android part of the app config: version, URL set, CDN intervals and tracking config.
 * urls and cdnTimeInterval start as empty objects, so they stay non-null when their keys are
 * absent; appVersion and google map by field name and may be null.
 */
package com.obteria.kplus.model.api.get.app.config.direct;

import com.google.gson.annotations.SerializedName;

public class Android {
    private String appVersion;

    @SerializedName("urls")
    private Urls urls = new Urls();

    @SerializedName("cdn_time_interval")
    private CDNTimeInterval cdnTimeInterval = new CDNTimeInterval();

    private GoogleConfig google;

    public Urls getUrls() {
        return urls;
    }

    public GoogleConfig getGoogle() {
        return google;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public CDNTimeInterval getCdnTimeInterval() {
        return cdnTimeInterval;
    }

    public void setCdnTimeInterval(CDNTimeInterval cdnTimeInterval) {
        this.cdnTimeInterval = cdnTimeInterval;
    }
}
