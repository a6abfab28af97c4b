/*
 * Binds one program to the channel that carries it. The channel id and the program's content id
 * are copied out once in the constructor, so the two getters for them return those captured values
 * and not whatever the current objects report.
 */
package com.obteria.kplus.model;

import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.program.guide.Program;

/**
 * Model to represent a program of a channel in the broadcast schedule
 */
public class ModelBroadcastScheduleProgramDetail {

    private Channel channel;
    private Program program;

    private String channelId;
    private String programContentId;

    /**
     * Both arguments must be non-null, because their id getters are called here and a null would
     * throw NullPointerException.
     */
    public ModelBroadcastScheduleProgramDetail(Channel channel, Program program) {
        this.channel = channel;
        this.program = program;
        this.channelId = channel.getChannelId();
        this.programContentId = program.getContentId();
    }

    public String getChannelId() {
        return channelId;
    }

    public String getProgramContentId() {
        return programContentId;
    }

    public Channel getChannel() {
        return channel;
    }

    public Program getProgram() {
        return program;
    }

    /**
     * Replaces only the program; programContentId keeps the value taken from the program passed to
     * the constructor.
     */
    public void setProgram(Program program) {
        this.program = program;
    }
}
