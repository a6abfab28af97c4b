/*
 * Holds three positive interval values, for today, tomorrow and later days, each with a default.
 * Gson writes fields directly and skips the setters, so a zero or negative value from JSON stays
 * until replaceZerosWithDefault runs.
 */
package com.obteria.kplus.model.api.get.app.config.direct;

import com.google.gson.annotations.SerializedName;

public class CDNTimeInterval {

    public static final int DEFAULT_TODAY = 5;

    public static final int DEFAULT_TOMORROW = 30;

    public static final int DEFAULT_DAY_AFTER_TOMORROW = 60;

    @SerializedName("today")
    private int today = DEFAULT_TODAY;

    @SerializedName("tomorrow")
    private int tomorrow = DEFAULT_TOMORROW;

    @SerializedName("days_after_tomorrow")
    private int daysAfterTomorrow = DEFAULT_DAY_AFTER_TOMORROW;

    public CDNTimeInterval() {
    }

    public int getToday() {
        return today;
    }

    public void setToday(int today) {
        // Any value below one falls back to the default, so setToday(0) and setToday(-3) both
        // store 5.
        if (today > 0) {
            this.today = today;
        } else {
            this.today = DEFAULT_TODAY;
        }
    }

    public int getTomorrow() {
        return tomorrow;
    }

    public void setTomorrow(int tomorrow) {
        if (tomorrow > 0) {
            this.tomorrow = tomorrow;
        } else {
            this.tomorrow = DEFAULT_TOMORROW;
        }
    }

    public int getDaysAfterTomorrow() {
        return daysAfterTomorrow;
    }

    public void setDaysAfterTomorrow(int daysAfterTomorrow) {
        if (daysAfterTomorrow > 0) {
            this.daysAfterTomorrow = daysAfterTomorrow;
        } else {
            this.daysAfterTomorrow = DEFAULT_DAY_AFTER_TOMORROW;
        }
    }

    /**
     * Sends each current value through its setter; with today 0, tomorrow 12 and daysAfterTomorrow
     * -1, the result is 5, 12 and 60.
     */
    public void replaceZerosWithDefault() {
        this.setToday(today);
        this.setTomorrow(tomorrow);
        this.setDaysAfterTomorrow(daysAfterTomorrow);
    }

}
