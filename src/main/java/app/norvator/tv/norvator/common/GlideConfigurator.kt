/*
 * Has the app's dependency component inject its fields into the given Glide module.
 * ExApplication.component must already exist when this runs.
 */
package app.norvator.tv.norvator.common

import android.content.Context
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.common.GlideModule

/**
 * Fills Glide's app module from the app's graph (its HTTP client).
 */
object GlideConfigurator {
    fun inject(context: Context, module: GlideModule) {
        ExApplication.component.inject(module)
    }
}
