/*
 * Passes one string to a session, with mode choosing how it is applied: 0 as a label, 1 as an
 * identifier, 2 as a value, and any other mode as text.
 */
package tv.zenmetor.smartlib.session.streaming;

public final class StringSessionTask implements Runnable {
    public final int mode;
    public final AbstractSession session;
    public final String text;

    public StringSessionTask(AbstractSession session, String text, int mode) {
        this.mode = mode;
        this.session = session;
        this.text = text;
    }

    @Override
    public final void run() {
        AbstractSession abstractSession;
        switch (this.mode) {
            default: {
                abstractSession = this.session;
                // Only modes outside 0 to 2 arrive here, so mode 3 and mode -1 both call
                // applyText.
                abstractSession.applyText(this.text);
                break;
            }
            case 0: {
                abstractSession = this.session;
                abstractSession.applyLabel(this.text);
                break;
            }
            case 1: {
                abstractSession = this.session;
                abstractSession.applyIdentifier(this.text);
                break;
            }
            case 2: {
                abstractSession = this.session;
                abstractSession.applyValue(this.text);
            }
        }
    }
}
