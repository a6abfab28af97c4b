/*
 * Passes the service to the Application for injection; the Application must implement
 * DownloadServiceInjectable, or the cast throws ClassCastException.
 */
package common

import android.content.Context
import download.DownloadServiceInjectable
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

/**
 * Fills the download service's fields through the Application.
 */
object DownloadToGoInjector {
    fun inject(context: Context, service: NorvatorDownloadService) {
        (context.applicationContext as DownloadServiceInjectable).injectDownloadService(service)
    }
}
