/*
 * A no-op hook with a private constructor; callers use only the static onExit.
 */
package com.mivelio.kpluslite;

/** Called when a lite screen is left for the screen below it (not the task root). */
public final class PlayerExitHandler {
    private PlayerExitHandler() {
    }

    public static void onExit() {
        // Leaving needs no more than the finish() that follows: the cached session is already cleared.
    }
}
