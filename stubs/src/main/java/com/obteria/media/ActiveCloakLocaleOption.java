// Part of the stand-in for the ActiveCloak DRM SDK's native core: an audio or subtitle language of
// a session, as the core reports it.
package com.obteria.media;

public class ActiveCloakLocaleOption {

    private final String languageName;
    private final String languageId;

    public ActiveCloakLocaleOption(String languageName, String languageId) {
        this.languageName = languageName;
        this.languageId = languageId;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageId() {
        return languageId;
    }

    @Override
    public String toString() {
        return languageName;
    }
}
