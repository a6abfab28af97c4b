/*
 * Gson fills the one field from the "Url" key of each list entry, and the class has no setter.
 */
package com.obteria.kplus.model;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of the config's "signin_url" list: the sign-in service address.
 */
public class ModelSigninURL {

    @SerializedName("Url")
    private String url;

    public String getUrl() {
        return url;
    }
}
