/*
 * Decides whether to show the location rationale from a stored grant flag. shouldShowRationale
 * returns true until onLocationPermissionGranted stores the grant, and false from then on.
 */
package app.norvator.tv.norvator

import android.content.Context
import prefs.AppSharedPrefs

/**
 * The location permission the first-run introduction asks for: asked until the user grants it,
 * the grant kept in the app's stored state.
 */
object PermissionHelper {

    fun shouldShowRationale(): Boolean = !ExApplication.component.appSharedPrefs().isLocationGranted()

    fun onLocationPermissionGranted(context: Context) {
        AppSharedPrefs(context).setLocationGranted()
    }
}
