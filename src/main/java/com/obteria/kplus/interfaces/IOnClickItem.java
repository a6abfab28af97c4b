/*
 * Click callback that passes an index and the clicked item as an untyped object.
 */
package com.obteria.kplus.interfaces;

public interface IOnClickItem {
    public abstract void onClickItem(int index, Object object);
}
