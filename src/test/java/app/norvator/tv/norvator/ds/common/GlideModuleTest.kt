/*
 * Checks that the app's Glide setup leaves OkHttpUrlLoader as the only loader for GlideUrl models.
 * Glide.get builds the singleton on first use and applies the app's module to its registry.
 * getModelLoaders then selects loaders by model type alone, and the address is never fetched.
 */
package app.norvator.tv.norvator.ds.common

import app.norvator.tv.norvator.ExApplication
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import java.io.InputStream
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GlideModuleTest {

    @Test
    fun glideLoadsUrlsThroughTheAppsHttpClient() {
        val registry = Glide.get(RuntimeEnvironment.getApplication()).registry
        val loaders = registry.getModelLoaders(GlideUrl("http://127.0.0.1/logo.png"))
        assertTrue(loaders.isNotEmpty())
        // The app module replaced Glide's own URL loader by the OkHttp one.
        assertTrue(loaders.all { it is OkHttpUrlLoader })
    }
}
