/*
 * Runs one read on a StreamingSessionResult and hands over the shared AtomicReference through
 * which the answer can come back. Mode 0 reads the fallback URLs, and every other mode reads the
 * error message.
 */
package tv.zenmetor.smartlib.session.streaming;

import java.util.concurrent.atomic.AtomicReference;

public final class ResultReferenceTask implements Runnable {
    public final int mode;
    public final StreamingSessionResult result;
    public final AtomicReference holder;

    public ResultReferenceTask(StreamingSessionResult result, AtomicReference holder, int mode) {
        this.mode = mode;
        this.result = result;
        this.holder = holder;
    }

    @Override
    public final void run() {
        StreamingSessionResult streamingSessionResult;
        switch (this.mode) {
            default: {
                streamingSessionResult = this.result;
                // Reached for any mode except 0, negative values included, because default sits
                // first only in the text.
                streamingSessionResult.readErrorMessage(this.holder);
                break;
            }
            case 0: {
                streamingSessionResult = this.result;
                streamingSessionResult.readFallbackUrls(this.holder);
            }
        }
    }
}
