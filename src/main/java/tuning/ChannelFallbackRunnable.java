/*
 * The view and the input id are fixed when the runnable is built, but the channel list is read
 * when it runs, so the index is checked against the list as it is then.
 */
package tuning;

import android.media.tv.TvContract;
import android.media.tv.TvView;

import app.channels.ChannelEntry;
import app.pelvotia.TvPlayerController;

/**
 * Runs when a fast channel change did not settle in time: tunes the channel again with a plain
 * tune, without the fast-channel-change parameters.
 */
public final class ChannelFallbackRunnable implements Runnable {
    public final TvPlayerController owner;
    public final int index;
    public final TvView tvView;
    public final String inputId;

    public ChannelFallbackRunnable(TvPlayerController owner, int index, TvView tvView, String inputId) {
        this.owner = owner;
        this.index = index;
        this.tvView = tvView;
        this.inputId = inputId;
    }

    @Override
    public void run() {
        // An index outside the current list, including a negative one, ends the run without tuning
        // and without changing the current index.
        if (index < 0 || index >= owner.channels.size()) {
            return;
        }
        ChannelEntry channel = owner.channels.get(index);
        // The current index is set before tuning, so it already names this channel when the tune
        // starts.
        owner.currentChannelIndex = index;
        tvView.tune(inputId, TvContract.buildChannelUri(channel.id));
    }
}
