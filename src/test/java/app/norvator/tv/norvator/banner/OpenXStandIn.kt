/*
 * Starts an OpenXStubServer and points the openx.url system property at it; afterwards it stops
 * the server and restores the property's earlier value, or clears the property when it had none.
 */
package app.norvator.tv.norvator.banner

import org.junit.rules.ExternalResource
import stub.openx.OpenXStubServer

/** The OpenX ad-server stand-in, "openx.url" pointed at it until its test class (a class rule) ends. */
class OpenXStandIn : ExternalResource() {
    private lateinit var server: OpenXStubServer
    private var configuredUrl: String? = null

    override fun before() {
        server = OpenXStubServer.start()
        // System.setProperty returns the previous value, or null when the property was unset, and
        // after() relies on that.
        configuredUrl = System.setProperty("openx.url", server.url())
    }

    override fun after() {
        server.stop()
        configuredUrl?.let { System.setProperty("openx.url", it) } ?: System.clearProperty("openx.url")
    }
}
