/*
 * Keeps a single BackendStandIn for the JVM and points the app at it by writing its base URL into
 * system properties. start is synchronized and does nothing new on repeat calls, except when
 * Robolectric has created a new application for a new test. In that case it drops the main
 * looper's pending messages and the player engine cache left by the previous test. stop discards
 * the instance but leaves the properties set, so the next start parses the port from
 * kplus.api.baseUrl and binds the same one. waitFor is how every helper waits for asynchronous
 * answers.
 */
package com.obteria.kplus;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obteria.kplus.activity.ActivityLogin;
import com.obteria.kplus.activity.ActivitySplash;

import com.obteria.kplus.standin.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one backend stand-in (stubs/backend) for the JVM, on a port kept for the run, with
 * the app pointed at it through the kplus.api.baseUrl and kplus.search.baseUrl settings.
 */
public final class StandInBackend {

    /**
     * This is null while nothing is running, and is otherwise shared by all tests in the JVM.
     */
    private static BackendStandIn standIn;

    private StandInBackend() {
    }

    /**
     * Holds the application of the test that last called start, so a different application shows
     * that a new test has begun.
     */
    private static Object testApplication;

    /** The stand-in, started if it is not running. */
    public static synchronized BackendStandIn start() throws IOException {
        if (RuntimeEnvironment.getApplication() != testApplication) {
            testApplication = RuntimeEnvironment.getApplication();
            dropAnswersOfEarlierTests();
            // nor are their players closed: the DRM layer's process-wide engine cache would hand a
            // player built on that test's application (with its headset receiver) to this test's screens
            org.robolectric.util.ReflectionHelpers.setStaticField(com.obteria.media.PlayerEngine.class, "engineCache", null);
        }
        if (standIn == null) {
            // The path is relative to the working directory, so this works whether the run starts
            // in the project directory or one level below it.
            File data = new File("stubs/backend").isDirectory() ? new File("stubs/backend") : new File("../stubs/backend");
            standIn = new BackendStandIn(data);
            String baseUrl = System.getProperty("kplus.api.baseUrl");
            int port = baseUrl == null ? 0 : Integer.parseInt(baseUrl.replaceAll(".*:(\\d+)/.*", "$1"));
            // Tries up to 101 times, 100 ms apart, which is about ten seconds, before the
            // BindException is rethrown.
            for (int attempt = 0; ; attempt++) {
                try {
                    standIn.start(port);
                    break;
                } catch (BindException e) {
                    // the port of a stand-in just stopped may not be free yet
                    if (attempt == 100) {
                        throw e;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException interrupted) {
                        // An interrupt during the pause is reported as an IOException, which fits
                        // start's throws clause.
                        throw new IOException(interrupted);
                    }
                }
            }
            // The properties are set only after a successful bind. Because getBaseUrl carries the
            // port actually bound, a port picked from 0 is reused on later restarts.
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
            // The 300 ms pause gives answers to requests still in flight time to be posted before
            // the queue is reset.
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
            // Clearing the field lets the next start create and bind a new instance, while the
            // port stays recorded in the properties.
            standIn = null;
        }
    }

    /** Loads the config through the launcher, then signs in through the login screen. */
    public static void logIn(String email, String password) throws Exception {
        start();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        waitFor(splash::isFinishing);
        // The "from" extra is set to LIVE_TV, unlike StandInLogin, which starts the login screen
        // with an empty intent.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, new Intent().putExtra("from", "LIVE_TV")).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_edit_text_email)).setText(email);
        ((EditText) login.findViewById(R.id.activity_login_edit_text_password)).setText(password);
        login.findViewById(R.id.activity_login_button).performClick();
        // Success finishes the login screen and an error shows a popup, so waiting for either one
        // means a refused login does not time out here. The caller must check which outcome
        // happened.
        waitFor(() -> login.isFinishing() || login.isPopupVisible());
    }

    /** Runs the main looper until the condition holds (the app's REST answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds from the first check.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before the first idle, so a condition that already holds
        // returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Each round runs what is due on the main looper, then sleeps 20 ms so background
            // threads can post their answers.
            Thread.sleep(20);
        }
    }
}
