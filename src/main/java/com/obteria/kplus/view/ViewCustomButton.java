/*
 * A Button that takes its font from its XML attributes through UtilityCommon.setCustomFont; only
 * the constructors that receive an AttributeSet apply it.
 */
package com.obteria.kplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.obteria.kplus.utility.UtilityCommon;

public class ViewCustomButton extends Button {

    public ViewCustomButton(Context context) {
        // A button created in code has no attributes, so it keeps the default font.
        super(context);
    }

    public ViewCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        UtilityCommon.setCustomFont(this, attrs);
    }

    public ViewCustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        UtilityCommon.setCustomFont(this, attrs);
    }
}
