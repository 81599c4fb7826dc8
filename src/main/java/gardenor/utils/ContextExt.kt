/*
 * Context helpers for launching activities without crashing, resolving theme attributes into
 * colours, and listing packages that can handle contact picking or dialing.
 */
package gardenor.utils

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.provider.ContactsContract
import android.provider.Telephony
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper

/**
 * Any failure, such as no activity matching the intent, is logged as a warning and swallowed.
 */
fun Context.startActivitySafely(intent: Intent) {
    try {
        startActivity(intent)
    } catch (e: Throwable) {
        logWarning(e)
    }
}

fun startActivityWithAction(context: Context, action: String) = context.startActivitySafely(Intent(action))

fun Context.createThemeWrapper(@StyleRes theme: Int) = ContextThemeWrapper(this, theme)

/**
 * Returns null when the current theme does not define the attribute; true resolves references to
 * their final value.
 */
fun Context.resolveThemeAttr(@AttrRes attrRes: Int): TypedValue? =
    TypedValue().let { if (theme.resolveAttribute(attrRes, it, true)) it else null }

@ColorInt
fun Context.resolveThemeColorOrNull(@AttrRes attrRes: Int): Int? =
    resolveThemeAttr(attrRes)?.let {
        // Throws IllegalArgumentException if the attribute exists but resolves to something other
        // than a colour, e.g. a drawable.
        require(it.isColor())
        it.data
    }

/**
 * Unlike the OrNull variant, a missing attribute throws Resources.NotFoundException.
 */
@ColorInt
fun Context.getThemeColor(@AttrRes attrRes: Int): Int =
    resolveThemeColorOrNull(attrRes) ?: throw Resources.NotFoundException()

@ColorInt
@JvmName("getThemeColorOf")
fun getThemeColor(context: Context, @AttrRes attrRes: Int): Int = context.getThemeColor(attrRes)

/**
 * A package with several matching activities appears once per activity.
 */
fun Context.getContactPickerPackages(): List<String> =
    packageManager.queryIntentActivities(
        Intent(Intent.ACTION_PICK).setType(ContactsContract.Contacts.CONTENT_TYPE), 0
    ).map { it.activityInfo.applicationInfo.packageName }

fun Context.getColorStateListCompat(@ColorRes id: Int): ColorStateList =
    AppCompatResources.getColorStateList(this, id)

fun Context.getDialerPackages(): List<String> =
    packageManager.queryIntentActivities(Intent(Intent.ACTION_DIAL), 0)
        .map { it.activityInfo.applicationInfo.packageName }

fun Context.getDefaultSmsPackage() = Telephony.Sms.getDefaultSmsPackage(this)
