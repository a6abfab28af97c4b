/*
 * Maps a sign-in reply onto the shared error fields from BaseResponse, plus a token, four numeric
 * timing values and the subscriber's data. Gson fills the fields from the capitalized keys, and
 * the setters let calling code replace them afterwards.
 */
package com.obteria.kplus.model.api.authentication;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.model.api.BaseResponse;

public class Authentication extends BaseResponse {
    @SerializedName("AuthToken")
    private String AuthToken;

    /**
     * Stored as long values; the unit is whatever the service sends, since nothing here converts
     * them.
     */
    @SerializedName("CreationDate")
    private long CreationDate;

    @SerializedName("MustRevalidate")
    private long MustRevalidate;

    @SerializedName("ExpirationDate")
    private long ExpirationDate;

    @SerializedName("RevalidateSpan")
    private long RevalidateSpan;

    /**
     * The field shares its name with its type, so the accessors below write the type fully
     * qualified to tell the two apart.
     */
    @SerializedName("UserData")
    private UserData UserData;

    public String getAuthToken() {
        return AuthToken;
    }

    public void setAuthToken(String authToken) {
        AuthToken = authToken;
    }

    public long getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(long creationDate) {
        CreationDate = creationDate;
    }

    public long getMustRevalidate() {
        return MustRevalidate;
    }

    public void setMustRevalidate(long mustRevalidate) {
        MustRevalidate = mustRevalidate;
    }

    public long getExpirationDate() {
        return ExpirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        ExpirationDate = expirationDate;
    }

    public long getRevalidateSpan() {
        return RevalidateSpan;
    }

    public com.obteria.kplus.model.api.authentication.UserData getUserData() {
        return UserData;
    }

    public void setUserData(com.obteria.kplus.model.api.authentication.UserData userData) {
        UserData = userData;
    }
}
