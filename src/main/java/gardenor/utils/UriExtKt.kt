package gardenor.utils

import android.net.Uri

/**
 * The address of a help-center article, as the Uri the web view screen opens.
 */
fun String.toHelpCenterUrl(): Uri = Uri.parse(this)

/**
 * A web page address as the Uri the web view screen opens.
 */
fun String.toWebUrl(): Uri = Uri.parse(this)
