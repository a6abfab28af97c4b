/*
 * Keeps the context in a public field and declares no methods of its own.
 */
package support;

import android.content.Context;

/**
 * Opens files from the assets of the context's app.
 */
public final class AssetFileOpener {
    public final Context context;

    public AssetFileOpener(Context context) {
        this.context = context;
    }
}
