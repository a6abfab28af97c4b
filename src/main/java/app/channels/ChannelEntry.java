/*
 * Immutable pair of a channel's row id and the input id it belongs to, both set once in the
 * constructor.
 */
package app.channels;

/**
 * A live channel of the TV input: its TvContract row id and the input it belongs to.
 */
public final class ChannelEntry {
    public final long id;
    public final String inputId;

    public ChannelEntry(long id, String inputId) {
        this.id = id;
        this.inputId = inputId;
    }
}
