/*
 * A plain data holder: Gson fills the private fields by name, so each field name must match the
 * backend's JSON key.
 */
package com.mivelio.kpluslite;

import java.util.LinkedHashMap;
import java.util.Map;

/** One live channel of the lite channel list (read with Gson from the backend's channel list). */
public class Channel {
    /** The CDN servers a stream can be taken from, by id (0, not listed, is the default server). */
    public static Map<Integer, String> cdnServer = new LinkedHashMap<>();

    private String assetId;
    private String channelName;
    /**
     * An entry without drmType reads 0, the case that plays without a session; a missing groupId
     * likewise reads 0.
     */
    private int drmType;
    private String url;
    private int groupId;

    public String getAssetId() {
        return assetId;
    }

    public String getChannelName() {
        return channelName;
    }

    /** 0 plays without a session; 1 is Widevine DASH; other types are protected HLS. */
    public int getDrmType() {
        return drmType;
    }

    public String getUrl() {
        return url;
    }

    public int getGroupId() {
        return groupId;
    }
}
