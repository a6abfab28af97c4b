/*
 * Checks that the manifest creates ApplicationKPlus with a static context and a device id, and
 * that foreground tracking follows the activity lifecycle. The second test subscribes this test
 * object to the Otto bus and posts an event while no activity is in the foreground. It then drives
 * ActivitySplash through create, start and resume, checking that the event is held until the
 * activity has resumed and the main looper has run.
 */
package com.obteria.kplus.application;

import android.os.Looper;

import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.ActivitySplash;
import com.obteria.kplus.otto.OttoBusManager;
import com.obteria.kplus.utility.UtilitySharedPreference;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationKPlusTest {

    /**
     * Collects every String event the bus delivers to this object, in the order they arrive.
     */
    private final List<String> received = new ArrayList<>();

    /**
     * Otto finds this method through the annotation and calls it for String events once the object
     * is registered.
     */
    @Subscribe
    public void onEvent(String event) {
        received.add(event);
    }

    @Test
    public void createdFromManifestWithDeviceIdAndContext() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationKPlus);
        assertEquals(RuntimeEnvironment.getApplication(), ApplicationKPlus.getContext());
        assertNotNull(UtilitySharedPreference.getDeviceId());
        // No activity exists yet, so the application is expected to report that it is in the
        // background.
        assertFalse(ApplicationKPlus.getContext().isIsInForeground());
    }

    @Test
    public void eventsQueuedInBackgroundAreDeliveredWhenAnActivityComesToForeground() throws Exception {
        StandInBackend.start();
        OttoBusManager.getInstance().register(this);
        try {
            // Posted while in the background, so the event must not reach the subscriber yet.
            OttoBusManager.getInstance().postEvent("queued");
            assertTrue(received.isEmpty());

            // After start() the app already counts as in the foreground, but the event is still
            // held until resume.
            ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).create().start();
            assertTrue(ApplicationKPlus.getContext().isIsInForeground());
            assertTrue(received.isEmpty());
            splash.resume();
            // The held event is delivered through the main looper, so it must be idled before the
            // event shows up.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("queued", received.get(0));

            // Pausing and stopping the only activity should return the app to the background
            // state.
            splash.pause().stop();
            assertFalse(ApplicationKPlus.getContext().isIsInForeground());
        } finally {
            // Unregisters even when an assertion fails, so this object does not stay subscribed to
            // the shared bus and catch later tests' events.
            OttoBusManager.getInstance().unregister(this);
        }
    }
}
