/*
 * One comparator whose kind, fixed at construction, picks the ordering. Kind 0 sorts views by
 * descending Z, kind 2 sorts r_2 entries on several fields, kind 3 sorts views by ascending top
 * edge, and kind 4 uses natural ordering. Kind 5 compares strings from their fifth character on,
 * and kinds above 5 sort ValuePair items by their Long first value, largest first. compareViews
 * holds the two view orderings, and kind 3 is routed through it.
 */
package widget.layout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.l_2;
import androidx.recyclerview.widget.r_2;

import app.pairs.ValuePair;
import g3.i_2;

import ui.viewcompat.ViewCompatState;
import ui.viewcompat.ViewHelper;

import java.util.Comparator;
import java.util.WeakHashMap;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    public final int compare(Object obj, Object obj2) {
        int i = 0;
        switch (this.kind) {
            case 0:
                View view = (View) obj;
                View view2 = (View) obj2;
                WeakHashMap weakHashMap = ViewCompatState.viewMap;
                float firstZ = ViewHelper.getZ(view);
                float secondZ = ViewHelper.getZ(view2);
                // Higher Z sorts first; equal values, and any comparison involving NaN, give 0.
                return firstZ > secondZ ? -1 : firstZ < secondZ ? 1 : 0;
            case 1:
                l_2 first = (l_2) obj;
                l_2 second = (l_2) obj2;
                first.getClass();
                second.getClass();
                return 0 - 0;
            case 2:
                r_2 firstEntry = (r_2) obj;
                r_2 secondEntry = (r_2) obj2;
                RecyclerView recyclerView = firstEntry.d;
                // Entries whose d is non-null sort before those where it is null, then entries
                // with a true before false, then larger b first, then smaller c first. Example: b
                // values of 5 and 3 give 3 - 5 = -2, so the entry with 5 comes first.
                if ((recyclerView == null ? 1 : 0) != (secondEntry.d == null ? 1 : 0)) {
                    if (recyclerView == null) {
                        return 1;
                    }
                    return -1;
                } else if (firstEntry.a != secondEntry.a) {
                    if (!firstEntry.a) {
                        return 1;
                    }
                    return -1;
                } else {
                    int i2 = secondEntry.b - firstEntry.b;
                    if (i2 != 0) {
                        return i2;
                    }
                    int i3 = firstEntry.c - secondEntry.c;
                    if (i3 != 0) {
                        i = i3;
                    }
                    return i;
                }
            case 3:
                return compareViews((View) obj, (View) obj2);
            case 4:
                return ((Comparable) obj).compareTo((Comparable) obj2);
            case 5:
                String str = (String) obj;
                String str2 = (String) obj2;
                i_2.o(str, "a");
                i_2.o(str2, "b");
                // Only indexes from 4 up to the shorter length are compared, so strings of length
                // 4 or less skip the loop entirely.
                int min = Math.min(str.length(), str2.length());
                // Comparison starts after the first four characters
                int index = 4;
                while (true) {
                    // Once the compared range matches, the shorter string sorts first and equal
                    // lengths give 0. For example, abcdXY against abcdXYZ returns -1, and abcdX
                    // against zzzzX returns 0.
                    if (index >= min) {
                        int length = str.length();
                        int length2 = str2.length();
                        if (length == length2) {
                            return 0;
                        }
                        if (length < length2) {
                            return -1;
                        }
                        break;
                    } else {
                        char charAt = str.charAt(index);
                        char charAt2 = str2.charAt(index);
                        if (charAt != charAt2) {
                            // The first differing character decides through i_2.u: a negative
                            // result gives -1, and anything else gives 1.
                            if (i_2.u(charAt, charAt2) < 0) {
                                return -1;
                            }
                            break;
                        } else {
                            index++;
                        }
                    }
                }
                return 1;
            default:
                // The arguments are read in reverse, so larger first values sort earlier, and a
                // null first value sorts after any non-null one.
                Long l = (Long) ((ValuePair) obj2).first;
                Long l2 = (Long) ((ValuePair) obj).first;
                if (l != l2) {
                    if (l == null) {
                        return -1;
                    }
                    if (l2 == null) {
                        return 1;
                    }
                    return ((Comparable) l).compareTo((Object) l2);
                }
                return 0;
        }
    }

    public final int compareViews(View view, View view2) {
        switch (this.kind) {
            case 0:
                WeakHashMap weakHashMap = ViewCompatState.viewMap;
                float firstZ = ViewHelper.getZ(view);
                float secondZ = ViewHelper.getZ(view2);
                return firstZ > secondZ ? -1 : firstZ < secondZ ? 1 : 0;
            default:
                // Any kind other than 0 sorts by top edge ascending, and kind 3 of compare reaches
                // this branch.
                return view.getTop() - view2.getTop();
        }
    }
}
