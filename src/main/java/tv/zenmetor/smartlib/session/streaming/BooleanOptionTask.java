/*
 * Defers one boolean option write as a Runnable, with mode picking the receiver's type.
 * StreamingSessionOptions.option(int, boolean) submits it with mode 1 and itself, so its
 * applyBooleanOption runs on the core executor.
 */
package tv.zenmetor.smartlib.session.streaming;

public final class BooleanOptionTask implements Runnable {
    public final int mode;
    public final Object options;
    public final int key;
    public final boolean value;

    public BooleanOptionTask(Object options, int key, boolean value, int mode) {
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
                ((StreamingSessionOptions)object).applyBooleanOption(this.key, this.value);
                break;
            }
            case 0: {
                // Mode 0 requires options to be an AbstractSession; any other type makes this cast
                // throw ClassCastException.
                object = (AbstractSession)this.options;
                ((AbstractSession)object).applyBooleanOption(this.key, this.value);
            }
        }
    }
}
