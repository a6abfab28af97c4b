/*
 * A single Robolectric test of starting the app from the splash while logged in. StandInLogin logs
 * in and startFromSplash returns the intent the splash launches. The test then checks that this
 * intent targets ActivityMenu and that the user stays logged in. It also checks that the session
 * id has changed since the login and that the menu opens on pager index 0.
 */
package com.obteria.kplus.activity;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.obteria.kplus.R;
import com.obteria.kplus.StandInLogin;
import com.obteria.kplus.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashLoggedInTest {

    @Test
    public void splashOfALoggedInUserValidatesTheTokenAndOpensLiveTv() throws Exception {
        StandInLogin.logIn("viewer@example.com", "kplus-viewer");
        // The session id is captured before the splash runs, so the later comparison shows that
        // token validation replaced the session.
        String sessionAtLogin = SessionManager.getInstance().getValidateTokenResponse().getObteriaSession().getSessionId();

        Intent next = StandInLogin.startFromSplash();

        assertEquals(ActivityMenu.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionManager.getInstance().isUserLoggedIn());
        assertNotEquals(sessionAtLogin, SessionManager.getInstance().getValidateTokenResponse().getObteriaSession().getSessionId());
        ActivityController<ActivityMenu> menu = Robolectric.buildActivity(ActivityMenu.class, next).setup();
        ViewPager pager = menu.get().findViewById(R.id.activity_menu_main_content_view_pager);
        // Index 0 is the live TV tab, so a logged-in start lands on live TV rather than the
        // broadcast schedule.
        assertEquals(0, pager.getCurrentItem());
    }
}
