/*
 * Each call replaces the previous global RxJava error handler.
 */
package rx

import io.reactivex.plugins.RxJavaPlugins

/**
 * Installs the process-wide RxJava hooks.
 */
object RxHooks {
    fun setErrorHandler(handler: (Throwable) -> Unit) {
        RxJavaPlugins.setErrorHandler { handler(it) }
    }
}
