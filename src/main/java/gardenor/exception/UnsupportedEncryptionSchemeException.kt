/*
 * Encryption-scheme exception whose describe always returns the force-update title, ignoring both
 * its message and the passed default string.
 */
package gardenor.exception

import android.content.Context

import androidx.annotation.StringRes

import com.gardenor.common.R

class UnsupportedEncryptionSchemeException(message: String? = null, cause: Throwable? = null) : EncryptionSchemeException(message, cause) {
    override fun describe(context: Context, @StringRes defaultString: Int) = context.getString(R.string.force_update_title)
}
