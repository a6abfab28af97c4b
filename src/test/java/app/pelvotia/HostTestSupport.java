/*
 * A test helper builds the full-screen host activity from an ACTION_MAIN intent and keeps its
 * controller, activity and JS bridge. Before any test runs a command, it registers the page
 * callback name. Tests call idle to run posted main-looper work and lastScript to read the last
 * JavaScript evaluated in the host's WebView.
 */
package app.pelvotia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tv.norvator.htmlapp.FullscreenActivity;

/** Starts the host screen and reads what it sent to the page. */
final class HostTestSupport {
    final ActivityController<FullscreenActivity> controller;
    final FullscreenActivity activity;
    final NorvatorJsBridge bridge;

    HostTestSupport() {
        controller = Robolectric.buildActivity(FullscreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        bridge = activity.getBridge();
        // The page registers its event callback first, as index.html does.
        bridge.setCallback("onNative");
        // Idling after setCallback runs anything the set-up posted, so every test starts from a
        // settled main looper.
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last script the host ran in the page. */
    String lastScript() {
        // The looper is idled first, so scripts posted to the main looper have been evaluated
        // before the last one is read.
        idle();
        return shadowOf(activity.getWebView()).getLastEvaluatedJavascript();
    }
}
