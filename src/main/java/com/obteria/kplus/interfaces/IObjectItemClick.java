package com.obteria.kplus.interfaces;

/**
 * For item click callback
 */
public interface IObjectItemClick {
    /**
     * Passes the clicked item with no position; the receiver decides its type.
     */
    public abstract void onObjectItemClick(Object object);
}
