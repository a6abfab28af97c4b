/*
 * Passes getData straight to the delegate store; updateData also goes to the delegate, but with
 * the caller's transform wrapped in a TransformWrapper, and whatever the delegate returns is
 * handed back unchanged.
 */
package datastore.preferences;

import androidx.datastore.core.DataStore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.Flow;

/**
 * DataStoreWrapper delegates to another DataStore and wraps the transforms
 * passed to updateData.
 */
public final class DataStoreWrapper implements DataStore {
    public final DataStore delegate;

    @Override
    public Flow getData() {
        return this.delegate.getData();
    }

    @Override
    public Object updateData(Function2 transform, Continuation<? super Preferences> continuation) {
        return this.delegate.updateData(new TransformWrapper(transform, null), continuation);
    }

    public DataStoreWrapper(r0.m0_2 delegate) {
        this.delegate = delegate;
    }
}
