// Stand-in for androidx.tvprovider:tvprovider (PreviewChannelHelper), which Maven Central does not
// serve: reads and writes this app's preview channels and programs through the TV provider.
package androidx.tvprovider.media.tv;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class PreviewChannelHelper {
    private final Context context;

    public PreviewChannelHelper(Context context) {
        this.context = context;
    }

    public List<PreviewChannel> getAllChannels() {
        List<PreviewChannel> channels = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(TvContractCompat.Channels.CONTENT_URI, null, null, null, null);
        // A null cursor throws here; the library returns an empty list.
        if (cursor == null) {
            throw new IllegalStateException("The TV provider is not available");
        }
        try {
            while (cursor.moveToNext()) {
                PreviewChannel channel = PreviewChannel.fromCursor(cursor);
                if (TvContractCompat.Channels.TYPE_PREVIEW.equals(channel.values.getAsString("type"))) {
                    channels.add(channel);
                }
            }
        } finally {
            cursor.close();
        }
        return channels;
    }

    /** Inserts the channel and stores its logo; returns the new channel id. */
    public long publishChannel(PreviewChannel channel) {
        Uri uri = context.getContentResolver().insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
        if (uri == null) {
            throw new IllegalStateException("Failed to publish the channel");
        }
        long id = ContentUris.parseId(uri);
        // A logo that fails to store is ignored here; the library deletes the new channel and
        // throws IOException.
        if (channel.logo != null) {
            ChannelLogoUtils.storeChannelLogo(context, id, channel.logo);
        }
        return id;
    }

    public void updatePreviewChannel(long channelId, PreviewChannel channel) {
        context.getContentResolver().update(TvContractCompat.buildChannelUri(channelId), channel.toContentValues(), null, null);
        if (channel.logo != null) {
            ChannelLogoUtils.storeChannelLogo(context, channelId, channel.logo);
        }
    }

    public long publishPreviewProgram(PreviewProgram program) {
        Uri uri = context.getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, program.values);
        if (uri == null) {
            throw new IllegalArgumentException("Failed to publish the program");
        }
        return ContentUris.parseId(uri);
    }
}
