/*
 * Holds one category image entry read from the JSON keys Type and Url. The constructor sets both
 * to empty strings, so absent keys read as empty.
 */
package com.obteria.kplus.model.api.get.channels;

import com.google.gson.annotations.SerializedName;

/**
 * Class contain categories images type and url.
 */
public class CategoryImages {

    @SerializedName("Type")
    private String type;
    @SerializedName("Url")
    private String url;

    public CategoryImages(){
        type = "";
        url = "";
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
