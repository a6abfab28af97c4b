/*
 * Switches the player to a clicked channel. It records the channel, resets the server choice to
 * the default (trackIndex 0), then starts playback.
 */
package app.player.ui;

import com.mivelio.kpluslite.Channel;
import com.mivelio.kpluslite.LivePlayerActivity;

import app.player.ui.widget.ChannelAdapter;

/** A channel picked in the player's channel list plays at once. */
public class ChannelClickListener implements ChannelAdapter.OnChannelClickListener {
    private final LivePlayerActivity activity;

    public ChannelClickListener(LivePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelClick(Channel channel) {
        // Setting currentChannel first matters because PlayerEventListener retries whatever
        // currentChannel holds, so its error retries target the new channel.
        activity.currentChannel = channel;
        activity.trackIndex = 0;
        activity.playChannel(channel);
    }
}
