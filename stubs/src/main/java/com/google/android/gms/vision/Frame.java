// Stand-in for Google Mobile Vision's Frame (play-services-vision, not served): what the camera saw, here the
// text of the code held in front of it.
package com.google.android.gms.vision;

/**
 * Carries text, not pixels, unlike Mobile Vision frames.
 */
public class Frame {
    private final String shownCode;

    public Frame(String shownCode) {
        this.shownCode = shownCode;
    }

    public String getShownCode() {
        return shownCode;
    }
}
