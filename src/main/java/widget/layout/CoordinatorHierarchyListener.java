/*
 * Forwards child add and remove notifications from a CoordinatorLayout to the listener stored in
 * its q field, when one is set.
 */
package widget.layout;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class CoordinatorHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final CoordinatorLayout coordinatorLayout;

    public CoordinatorHierarchyListener(CoordinatorLayout coordinatorLayout2) {
        this.coordinatorLayout = coordinatorLayout2;
    }

    public final void onChildViewAdded(View view, View view2) {
        ViewGroup.OnHierarchyChangeListener hierarchyChangeListener = this.coordinatorLayout.q;
        if (hierarchyChangeListener != null) {
            hierarchyChangeListener.onChildViewAdded(view, view2);
        }
    }

    public final void onChildViewRemoved(View view, View view2) {
        CoordinatorLayout coordinatorLayout2 = this.coordinatorLayout;
        // On removal the layout's o(2) runs before the forwarded listener sees the change, while
        // additions are forwarded with no extra work.
        coordinatorLayout2.o(2);
        ViewGroup.OnHierarchyChangeListener hierarchyChangeListener = coordinatorLayout2.q;
        if (hierarchyChangeListener != null) {
            hierarchyChangeListener.onChildViewRemoved(view, view2);
        }
    }
}
