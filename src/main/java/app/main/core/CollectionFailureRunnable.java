/*
 * Adds no behaviour: a network failure shows exactly the dialog of CollectionErrorRunnable and
 * goes through the same alive check.
 */
package app.main.core;

import android.app.Activity;

import com.mivelio.kpluslite.VodCollectionActivity;

/** The collection could not be fetched (network): the same go-back dialog. */
public class CollectionFailureRunnable extends CollectionErrorRunnable {
    public CollectionFailureRunnable(VodCollectionActivity screen, Activity activity) {
        super(screen, activity);
    }
}
