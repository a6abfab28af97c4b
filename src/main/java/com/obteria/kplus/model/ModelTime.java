/*
 * Maps a string resource id to a named time window of the day and keeps the resolved title for
 * display. The window is stored as start and end hour/minute/second, and the two getters turn it
 * into a length in minutes and a start offset in milliseconds from midnight.
 */
package com.obteria.kplus.model;

import com.obteria.kplus.R;
import com.obteria.kplus.utility.UtilityCommon;

/**
 * Keep information of time range from broadcast schedule
 */
public class ModelTime {

    private String title;
    private int startHour;
    private int startMinute;
    private int startSecond;
    private int endHour;
    private int endMinute;
    private int endSecond;

    public ModelTime(int resourceId) {
        title = UtilityCommon.getStringValue(resourceId);
        // Any id other than the four matched here falls through to the late-night window.
        if (resourceId == R.string.full) {
            startHour = 0;
            startMinute = 0;
            startSecond = 0;
            endHour = 24;
            endMinute = 0;
            endSecond = 0;
        } else if (resourceId == R.string.morning) {
            startHour = 6;
            // Morning starts at 06:01, not 06:00.
            startMinute = 1;
            startSecond = 0;
            endHour = 12;
            endMinute = 0;
            endSecond = 0;
        } else if (resourceId == R.string.afternoon) {
            startHour = 12;
            startMinute = 0;
            startSecond = 0;
            endHour = 19;
            endMinute = 0;
            endSecond = 0;
        } else if (resourceId == R.string.evening) {
            startHour = 19;
            startMinute = 0;
            startSecond = 0;
            endHour = 23;
            endMinute = 0;
            endSecond = 0;
        } else { // late night
            startHour = 23;
            startMinute = 0;
            startSecond = 0;
            // An end hour of 30 means 06:00 on the next day (24 + 6), so this window crosses
            // midnight.
            endHour = 30;
            endMinute = 0;
            endSecond = 0;
        }
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }

    public int getStartWithinMinutes() {
        // Seconds are integer-divided by 60, so under a minute counts as zero; morning gives 720 -
        // 361 = 359, and late night gives 1800 - 1380 = 420.
        int endMinuteAll = (endHour * 60) + endMinute + (endSecond / 60);
        int startMinuteAll = (startHour * 60) + startMinute + (startSecond / 60);
        return endMinuteAll - startMinuteAll;
    }

    public long getStartMilliseconds() {
        // Computed as int, which fits: the largest start, 23 hours, is 82,800,000 ms; afternoon
        // gives 43,200,000. The value is widened to long on return.
        int timeStartFrom = (startHour * 60 * 60 * 1000) + (startMinute * 60 * 1000) + (startSecond * 1000);
        return timeStartFrom;
    }
}
