/*
 * One-argument function that receives a String and defers work to the controller's UI handler. It
 * posts a task built from the captured listener, controller, callback, that String, the media URL
 * and the int 1, then returns Unit at once. Whatever the task does happens later on the handler's
 * thread, not inside invoke.
 */
package app.pelvotia;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HandlerPostLambda extends Lambda implements Function1 {
    public final androidx.fragment.app.e_2 $listener;
    public final g6.p_2 $callback;
    public final MediaUrl this$0;
    public final TvPlayerController this$1;

    public HandlerPostLambda(TvPlayerController tvPlayerController, androidx.fragment.app.e_2 listener, g6.p_2 callback, MediaUrl mediaUrl) {
        super(1);
        this.this$1 = tvPlayerController;
        this.$listener = listener;
        this.$callback = callback;
        this.this$0 = mediaUrl;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Handler handler = this.this$1.uiHandler;
        androidx.fragment.app.e_2 listener = this.$listener;
        TvPlayerController controller = this.this$1;
        g6.p_2 callback = this.$callback;
        MediaUrl mediaUrl = this.this$0;
        handler.post(new androidx.media3.exoplayer.audio.k_2(listener, controller, callback, str, mediaUrl, 1));
        return Unit.INSTANCE;
    }
}
