/*
 * Sends Widevine licence and provisioning requests over HTTP through an inner HttpMediaDrmCallback
 * and adds an asset id header to key requests.
 */
package app.player.ui;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.UUID;

/** Widevine licence requests of one asset go to its licence address (which carries the session). */
public class DrmLicenseCallback implements MediaDrmCallback {
    private final HttpMediaDrmCallback http;

    public DrmLicenseCallback(HttpDataSource.Factory dataSourceFactory, String licenseUrl, String assetId) {
        // The true argument forces licenseUrl for every key request, even one that names a
        // different licence server.
        http = new HttpMediaDrmCallback(licenseUrl, true, dataSourceFactory);
        // The header is fixed at construction, so one callback serves exactly one asset. A new
        // asset needs a new callback.
        http.setKeyRequestProperty("X-Asset-Id", assetId);
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        // Provisioning is delegated unchanged; HttpMediaDrmCallback sends its key request
        // properties, including the asset header, only with key requests.
        return http.executeProvisionRequest(uuid, request);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        return http.executeKeyRequest(uuid, request);
    }
}
