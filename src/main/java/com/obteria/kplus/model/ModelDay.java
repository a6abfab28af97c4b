/*
 * Holds one entry of the day spinner: the label shown and the calendar at local midnight that the
 * guide's start time is built from. toString returns the label, so an ArrayAdapter shows it
 * directly.
 */
package com.obteria.kplus.model;

import java.util.Calendar;

/**
 * A day offered by the broadcast schedule's day spinner: its title and the midnight it starts at.
 */
public class ModelDay {

    private final String dayTitle;
    private final Calendar calendar;

    public ModelDay(String dayTitle, Calendar calendar) {
        this.dayTitle = dayTitle;
        this.calendar = calendar;
    }

    public String getDayTitle() {
        return dayTitle;
    }

    /** Midnight (local time) of the day. */
    public Calendar getCalendar() {
        return calendar;
    }

    @Override
    public String toString() {
        return dayTitle;
    }
}
