/*
 * Starts MainActivity the way the TV launcher would and checks that each tab shows its rails, each
 * with its item count. The launcher query checks that the manifest lists MainActivity under the
 * leanback launcher category, and the same intent then builds the activity. Clicks on the Live and
 * VOD tabs replace the rails in the root layout, which the test polls through rails until the text
 * matches.
 */
package com.mivelio.kpluslite;

import static com.mivelio.kpluslite.LiteBackendSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.LinearLayout;

import com.obteria.kplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final LiteBackendSupport.StandIn lite = new LiteBackendSupport.StandIn();

    /** The rails of the tab shown, each with its item count. */
    private static String rails(MainActivity activity) {
        LinearLayout root = activity.findViewById(R.id.layoutRoot);
        // Gives an empty string while the tab has no root layout, so waitFor keeps polling instead
        // of failing on null.
        return root == null ? "" : LiteBackendSupport.rails(root).toString();
    }

    @Test
    public void startsFromItsLauncherEntryOnTheHomeRailsAndSwitchesToLiveAndVod() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        boolean entry = false;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
            // Becomes true once any resolved activity is MainActivity, and later entries that
            // don't match cannot set it back to false.
            entry |= info.activityInfo.name.equals(MainActivity.class.getName());
        }
        assertTrue(entry);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitFor(() -> rails(activity).equals("[Nổi bật 2, Hài 1]"));

        activity.findViewById(R.id.liteTabLive).performClick();
        waitFor(() -> rails(activity).equals("[Kênh K+ 2, Kênh VTV 2, Kênh HTV 1, Kênh Khác 1]"));
        activity.findViewById(R.id.liteTabVod).performClick();
        waitFor(() -> rails(activity).equals("[Phim 2, Phim bộ 1]"));
    }
}
