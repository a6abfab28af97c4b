/*
 * Gson maps the "vod" config object onto these classes. The outer class holds the nested vod_setup
 * object, whose fields give the VOD base addresses, the page size and the ids of the top-content
 * group and filter.
 */
package com.obteria.kplus.model.api.get.app.config.direct;

import com.google.gson.annotations.SerializedName;

/**
 * The "vod" part of the app config: the VOD service setup the app uses.
 */
public class VOD {

    @SerializedName("vod_setup")
    private VodSetup vodSetup;

    public VodSetup getVodSetup() {
        return vodSetup;
    }

    /** Where the VOD service is and which group the VOD home shows as top contents. */
    public static class VodSetup {
        @SerializedName("baseUrl")
        private String baseUrl;
        @SerializedName("baseUrlCdn")
        private String baseUrlCdn;
        /**
         * Stays 0 when the key is absent, because Gson leaves primitive fields at their default.
         */
        @SerializedName("pageSize")
        private int pageSize;
        /**
         * Both ids are longs and likewise read as 0 when their keys are missing.
         */
        @SerializedName("topContentGroupId")
        private long topContentGroupId;
        @SerializedName("topContentFilterId")
        private long topContentFilterId;

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getBaseUrlCdn() {
            return baseUrlCdn;
        }

        public int getPageSize() {
            return pageSize;
        }

        public long getTopContentGroupId() {
            return topContentGroupId;
        }

        public long getTopContentFilterId() {
            return topContentFilterId;
        }
    }
}
