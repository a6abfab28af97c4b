/*
 * Tracks whether the user opened the drop down: a click sets the flag, and the next time the
 * window gains focus the flag is cleared.
 */
package com.obteria.kplus.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that knows whether its drop down has been opened by the user.
 */
public class CustomSpinner extends Spinner {

    private boolean opened = false;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        opened = true;
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only a focus gain clears the flag, so a focus loss leaves it set.
        if (opened && hasFocus) {
            opened = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /** True while the drop down the user opened is showing. */
    public boolean hasBeenOpened() {
        return opened;
    }
}
