/*
 * Consumes exactly one JSON object from the reader and leaves it after the closing brace, so a
 * caller can go on to the next value.
 */
package previews;

import android.util.JsonReader;

import java.io.IOException;

import app.pelvotia.Asset;

/**
 * Reads one asset of a launcher row: {"id", "title", "image", "type"}; unknown names are skipped.
 */
public final class PreviewAssets {
    private PreviewAssets() {}

    public static Asset read(JsonReader reader) throws IOException {
        String id = null, title = null, image = null, type = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id": id = reader.nextString(); break;
                case "title": title = reader.nextString(); break;
                case "image": image = reader.nextString(); break;
                case "type": type = reader.nextString(); break;
                // The value of an unknown name is skipped whole, objects and arrays included.
                default: reader.skipValue();
            }
        }
        reader.endObject();
        // id, title and image are required. For example, {"id":"a","title":"t"} throws, while a
        // missing type becomes an empty string.
        if (id == null || title == null || image == null) {
            throw new IOException("asset without id, title or image");
        }
        return new Asset(id, title, image, type == null ? "" : type);
    }
}
