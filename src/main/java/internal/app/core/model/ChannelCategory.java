/*
 * Channel groups, each with a numeric id and a display name; the fixed table lists the groups the
 * live list knows.
 */
package internal.app.core.model;

/** A channel group of the lite channel list. */
public class ChannelCategory {
    /**
     * Ids 1 to 3. LiveLoadTask puts a channel whose group id is not in this table into the
     * catch-all category.
     */
    public static final ChannelCategory[] CHANNEL_CATEGORY = {
            new ChannelCategory(1, "Kênh K+"),
            new ChannelCategory(2, "Kênh VTV"),
            new ChannelCategory(3, "Kênh HTV"),
    };

    private final int id;
    private final String name;

    public ChannelCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
