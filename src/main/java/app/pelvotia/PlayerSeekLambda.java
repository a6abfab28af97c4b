/*
 * Seek command for an ExoPlayer, applied through invoke. Depending on mode, it moves by the stored
 * amount relative to the current position or jumps to that amount as an absolute position, then
 * returns Unit.
 */
package app.pelvotia;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PlayerSeekLambda extends Lambda implements Function1 {
    // 0 seeks relative to the current position, anything else seeks to an absolute position
    public final int mode;
    public final int amount;

    /**
     * Arguments come amount first and mode second, the reverse of the field order above.
     */
    public PlayerSeekLambda(int i, int i2) {
        super(1);
        this.mode = i2;
        this.amount = i;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        final int i = this.amount;
        // Both outer branches run the same inner dispatch, so the result depends only on mode.
        switch (this.mode) {
            case 0:
                Player player = (ExoPlayer) obj;
                switch (this.mode) {
                    case 0:
                        Intrinsics.checkNotNullParameter(player, "it");
                        // Positions are in milliseconds: at 5000 with amount 10000 this seeks to
                        // 15000, and an amount of -3000 seeks to 2000.
                        player.seekTo(player.getCurrentPosition() + i);
                        break;
                    default:
                        Intrinsics.checkNotNullParameter(player, "it");
                        player.seekTo(i);
                        break;
                }
                return unit;
            default:
                Player player2 = (ExoPlayer) obj;
                switch (this.mode) {
                    case 0:
                        Intrinsics.checkNotNullParameter(player2, "it");
                        player2.seekTo(player2.getCurrentPosition() + i);
                        break;
                    default:
                        Intrinsics.checkNotNullParameter(player2, "it");
                        player2.seekTo(i);
                        break;
                }
                return unit;
        }
    }
}
