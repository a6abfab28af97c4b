// Stand-in for androidx.tvprovider:tvprovider (TvContractCompat), which Maven Central does not serve:
// the contract constants and URIs the program calls; the URIs are the platform's (android.media.tv).
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {
    public static final String AUTHORITY = TvContract.AUTHORITY;

    private TvContractCompat() {}

    public static Uri buildPreviewProgramsUriForChannel(long channelId) {
        return PreviewPrograms.CONTENT_URI.buildUpon().appendQueryParameter("channel", String.valueOf(channelId)).build();
    }

    public static Uri buildChannelUri(long channelId) {
        return TvContract.buildChannelUri(channelId);
    }

    /** Asks the launcher to show the channel: sends the platform's request-browsable intent. */
    public static void requestChannelBrowsable(Context context, long channelId) {
        Intent intent = new Intent(TvContract.ACTION_REQUEST_CHANNEL_BROWSABLE);
        intent.putExtra(TvContract.EXTRA_CHANNEL_ID, channelId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // no launcher handles the request
        }
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;
    }

    public static final class Programs {
        public static final Uri CONTENT_URI = TvContract.Programs.CONTENT_URI;
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_START_TIME_UTC_MILLIS = "start_time_utc_millis";
        public static final String COLUMN_END_TIME_UTC_MILLIS = "end_time_utc_millis";
        public static final String COLUMN_CHANNEL_ID = "channel_id";
        public static final String COLUMN_SHORT_DESCRIPTION = "short_description";
        public static final String COLUMN_LONG_DESCRIPTION = "long_description";
        public static final String COLUMN_EPISODE_TITLE = "episode_title";
        public static final String COLUMN_SEASON_TITLE = "season_title";
        public static final String COLUMN_EPISODE_DISPLAY_NUMBER = "episode_display_number";
        public static final String COLUMN_SEASON_DISPLAY_NUMBER = "season_display_number";
        public static final String COLUMN_INTERNAL_PROVIDER_DATA = "internal_provider_data";
    }

    public static class PreviewProgramColumns {
        public static final int ASPECT_RATIO_16_9 = 0;
        public static final int ASPECT_RATIO_1_1 = 3;
        public static final int ASPECT_RATIO_MOVIE_POSTER = 5;
        public static final int TYPE_MOVIE = 0;
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_SHORT_DESCRIPTION = "short_description";
        public static final String COLUMN_INTERNAL_PROVIDER_ID = "internal_provider_id";
        public static final String COLUMN_POSTER_ART_URI = "poster_art_uri";
        public static final String COLUMN_POSTER_ART_ASPECT_RATIO = "poster_art_aspect_ratio";
        public static final String COLUMN_INTENT_URI = "intent_uri";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_CONTENT_ID = "content_id";
        public static final String COLUMN_LAST_PLAYBACK_POSITION_MILLIS = "last_playback_position_millis";
        public static final String COLUMN_DURATION_MILLIS = "duration_millis";
        public static final String COLUMN_LOGO_URI = "logo_uri";
    }

    public static final class PreviewPrograms extends PreviewProgramColumns {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
        public static final String _ID = "_id";
        public static final String COLUMN_CHANNEL_ID = "channel_id";
    }

    public static final class WatchNextPrograms extends PreviewProgramColumns {
        public static final Uri CONTENT_URI = TvContract.WatchNextPrograms.CONTENT_URI;
        public static final String _ID = "_id";
        public static final String COLUMN_PACKAGE_NAME = "package_name";
        public static final String COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS = "last_engagement_time_utc_millis";
        public static final String COLUMN_WATCH_NEXT_TYPE = "watch_next_type";
        public static final int WATCH_NEXT_TYPE_CONTINUE = 0;
    }
}
