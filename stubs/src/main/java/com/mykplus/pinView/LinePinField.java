// Stand-in for the PIN entry field library (com.mykplus.pinView): the PIN field drawn as lines.
package com.mykplus.pinView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Draws no lines here, unlike the library, which lines each digit.
 */
public class LinePinField extends PinField {

    public LinePinField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
