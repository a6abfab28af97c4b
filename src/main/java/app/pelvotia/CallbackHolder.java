/*
 * Holds one function reference; volatile, so other threads see each new assignment.
 */
package app.pelvotia;

import kotlin.jvm.functions.Function1;

public final class CallbackHolder {

    public volatile Function1 callback;
}
