/*
 * Static helpers shared by the parental control tests: type and text write and read a TextView by
 * id on a given activity, and the passcode methods act for the signed-in viewer through SignedIn,
 * calling RestClientController with SignedIn.TAG.
 */
package com.obteria.kplus.fragment.parental.control;

import android.app.Activity;
import android.widget.TextView;

import com.obteria.kplus.SignedIn;
import com.obteria.kplus.model.api.get.passcode.GetPasscode;
import com.obteria.kplus.model.api.get.passcode.LockPasscode;
import com.obteria.kplus.rest.RestClientController;
import com.obteria.kplus.session.SessionManager;

/** Test helper for the parental control screens: typing PINs, and the viewer's passcode on the stand-in. */
public final class PasscodeScreens {

    /**
     * Only the static methods are used, so no instance is ever made.
     */
    private PasscodeScreens() {
    }

    /** Types the text into the field as the keyboard would leave it. */
    public static void type(Activity screen, int fieldId, String text) {
        ((TextView) screen.findViewById(fieldId)).setText(text);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    public static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /** Leaves the signed-in viewer with no passcode (and unlocked) on the stand-in. */
    public static void clearViewerPasscode() throws Exception {
        // With no viewer signed in, this does nothing.
        if (SessionManager.getInstance().isUserLoggedIn()) {
            SignedIn.passcode("");
        }
    }

    /** Locks the signed-in viewer's passcode on the stand-in, as the app does when attempts run out. */
    public static void lockViewerPasscode() throws Exception {
        // Only the side effect is wanted here; the LockPasscode answer is discarded.
        SignedIn.answer(LockPasscode.class, () -> RestClientController.lockPasscode(SignedIn.TAG));
    }

    /** The stand-in's answer to getpasscode for the signed-in viewer. */
    public static GetPasscode getPasscode() throws Exception {
        // Returns the GetPasscode answer so tests can inspect the viewer's current passcode state.
        return SignedIn.answer(GetPasscode.class, () -> RestClientController.getPasscode(SignedIn.TAG));
    }
}
