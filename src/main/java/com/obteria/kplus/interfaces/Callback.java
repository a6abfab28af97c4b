/*
 * A single notification hook with no arguments and no result.
 */
package com.obteria.kplus.interfaces;

public interface Callback {
    void onResponse();
}
