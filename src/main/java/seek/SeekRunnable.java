/*
 * The TvView is read from the owner when the runnable runs, not when it is built, so a view
 * cleared in between turns the seek into a no-op; the int position is widened to the long that the
 * call takes.
 */
package seek;

import android.media.tv.TvView;

import app.pelvotia.TvPlayerController;

/**
 * Seeks the owner's TvView (time shift) to a position in milliseconds; nothing without a TvView.
 */
public final class SeekRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final TvPlayerController owner;

    public SeekRunnable(int position, int kind, TvPlayerController owner) {
        this.position = position;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        TvView tvView = owner.tvView;
        if (tvView != null) {
            tvView.timeShiftSeekTo(position);
        }
    }
}
