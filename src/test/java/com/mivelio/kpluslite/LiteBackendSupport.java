package com.mivelio.kpluslite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obteria.kplus.R;

import internal.shared.base.util.CommonHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import kpluslite.backend.LiteBackend;

import org.junit.rules.ExternalResource;

/** Starts the lite backend stand-in and points the lite part's host setting at it. */
public final class LiteBackendSupport {
    private LiteBackendSupport() {
    }

    /** The stand-in for each test of a class (a JUnit rule). */
    public static final class StandIn extends ExternalResource {
        /**
         * Public so tests can read the backend, for example its recorded requests, and set the
         * host on top of its base URL.
         */
        public LiteBackend backend;

        @Override
        protected void before() throws Exception {
            // Runs before each test, so every test gets a freshly started backend and freshly
            // reset static state.
            backend = start();
        }

        @Override
        protected void after() {
            // Stops the backend after each test, whether the test passed or failed.
            backend.stop();
        }
    }

    public static LiteBackend start() throws Exception {
        // The stub data is found relative to the working directory, one level up in
        // stubs/kpluslite.
        LiteBackend backend = new LiteBackend(new File(System.getProperty("user.dir"), "../stubs/kpluslite"));
        PornApplication.host = backend.baseUrl();
        // These are static fields shared across tests, so a token, channels or CDN servers left by
        // an earlier test are cleared here.
        PornApplication.validateToken = null;
        CommonHelpers.clearChannels();
        Channel.cdnServer.clear();
        return backend;
    }

    /** Runs the main looper until the condition holds (the backend answers on OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms sleep give about five seconds before the wait fails.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The rails that a lite screen shows of the stand-in's answers: each rail's title with its item count. */
    public static ArrayList<String> rails(LinearLayout root) {
        ArrayList<String> rails = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View row = root.getChildAt(i);
            RecyclerView list = row.findViewById(R.id.liteRailList);
            // Each rail row is expected to hold a title view and a list with an adapter; the entry
            // is the title, a space, then the item count.
            rails.add(((TextView) row.findViewById(R.id.liteRailTitle)).getText() + " " + list.getAdapter().getItemCount());
        }
        return rails;
    }

    /** The program's sign-in, as its login stores it, valid for an hour. */
    public static void signIn(Context context, String token) {
        // The expiry is in seconds since the epoch, one hour ahead, and commit writes it at once
        // so the next screen sees it.
        context.getSharedPreferences("COM_OBTERIA_KPLUS_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("AUTHENTICATION", "{\"AuthToken\":\"" + token + "\",\"ExpirationDate\":"
                        + (System.currentTimeMillis() / 1000 + 3600) + "}").commit();
    }
}
