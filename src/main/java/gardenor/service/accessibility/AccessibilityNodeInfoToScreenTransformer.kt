/*
 * Turns each incoming accessibility node into an optional login screen. Nodes from blacklisted
 * packages short-circuit to justNull, and nodes whose root cannot be found map to empty, so no
 * classification runs for either. Otherwise the root's editable single-line fields are classified
 * by the ML classifier and grouped into username/email, phone and password candidates. The
 * strongest group becomes an AccessibilityScreen, and browser packages additionally need a page
 * URL from urlFinder.
 */
package gardenor.service.accessibility

import android.content.Context
import android.net.Uri
import android.text.InputType
import android.view.accessibility.AccessibilityNodeInfo
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import kotlin.LazyThreadSafetyMode.NONE
import org.koin.core.time.measureDuration
import gardenor.collections.singletonOrEmpty
import gardenor.ml.MLClassifier
import gardenor.ml.MLClassifier.Kind.EMAIL
import gardenor.ml.MLClassifier.Kind.PASSWORD
import gardenor.ml.MLClassifier.Kind.PHONE
import gardenor.ml.MLClassifier.Kind.USERNAME
import gardenor.ml.classifyField
import gardenor.utils.Optional
import gardenor.utils.findNodes
import gardenor.utils.getContactPickerPackages
import gardenor.utils.getDefaultSmsPackage
import gardenor.utils.getDialerPackages
import gardenor.utils.findRoot
import gardenor.utils.recycleNode

internal class AccessibilityNodeInfoToScreenTransformer(
    private val context: Context,
    private val threshold: Float,
    private val classifier: MLClassifier,
    private val urlFinder: AccessibilityNodeInfoFinder<Uri>) :
    ObservableTransformer<AccessibilityNodeInfo, Optional<AccessibilityScreen>> {
  /**
   * Computed on first use without synchronization; it is the union of dialer, default SMS and
   * contact picker packages.
   */
  private val blacklist by lazy(NONE) {
    context.getDialerPackages() + context.getDefaultSmsPackage() + context.getContactPickerPackages()
  }

  override fun apply(upstream: Observable<AccessibilityNodeInfo>): Observable<Optional<AccessibilityScreen>> = upstream
      .flatMap { toScreenObservable(it) }

  private fun toScreenObservable(info: AccessibilityNodeInfo): Observable<Optional<AccessibilityScreen>> {
    if (info.isPackageBlacklisted) {
      return justNull
    }
    return info.findRoot()?.run { Observable.just(Optional(toProfiledScreen())) } ?: empty
  }

  private fun AccessibilityNodeInfo.toProfiledScreen(): AccessibilityScreen? {
    // measureDuration returns a pair of the built screen (or null) and the elapsed time.
    val result = measureDuration { buildScreen() }
    if (result.first != null) "detected screen in ${result.second} ms" else "no screen detected in ${result.second} ms"
    return result.first
  }

  private fun AccessibilityNodeInfo.buildScreen(): AccessibilityScreen? {
    val appInfo: AppInfo
    // Browser screens are only usable once the page URL is known.
    if (isSupportedPackage) {
      // A browser page without a resolvable URL yields a null screen rather than one without URL.
      appInfo = AppInfo(packageName.toString(), urlFinder.find(this@buildScreen) ?: return null)
    } else {
      appInfo = AppInfo(packageName.toString(), null)
    }

    // Only each field's top classification is kept, and it must reach threshold: with threshold
    // 0.5, a field whose best score is 0.4 is dropped entirely.
    val editables = findNodes {
      it.isEditable && it.isFocusable && !it.isMultiLine && !it.isKnownViewId() && !it.hasUrlOrPasswordHint
    }.map {
      it to it.classifyField(classifier).first()
    }.filter {
      it.second.score >= threshold
    }

    val username = editables.filter {
      it.second.kind == USERNAME || it.second.kind == EMAIL
    }.filter {
      it.second.score >= threshold
    }
    // Only the single highest-scoring phone field is kept: of two at 0.7 and 0.9, the 0.9 node
    // wins.
    val phoneNumberField = editables.filter {
      it.second.kind == PHONE
    }.maxByOrNull {
      it.second.score
    }?.first
    val passwords = editables.filter {
      it.second.kind == PASSWORD
    }.map {
      it.first
    }

    return when {
      // Username candidates take precedence, so the unused phone node is recycled; with scores 1.0
      // and 0.8 only the 1.0 field is used, with 0.8 and 0.7 only the first.
      username.isNotEmpty() -> {
        phoneNumberField?.recycleNode()
        // Prefer fields classified with full confidence, else the first candidate.
        AccessibilityScreen(
            usernameFields = username.filter { it.second.score == 1f }.run { ifEmpty { username.first().singletonOrEmpty() } }
                .map { it.first },
            passwordFields = passwords,
            appInfo = appInfo)
      }
      // Without username candidates, a phone field stands in as the username; a screen exists if
      // there is a phone field or at least one password field.
      phoneNumberField != null || passwords.isNotEmpty() -> AccessibilityScreen(
          usernameFields = phoneNumberField.singletonOrEmpty(),
          passwordFields = passwords,
          appInfo = appInfo)
      else -> null
    }
  }

  private val AccessibilityNodeInfo.isPackageBlacklisted: Boolean
    get() {
      return when {
        // Matches a null package, the system "android" package, this app itself, the lazily built
        // blacklist, or any package containing an ignoredPackages entry, ignoring case.
        packageName == null || packageName == "android" || packageName == context.packageName ||
                packageName in blacklist || ignoredPackages.any { packageName.contains(it, ignoreCase = true) } -> true
        else -> false
      }
    }

  private fun AccessibilityNodeInfo.isKnownViewId() = urlBarIds
      .any { viewIdResourceName?.equals(other = it, ignoreCase = true) ?: false }

  /**
   * The elvis binds tighter than ||, so this is true when the text contains "http" or the input
   * type's variation is URI.
   */
  private val AccessibilityNodeInfo.hasUrlOrPasswordHint
    get() = text?.run { "http" in this } ?: false || (inputType and InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_URI

  private val AccessibilityNodeInfo.isSupportedPackage get() = browserPackages.contains(packageName)
}
