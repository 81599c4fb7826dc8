/*
 * Shared constants: URL-bar view ids, browser package names, package entries to ignore, and two
 * ready-made screen streams.
 */
package gardenor.service.accessibility

import io.reactivex.Observable
import gardenor.utils.Optional

internal val urlBarIds = arrayOf("url_bar", "location_bar_edit_text", "url_edit_text", "url")
internal val browserPackages = arrayOf(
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
internal val ignoredPackages = arrayOf(
    "gardenor",
    "com.android.vending",
    "launcher",
    "systemui",
    "com.android.settings"
)

/**
 * Completes without emitting anything.
 */
internal val empty = Observable.empty<Optional<AccessibilityScreen>>()
/**
 * Emits a single empty Optional, which EventToScreenTransformer passes on only for
 * application-window events.
 */
internal val justNull = Observable.just(Optional<AccessibilityScreen>(null))
