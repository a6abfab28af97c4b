/*
 * One callback that receives the download service instance, so its dependencies are set from
 * outside the service.
 */
package download

import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

/**
 * Implemented by the Application, which fills the download service's injected fields.
 */
interface DownloadServiceInjectable {
    fun injectDownloadService(downloadService: NorvatorDownloadService)
}
