/*
 * A Fragment whose finishScan ends its hosting activity; updateHandler is a static helper that
 * takes the fragment, a list of ResourceBase items and an index.
 */
package tv.norvator.htmlapp.dvb;

import androidx.fragment.app.Fragment;

import app.ipc.ResourceBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ScanFragment extends Fragment {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public static final void updateHandler(ScanFragment fragment, List items, int index) {
        Ref.IntRef pastPages = new Ref.IntRef();
        if (items != null) {
            ArrayList pages = new ArrayList<>();
            Iterator iterator = items.iterator();
            if (iterator.hasNext()) {
                ((ResourceBase) iterator.next()).getClass();
                throw null;
            }
            pastPages.element = pages.size();
        }
        Intrinsics.throwUninitializedPropertyAccessException("updateHandler");
        throw null;
    }

    /** The scan has ended: the scan screen closes. */
    public final void finishScan() {
        // getActivity returns null while the fragment is detached, so in that state the finish
        // call is skipped rather than throwing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

}
