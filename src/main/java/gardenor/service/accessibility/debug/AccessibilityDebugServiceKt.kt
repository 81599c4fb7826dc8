package gardenor.service.accessibility.debug

/**
 * Holds fully qualified class names as plain strings, one per entry.
 */
internal val webViewClassNames = arrayOf(
    "android.webkit.WebView",
)
