/*
 * Attaches or detaches an Android View on a session: mode 0 registers the view, and every other
 * mode unregisters it.
 */
package tv.zenmetor.smartlib.session.streaming;

import android.view.View;

public final class ViewSessionTask implements Runnable {
    public final int mode;
    public final AbstractSession session;
    public final View view;

    public ViewSessionTask(AbstractSession session, View view, int mode) {
        this.mode = mode;
        this.session = session;
        this.view = view;
    }

    @Override
    public final void run() {
        AbstractSession abstractSession;
        switch (this.mode) {
            default: {
                abstractSession = this.session;
                // Default catches every mode except 0, so an unexpected mode value unregisters the
                // view rather than registering it.
                abstractSession.unregisterView(this.view);
                break;
            }
            case 0: {
                abstractSession = this.session;
                abstractSession.registerView(this.view);
            }
        }
    }
}
