// Stand-in for androidx.tvprovider:tvprovider (Program), which Maven Central does not serve: a TV
// program read from a cursor, with the getters the program calls.
package androidx.tvprovider.media.tv;

import android.database.Cursor;

public final class Program {
    private String title;
    private String description;
    private long startTimeUtcMillis = -1;
    private long endTimeUtcMillis = -1;

    /**
     * Reads only these four columns; the library's Program keeps every column of its projection.
     */
    public static Program fromCursor(Cursor cursor) {
        Program program = new Program();
        int index;
        if ((index = cursor.getColumnIndex("title")) >= 0) program.title = cursor.getString(index);
        if ((index = cursor.getColumnIndex("short_description")) >= 0) program.description = cursor.getString(index);
        if ((index = cursor.getColumnIndex("start_time_utc_millis")) >= 0 && !cursor.isNull(index)) program.startTimeUtcMillis = cursor.getLong(index);
        if ((index = cursor.getColumnIndex("end_time_utc_millis")) >= 0 && !cursor.isNull(index)) program.endTimeUtcMillis = cursor.getLong(index);
        return program;
    }

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public long getStartTimeUtcMillis() { return startTimeUtcMillis; }
    public long getEndTimeUtcMillis() { return endTimeUtcMillis; }
}
