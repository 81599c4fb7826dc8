package gardenor.service.accessibility

import io.reactivex.Observable
import gardenor.utils.Optional

private val URL_IDS = arrayOf("url_bar", "location_bar_edit_text", "url_edit_text", "url")
private val BROWSER_PACKAGES = arrayOf(
    "org.mozilla.firefox",
    "com.android.chrome",
    "com.opera.browser",
    "com.sec.android.app.sbrowser",
    "com.duckduckgo.mobile.android",
    "com.explore.web.browser",
    "nu.tommie.inbrowser",
    "com.kiwibrowser.browser",
    "org.mozilla.focus",
    "com.ksmobile.cb",
    "com.microsoft.emmx",
    "com.brave.browser",
    "com.qwant.liberty",
    "com.microsoft.bing",
    "org.mozilla.klar",
    "org.mozilla.fenix"
)
/**
 * Some entries are name fragments rather than full package names.
 */
private val IGNORED_PACKAGES = arrayOf(
    "gardenor",
    "com.android.vending",
    "launcher",
    "systemui",
    "com.android.settings"
)

private val empty = Observable.empty<Optional<AccessibilityScreen>>()
/**
 * empty emits nothing; justNull emits one empty Optional, which EventToScreenTransformer passes
 * only for application-window events.
 */
private val justNull = Observable.just(Optional<AccessibilityScreen>(null))
