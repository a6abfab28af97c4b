package com.mivelio.kpluslite;

import static com.mivelio.kpluslite.LiteBackendSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.kplus.R;

import kpluslite.backend.LiteBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private LiteBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = LiteBackendSupport.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The rail titles of the tab shown. */
    private static String rails(MainActivity activity) {
        LinearLayout root = activity.findViewById(R.id.layoutRoot);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; root != null && i < root.getChildCount(); i++) {
            titles.append(((TextView) root.getChildAt(i).findViewById(R.id.liteRailTitle)).getText()).append(';');
        }
        return titles.toString();
    }

    @Test
    public void startsFromItsLauncherEntryOnTheHomeRailsAndSwitchesToLiveAndVod() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        boolean entry = false;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
            entry |= info.activityInfo.name.equals(MainActivity.class.getName());
        }
        assertTrue(entry);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitFor(() -> rails(activity).equals("Nổi bật;Hài;"));

        activity.findViewById(R.id.liteTabLive).performClick();
        waitFor(() -> rails(activity).equals("Kênh K+;Kênh VTV;Kênh HTV;Kênh Khác;"));
        activity.findViewById(R.id.liteTabVod).performClick();
        waitFor(() -> rails(activity).equals("Phim;Phim bộ;"));
    }
}
