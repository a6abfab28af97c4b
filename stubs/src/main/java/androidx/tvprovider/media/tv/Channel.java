// Stand-in for androidx.tvprovider:tvprovider (Channel), which Maven Central does not serve: a TV
// channel read from a cursor, with the getters the program calls.
package androidx.tvprovider.media.tv;

import android.database.Cursor;

public final class Channel {
    private long id = -1;
    private String displayName;
    private String displayNumber;
    private String inputId;
    /**
     * An absent column leaves 0 in these int fields; the library's getters give -1 for an unset
     * original network, transport stream or service id.
     */
    private int originalNetworkId;
    private int transportStreamId;
    private int serviceId;

    public static Channel fromCursor(Cursor cursor) {
        Channel channel = new Channel();
        int index;
        if ((index = cursor.getColumnIndex("_id")) >= 0 && !cursor.isNull(index)) channel.id = cursor.getLong(index);
        if ((index = cursor.getColumnIndex("display_name")) >= 0) channel.displayName = cursor.getString(index);
        if ((index = cursor.getColumnIndex("display_number")) >= 0) channel.displayNumber = cursor.getString(index);
        if ((index = cursor.getColumnIndex("input_id")) >= 0) channel.inputId = cursor.getString(index);
        if ((index = cursor.getColumnIndex("original_network_id")) >= 0) channel.originalNetworkId = cursor.getInt(index);
        if ((index = cursor.getColumnIndex("transport_stream_id")) >= 0) channel.transportStreamId = cursor.getInt(index);
        if ((index = cursor.getColumnIndex("service_id")) >= 0) channel.serviceId = cursor.getInt(index);
        return channel;
    }

    public long getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getDisplayNumber() { return displayNumber; }
    public String getInputId() { return inputId; }
    public int getOriginalNetworkId() { return originalNetworkId; }
    public int getTransportStreamId() { return transportStreamId; }
    public int getServiceId() { return serviceId; }
}
