package com.obteria.kplus.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obteria.kplus.R;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.activity.ActivityDetail;
import com.obteria.kplus.activity.ActivityMenu;
import com.obteria.kplus.activity.ActivitySplash;
import com.obteria.media.ActiveCloakMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentPlayerTest {

    @Test
    public void loggedInStartOpensLiveTvAndAChannelPlaysOnTheDrmPlayer() throws Exception {
        StandInBackend.logIn("viewer@example.com", "kplus-viewer");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        StandInBackend.waitFor(splash::isFinishing);
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        assertEquals(0, ((ViewPager) menu.findViewById(R.id.activity_menu_main_content_view_pager)).getCurrentItem());
        RecyclerView channels = menu.findViewById(R.id.fragment_live_tv_channel_list_recycler_view);
        StandInBackend.waitFor(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() == 3);
        channels.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 480, 2000);
        channels.getChildAt(1).performClick();

        Intent detail = shadowOf(menu).getNextStartedActivity();
        ActivityDetail activityDetail = Robolectric.buildActivity(ActivityDetail.class, detail).setup().get();
        FragmentPlayer player = (FragmentPlayer) activityDetail.getSupportFragmentManager().getFragments().get(0);
        Field field = FragmentPlayer.class.getDeclaredField("mActiveCloakMediaPlayer");
        field.setAccessible(true);
        ActiveCloakMediaPlayer mediaPlayer = (ActiveCloakMediaPlayer) field.get(player);
        StandInBackend.waitFor(() -> isPlaying(mediaPlayer));

        long position = mediaPlayer.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(mediaPlayer.isOpen());
        assertEquals(3000, mediaPlayer.getPosition() - position, 100);
    }

    private static boolean isPlaying(ActiveCloakMediaPlayer mediaPlayer) {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }
}
