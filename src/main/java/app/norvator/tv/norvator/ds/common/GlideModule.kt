/*
 * Glide app module that sends every GlideUrl load through an injected OkHttpClient. In
 * registerComponents it passes itself to GlideConfigurator for injection and then replaces the
 * GlideUrl-to-InputStream loader.
 */
package app.norvator.tv.norvator.ds.common

import android.content.Context
import app.norvator.tv.norvator.common.GlideConfigurator
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream
import javax.inject.Inject
import okhttp3.OkHttpClient

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule() {

    @Inject
    lateinit var glideOkHttpClient: OkHttpClient

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Injection must come first, because the next line reads the lateinit client, which throws
        // if it is still unset.
        GlideConfigurator.inject(context, this)
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(glideOkHttpClient))
    }
}
