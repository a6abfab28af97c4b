/*
 * Holds one language-tagged text entry that Gson fills from JSON keys "Lang" and "Text".
 */
package com.obteria.kplus.model;

import com.google.gson.annotations.SerializedName;

/**
 * DisplayText
 */
public class ModelDisplayText {

    @SerializedName("Lang")
    private String Lang = null;

    @SerializedName("Text")
    private String Text = null;


    /**
     * Lets Gson create an instance, leaving both fields null.
     */
    public ModelDisplayText() {
    }

    public ModelDisplayText(String lang, String text) {
        this.Lang = lang;
        this.Text = text;
    }

    public String getLang() {
        return Lang;
    }

    public String getText() {
        return Text;
    }

}
