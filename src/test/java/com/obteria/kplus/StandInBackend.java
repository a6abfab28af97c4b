package com.obteria.kplus;

import android.os.Looper;

import com.obteria.kplus.standin.BackendStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one backend stand-in (stubs/backend) for the JVM, on a port kept for the run, with
 * the app pointed at it through the kplus.api.baseUrl setting (read once by RestClient).
 */
public final class StandInBackend {

    private static BackendStandIn standIn;

    private StandInBackend() {
    }

    private static Object testApplication;

    /** The stand-in, started if it is not running. */
    public static synchronized BackendStandIn start() throws IOException {
        if (RuntimeEnvironment.getApplication() != testApplication) {
            testApplication = RuntimeEnvironment.getApplication();
            dropAnswersOfEarlierTests();
        }
        if (standIn == null) {
            File data = new File("stubs/backend").isDirectory() ? new File("stubs/backend") : new File("../stubs/backend");
            standIn = new BackendStandIn(data);
            String baseUrl = System.getProperty("kplus.api.baseUrl");
            standIn.start(baseUrl == null ? 0 : Integer.parseInt(baseUrl.replaceAll(".*:(\\d+)/.*", "$1")));
            System.setProperty("kplus.api.baseUrl", standIn.getBaseUrl());
            System.setProperty("kplus.search.baseUrl", standIn.getBaseUrl());
        }
        return standIn;
    }

    /**
     * The VOD calls an earlier test's screens left on their way answer on the main looper (as on
     * Android); lets them arrive and drops them, so that they do not run in this test.
     */
    private static void dropAnswersOfEarlierTests() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
    }

    /** Stops the stand-in, keeping its port for the next start. */
    public static synchronized void stop() {
        if (standIn != null) {
            standIn.stop();
            standIn = null;
        }
    }

    /** Runs the main looper until the condition holds (the app's REST answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
