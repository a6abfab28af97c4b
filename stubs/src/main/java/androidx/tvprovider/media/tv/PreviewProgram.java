// Stand-in for androidx.tvprovider:tvprovider (PreviewProgram), which Maven Central does not serve:
// a preview program row with the builder members the program calls.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.net.Uri;

public final class PreviewProgram {
    final ContentValues values;

    PreviewProgram(ContentValues values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return "PreviewProgram{" + values + "}";
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setContentId(String id) { values.put("content_id", id); return this; }
        public Builder setTitle(String title) { values.put("title", title); return this; }
        public Builder setPosterArtUri(Uri uri) { values.put("poster_art_uri", uri == null ? null : uri.toString()); return this; }
        public Builder setPosterArtAspectRatio(int ratio) { values.put("poster_art_aspect_ratio", ratio); return this; }
        public Builder setType(int type) { values.put("type", type); return this; }
        public Builder setChannelId(long channelId) { values.put("channel_id", channelId); return this; }
        public Builder setIntentUri(Uri uri) { values.put("intent_uri", uri == null ? null : uri.toString()); return this; }

        public PreviewProgram build() {
            if (!values.containsKey("channel_id")) {
                throw new IllegalStateException("Need channel id for a preview program");
            }
            return new PreviewProgram(new ContentValues(values));
        }
    }
}
