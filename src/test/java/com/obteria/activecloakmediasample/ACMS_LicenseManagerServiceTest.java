/*
 * Starts the licence service with an entitlement request for a protected HLS content. The log file
 * and the service's own state then show that the request went out and the service stopped itself.
 * Nothing is awaited: the log is read as soon as startCommand returns, so the request and its log
 * line must be done by then.
 */
package com.obteria.activecloakmediasample;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.obteria.activecloakmediasample.internal.data.ACMS_ContentDescriptor;
import com.obteria.activecloakmediasample.internal.log.ACMS_LogService;
import com.obteria.media.ActiveCloakUrlType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The licence service hands the entitlement or licence request of a protected content to the DRM
 * core through the agent, and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ACMS_LicenseManagerServiceTest {

    @Test
    public void entitlementRequestGoesToTheCoreAndTheServiceStops() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ACMS_ContentDescriptor cd = new ACMS_ContentDescriptor("Movie", "https://media.example/movie.m3u8",
                ActiveCloakUrlType.HLS, true, true);
        // The descriptor goes under the same key the downloader tests use, and the action extra
        // asks for an entitlement.
        Intent intent = new Intent(context, ACMS_LicenseManagerService.class)
                .putExtra(ACMS_LicenseManagerService.EXTRA_ACTION, ACMS_LicenseManagerService.ACQUIRE_ENTITLEMENT)
                .putExtra("com.obteria.activecloakmediasample.contentdescriptor", cd);

        ServiceController<ACMS_LicenseManagerService> controller =
                Robolectric.buildService(ACMS_LicenseManagerService.class, intent).create().startCommand(0, 1);

        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), ACMS_LogService.LOG_FILE).toPath()),
                StandardCharsets.UTF_8);
        // The assertion message is the whole log, so a failure shows what was actually written.
        assertTrue(log, log.contains("ENTITLEMENT request for https://media.example/movie.m3u8 sent."));
        // isStoppedBySelf is true only when the service called stopSelf itself, not when the test
        // stopped it.
        assertTrue(org.robolectric.Shadows.shadowOf(controller.get()).isStoppedBySelf());
    }
}
