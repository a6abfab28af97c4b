/*
 * Checks that ActivityDetail picks its fragment from the extras built by its own bundle helpers,
 * and finishes itself when the extras name no screen. Each test starts with the viewer signed in
 * and uses the first channel in sorted order.
 */
package com.obteria.kplus.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obteria.kplus.SignedIn;
import com.obteria.kplus.fragment.FragmentPlayer;
import com.obteria.kplus.fragment.startover.FragmentStartOverProgramList;
import com.obteria.kplus.model.api.get.channels.Channel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailTest {

    private Channel channel;

    @Before
    public void setUp() throws Exception {
        SignedIn.viewer();
        // Index 0 is the first channel in the sorted order that SignedIn.channels returns.
        channel = SignedIn.channels().get(0);
    }

    private static ActivityDetail start(Bundle extras) {
        return Robolectric.buildActivity(ActivityDetail.class, new Intent().putExtras(extras)).setup().get();
    }

    @Test
    public void hostsTheFragmentItsExtrasChoose() {
        // Each bundle gets its own activity, so the two checks do not share a fragment.
        assertTrue(start(ActivityDetail.getBundleForPlayer(channel)).getCurrentLoadedFragment() instanceof FragmentPlayer);
        assertTrue(start(ActivityDetail.getBundleForStartOverList(channel)).getCurrentLoadedFragment() instanceof FragmentStartOverProgramList);
    }

    @Test
    public void extrasWithoutAScreenFinishIt() {
        Bundle extras = new Bundle();
        extras.putString("from_source", "LIVE_TV");
        // The extras name only a source and no screen, so the activity is already finishing by the
        // end of setup.
        assertTrue(start(extras).isFinishing());
    }
}
