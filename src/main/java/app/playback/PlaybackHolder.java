/*
 * Groups one player pipeline in a single mutable holder. Every part except the factory is typed
 * Object, so readers must cast each one to its real type.
 */
package app.playback;

/**
 * One player pipeline: the ExoPlayer, the shared event hub (bandwidth meter and transfer listener),
 * the track selector and the stream session (may be null).
 */
public final class PlaybackHolder {
    /**
     * Only the factory is final; the player, hub, selector and session can each be swapped after
     * construction.
     */
    public final ExoPlayerFactory factory;
    public Object player;
    public Object hub;
    public Object selector;
    public Object session;

    public PlaybackHolder(ExoPlayerFactory factory, Object player, Object hub, Object selector, Object session) {
        this.factory = factory;
        this.player = player;
        this.hub = hub;
        this.selector = selector;
        this.session = session;
    }
}
