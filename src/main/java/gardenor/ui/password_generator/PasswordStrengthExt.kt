/*
 * Maps a password strength level to a theme color and a localized label for display; the color
 * version accepts null, while the label version needs a non-null level.
 */
package gardenor.ui.password_generator

import android.content.Context
import gardenor.R
import gardenor.api.model.data.PasswordStrength
import gardenor.utils.getThemeColor

fun PasswordStrength?.strengthColor(context: Context): Int {
    val colorAttr = when (this) {
        PasswordStrength.WEAK -> R.attr.colorRedMain
        PasswordStrength.GOOD -> R.attr.colorOrangeMain
        PasswordStrength.STRONG -> R.attr.colorGreenMain
        // With no strength there is no theme attribute to resolve, so the result is 0, which as an
        // ARGB color int is fully transparent.
        null -> return 0
    }
    return getThemeColor(context, colorAttr)
}

fun PasswordStrength.strengthLabel(context: Context): String {
    return when (this) {
        PasswordStrength.WEAK -> context.getString(R.string.generate_new_account_weak_password)
        PasswordStrength.GOOD -> context.getString(R.string.generate_new_account_good_password)
        PasswordStrength.STRONG -> context.getString(R.string.generate_new_account_strong_password)
    }
}
