/*
 * Holds the texts and links of the login screen from the app config, each as a list of
 * language-tagged entries. Most getters resolve a list to one string through UtilityCommon with
 * the flag false, so the result follows the selected language at call time. The sign-in and
 * sign-up URLs can also be read as whole first entries.
 */
package com.obteria.kplus.model.api.get.app.config.direct;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.ModelDisplayText;
import com.obteria.kplus.model.ModelSigninURL;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.List;

public class LoginConfig {
    @SerializedName("welcome_text")
    private List<ModelDisplayText> welcomeText = null;

    @SerializedName("email_label_text")
    private List<ModelDisplayText> emailLabelText = null;

    @SerializedName("password_label_text")
    private List<ModelDisplayText> passwordLabelText = null;

    @SerializedName("password_forgotten_label_text")
    private List<ModelDisplayText> passwordForgottenLabelText = null;

    @SerializedName("password_forgotten_url")
    private List<ModelDisplayText> passwordForgottenUrl = null;

    @SerializedName("login_button_text")
    private List<ModelDisplayText> loginButtonText = null;

    /**
     * Sign-in URLs use ModelSigninURL rather than ModelDisplayText, and they have only the
     * whole-entry getter below.
     */
    @SerializedName("signin_url")
    private List<ModelSigninURL> signinUrl = null;

    /**
     * Read from "signup_label_text", although the field and getter say button text.
     */
    @SerializedName("signup_label_text")
    private List<ModelDisplayText> signupButtonText = null;

    @SerializedName("signup_url")
    private List<ModelDisplayText> signupUrl = null;

    public String getWelcomeText() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(welcomeText, false);
    }

    public String getEmailLabelText() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(emailLabelText, false);
    }

    public String getPasswordLabelText() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(passwordLabelText, false);
    }

    public String getPasswordForgottenLabelText() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(passwordForgottenLabelText, false);
    }

    /**
     * Links are stored as localized text too, so each language can point to its own address.
     */
    public String getPasswordForgottenUrl() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(passwordForgottenUrl, false);
    }

    public String getLoginButtonText() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(loginButtonText, false);
    }

    public String getSignupButtonText() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(signupButtonText, false);
    }


    // The first entry in "signin_url" in config
    public ModelSigninURL getSigninUrlModel() {
        // Null when the list is missing or empty; the language is not checked here.
        if (signinUrl != null && signinUrl.size() > 0)
            return signinUrl.get(0);
        return null;
    }

    // The first entry in "signup_url" in config
    public ModelDisplayText getSignupUrlModel() {
        if (signupUrl != null && signupUrl.size() > 0)
            return signupUrl.get(0);
        return null;
    }

    /**
     * Unlike getSignupUrlModel, this passes the whole list to UtilityCommon rather than taking the
     * first entry.
     */
    public String getSignupUrl() {
        return UtilityCommon.getDisplayTextAccordingToSelectedLanguage(signupUrl, false);
    }
}
