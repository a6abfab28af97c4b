/*
 * Orders media formats by ascending bitrate, returning the difference of the two bitrates as the
 * result.
 */
package app.pelvotia;

import androidx.media3.common.Format;

import java.util.Comparator;

public final class BitrateComparator implements Comparator<Object> {
    public final int compare(Object obj, Object obj2) {
        return Integer.valueOf(((Format) obj).bitrate - ((Format) obj2).bitrate);
    }
}
