/*
 * Runs one end-of-stream step on a StreamingSession: mode 0 notifies that precaching ended, and
 * every other mode stops the streaming session.
 */
package tv.zenmetor.smartlib.session.streaming;

public final class StreamingStopTask implements Runnable {
    public final int mode;
    public final StreamingSession session;

    public StreamingStopTask(StreamingSession session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                StreamingSession streamingSession = this.session;
                streamingSession.stopStreamingSession();
                break;
            }
            case 0: {
                StreamingSession streamingSession = this.session;
                streamingSession.notifyPrecacheEnded();
                break;
            }
            // Modes 1 and 2 do the same as the default branch; whether break or return ends a
            // branch changes nothing, since no code follows the switch.
            case 1: {
                StreamingSession streamingSession = this.session;
                streamingSession.stopStreamingSession();
                return;
            }
            case 2: {
                StreamingSession streamingSession = this.session;
                streamingSession.stopStreamingSession();
            }
        }
    }
}
