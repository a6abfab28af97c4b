/*
 * Carries the subscriber profile nested under "UserData" in a sign-in reply. It holds plain values
 * plus lists of language-tagged texts for package name, status and notification. Gson fills every
 * field from its annotated key, and the ModelDisplayText lists are returned as they are, so
 * callers pick the language themselves.
 */
package com.obteria.kplus.model.api.authentication;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.ModelDisplayText;

import java.util.ArrayList;
import java.util.List;

public class UserData {
    @SerializedName("SubscriberId")
    private String SubscriberId;

    /**
     * Read from the "Smartcard" key; getSmartcardNumber and getSmartCardNumber both return this
     * one field.
     */
    @SerializedName("Smartcard")
    private String SmartcardNumber;

    @SerializedName("IsOkLiveTv")
    private boolean IsOkLiveTv;

    @SerializedName("Email")
    private String Email;

    @SerializedName("FullName")
    private String FullName;

    @SerializedName("EndOfSubs")
    private String EndOfSubs;

    /**
     * Starts as an empty list, so it stays non-null when the key is absent; a JSON null or a null
     * passed to the setter replaces it.
     */
    @SerializedName("TechnicalOffer")
    private List<TechnicalOffer> TechnicalOffer = new ArrayList<>();

    /**
     * Unlike TechnicalOffer, this list and the Status and notification lists have no initializer,
     * so they stay null when their keys are missing.
     */
    @SerializedName("PackageName")
    private ArrayList<ModelDisplayText> PackageName;

    @SerializedName("MobileNumber")
    private String MobileNumber;

    @SerializedName("Status")
    private ArrayList<ModelDisplayText> Status;

    /**
     * Mapped from "Notification" with a capital N, although the field name is lower case.
     */
    @SerializedName("Notification")
    private ArrayList<ModelDisplayText> notification;

    public String getSubscriberId() {
        return SubscriberId;
    }

    public String getSmartcardNumber() {
        return SmartcardNumber;
    }

    public void setSubscriberId(String subscriberId) {
        SubscriberId = subscriberId;
    }

    /**
     * The getter keeps the field's Is prefix after is, which gives isIsOkLiveTv.
     */
    public boolean isIsOkLiveTv() {
        return IsOkLiveTv;
    }

    public void setIsOkLiveTv(boolean isOkLiveTv) {
        IsOkLiveTv = isOkLiveTv;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getEndOfSubs() {
        return EndOfSubs;
    }

    public void setEndOfSubs(String endOfSubs) {
        EndOfSubs = endOfSubs;
    }

    public List<com.obteria.kplus.model.api.authentication.TechnicalOffer> getTechnicalOffer() {
        return TechnicalOffer;
    }

    public void setTechnicalOffer(List<com.obteria.kplus.model.api.authentication.TechnicalOffer> technicalOffer) {
        TechnicalOffer = technicalOffer;
    }

    public ArrayList<ModelDisplayText> getPackageName() {
        return PackageName;
    }

    public void setPackageName(ArrayList<ModelDisplayText> packageName) {
        PackageName = packageName;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public ArrayList<ModelDisplayText> getStatus() {
        return Status;
    }

    public String getSmartCardNumber() {
        return SmartcardNumber;
    }

    /**
     * Get notification localized data
     *
     * @return model of notification
     */
    public ArrayList<ModelDisplayText> getNotification() {
        return notification;
    }
}
