/*
 * Builds the download service under Robolectric and lets create() fill it from the app's graph. It
 * then checks that the download manager in the service's repository allows only one parallel
 * download. Finally it destroys the service.
 */
package tv.norvator.download_to_go.exoplayer

import app.norvator.tv.norvator.ExApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NorvatorDownloadServiceTest {

    @Test
    fun theServiceRunsTheAppsDownloadsOneAtATime() {
        val controller = Robolectric.buildService(NorvatorDownloadService::class.java).create()
        val service = controller.get()

        // The app's graph filled the service, which limits the shared download manager to one transfer.
        assertEquals(1, service.downloadToGoRepository.getDownloadManager().maxParallelDownloads)
        // destroy() runs the service's teardown so it does not outlive the test.
        controller.destroy()
    }
}
