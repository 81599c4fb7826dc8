package gardenor

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.Excludes
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import okhttp3.Call
import okhttp3.OkHttpClient
import gardenor.di.Injectable
import java.io.InputStream

/**
 * Glide module that loads URLs through the injected OkHttp client.
 */
@Excludes
@GlideModule
class GardenorGlideModule: AppGlideModule(), Injectable {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Register OkHttp as a URL loader
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(getClient()))
    }

    /**
     * The client is resolved on each request, not once at registration. The root Koin scope is
     * used when the injected scope yields null.
     */
    private fun getClient(): Call.Factory {
        return Call.Factory { request ->
            val client: OkHttpClient = scope.get() ?: koin.rootScope.get()
            client.newCall(request)
        }
    }

    /**
     * Manifest parsing is disabled; Glide modules are only picked up through annotations.
     */
    override fun isManifestParsingEnabled() = false
}
