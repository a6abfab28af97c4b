/*
 * Runs one read on a session and passes the shared AtomicReference so the session can leave its
 * answer there for the caller. Mode 0 reads the result, mode 1 the state, and any other mode the
 * value.
 */
package tv.zenmetor.smartlib.session.streaming;

import java.util.concurrent.atomic.AtomicReference;

public final class ReferenceSessionTask implements Runnable {
    public final int mode;
    public final AbstractSession session;
    public final AtomicReference holder;

    public ReferenceSessionTask(AbstractSession session, AtomicReference holder, int mode) {
        this.mode = mode;
        this.session = session;
        this.holder = holder;
    }

    @Override
    public final void run() {
        AbstractSession abstractSession;
        switch (this.mode) {
            // Although listed first, default runs only when mode is neither 0 nor 1.
            default: {
                abstractSession = this.session;
                abstractSession.readValue(this.holder);
                break;
            }
            case 0: {
                abstractSession = this.session;
                abstractSession.readResult(this.holder);
                break;
            }
            case 1: {
                abstractSession = this.session;
                abstractSession.readState(this.holder);
            }
        }
    }
}
