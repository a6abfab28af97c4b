/*
 * Extends ArrayList with an addEvent method that appends and then notifies an optional listener.
 */
package com.obteria.kplus.model;

import java.util.ArrayList;

public class ResponseEventList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1759537946833392398L;

    private IListChangeListener listChangeListener;

    /**
     * Only this method fires itemAdded; the inherited add and addAll do not notify.
     */
    public void addEvent(E object) {
        add(object);
        // The listener may be null, and in that case adding is silent.
        if (listChangeListener != null) {
            listChangeListener.itemAdded();
        }
    }

    public ResponseEventList(IListChangeListener listChangeListener) {
        this.listChangeListener = listChangeListener;
    }

    public interface IListChangeListener {
        void itemAdded();
    }
}
