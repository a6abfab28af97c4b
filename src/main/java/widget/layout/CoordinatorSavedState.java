/*
 * Saved state that keeps a sparse array of child states keyed by int. The parcel holds the
 * superclass state, then a count, an int array of keys and a parcelable array of values, and the
 * reading constructor consumes them in that order.
 */
package widget.layout;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.customview.view.AbsSavedState;

import ui.creators.StateCreator;

public final class CoordinatorSavedState extends AbsSavedState {
    public static final Parcelable.Creator<CoordinatorSavedState> CREATOR = new StateCreator(1);
    public SparseArray childStates;

    public CoordinatorSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        int readInt = parcel.readInt();
        int[] keys = new int[readInt];
        parcel.readIntArray(keys);
        Parcelable[] states = parcel.readParcelableArray(classLoader);
        this.childStates = new SparseArray(readInt);
        // Keys and states are paired by index, so each array must hold as many entries as the
        // count read first.
        for (int i = 0; i < readInt; i++) {
            this.childStates.append(keys[i], states[i]);
        }
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(getSuperState(), flags);
        SparseArray sparseArray = this.childStates;
        // A null childStates is written as count 0 with two empty arrays, so it reads back as an
        // empty sparse array.
        int size = sparseArray != null ? sparseArray.size() : 0;
        parcel.writeInt(size);
        int[] keys = new int[size];
        Parcelable[] states = new Parcelable[size];
        for (int i = 0; i < size; i++) {
            keys[i] = this.childStates.keyAt(i);
            states[i] = (Parcelable) this.childStates.valueAt(i);
        }
        parcel.writeIntArray(keys);
        parcel.writeParcelableArray(states, flags);
    }

    public CoordinatorSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
