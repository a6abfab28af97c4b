/*
 * Streams a JSON playback request into a MediaUrl with JsonReader, one field at a time. parse
 * reads the top object and hands the "drm" and "smartLibMetadata" objects to their readers. Each
 * reader consumes its object completely so the outer loop continues at the right token. An
 * explicit null is skipped, and the field keeps its default.
 */
package mediaurl;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

import app.pelvotia.DrmInfo;
import app.pelvotia.MediaUrl;
import app.pelvotia.SmartLibMetadata;
import app.pelvotia.SmartLibParam;

/**
 * Reads a playback request sent by the page: {"url", "videoType", "drm": {"system", "laurl",
 * "customData"}, "smartLibMetadata": {"params": [{"key", "value"}], "ssaiEnabled"},
 * "initialPosition"}. Unknown names are skipped; only "url" is required.
 */
public final class MediaUrlParser {
    private MediaUrlParser() {}

    /**
     * The reader must be positioned at the request object; when this returns, the object, closing
     * brace included, is consumed.
     */
    public static MediaUrl parse(JsonReader reader) throws IOException {
        String url = null;
        // Defaults: videoType 0 when absent, the others null.
        int videoType = 0;
        DrmInfo drm = null;
        SmartLibMetadata metadata = null;
        Long initialPosition = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A null value is consumed and ignored, so "url": null counts as no url.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            // When a name repeats, the later value wins.
            switch (name) {
                case "url": url = reader.nextString(); break;
                case "videoType": videoType = reader.nextInt(); break;
                case "drm": drm = readDrm(reader); break;
                case "smartLibMetadata": metadata = readMetadata(reader); break;
                case "initialPosition": initialPosition = reader.nextLong(); break;
                // skipValue also skips nested objects and arrays whole, so unknown fields of any
                // shape are safe to pass over.
                default: reader.skipValue();
            }
        }
        reader.endObject();
        // This is checked only after the whole object is read; the reader is then already past it.
        if (url == null) {
            throw new IOException("playback request without url");
        }
        return new MediaUrl(url, videoType, drm, metadata, initialPosition);
    }

    private static DrmInfo readDrm(JsonReader reader) throws IOException {
        // Any of the three may stay null if absent or null in the input.
        String system = null, laurl = null, customData = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue; }
            switch (name) {
                case "system": system = reader.nextString(); break;
                case "laurl": laurl = reader.nextString(); break;
                case "customData": customData = reader.nextString(); break;
                default: reader.skipValue();
            }
        }
        reader.endObject();
        return new DrmInfo(system, laurl, customData);
    }

    private static SmartLibMetadata readMetadata(JsonReader reader) throws IOException {
        // Raw list of SmartLibParam entries, in array order.
        ArrayList params = new ArrayList();
        Boolean ssaiEnabled = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Only a real boolean is taken: "ssaiEnabled": "true" is a string, so it is skipped
            // and the value stays null.
            if (name.equals("ssaiEnabled") && reader.peek() == JsonToken.BOOLEAN) {
                ssaiEnabled = reader.nextBoolean();
            } else if (name.equals("params") && reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // Both start null, so an entry without "key" or "value" keeps null there.
                    String key = null, value = null;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String field = reader.nextName();
                        if (field.equals("key")) key = reader.nextString();
                        else if (field.equals("value")) value = reader.nextString();
                        else reader.skipValue();
                    }
                    reader.endObject();
                    // Every entry is added, even one with neither key nor value.
                    params.add(new SmartLibParam(key, value));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new SmartLibMetadata(params, ssaiEnabled);
    }
}
