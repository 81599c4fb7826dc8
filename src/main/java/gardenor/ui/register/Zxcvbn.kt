/*
 * Scores password strength by running a script in a WebView that the class creates for itself and
 * points at a bundled HTML asset. Construction starts the page load, and onPageFinished pushes a
 * signal into a replaying subject. Each evaluate call waits for that signal before it calls the
 * page's evaluateMasterKey function. The JavaScript result comes back as JSON text. That text is
 * parsed into a Score chosen by index and a list of Feedback entries matched by their string keys.
 * Each returned Single is cold, so nothing runs until it is subscribed.
 */
package gardenor.ui.register

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.StringRes

import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

import org.json.JSONException
import org.json.JSONObject

import gardenor.R

class Zxcvbn(context: Context) {

  /**
   * Replays its last signal, so evaluate calls made after the page loaded continue at once while
   * earlier ones wait.
   */
  private val ready = BehaviorSubject.create<Unit>()

  @SuppressLint("SetJavaScriptEnabled")
  private val webView: WebView = WebView(context).apply {
    settings.javaScriptEnabled = true
    webViewClient = object : WebViewClient() {
      override fun onPageFinished(view: WebView?, url: String?) {
        ready.onNext(Unit)
      }
    }
    onResume()
    loadUrl("file:///android_asset/zxcvbn.html")
  }

  /**
   * Order matters because parseScore indexes by ordinal: score 0 gives TOO_GUESSABLE and 4 gives
   * VERY_UNGUESSABLE.
   */
  enum class Score {
    TOO_GUESSABLE,
    VERY_GUESSABLE,
    SOMEWHAT_GUESSABLE,
    SAFELY_UNGUESSABLE,
    VERY_UNGUESSABLE;
  }

  enum class Feedback(private val value: String, @StringRes val message: Int) {
    TOO_MANY_WORDS("useFewWords", R.string.useFewWords),
    NO_SYMBOLS_NEEDED("noSymbolsNeeded", R.string.noSymbolsNeeded),
    MORE_WORDS("moreWords", R.string.moreWords),
    STRAIGHT_KEY_ROWS("straightKeyRows", R.string.straightKeyRows),
    SHORT_KEYBOARD_PATTERNS("shortKeyboardPatterns", R.string.shortKeyboardPatterns),
    LONGER_KEYBOARD_PATTERN("longerKeyboardPattern", R.string.longerKeyboardPattern),
    AAA_REPEATS("aaaRepeats", R.string.aaaRepeats),
    ABCABC_REPEATS("abcabcRepeats", R.string.abcabcRepeats),
    REPEATED_WORDS("repeatedWords", R.string.repeatedWords),
    SEQUENCES_TOO_EASY("sequencesTooEasy", R.string.sequencesTooEasy),
    AVOID_SEQUENCES("avoidSequences", R.string.avoidSequences),
    RECENT_YEARS_TOO_EASY("recentYearsTooEasy", R.string.recentYearsTooEasy),
    AVOID_RECENT_YEARS("avoidRecentYears", R.string.avoidRecentYears),
    DATES_TOO_EASY("datesTooEasy", R.string.datesTooEasy),
    AVOID_DATES("avoidDates", R.string.avoidDates),
    TOP10_PASSWORD("top10Password", R.string.top10Password),
    TOP100_PASSWORD("top100Password", R.string.top100Password),
    VERY_COMMON_PASSWORD("veryCommonPassword", R.string.veryCommonPassword),
    COMMON_PASSWORD("commonPassword", R.string.commonPassword),
    SOLE_WORD_TOO_EASY("soleWordTooEasy", R.string.soleWordTooEasy),
    LONE_NAME_TOO_EASY("loneNameTooEasy", R.string.loneNameTooEasy),
    COMMON_NAME_TOO_EASY("commonNameTooEasy", R.string.commonNameTooEasy),
    CAPITIZALIZATION_TOO_EASY("capitizalizationTooEasy", R.string.capitizalizationTooEasy),
    ALL_UPPERCASE("allUpperCase", R.string.allUpperCase),
    REVERSED_WORDS_TOO_EASY("reversedWordsTooEasy", R.string.reversedWordsTooEasy),
    PREDICTABLE_SUBSTITUTIONS("predictableSubstitutions", R.string.predictableSubstitutions);

    companion object {
      /**
       * Unknown keys throw here; parseFeedback catches this and drops the entry.
       */
      fun fromValue(value: String): Feedback = values().find { it.value == value }
          ?: throw IllegalArgumentException("Required value was null.")
    }
  }

  class Result(val score: Score, vararg val feedbacks: Feedback)

  /**
   * The password is embedded in a double-quoted script literal, so backslashes are escaped before
   * quotes. Otherwise the backslash added for a quote would be doubled; for example a"b becomes
   * a\"b in the call.
   */
  fun evaluate(password: String): Single<Result> {
    // Escapes the password so it stays inside the JavaScript string literal
    fun String.escapeQuotes() = replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
    fun JSONObject.parseFeedback() = optJSONObject("feedback")?.optJSONArray("suggestions")?.let {
      val values = mutableListOf<Feedback>()
      for (i in 0 until it.length()) {
        try {
          // A suggestion with no matching Feedback is skipped, so the list holds only recognized
          // entries, in the script's order.
          values.add(Feedback.fromValue(it.get(i) as String))
        } catch (ignore: IllegalArgumentException) {
        }
      }
      values
    } ?: emptyList()


    fun JSONObject.parseScore() = Score.values()[getInt("score")]

    /**
     * take(1) uses only the first page-load signal, and ignoreElements turns it into a completion
     * that starts the evaluation.
     */
    return ready
        .take(1)
        .ignoreElements()
        .andThen(
            Single.create<Result> { emitter ->
              webView.evaluateJavascript("evaluateMasterKey(\"${password.escapeQuotes()}\")") {
                // Skips delivering a result when the subscriber has already disposed.
                if (!emitter.isDisposed) {
                  try {
                    val result = JSONObject(it).let { result ->
                      Result(result.parseScore(), *result.parseFeedback().toTypedArray())
                    }
                    emitter.onSuccess(result)
                  } catch (e: JSONException) {
                    emitter.onError(e)
                  }
                }
              }
            }
        )
  }
}
