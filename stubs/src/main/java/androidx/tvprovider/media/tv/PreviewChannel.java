// Stand-in for androidx.tvprovider:tvprovider (PreviewChannel), which Maven Central does not serve:
// a preview channel row of the TV provider with the members the program calls.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class PreviewChannel {
    final ContentValues values;

    PreviewChannel(ContentValues values) {
        this.values = values;
    }

    public long getId() {
        Long id = values.getAsLong("_id");
        return id == null ? -1 : id;
    }

    public String getInternalProviderId() {
        return values.getAsString("internal_provider_id");
    }

    public String getPackageName() {
        return values.getAsString("package_name");
    }

    public boolean isBrowsable() {
        Integer browsable = values.getAsInteger("browsable");
        return browsable != null && browsable == 1;
    }

    public CharSequence getDisplayName() {
        return values.getAsString("display_name");
    }

    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove("_id");
        return copy;
    }

    static PreviewChannel fromCursor(Cursor cursor) {
        // Keeps every non-null column, integers as Long and other types as String; the library
        // reads only the columns of its own projection.
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (cursor.isNull(i)) continue;
            if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) values.put(cursor.getColumnName(i), cursor.getLong(i));
            else values.put(cursor.getColumnName(i), cursor.getString(i));
        }
        return new PreviewChannel(values);
    }

    public static final class Builder {
        private final ContentValues values;
        Uri logo;

        public Builder() {
            values = new ContentValues();
            values.put("type", TvContractCompat.Channels.TYPE_PREVIEW);
        }

        public Builder(PreviewChannel other) {
            values = new ContentValues(other.values);
        }

        public Builder setLogo(Uri logo) { this.logo = logo; return this; }
        public Builder setInternalProviderId(String id) { values.put("internal_provider_id", id); return this; }
        public Builder setAppLinkIntentUri(Uri uri) { values.put("app_link_intent_uri", uri == null ? null : uri.toString()); return this; }
        public Builder setDisplayName(CharSequence name) { values.put("display_name", name == null ? null : name.toString()); return this; }
        public Builder setDescription(CharSequence text) { values.put("description", text == null ? null : text.toString()); return this; }
        public Builder setInternalProviderFlag1(long flag) { values.put("internal_provider_flag1", flag); return this; }
        public Builder setInternalProviderFlag2(long flag) { values.put("internal_provider_flag2", flag); return this; }
        public Builder setInternalProviderFlag3(long flag) { values.put("internal_provider_flag3", flag); return this; }

        public PreviewChannel build() {
            if (!values.containsKey("display_name") || !values.containsKey("app_link_intent_uri")) {
                throw new IllegalStateException("Need channel name and app link intent uri for a preview channel");
            }
            PreviewChannel channel = new PreviewChannel(new ContentValues(values));
            channel.logo = logo;
            return channel;
        }
    }

    Uri logo;
}
