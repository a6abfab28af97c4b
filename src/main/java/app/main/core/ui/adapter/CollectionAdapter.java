/*
 * A ContentAdapter filled once, at construction, from a fixed array; its title is passed on as the
 * rail title of the details opened from it.
 */
package app.main.core.ui.adapter;

import android.app.Activity;

import app.main.core.model.CollectionItem;

import java.util.Arrays;

/** The items of one collection (its title is the rail title of the details they open). */
public class CollectionAdapter extends ContentAdapter {
    public CollectionAdapter(Activity activity, String title, CollectionItem[] items) {
        super(activity, title);
        this.items.addAll(Arrays.asList(items));
    }
}
