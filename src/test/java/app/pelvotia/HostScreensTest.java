/*
 * Robolectric tests cover the host's secondary screens and hooks: the offline screen's retry, the
 * DVB scan screen's fragment, the HDMI audio plug receiver, the exit listener and the back-button
 * dialog. The receiver, exit and back tests start the full-screen host through HostTestSupport, so
 * they see what that screen sets up when it is created. The exit test installs its own
 * SecurityManager only around the click and restores the previous one in finally.
 */
package app.pelvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.obteria.kplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dvbscan.DvbScanActivity;
import tv.norvator.htmlapp.NoNetworkActivity;
import tv.norvator.htmlapp.dvb.ScanFragment;

/** The host's other screens, its receivers and its exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HostScreensTest {

    @Test
    public void noNetworkScreenGoesBackOnRetry() {
        NoNetworkActivity activity = Robolectric.buildActivity(NoNetworkActivity.class).setup().get();
        ((Button) activity.findViewById(R.id.no_network_retry)).performClick();
        // Retry only needs to finish the offline screen, which returns to whatever screen opened
        // it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dvbScanScreenHostsTheScanFragment() {
        DvbScanActivity activity = Robolectric.buildActivity(DvbScanActivity.class).setup().get();
        // The scan fragment must be the first fragment attached once setup has run.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ScanFragment);
    }

    @Test
    public void hdmiAudioPlugReceiverIsRegisteredWithTheScreen() {
        HostTestSupport host = new HostTestSupport();
        Application app = RuntimeEnvironment.getApplication();
        // This scans every receiver registered on the application for an HdmiAudioPlugReceiver
        // whose filter includes the HDMI audio plug action.
        boolean registered = shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof HdmiAudioPlugReceiver
                        && w.intentFilter.hasAction(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        assertTrue(registered);
        // A plugged state of 1 is broadcast, and the looper is idled so the receiver has run
        // before the check.
        host.activity.sendBroadcast(new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG).putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1));
        host.idle();
        // isDolbyAtmosSupported is still expected to be false after the plug event.
        assertTrue(!host.bridge.isDolbyAtmosSupported());
    }

    /**
     * Exit leaves the app: the task is finished before the process ends. The test's security
     * manager turns the process exit into an exception, so the test run goes on.
     */
    @Test
    @SuppressWarnings("removal")
    public void exitFinishesTheTaskThenEndsTheProcess() {
        HostTestSupport host = new HostTestSupport();
        SecurityManager previous = System.getSecurityManager();
        // Both checkPermission overrides allow everything, so installing this manager and the rest
        // of the test are not blocked; only checkExit is changed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkPermission(java.security.Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops System.exit before the JVM ends. The status goes into the
                // message so the test can check it was 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SecurityException exit = org.junit.Assert.assertThrows(SecurityException.class,
                    () -> new ExitClickListener(host.activity).onClick(null, AlertDialog.BUTTON_POSITIVE));
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restoring the old manager in finally matters even when an assertion fails; otherwise
            // every later exit call in this JVM would throw.
            System.setSecurityManager(previous);
        }
        // isFinishing is read only after the exit attempt threw, so the finish call must come
        // earlier in onClick.
        assertTrue(host.activity.isFinishing());
    }

    /** Back without a page key callback asks before leaving; the exit button (which ends the process) is not pressed here. */
    @Test
    public void backAsksBeforeLeaving() {
        HostTestSupport host = new HostTestSupport();
        host.activity.onBackPressed();
        // getLatestDialog is cast to the AppCompat AlertDialog, so a dialog built with the
        // platform class would fail the cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The check compares against the app's own html_exit string rather than literal text, so
        // it holds in any locale.
        assertEquals(host.activity.getString(R.string.html_exit),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
