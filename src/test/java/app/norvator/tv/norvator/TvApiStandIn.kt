package app.norvator.tv.norvator

import android.os.Looper
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stub.tvapi.TvApiStubServer

/** The TV API stand-in for a test class (the "tvapi.url" setting points at it), and a wait on the main looper. */
class TvApiStandIn : ExternalResource() {
    lateinit var server: TvApiStubServer
    private var configuredUrl: String? = null

    override fun before() {
        server = TvApiStubServer.start()
        configuredUrl = System.setProperty("tvapi.url", server.url())
    }

    override fun after() {
        server.stop()
        configuredUrl?.let { System.setProperty("tvapi.url", it) } ?: System.clearProperty("tvapi.url")
    }

    companion object {
        /** Idles the main looper until done (a request's answer handled there), 10 s at most. */
        fun awaitMain(done: () -> Boolean) {
            val until = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < until) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}
