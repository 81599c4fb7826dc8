/*
 * Security exception whose describe always returns the force-update title, whatever the message or
 * default; its secondary constructor takes only a level and an optional cause.
 */
package gardenor.exception

import android.content.Context

import androidx.annotation.StringRes

import com.gardenor.common.R

class UnsupportedSecurityLevelException(
    message: String?,
    level: String,
    cause: Throwable?,
) : GardenorSecurityException(message, cause) {

    override fun describe(context: Context, @StringRes defaultString: Int) = context.getString(R.string.force_update_title)

    constructor(level: String, cause: Throwable? = null) : this(null, level, cause)
}
