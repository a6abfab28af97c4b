/*
 * A FrameLayout whose clearFocus does nothing while the view has no parent, and otherwise runs the
 * normal focus clearing.
 */
package com.mivelio.kpluslite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FocusFixFrameLayout extends FrameLayout {

    public FocusFixFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void clearFocus() {
        // only clear focus while the view has a parent
        if (getParent() == null) {
            // Returning here skips super.clearFocus entirely.
            return;
        }
        super.clearFocus();
    }
}
