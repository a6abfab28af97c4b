package app.playback;

/**
 * One player pipeline: a the ExoPlayer, b the shared event hub (bandwidth meter and transfer
 * listener), c the track selector and d the stream session (may be null).
 */
public final class PlaybackHolder {
    public final ExoPlayerFactory factory;
    public Object a;
    public Object b;
    public Object c;
    public Object d;

    public PlaybackHolder(ExoPlayerFactory factory, Object player, Object hub, Object selector, Object session) {
        this.factory = factory;
        this.a = player;
        this.b = hub;
        this.c = selector;
        this.d = session;
    }
}
