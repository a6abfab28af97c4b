/*
 * Checks that AppStateManager feeds network and process-lifecycle changes into the current session
 * report. Each test initialises SmartLib and opens a streaming session, since the values are read
 * from that session's report. The network test sets Robolectric's connectivity state and calls the
 * manager's receiver directly. It then waits on the manager's private scheduler so the first poll
 * finishes before the network changes. The lifecycle test drives the process LifecycleRegistry by
 * hand. Because reports update asynchronously, reported() polls until a value appears.
 */
package tv.zenmetor.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;

import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.manager.AppStateManager;

@RunWith(RobolectricTestRunner.class)
public class AppStateManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SmartLib.getInstance().init(context, "config", "account", "customer");
        SmartLib.getInstance().createStreamingSession();
    }

    @After
    public void tearDown() {
        SmartLib.getInstance().release();
        CoreEngine.getInstance().release();
        SmartLib.instance = null;
    }

    /**
     * Polls the report every 20 ms for up to 5 s until key holds the expected value, then returns
     * whatever is there, so a timeout shows up as a failed equality in the caller.
     */
    private Object reported(String key, Object expected) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!expected.equals(SmartLib.getInstance().getSessionReport().values.get(key)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return SmartLib.getInstance().getSessionReport().values.get(key);
    }

    @Test
    public void networkChangesAreReportedToTheSession() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected ethernet network; the receiver is then called directly
        // with a null intent instead of a system broadcast.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        SmartLib.getInstance().appStateManager.onReceive(context, null);
        // The connected ethernet network is reported as networkType 30.
        assertEquals(30L, reported("networkType", 30L));
        // onReceive starts a poll at once on the manager's scheduler; let it read the network before it changes.
        Field scheduler = AppStateManager.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        ((ExecutorService) scheduler.get(SmartLib.getInstance().appStateManager)).submit(() -> { }).get();

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.DISCONNECTED));
        SmartLib.getInstance().appStateManager.onReceive(context, null);
        // After the disconnect the type drops to 0, and appEvents must hold both the availability
        // event with its type and the loss.
        assertEquals(0L, reported("networkType", 0L));
        List<?> events = (List<?>) SmartLib.getInstance().getSessionReport().values.get("appEvents");
        assertTrue(events.toString(), events.contains("networkAvailable(30)") && events.contains("networkLost"));
    }

    @Test
    public void processLifecycleMovesAppStateBetweenBackgroundAndForeground() throws Exception {
        // Runs anything waiting on the main looper before lifecycle events are sent.
        shadowOf(Looper.getMainLooper()).idle();
        LifecycleRegistry lifecycle = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_START is sent first so the registry really reaches STARTED; an ON_STOP from CREATED
        // would not change the state, and no observer would be told.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        assertEquals("background", reported("appState", "background"));

        // Returning to STARTED must switch appState back to foreground; the device type in this
        // environment is reported as smartphone.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertEquals("foreground", reported("appState", "foreground"));
        assertEquals("smartphone", SmartLib.getInstance().getSessionReport().values.get("deviceType"));
    }
}
