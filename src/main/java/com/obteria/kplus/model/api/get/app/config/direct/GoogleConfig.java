/*
 * Holds one tracking id, read from a key named trackingId.
 */
package com.obteria.kplus.model.api.get.app.config.direct;

public class GoogleConfig {
    private String trackingId;

    public String getTrackingId() {
        return trackingId;
    }
}
