package app.pelvotia;

import android.content.Context;

import app.provider.ProgramsContract;
import g3.i_2;

public final class PreviewCleaner {
    public static final PreviewCleaner INSTANCE = new PreviewCleaner();

    /**
     * Deletes every program row whose type is TYPE_PREVIEW. The method is synchronized on the
     * single instance, so concurrent clears run one at a time.
     */
    public final synchronized void clearPreviews(Context context) {
        i_2.o(context, "ctx");
        context.getContentResolver().delete(ProgramsContract.CONTENT_URI, "type='TYPE_PREVIEW'", null);
    }
}
