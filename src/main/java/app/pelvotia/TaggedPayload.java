/*
 * Pairs an integer kind with any payload object, passed along as a Callback.
 */
package app.pelvotia;

import app.ipc.Callback;

public final class TaggedPayload implements Callback {

    public final int kind;
    public final Object payload;

    public TaggedPayload(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }
}
