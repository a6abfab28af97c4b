/*
 * Defers one int option write as a Runnable, choosing the receiver by mode.
 * StreamingSessionOptions.option(int, int) submits it with mode 1 and itself, so its
 * applyIntOption runs on the core executor.
 */
package tv.zenmetor.smartlib.session.streaming;

public final class IntOptionTask implements Runnable {
    public final int mode;
    public final Object options;
    public final int key;
    public final int value;

    /**
     * Argument order differs from BooleanOptionTask: key, value, mode, then options last.
     */
    public IntOptionTask(int key, int value, int mode, Object options) {
        this.mode = mode;
        this.options = options;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        Object object;
        switch (this.mode) {
            default: {
                object = (StreamingSessionOptions)this.options;
                ((StreamingSessionOptions)object).applyIntOption(this.key, this.value);
                break;
            }
            case 0: {
                object = (AbstractSession)this.options;
                ((AbstractSession)object).applyIntOption(this.key, this.value);
            }
        }
    }
}
