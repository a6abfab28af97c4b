/*
 * Keeps D-pad or keyboard focus inside a RecyclerView list when moving sideways past either end.
 * The framework calls onInterceptFocusSearch before its own focus search. Returning the focused
 * view keeps focus where it is. Returning null lets the normal search run.
 */
package com.mivelio.kpluslite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * @param context       The Context for Configuration
     * @param orientation   Layout orientation.
     * @param reverseLayout When set to true, layouts from end to start.
     */
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * @param context     The Context for Configuration
     * @param attrs       The attribute set which can contain the attributes defined in the xml layout
     * @param defStyle    Style attribute used when the attribute set does not contain related attributes
     * @param defStyleRes Style resource used when the attribute set does not contain related attributes
     */
    public CustomLinearLayoutManager(Context context,
                                     AttributeSet attrs,
                                     int defStyle,
                                     int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    // Keeps focus on the last item when moving right and on the first item when moving left.
    @Nullable
    @Override
    public View onInterceptFocusSearch(@NonNull View focused, int direction) {
        try {
            // getPosition and getItemCount read the adapter positions this manager holds. If the
            // lookup throws, the exception is swallowed and the method falls through to null.
            int position = getPosition(focused);
            int itemCount = getItemCount();
            // Example: with 5 items, FOCUS_RIGHT at position 4 returns the focused view, while
            // FOCUS_RIGHT at position 2 falls through. With 0 items, itemCount - 1 is -1, so this
            // never matches.
            if (direction == View.FOCUS_RIGHT && position == itemCount - 1) {
                return focused;
            }
            if (direction == View.FOCUS_LEFT && position == 0) {
                return focused;
            }
        } catch (Exception ignored) {
        }
        // Null means no interception, so up, down and any non-edge move use the default focus
        // search.
        return null;
    }
}
