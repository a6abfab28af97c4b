/*
 * Describes one fingerprint overlay entry decoded from JSON: position, channel, colors and display
 * duration. All arrive as strings and are converted on demand. A failed position or duration parse
 * flips a shared validity flag, which isInfoValid reports. Bad color strings are only logged and
 * read as 0.
 */
package com.obteria.kplus.model.api.get.fingerPrint;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.obteria.kplus.utility.UtilityCommon;

import java.io.Serializable;

public class AliveInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String position;
    private String channelId;
    @SerializedName(value = "colorText")
    private String textColor;
    private String background;
    private String duration;
    /**
     * Starts true and is only ever set to false, by a failed position or duration parse; nothing
     * resets it.
     */
    private boolean isDataValid;


    public AliveInfo() {
        isDataValid = true;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * A missing or non-numeric position is caught, marks the entry invalid and returns 0.
     */
    public int getPosition() {
        try {
            return Integer.parseInt(position);
        } catch (Exception e) {
            isDataValid = false;
        }
        return 0;
    }

    /**
     * Any exception from Color.parseColor, such as for an unknown or malformed string, is logged
     * and turned into 0, which is fully transparent.
     */
    public int getBackgroundColor() {

        try {
            return Color.parseColor(background);
        } catch (Exception e) {
            UtilityCommon.log("FingerPrint", e.getMessage());
        }

        return 0;
    }

    public int getTextColor() {
        try {
            return Color.parseColor(textColor);
        } catch (Exception e) {
            UtilityCommon.log("FingerPrintT", e.getMessage());
        }
        return 0;
    }

    public String getBackgroundColorCode() {
        return background;
    }

    public String getTextColorCode() {
        return textColor;
    }

    /**
     * Converts whole seconds to milliseconds; for example, "5" gives 5000.
     */
    public int getDurationMillis() {
        try {
            return (Integer.parseInt(duration) * 1000);
        } catch (Exception e) {
            isDataValid = false;
        }
        return 0;
    }

    /**
     * Calls both parsers only for their effect on the flag, so validity is checked even if neither
     * getter ran before.
     */
    public boolean isInfoValid() {
        getDurationMillis();
        getPosition();
        return isDataValid;
    }
}
