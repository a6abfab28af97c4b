/*
 * Pairs one channel with a day index and a time index, all mutable and without validation; the
 * channel starts null and both indices start at 0.
 */
package com.obteria.kplus.model;

import com.obteria.kplus.model.api.get.channels.Channel;

/**
 * Model to represent a channel with its day and time selection in the broadcast schedule
 */
public class ModelBroadcastScheduleChannelDetail {

    /**
     * Stays null until setChannel is called, so getChannel on a fresh instance returns null.
     */
    private Channel channel = null;

    /**
     * Nothing here bounds these indices, so callers must keep them within the range of whatever
     * list they select from.
     */
    private int daySelectedIndex = 0;
    private int timeSelectedIndex = 0;


    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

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
