/*
 * Root checked exception for security failures, carrying an optional message and cause, with
 * describe turning it into user-facing text.
 */
package gardenor.exception

import android.content.Context

import androidx.annotation.StringRes

import com.gardenor.common.R

open class GardenorSecurityException(
    message: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause) {

    constructor(cause: Throwable?) : this(null, cause)

    @JvmOverloads open fun describe(context: Context, @StringRes defaultString: Int = R.string.unknown_error) = this.localizedMessage
        ?: context.getString(defaultString)
}
