package app.pelvotia;

import android.content.Context;

import android.media.tv.TvContract;
import kotlin.jvm.internal.Intrinsics;

public final class PreviewCleaner {
    public static final PreviewCleaner INSTANCE = new PreviewCleaner();

    /**
     * Deletes every program row whose type is TYPE_PREVIEW. The method is synchronized on the
     * single instance, so concurrent clears run one at a time.
     */
    public final synchronized void clearPreviews(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        context.getContentResolver().delete(TvContract.Programs.CONTENT_URI, "type='TYPE_PREVIEW'", null);
    }
}
