/*
 * Event with two fixed modes. The no-argument constructor marks a request for player info and
 * leaves channel, program and progress at null, null and 0. The three-argument constructor carries
 * that info with isInfoRequested false. No setters exist, so the mode cannot change after
 * construction.
 */
package com.obteria.kplus.otto;

import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.program.guide.Program;

public class PlayerInfoEvent {

    private Program program;
    private Channel channel;
    private int progress;
    private boolean isInfoRequested = false;

    public PlayerInfoEvent() {
        isInfoRequested = true;
    }

    public PlayerInfoEvent(Channel channel, Program program, int progress) {
        this.channel = channel;
        this.program = program;
        this.progress = progress;
        isInfoRequested = false;
    }

    public boolean isInfoRequested() {
        return isInfoRequested;
    }

    public Program getProgram() {
        return program;
    }

    public int getProgress() {
        return progress;
    }

    public Channel getChannel() {
        return channel;
    }
}
