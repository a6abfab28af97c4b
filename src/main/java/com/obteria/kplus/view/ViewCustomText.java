package com.obteria.kplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obteria.kplus.utility.UtilityCommon;

/**
 * This class is used to set custom fonts. The constructors taking
 * attributes apply the font given in XML.
 */
public class ViewCustomText extends TextView {

    /**
     * Built from code with no attributes, so no custom font is applied and the default typeface
     * stays.
     */
    public ViewCustomText(Context context) {
        super(context);
    }

    public ViewCustomText(Context context, AttributeSet attrs) {
        super(context, attrs);
        UtilityCommon.setCustomFont(this, attrs);
    }

    public ViewCustomText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        UtilityCommon.setCustomFont(this, attrs);
    }
}
