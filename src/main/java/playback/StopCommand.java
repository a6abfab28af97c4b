/*
 * A one-argument function: given an ExoPlayer, it stops that player, asks the controller to
 * refresh its playback state, and returns Unit.
 */
package playback;

import androidx.media3.exoplayer.ExoPlayer;

import app.pelvotia.TvPlayerController;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Stops the player it is given and refreshes the owner's playback state.
 */
public final class StopCommand extends Lambda implements Function1 {
    public final int kind;
    public final TvPlayerController owner;

    public StopCommand(int kind, TvPlayerController owner) {
        // Arity 1, as Function1 needs.
        super(1);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke(Object obj) {
        ((ExoPlayer) obj).stop();
        // This runs after stop, so the refreshed state sees the stopped player.
        owner.updatePlaybackState();
        return Unit.INSTANCE;
    }
}
