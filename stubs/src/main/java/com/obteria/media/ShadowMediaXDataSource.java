// Stand-in for the native half of the DRM SDK's MediaXDataSource (the decrypting data source of
// the native player, absent here): Robolectric runs these members in place of its native methods.
// It keeps the opened path; the native player stand-in reads its own data source.
package com.obteria.media;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.obteria.media.MediaXDataSource", isInAndroidSdk = false)
public class ShadowMediaXDataSource {

    private String path;

    public String getPath() {
        return path;
    }

    @Implementation
    protected static void native_initIDs() {
    }

    @Implementation
    protected void native_open(String path, String decryptionKey) {
        this.path = path;
    }

    @Implementation
    protected void native_close() {
        path = null;
    }

    @Implementation
    protected void native_shutdown() {
        path = null;
    }
}
