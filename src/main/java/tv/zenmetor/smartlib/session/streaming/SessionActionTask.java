/*
 * Runs one argument-free action on a session: mode 0 refreshes it, and any other mode releases it.
 */
package tv.zenmetor.smartlib.session.streaming;

public final class SessionActionTask implements Runnable {
    public final int mode;
    public final AbstractSession session;

    public SessionActionTask(AbstractSession session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public final void run() {
        AbstractSession abstractSession;
        switch (this.mode) {
            default: {
                abstractSession = this.session;
                // Any mode other than 0, not only 1, ends up releasing the session.
                abstractSession.release();
                break;
            }
            case 0: {
                abstractSession = this.session;
                abstractSession.refresh();
            }
        }
    }
}
