package com.obteria.kplus.model;

/**
 * Keeps the day and time selection made by the user for the broadcast schedule
 */
public class ModelBroadcastSchedule {

    /**
     * Both indices start at 0, so a fresh instance selects the first day and first time entry.
     */
    private int daySelectedIndex = 0;
    private int timeSelectedIndex = 0;


    public int getDaySelectedIndex() {
        return daySelectedIndex;
    }

    public void setDaySelectedIndex(int daySelectedIndex) {
        this.daySelectedIndex = daySelectedIndex;
    }

    public int getTimeSelectedIndex() {
        return timeSelectedIndex;
    }

    public void setTimeSelectedIndex(int timeSelectedIndex) {
        this.timeSelectedIndex = timeSelectedIndex;
    }

}
