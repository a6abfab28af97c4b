/*
 * Holds the shared section of the app config: splash, login and support settings, several values
 * kept as raw strings, and a parental-control switch. The three nested configs start as empty
 * objects, so their getters are non-null when their keys are absent. vod maps by its field name
 * and can be null.
 */
package com.obteria.kplus.model.api.get.app.config.direct;

import com.google.gson.annotations.SerializedName;

public class Main {
    @SerializedName("splash_config")
    private SplashConfig splashConfig = new SplashConfig();

    @SerializedName("login_config")
    private LoginConfig loginConfig = new LoginConfig();

    @SerializedName("support_config")
    private SupportConfig supportConfig = new SupportConfig();

    @SerializedName("fingerprint_url")
    private String fingerPrintUrl;

    private VOD vod;

    /**
     * These values arrive as strings and are not parsed here; callers must convert them and handle
     * null.
     */
    @SerializedName("PG_Threshold")
    private String pgThreshold;

    @SerializedName("PG_Pause_Time")
    private String pgPauseTime;

    @SerializedName("customer_care_no")
    private String customer_care_no;

    /**
     * Defaults to false when "PG_Enabled" is missing.
     */
    @SerializedName("PG_Enabled")
    private boolean isParentalControlEnabled;

    /**
     * Keys and field names differ here, with "Elastic_Value" feeding the start-within-minutes
     * getter.
     */
    @SerializedName("Elastic_Value")
    private String startWithinMinutesFromConfiguration;

    @SerializedName("max_SO_length")
    private String maxStartOverLength;

    public SplashConfig getSplashConfig() {
        return splashConfig;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public SupportConfig getSupportConfig() {
        return supportConfig;
    }

    public VOD getVod() {
        return vod;
    }

    public String getFingerPrintUrl() {
        return fingerPrintUrl;
    }

    public String getPgThreshold() {
        return pgThreshold;
    }

    public String getCustomer_care_no() {
        return customer_care_no;
    }

    public String getPgPauseTime() {
        return pgPauseTime;
    }

    public boolean isParentalControlEnabled() {
        return isParentalControlEnabled;
    }

    public String getStartWithinMinutesFromConfiguration() {
        return startWithinMinutesFromConfiguration;
    }

    public String getMaxStartOverLength() {
        return maxStartOverLength;
    }
}
