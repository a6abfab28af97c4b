/*
 * Tests the bridge commands that reach outside the page: listing launchable TV apps, starting
 * activities and settings screens, opening an app or the store for a result, finishing the screen
 * and reloading the start page. Each test builds its own HostTestSupport, so the started intents
 * and the last script sent to the page never carry over between tests. Shadow package manager
 * entries play the part of installed apps. ShadowActivity captures each intent the bridge starts
 * and can feed a result back. That result is how the reports to the page become visible through
 * host.lastScript().
 */
package app.pelvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Other apps and navigation commands. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppCommandsTest {

    @Test
    public void appsListHoldsTheInstalledLeanbackApps() throws Exception {
        HostTestSupport host = new HostTestSupport();
        ComponentName component = new ComponentName("com.example.player", "com.example.player.Main");
        // The component must be known to the shadow package manager before a filter can be
        // attached to it, which is why the test declares throws Exception.
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        // Only a MAIN activity with the leanback launcher category is added, so the apps list is
        // expected to hold exactly this one entry.
        filter.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(component, filter);

        // getAppsList answers with JSON text, which is parsed here so each field can be checked on
        // its own.
        JSONArray apps = new JSONArray(host.bridge.getAppsList(true));
        assertEquals(1, apps.length());
        JSONObject app = apps.getJSONObject(0);
        assertEquals("com.example.player", app.getString("package"));
        assertEquals("com.example.player.Main", app.getString("activity"));
        // The icon travels as a PNG data URI inside the JSON, so only its prefix is checked and
        // not the encoded bytes.
        assertTrue(app.getString("icon").startsWith("data:image/png;base64,"));
        // Nothing was registered under this package name, so the installed check must be false.
        assertFalse(host.bridge.isTargetAppInstalled("com.example.missing"));
    }

    @Test
    public void launchCommandsStartTheRequestedActivities() {
        HostTestSupport host = new HostTestSupport();
        ShadowActivity shadow = shadowOf(host.activity);
        host.bridge.launchApp("com.example.player", "com.example.player.Main");
        // getNextStartedActivity takes intents in the order they were started, so each assertion
        // checks the intent of the call just above it.
        assertEquals("com.example.player.Main", shadow.getNextStartedActivity().getComponent().getClassName());
        host.bridge.startActivity("com.example.other", "com.example.other.Main");
        assertEquals("com.example.other", shadow.getNextStartedActivity().getComponent().getPackageName());
        // The one-argument form starts by action rather than by an explicit component, so the
        // action is checked instead of a class name.
        host.bridge.startActivity(Settings.ACTION_WIFI_SETTINGS);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadow.getNextStartedActivity().getAction());
        host.bridge.openSystemSettings();
        assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
        host.bridge.openUsageAccess();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadow.getNextStartedActivity().getAction());
        host.bridge.openSystemNotifications();
        assertEquals("com.android.tv.NOTIFICATIONS_PANEL", shadow.getNextStartedActivity().getAction());
    }

    /** An app opened inside the portal reports back when the user returns from it. */
    @Test
    public void openAppInAppReportsTheReturnToThePage() throws Exception {
        HostTestSupport host = new HostTestSupport();
        // The answer is JSON with isOk and appExists flags; the deep link given here becomes the
        // data of the started intent.
        JSONObject answer = new JSONObject(host.bridge.openAppInApp("com.example.player", "player://watch/1"));
        assertTrue(answer.getBoolean("isOk"));
        assertTrue(answer.getBoolean("appExists"));
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Uri.parse("player://watch/1"), started.intent.getData());
        // Request code 1 is how the activity later matches the result to this launch.
        assertEquals(1, started.requestCode);
        // Handing the result back to the activity is the step that triggers the
        // returnFromExternalApp callback with a null payload.
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("onNative(\"activity\",\"returnFromExternalApp\",null)", host.lastScript());
    }

    @Test
    public void openStoreOpensTheStoreWhenOneIsInstalled() {
        HostTestSupport host = new HostTestSupport();
        host.bridge.openStore("com.example.player");
        // No activity handles market links yet, so openStore starts nothing and the queue stays
        // empty.
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());

        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A VIEW filter for the market scheme with the DEFAULT category makes the store intent
        // resolvable, so the second call starts it.
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(store, filter);
        host.bridge.openStore("com.example.player");
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals("market://details?id=com.example.player", started.intent.getDataString());
        // Even a cancelled result is reported back to the page as openStore, so the page learns of
        // the return whatever the outcome.
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("onNative(\"activity\",\"openStore\",null)", host.lastScript());
    }

    @Test
    public void leavingThePortalFinishesTheScreen() {
        HostTestSupport host = new HostTestSupport();
        host.bridge.startNewApp("com.example.player", "player://home");
        assertEquals("player://home", shadowOf(host.activity).getNextStartedActivity().getDataString());
        // startNewApp both starts the other app and finishes the portal screen in the same call.
        assertTrue(host.activity.isFinishing());

        // A fresh host is used because the first activity is already finishing.
        HostTestSupport other = new HostTestSupport();
        other.bridge.leavePortal();
        assertTrue(other.activity.isFinishing());
    }

    @Test
    public void goToIdxLoadsTheStartPageAgain() {
        HostTestSupport host = new HostTestSupport();
        // Another page is loaded first, so the later assertion proves that goToIdx replaced it.
        host.activity.getWebView().loadUrl("https://static.vendor.example/assets/androidtv/other.html");
        host.bridge.goToIdx();
        // The reload is posted to the main looper, and idling runs it before the last loaded URL
        // is read.
        host.idle();
        assertEquals(tv.norvator.htmlapp.FullscreenActivity.Companion.getSTART_URL(),
                shadowOf(host.activity.getWebView()).getLastLoadedUrl());
    }
}
