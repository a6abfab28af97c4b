/*
 * Tracks how far playback has got into one program on one channel, without a periodic tick. The
 * position is kept as a stored amount plus, while playing, the time since the last resume, read
 * from SystemClock.elapsedRealtime(), a monotonic clock that wall-clock changes don't move. play()
 * and pause() open and close these running stretches. setInfo() loads a program, and stop() or
 * clear() resets the position.
 */
package com.obteria.kplus.session;

import android.os.SystemClock;

import com.obteria.kplus.model.api.get.channels.Channel;
import com.obteria.kplus.model.api.get.program.guide.Program;

public class PlayerSession {
    private Channel channel;
    private Program program;
    /**
     * programElapsedTimeMillis holds the time added up to the last pause or explicit set;
     * lastResumedTime is the elapsedRealtime() reading when the current playing stretch began, and
     * is only meaningful while isPlaying is true.
     */
    private long programElapsedTimeMillis = 0, lastResumedTime;
    private boolean isTimeShift;
    /**
     * Writing this field directly skips the bookkeeping in play() and pause(), so lastResumedTime
     * is not updated with it.
     */
    public boolean isPlaying = false;

    public void setInfo(Channel channel, Program program, long programElapsedTimeMillis, boolean isTimeShift) {
        this.channel = channel;
        this.program = program;
        this.setProgramElapsedTimeMillis(programElapsedTimeMillis);
        this.isTimeShift = isTimeShift;
    }

    public void clear() {
        this.channel = null;
        this.program = null;
        this.programElapsedTimeMillis = 0l;
    }

    public Channel getChannel() {
        return channel;
    }

    public Program getProgram() {
        return program;
    }

    public int getProgressbarPosition() {
        // Uses the live elapsed value, so the bar advances while playing; needs a
        // program with a non-zero duration.
        return (int) ((getProgramElapsedTime() * 100) / program.getDurationMillis());
    }

    public boolean isVOD() {
        return !isTimeShift;
    }

    public boolean isTimeShift() {
        return isTimeShift;
    }

    /**
     * Re-bases the running stretch to now while playing, so time played before this call is not
     * added on top of the new position.
     */
    public void setProgramElapsedTimeMillis(long programElapsedTimeMillis) {
        this.programElapsedTimeMillis = programElapsedTimeMillis;
        if (isPlaying) {
            lastResumedTime = SystemClock.elapsedRealtime();
        }
    }

    public long getProgramElapsedTime() {
        // Example: stored 60000 ms, resumed 5000 ms ago, playing gives 65000; paused gives 60000.
        long currentElapsedTime = isPlaying ? programElapsedTimeMillis + (SystemClock.elapsedRealtime() - lastResumedTime) : programElapsedTimeMillis;
        return currentElapsedTime;
    }

    public void pause() {
        if (isPlaying) {
            // Folds the running stretch into the stored value, so getProgramElapsedTime() freezes
            // at the pause point.
            programElapsedTimeMillis += SystemClock.elapsedRealtime() - lastResumedTime;
            lastResumedTime = 0l;
            isPlaying = false;
        }
    }

    public void play() {
        if (!isPlaying) {
            lastResumedTime = SystemClock.elapsedRealtime();
            isPlaying = true;
        }
    }

    public void stop() {
        // Pausing first ends the running stretch, so the zeroed position is not bumped by a stale
        // lastResumedTime.
        pause();
        programElapsedTimeMillis = 0l;
    }

    public boolean isEmpty() {
        // Checks the stored field rather than getProgramElapsedTime(), so a session started at 0
        // and still playing reads as empty until it is paused or set.
        return channel == null || program == null || programElapsedTimeMillis <= 0l;
    }
}
