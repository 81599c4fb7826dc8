package gardenor.utils

import android.app.Activity
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target

import java.util.Locale

import gardenor.R
import gardenor.api.Session
import gardenor.api.model.data.CompanyInterface
import gardenor.di.Injectable
import gardenor.widget.CompositeBadgeView

/**
 * Wraps and handles image loading
 */
class ImageLoader private constructor(
        private val requestManager: Lazy<RequestManager>,
        private val cacheStrategy: DiskCacheStrategy = DiskCacheStrategy.ALL,
        size: Int = 32
) : Injectable {

    /**
     * Create a new [ImageLoader] instance whose requests are tied to the given [Fragment].
     */
    constructor(fragment: Fragment) : this(lazy {
        // The RequestManager is created on the first load, not at construction, so it binds to the
        // fragment's state at that time.
        Glide.with(fragment)
    })

    /**
     * Create a new [ImageLoader] instance whose requests are tied to the given [Activity].
     */
    constructor(activity: Activity) : this(lazy {
        Glide.with(activity)
    })

    /**
     * Create a new [ImageLoader] instance whose requests are tied to the given [View].
     */
    constructor(view: View) : this(lazy {
        Glide.with(view)
    })

    private val iconUri: Uri = "https://icons.example".toUri()
    /**
     * This formats as size, 2×size and 4×size. Size 32 gives "32..64..128". %2d pads to width 2,
     * so size 5 gives " 5..10..20".
     */
    private val iconSize: String = String.format(Locale.ENGLISH,
            "%2d..%2d..%2d",
            size, size * 2, size * 4)
    /**
     * This is resolved on first use, so Koin must provide Resources by then.
     */
    private val roundedCorners by lazy {
        // look up in the current scope first, then fall back to the root scope
        val resources = scope.get<Resources>(Resources::class, null, null)
                ?: koin.rootScope.get<Resources>(Resources::class, null, null)
        val radius = resources.getDimensionPixelSize(R.dimen.glide_image_radius)
        RoundedCorners(radius)
    }

    /**
     * Loads a resource by id into given [ImageView]
     */
    @JvmOverloads
    fun loadResource(@DrawableRes drawableRes: Int, imageView: ImageView, applyRoundedCorners: Boolean = true): Cancellable {
        // With no options, only the disk cache strategy is applied.
        val options = when (applyRoundedCorners) {
            true -> RequestOptions().transform(roundedCorners)
            false -> null
        }

        return requestManager.value.load(drawableRes)
                .intoImageView(imageView, options)
    }

    /**
     * Loads a [CompanyInterface]'s icon into a [CompositeBadgeView]
     */
    fun loadCompanyBadge(
            companyInterface: CompanyInterface,
            view: CompositeBadgeView,
            @DrawableRes errorRes: Int = R.drawable.ic_companies,
            applyRoundedCorners: Boolean = true): Cancellable {
        val target = CompositeBadgeViewTarget(view)
        return loadCompanyInto(companyInterface, target, errorRes, applyRoundedCorners)
    }

    /**
     * Performs the flow of loading a [CompanyInterface]'s icon into a [CustomViewTarget]
     */
    fun <T : View> loadCompanyInto(
            companyInterface: CompanyInterface,
            target: CustomViewTarget<T, Drawable>,
            @DrawableRes errorRes: Int,
            applyRoundedCorners: Boolean): Cancellable {
        // errorRes is also shown as the placeholder while the icon loads.
        var options = RequestOptions()
                .placeholder(errorRes)
                .error(errorRes)
        // Rounding is added on top of the placeholder options, not in place of them.
        if (applyRoundedCorners) options = options.transform(roundedCorners)

        return requestManager.value.load(companyInterface.toGlideUrl())
                .intoCustomTarget(target, options)
    }

    /**
     * Loads the given [RequestBuilder] as [Drawable] into given [ImageView]
     */
    fun RequestBuilder<Drawable>.intoImageView(imageView: ImageView, options: RequestOptions?): Cancellable {
        return diskCacheStrategy(cacheStrategy)
                .let { if (options != null) it.apply(options) else it }
                .into(imageView).toCancellable()
    }

    /**
     * Loads the given [RequestBuilder] as [Drawable] into given [CustomViewTarget]
     */
    fun <T : View> RequestBuilder<Drawable>.intoCustomTarget(target: CustomViewTarget<T, Drawable>, options: RequestOptions?): Cancellable {
        // The Cancellable returned below clears this same target.
        diskCacheStrategy(cacheStrategy)
                .let { if (options != null) it.apply(options) else it }
                .into(target)

        return target.toCancellable()
    }

    /**
     * Constructs a [GlideUrl] for given [CompanyInterface]
     */
    private fun CompanyInterface.toGlideUrl(): GlideUrl {
        // select the best identifier
        val identifier = when {
            // The URL is preferred over the host, and the host over the name. Empty strings count
            // as missing.
            !url.isNullOrEmpty() -> url
            !host.isNullOrEmpty() -> host
            else -> name
        }

        // construct uri
        val uri = iconUri.buildUpon()
                .appendPath("icon")
                .appendQueryParameter("url", identifier)
                .appendQueryParameter("size", iconSize)
                .build()

        return toAuthenticatedGlideUrl(uri)
    }

    /**
     * Converts given [Uri] to an authenticated [GlideUrl]
     */
    private fun toAuthenticatedGlideUrl(uri: Uri): GlideUrl {
        val url = uri.toString()
        // The session is looked up in the current scope first, then the root scope. Its token is
        // read here, when the URL is built, not when the request runs.
        val session = scope.get<Session>(Session::class, null, null)
                ?: koin.rootScope.get<Session>(Session::class, null, null)
        val headers = LazyHeaders.Builder()
                .addHeader("Authorization", "Bearer " + session.token?.access)
                .build()
        return GlideUrl(url, headers)
    }

    /**
     * Creates wrapper for [Target] which returns a [Cancellable]
     */
    private fun Target<*>.toCancellable(): Cancellable {
        return object : Cancellable {
            override fun cancel() {
                // Clearing through the same RequestManager cancels the pending load and releases
                // the target's resources.
                requestManager.value.clear(this@toCancellable)
            }
        }
    }
}
