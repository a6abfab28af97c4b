// Part of the stand-in for the ActiveCloak DRM SDK's native core: the handle of an opened session.
package com.obteria.media;

public class SessionHandle {

    private final long handle;
    private final String url;

    public SessionHandle(long handle, String url) {
        this.handle = handle;
        this.url = url;
    }

    public long getHandle() {
        return handle;
    }

    public String getUrl() {
        return url;
    }
}
