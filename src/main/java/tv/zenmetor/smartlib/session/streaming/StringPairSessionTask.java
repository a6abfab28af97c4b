/*
 * Applies one string key and value pair to a session: mode 0 applies it as a parameter, and any
 * other mode as an attribute.
 */
package tv.zenmetor.smartlib.session.streaming;

public final class StringPairSessionTask implements Runnable {
    public final int mode;
    public final AbstractSession session;
    public final String key;
    public final String value;

    public StringPairSessionTask(AbstractSession session, String key, String value, int mode) {
        this.mode = mode;
        this.session = session;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                AbstractSession abstractSession = this.session;
                abstractSession.applyAttribute(this.key, this.value);
                return;
            }
            // Case 0 is empty and leaves the switch, so it reaches the applyParameter call below;
            // the default branch returns before that call.
            case 0: 
        }
        AbstractSession abstractSession = this.session;
        abstractSession.applyParameter(this.key, this.value);
    }
}
