/*
 * Opens the collection screen for a content id and title, then checks three things: the grid it
 * builds from the backend, the click from an item to its detail screen, and the dialog shown when
 * the fetch fails. open supplies the two extras the activity reads. Each test waits on the adapter
 * or the dialog, because the fetch result arrives after setup returns.
 */
package com.mivelio.kpluslite;

import static com.mivelio.kpluslite.LiteBackendSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.obteria.kplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VodCollectionActivityTest {
    @Rule
    public final LiteBackendSupport.StandIn lite = new LiteBackendSupport.StandIn();

    private static VodCollectionActivity open(String id) {
        return Robolectric.buildActivity(VodCollectionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VodCollectionActivity.class).putExtra("content_id", id).putExtra("content_title", "Mùa 1")).setup().get();
    }

    @Test
    public void showsTheCollectionAsAGridWhoseItemsOpenTheirDetail() throws Exception {
        VodCollectionActivity activity = open("s1");
        // The adapter is set only when a fetch result is applied, so counting items before this
        // would race the backend.
        waitFor(() -> activity.recyclerView.getAdapter() != null);

        assertEquals("Mùa 1", ((TextView) activity.findViewById(R.id.id_toolbar_title)).getText().toString());
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // Robolectric does not lay out views on its own. Measuring and laying out in a 1000 by
        // 1000 box creates the item views, so the second one, index 1 and content e2, can be
        // clicked.
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 1000, 1000);
        activity.recyclerView.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VodDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("e2", next.getStringExtra("content_id"));
        // The detail screen gets the collection's title as its rail title.
        assertEquals("Mùa 1", next.getStringExtra("rail_title"));
    }

    @Test
    public void aFailedFetchShowsOnlyTheGoBackDialog() throws Exception {
        VodCollectionActivity activity = open("missing");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // When the fetch fails the grid never gets an adapter; only the dialog is shown.
        assertEquals(null, activity.recyclerView.getAdapter());
    }
}
