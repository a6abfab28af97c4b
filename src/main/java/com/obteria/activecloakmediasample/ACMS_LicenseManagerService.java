/*
 * A started service that makes one request per start command and then stops. It builds an agent,
 * has the agent send the request itself, logs whether it went out, and stops for that start id.
 * Nothing is bound and no result goes back to the starter, so the log is the only trace.
 */
package com.obteria.activecloakmediasample;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obteria.activecloakmediasample.internal.data.ACMS_ContentDescriptor;
import com.obteria.activecloakmediasample.internal.log.ACMS_LogService;
import com.obteria.media.ActiveCloakAgent;
import com.obteria.media.ActiveCloakDeviceIdChangedListener;
import com.obteria.media.ActiveCloakSendUrlRequestReason;

/**
 * Acquires the licence (or, for SKE content, the entitlement) of a protected content that is
 * being downloaded: the request goes to the DRM core through the agent, with the agent's headers.
 */
public class ACMS_LicenseManagerService extends Service {
    static final String EXTRA_ACTION = "com.obteria.activecloakmediasample.licensemanager";
    static final String ACQUIRE_ENTITLEMENT = "com.obteria.activecloakmediasample.licensemanager.AcquireEntitlement";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            ACMS_ContentDescriptor cd = intent.getParcelableExtra("com.obteria.activecloakmediasample.contentdescriptor");
            // Only an EXTRA_ACTION equal to ACQUIRE_ENTITLEMENT asks for the entitlement; any
            // other value, or none, asks for the licence.
            ActiveCloakSendUrlRequestReason reason = ACQUIRE_ENTITLEMENT.equals(intent.getStringExtra(EXTRA_ACTION))
                    ? ActiveCloakSendUrlRequestReason.ENTITLEMENT : ActiveCloakSendUrlRequestReason.LICENSE;
            try {
                ActiveCloakAgent agent = new ActiveCloakAgent(this, new ActiveCloakDeviceIdChangedListener() {
                    @Override
                    public void deviceIdChanged(String prevDeviceId, String newDeviceId) {
                    }
                });
                boolean sent = agent.defaultSendUrlRequest(reason, cd.getUrl(), agent.getHttpHeaders(), null);
                ACMS_LogService.writeToLog(getApplicationContext(), reason + " request for " + cd.getUrl() + (sent ? " sent." : " not sent."));
            } catch (Exception e) {
                // A missing descriptor extra fails on cd.getUrl() and is logged here like any
                // other exception.
                ACMS_LogService.writeToLog(getApplicationContext(), "Exception acquiring " + reason + ": " + e.getMessage());
            }
        }
        // stopSelf(startId) stops the service only if no later start has arrived, so overlapping
        // requests each finish; START_NOT_STICKY keeps a killed service from restarting.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
