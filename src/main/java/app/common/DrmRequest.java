/*
 * Immutable holder of one request's DRM parameters, all set once by the constructor. Nothing here
 * checks the system name or the url, and flags is stored exactly as given.
 */
package app.common;

/**
 * DRM parameters of one playback request: the system ("Widevine" or "PlayReady"), the license
 * server url and the custom data sent with license requests.
 */
public final class DrmRequest {
    public final String drmSystem;
    public final String licenseUrl;
    public final String customData;
    public final int flags;

    public DrmRequest(String drmSystem, String licenseUrl, String customData, int flags) {
        this.drmSystem = drmSystem;
        this.licenseUrl = licenseUrl;
        this.customData = customData;
        this.flags = flags;
    }
}
