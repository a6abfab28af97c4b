package com.obteria.kplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obteria.kplus.R;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @Before
    public void loadConfiguration() throws Exception {
        StandInBackend.start();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        StandInBackend.waitFor(splash::isFinishing);
    }

    private static ActivityLogin openLogin(String email, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, new Intent().putExtra("from", "LIVE_TV")).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_edit_text_email)).setText(email);
        ((EditText) login.findViewById(R.id.activity_login_edit_text_password)).setText(password);
        login.findViewById(R.id.activity_login_button).performClick();
        return login;
    }

    @Test
    public void signsInThroughTheSignedEncryptedRequestAndValidatesTheToken() throws Exception {
        ActivityLogin login = openLogin("viewer@example.com", "kplus-viewer");
        StandInBackend.waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SessionManager.getInstance().isUserLoggedIn());
        assertEquals("SID-1001", SessionManager.getInstance().getValidateTokenResponse().getBBSData().getUserData().getSubscriberId());
    }

    @Test
    public void wrongPasswordIsRefusedWithAPopup() throws Exception {
        ActivityLogin login = openLogin("viewer@example.com", "wrong");
        StandInBackend.waitFor(login::isPopupVisible);

        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance().isUserLoggedIn());
    }
}
