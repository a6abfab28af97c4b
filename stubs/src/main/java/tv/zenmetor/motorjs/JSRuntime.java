// Stand-in for the SDK's QuickJS binding tv.zenmetor.motorjs (a fork of quickjs-android, not in the first commit
// and served nowhere): the same API over the com.hippo.quickjs.android stand-in, which runs scripts on Rhino.
package tv.zenmetor.motorjs;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/** Owns the contexts it creates; close closes them. */
public final class JSRuntime implements Closeable {
    private final List<JSContext> contexts = new ArrayList<>();
    private int maxStackSize;
    private boolean closed;

    /** Kept for the record: Rhino's interpreter grows its own stack. */
    public void setMaxStackSize(int size) {
        // The size is only stored and never read, so no stack limit is set, unlike
        // quickjs-android, which applies it to the QuickJS runtime.
        this.maxStackSize = size;
    }

    public JSContext createJSContext() {
        if (closed) {
            throw new IllegalStateException("The JSRuntime is closed");
        }
        JSContext context = new JSContext(this);
        contexts.add(context);
        return context;
    }

    @Override
    public void close() {
        for (JSContext context : contexts) {
            context.close();
        }
        contexts.clear();
        closed = true;
    }
}
