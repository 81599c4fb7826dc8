/*
 * Security exception whose describe ignores the passed default and falls back to the invalid
 * master password string when there is no localized message.
 */
package gardenor.exception

import android.content.Context

import androidx.annotation.StringRes

import com.gardenor.common.R

class InvalidPasswordException(message: String? = null, cause: Throwable? = null) : GardenorSecurityException(message, cause) {
    override fun describe(context: Context, @StringRes defaultString: Int) = this.localizedMessage ?: context.getString(R.string.master_password_invalid)

    constructor(cause: Throwable? = null) : this(null, cause)
}
