// Stand-in for the platform's TV provider (authority android.media.tv), which a set-top box ships and
// the JVM does not have: an in-memory store of the rows that androidx.tvprovider and the program write
// (channels, programs, preview programs, watch-next programs), answering queries from those rows.
package com.android.providers.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TvProvider extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        String name = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        List<ContentValues> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The row id in the path (table/id), or -1. */
    private static long idOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) return -1;
        try {
            return Long.parseLong(segments.get(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Whether a row is selected by the uri: its id, and the channel / time-range query parameters. */
    private static boolean matches(Uri uri, ContentValues row) {
        long id = idOf(uri);
        if (id >= 0 && row.getAsLong("_id") != id) return false;
        String channel = uri.getQueryParameter("channel");
        if (channel != null && !channel.equals(row.getAsString("channel_id"))) return false;
        String start = uri.getQueryParameter("start_time");
        String end = uri.getQueryParameter("end_time");
        if (start != null && end != null) {
            Long rowStart = row.getAsLong("start_time_utc_millis");
            Long rowEnd = row.getAsLong("end_time_utc_millis");
            if (rowStart == null || rowEnd == null) return false;
            if (rowEnd < Long.parseLong(start) || rowStart > Long.parseLong(end)) return false;
        }
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : table(uri)) {
            if (matches(uri, row)) rows.add(row);
        }
        String[] columns = projection;
        if (columns == null) {
            Set<String> names = new LinkedHashSet<>();
            names.add("_id");
            for (ContentValues row : rows) names.addAll(row.keySet());
            columns = names.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // As the platform's provider does, a row belongs to the package that inserts it.
        if (!row.containsKey("package_name") && getContext() != null) {
            row.put("package_name", getContext().getPackageName());
        }
        long id = nextId++;
        row.put("_id", id);
        table(uri).add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Iterator<ContentValues> it = table(uri).iterator(); it.hasNext(); ) {
            if (matches(uri, it.next())) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        for (ContentValues row : table(uri)) {
            if (matches(uri, row)) {
                row.putAll(values);
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // The platform provider answers with the contract's MIME types; this stub always gives
        // null.
        return null;
    }

    /** Channel logos (channel/id/logo) are kept as files in the cache folder. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any uri maps to a cache file named by its second path segment; the platform provider
        // opens only a channel's logo path.
        File file = new File(getContext().getCacheDir(), "tv-logo-" + idOf(uri));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
