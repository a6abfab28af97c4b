package app.pelvotia;

import android.content.Context;

import android.media.tv.TvContract;
import kotlin.jvm.internal.Intrinsics;

public final class PreviewCleaner {
    public static final PreviewCleaner INSTANCE = new PreviewCleaner();

    /**
     * Deletes every preview program row. The method is synchronized on the
     * single instance, so concurrent clears run one at a time.
     */
    public final synchronized void clearPreviews(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        context.getContentResolver().delete(TvContract.PreviewPrograms.CONTENT_URI, null, null);
    }
}
