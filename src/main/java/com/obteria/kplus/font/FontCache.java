/*
 * Loads each font from the app assets once per asset path and keeps it in a static map, so later
 * requests for the same path reuse that Typeface. setTypeface turns a Typeface style constant into
 * one of four bundled font paths and applies the font through that cache.
 */
package com.obteria.kplus.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.obteria.kplus.application.ApplicationKPlus;
import com.obteria.kplus.utility.UtilityCommon;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that maintains the font to reduce load of the assets
 */
public class FontCache {

    /**
     * Created on the first getFont call and keyed by asset path; no code here removes entries, so
     * each loaded font stays for the life of the process.
     */
    private static Map<String, Typeface> fontMap = null;

    private FontCache() {
    }

    public static Typeface getFont(Context context, String fontName) {
        Typeface tf;
        if(fontMap == null){
            fontMap = new HashMap<>();
        }
        if (fontMap.containsKey(fontName)) {
            tf = fontMap.get(fontName);
        } else {
            tf = Typeface.createFromAsset(context.getAssets(), fontName);
            UtilityCommon.log("Font", fontName);
            fontMap.put(fontName, tf);
        }

        return tf;
    }
    public static void setTypeface(TextView textView,int style) {
        if(!textView.isInEditMode()) {

            // Any style other than ITALIC, BOLD or BOLD_ITALIC, NORMAL included, falls back to the
            // regular font.
            if (style == Typeface.ITALIC)
                textView.setTypeface(getFont(ApplicationKPlus.getContext(), "fonts/OpenSans-Italic.ttf"));
            else if (style == Typeface.BOLD)
                textView.setTypeface(getFont(ApplicationKPlus.getContext(), "fonts/OpenSans-Bold.ttf"));
            else if (style == Typeface.BOLD_ITALIC)
                textView.setTypeface(getFont(ApplicationKPlus.getContext(), "fonts/OpenSans-BoldItalic.ttf"));
            else
              textView.setTypeface(getFont(ApplicationKPlus.getContext(), "fonts/OpenSans-Regular.ttf"));
        }
    }

}
