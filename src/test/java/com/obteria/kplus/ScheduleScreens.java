/*
 * Starts the app the way a launcher does and offers the small steps that tests of the schedule,
 * detail and search screens repeat. startSplash sets the default time zone to UTC, starts the
 * backend, clears any stored login and runs the splash until it finishes. startMenu then builds
 * the menu from the intent that splash started, so the splash must finish first. search, choose
 * and row act on views already on screen, and they idle the main looper or force a layout so that
 * the effects can be checked right after the call. logIn writes a session straight into
 * SessionManager without any request.
 */
package com.obteria.kplus;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.activity.ActivitySplash;
import com.obteria.kplus.model.api.authentication.Authentication;
import com.obteria.kplus.model.api.validate.token.ValidateTokenResponse;
import com.obteria.kplus.session.SessionManager;

import org.robolectric.Robolectric;

import java.util.TimeZone;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the broadcast schedule, program detail and search screens: starts the app from
 * the launcher against the backend stand-in, and reaches the rows of lists.
 */
public final class ScheduleScreens {

    private ScheduleScreens() {
    }

    /** Runs the splash (config from the stand-in) and opens the menu it starts. */
    public static ActivityController<ActivityMenu> startMenu() throws Exception {
        ActivitySplash splash = startSplash();
        // The menu is built from the exact intent the splash started, so any extras the splash
        // passed reach the menu as in a real launch.
        return Robolectric.buildActivity(ActivityMenu.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /**
     * Runs the splash only, so that the config is loaded and the clock synchronised. The device
     * is in UTC, as the stand-in's guide (slots counted from midnight UTC) is.
     */
    public static ActivitySplash startSplash() throws Exception {
        // The time zone is set before anything runs, so every time the splash or later screens
        // format uses UTC, as the backend's guide slots do.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        StandInBackend.start();
        // Clearing the stored login makes each start begin logged out, whatever an earlier test
        // left in the singleton session.
        SessionManager.getInstance().clearUserLoginDetails();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The splash finishes itself when its work is done, and waitFor runs the main looper until
        // then or fails after 15 seconds.
        StandInBackend.waitFor(splash::isFinishing);
        return splash;
    }

    /** Types the text in a search screen's box and sends it with the keyboard's search key. */
    public static void search(android.app.Activity screen, String text) {
        android.widget.EditText box = screen.findViewById(R.id.search_edit_text);
        box.setText(text);
        // onEditorAction runs the same listener the keyboard's search key would. Idling the looper
        // afterwards lets posted work run before the caller asserts.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stored session, as a login leaves it. */
    public static void logIn() {
        Gson gson = new Gson();
        String userData = "{\"SubscriberId\":\"SID-1001\",\"TechnicalOffer\":[]}";
        // The time is in seconds since the epoch. MustRevalidate is set one hour (3600 s) ahead
        // and ExpirationDate one day (86400 s) ahead, so now = 1000 gives 4600 and 87400. Both
        // moments therefore lie in the future while the test runs.
        long now = System.currentTimeMillis() / 1000;
        SessionManager.getInstance().setAuthentication(gson.fromJson("{\"AuthToken\":\"AT-test\",\"RevalidateSpan\":24,"
                + "\"UserData\":" + userData + "}", Authentication.class));
        SessionManager.getInstance().setValidateTokenResponse(gson.fromJson("{\"BBSData\":{\"AuthToken\":\"AT-test\","
                + "\"MustRevalidate\":\"" + (now + 3600) + "\",\"ExpirationDate\":\"" + (now + 86400) + "\",\"UserData\":"
                + userData + "}}", ValidateTokenResponse.class));
    }

    /** The view of the row at the position, once the list has laid it out. */
    public static View row(RecyclerView list, int position) {
        // An exact 1080x1920 measure and layout gives the list a size, because a list that is
        // never measured binds no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // scrollToPosition only records the target, and the second measure and layout pass is what
        // binds the row at that position.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The result is null when the position still has no laid-out row, for example a position
        // past the adapter's count.
        return holder == null ? null : holder.itemView;
    }

    /** Chooses an entry of a spinner as a user does, and lets the selection be reported. */
    public static void choose(Spinner spinner, int position) {
        // setSelection changes the spinner at once, but the item-selected callback is posted, so
        // the looper is idled to deliver it.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
