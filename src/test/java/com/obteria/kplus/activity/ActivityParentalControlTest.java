package com.obteria.kplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.obteria.kplus.R;
import com.obteria.kplus.SignedIn;
import com.obteria.kplus.StandInBackend;
import com.obteria.kplus.fragment.parental.control.PasscodeScreens;
import com.obteria.kplus.utility.UtilitySharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.obteria.kplus.fragment.parental.control.PasscodeScreens.text;
import static com.obteria.kplus.fragment.parental.control.PasscodeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityParentalControlTest {

    @Before
    public void setUp() throws Exception {
        SignedIn.viewer();
        UtilitySharedPreference.setSelectedLanguage(UtilitySharedPreference.ENGLISH);
    }

    @After
    public void tearDown() throws Exception {
        PasscodeScreens.clearViewerPasscode();
    }

    private static ActivityParentalControl open(int screenCode) {
        return Robolectric.buildActivity(ActivityParentalControl.class,
                new Intent().putExtra("SCREEN_CODE", screenCode)).setup().get();
    }

    /** The change screen as More opens it: the viewer's passcode fetched and kept, the attempts counted from 1. */
    private static ActivityParentalControl openChange(String passcode) throws Exception {
        SignedIn.passcode(passcode);
        UtilitySharedPreference.setUserPasscode("user_passcode", passcode);
        UtilitySharedPreference.setUserPasscodeAttemptValue("num_of_attempts", 1);
        return open(2);
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void setScreenRegistersThePasscodeAndShowsTheSuccessScreen() throws Exception {
        PasscodeScreens.clearViewerPasscode();
        ActivityParentalControl screen = open(1);
        assertEquals(screen.getString(R.string.set_passcode), text(screen, R.id.text_view_toolbar_header_label));

        type(screen, R.id.enter_current_passcode_field, "112233");
        type(screen, R.id.enter_new_passcode_field, "112233");
        type(screen, R.id.enter_password_field, "kplus-viewer");
        assertTrue(screen.findViewById(R.id.set_passcode_button).isEnabled());
        screen.findViewById(R.id.set_passcode_button).performClick();

        StandInBackend.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("112233", PasscodeScreens.getPasscode().getPassCode());
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(8, started.requestCode);

        ActivityPasscodeSetSuccessful success = Robolectric.buildActivity(ActivityPasscodeSetSuccessful.class, started.intent).setup().get();
        assertEquals(screen.getString(R.string.passcode_has_been_nsuccessfully_set), text(success, R.id.passcode_set_message));
        assertEquals(screen.getString(R.string.set_passcode), text(success, R.id.text_view_header));
        assertTrue(text(success, R.id.passcode_set_user_name).endsWith("Demo Viewer"));
        success.findViewById(R.id.continue_button).performClick();
        assertTrue(success.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
    }

    @Test
    public void setScreenRejectsPinsThatDoNotMatchAndAWrongAccountPassword() throws Exception {
        PasscodeScreens.clearViewerPasscode();
        ActivityParentalControl screen = open(1);

        type(screen, R.id.enter_current_passcode_field, "112233");
        type(screen, R.id.enter_new_passcode_field, "112234");
        assertTrue(shown(screen, R.id.error_passcode_did_not_match));
        assertEquals(screen.getString(R.string.passcode_did_not_match), text(screen, R.id.error_passcode_did_not_match));
        assertEquals("", text(screen, R.id.enter_current_passcode_field));
        assertEquals("", text(screen, R.id.enter_new_passcode_field));
        assertFalse(screen.findViewById(R.id.set_passcode_button).isEnabled());

        type(screen, R.id.enter_current_passcode_field, "112233");
        type(screen, R.id.enter_new_passcode_field, "112233");
        type(screen, R.id.enter_password_field, "not-the-password");
        PasscodeScreens.lockViewerPasscode();
        screen.findViewById(R.id.set_passcode_button).performClick();

        StandInBackend.waitFor(() -> shown(screen, R.id.error_wrong_password));
        assertEquals(screen.getString(R.string.wrong_password), text(screen, R.id.error_wrong_password));
        assertEquals("", text(screen, R.id.enter_password_field));
        assertFalse(screen.isFinishing());
        assertEquals(1607, PasscodeScreens.getPasscode().getErrorCode());
        // A password pasted in one change hides the error and enables the button again.
        type(screen, R.id.enter_password_field, "kplus-viewer");
        assertFalse(shown(screen, R.id.error_wrong_password));
        assertTrue(screen.findViewById(R.id.set_passcode_button).isEnabled());
    }

    @Test
    public void changeScreenCountsTheAttemptsLeftOnAWrongOldPin() throws Exception {
        ActivityParentalControl screen = openChange("135790");

        type(screen, R.id.enter_current_passcode_field, "000000");

        assertTrue(shown(screen, R.id.error_wrong_current_passcode));
        assertEquals(screen.getString(R.string.error_wrong_passcode), text(screen, R.id.error_wrong_passcode_textView));
        assertEquals("2 attempts left", text(screen, R.id.error_attempts_left));
        assertEquals("", text(screen, R.id.enter_current_passcode_field));
        assertFalse(screen.findViewById(R.id.enter_new_passcode_field).isEnabled());

        type(screen, R.id.enter_current_passcode_field, "000001");
        assertEquals("1 attempt left", text(screen, R.id.error_attempts_left));
        assertEquals(3, UtilitySharedPreference.getUserPasscodeAttemptValue("num_of_attempts"));
    }

    @Test
    public void changeScreenRejectsNewPinsThatDoNotMatchOrRepeatTheOldOne() throws Exception {
        ActivityParentalControl screen = openChange("135790");
        type(screen, R.id.enter_current_passcode_field, "135790");
        assertTrue(screen.findViewById(R.id.enter_new_passcode_field).isEnabled());

        type(screen, R.id.enter_new_passcode_field, "135790");
        assertTrue(shown(screen, R.id.error_new_passcode));
        assertEquals(screen.getString(R.string.new_passcode_cannot_be_previous_one), text(screen, R.id.error_new_passcode));

        type(screen, R.id.enter_new_passcode_field, "246801");
        type(screen, R.id.re_enter_new_passcode_field, "246802");
        assertTrue(shown(screen, R.id.error_passcodes_did_not_match));
        assertEquals(screen.getString(R.string.passcode_did_not_match), text(screen, R.id.error_passcodes_did_not_match));
        assertEquals("", text(screen, R.id.enter_new_passcode_field));
        assertEquals("", text(screen, R.id.re_enter_new_passcode_field));
        assertFalse(screen.findViewById(R.id.set_new_passcode_button).isEnabled());
        assertEquals("135790", PasscodeScreens.getPasscode().getPassCode());
    }

    @Test
    public void changeScreenShowsThePasscodeErrorOfAPasscodeLockedMeanwhile() throws Exception {
        ActivityParentalControl screen = openChange("135790");
        PasscodeScreens.lockViewerPasscode();

        type(screen, R.id.enter_current_passcode_field, "135790");
        type(screen, R.id.enter_new_passcode_field, "246801");
        type(screen, R.id.re_enter_new_passcode_field, "246801");
        screen.findViewById(R.id.set_new_passcode_button).performClick();

        StandInBackend.waitFor(screen::isPopupVisible);
        assertTrue(text(screen, R.id.kplus_popup_text_message).endsWith("[PC-1607]"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changeScreenLocksThePasscodeWhenTheAttemptsRunOutAndOffersACallToSupport() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ActivityParentalControl screen = openChange("135790");

        type(screen, R.id.enter_current_passcode_field, "000000");
        type(screen, R.id.enter_current_passcode_field, "000001");
        type(screen, R.id.enter_current_passcode_field, "000002");

        StandInBackend.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("attempts_exhausted_dialog") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("attempts_exhausted_dialog");
        assertEquals("19001234", ((android.widget.TextView) dialog.getView().findViewById(R.id.popup_passcode_limit_reached_support_number)).getText().toString());
        assertEquals(4, UtilitySharedPreference.getUserPasscodeAttemptValue("num_of_attempts"));

        dialog.getView().findViewById(R.id.popup_contact_support_button).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:19001234", dial.getData().toString());
        assertTrue(screen.isFinishing());
        assertEquals(1607, PasscodeScreens.getPasscode().getErrorCode());
    }
}
