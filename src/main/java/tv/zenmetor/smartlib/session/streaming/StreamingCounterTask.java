/*
 * Runs one multicast status query on a StreamingSession and passes the shared AtomicInteger
 * through which the status can be reported. Mode 0 queries audio, mode 1 video, and any other mode
 * data.
 */
package tv.zenmetor.smartlib.session.streaming;

import java.util.concurrent.atomic.AtomicInteger;

public final class StreamingCounterTask implements Runnable {
    public final int mode;
    public final StreamingSession session;
    public final AtomicInteger counter;

    public StreamingCounterTask(StreamingSession session, AtomicInteger counter, int mode) {
        this.mode = mode;
        this.session = session;
        this.counter = counter;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                StreamingSession streamingSession = this.session;
                streamingSession.queryDataMulticastStatus(this.counter);
                return;
            }
            case 0: {
                StreamingSession streamingSession = this.session;
                streamingSession.queryAudioMulticastStatus(this.counter);
                return;
            }
            // Case 1 has no body and leaves the switch, so mode 1 reaches the video query below,
            // while the other branches return first and skip it.
            case 1: 
        }
        StreamingSession streamingSession = this.session;
        streamingSession.queryVideoMulticastStatus(this.counter);
    }
}
