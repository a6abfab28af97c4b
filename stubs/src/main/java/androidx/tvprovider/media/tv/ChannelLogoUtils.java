// Stand-in for androidx.tvprovider:tvprovider (ChannelLogoUtils), which Maven Central does not serve:
// copies a logo into the TV provider's logo file of a channel.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;

public final class ChannelLogoUtils {
    private ChannelLogoUtils() {}

    public static boolean storeChannelLogo(Context context, long channelId, Uri logoUri) {
        // Copies the raw bytes; the library decodes the image and stores it as a PNG bitmap.
        try (InputStream in = context.getContentResolver().openInputStream(logoUri);
             OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            if (in == null || out == null) return false;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
