/*
 * A parcel creator for CoordinatorSavedState; both createFromParcel overloads build the state from
 * the parcel, with or without a class loader.
 */
package ui.creators;

import android.os.Parcel;
import android.os.Parcelable;

import widget.layout.CoordinatorSavedState;

/**
 * Creator of saved view states read back from a parcel; kind 1 is the coordinator layout's.
 */
public final class StateCreator implements Parcelable.ClassLoaderCreator<CoordinatorSavedState> {
    public final int kind;

    public StateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public CoordinatorSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new CoordinatorSavedState(parcel, classLoader);
    }

    @Override
    public CoordinatorSavedState createFromParcel(Parcel parcel) {
        // Without a class loader, null is passed on to CoordinatorSavedState.
        return new CoordinatorSavedState(parcel, null);
    }

    @Override
    public CoordinatorSavedState[] newArray(int size) {
        // The new array is filled with nulls, as Parcelable creators return it.
        return new CoordinatorSavedState[size];
    }
}
