/*
 * Card that shows a password strength score as an icon, a coloured label and a progress bar, with
 * an optional hint line. It starts fully hidden, with alpha 0 and every part gone. Setting score
 * either reveals the parts and styles them through applyScore or hides them again.
 * animateVisibility fades the whole card in or out.
 */
package gardenor.ui.register

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import gardenor.R
import gardenor.animation.Interpolators
import gardenor.animation.addEndListener
import gardenor.view.getString2
import gardenor.view.getThemeAttribute
import gardenor.view.gone
import gardenor.view.show
import kotlin.math.roundToInt

internal class MasterPasswordHintView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr : Int = R.attr.cardViewStyle

) : CardView(context, attrs, defStyleAttr) {

  /**
   * Lazy so the lookup happens after init has inflated the layout.
   */
  val title: TextView by lazy { findViewById<TextView>(android.R.id.title) }

  var score: MasterPasswordScore? = null
    set(value) {
      // A null score resets the bar to 0 without animation; a non-null one shows every part, and
      // applyScore then hides the icon unless the score is COMPROMISED.
      field = value
      if (value != null) {
        findViewById<ImageView>(android.R.id.icon).show()
        title.show()
        findViewById<ProgressBar>(android.R.id.progress).show()
        applyScore(value)
      } else {
        findViewById<ImageView>(android.R.id.icon).gone()
        title.gone()
        findViewById<ProgressBar>(android.R.id.progress).run {
          progress = 0
          gone()
        }
      }
    }

  init {
    inflate(context, R.layout.layout_master_password_hint_view, this)
    // Starting transparent lets animateVisibility(true) fade in from zero.
    alpha = 0F
    gone()
    findViewById<ImageView>(android.R.id.icon).gone()
    title.gone()
    findViewById<ProgressBar>(android.R.id.progress).gone()
    findViewById<TextView>(android.R.id.hint).gone()
  }

  /**
   * Showing makes the view visible before the fade; hiding makes it gone only after the fade ends.
   */
  fun animateVisibility(visible: Boolean, duration: Long = 500L) {
    if (visible) {
      show()
      animate().alpha(1F)
    } else {
      animate().alpha(0F).withEndAction { gone() }
    }.setDuration(duration).start()
  }

  fun setHint(@StringRes hintId: Int) = setHint(getString2(hintId))

  fun setHint(hint: CharSequence?) {
    findViewById<TextView>(android.R.id.hint).text = hint

    // Null or empty text hides the hint row so it takes no space.
    if (hint.isNullOrEmpty()) {
      findViewById<TextView>(android.R.id.hint).gone()
    } else {
      findViewById<TextView>(android.R.id.hint).show()
    }
  }

  private fun applyScore(score: MasterPasswordScore) {
    if (score == MasterPasswordScore.COMPROMISED) {
      findViewById<ImageView>(android.R.id.icon).show()
    } else {
      findViewById<ImageView>(android.R.id.icon).gone()
    }

    // Each score picks a label, a theme colour and a fill fraction; for example, GOOD on a bar
    // with max 100 animates to 66.
    val (titleId, color) = when (score) {
      MasterPasswordScore.COMPROMISED -> R.string.generateSecureCodePopupDANGEROUS to getThemeAttribute(
        R.attr.colorRedMain
      ).also {
        animateProgress(0F)
      }
      MasterPasswordScore.WEAK -> R.string.generateSecureCodePopupWEAK to getThemeAttribute(
        R.attr.colorRedMain
      ).also {
        animateProgress(0.3F)
      }
      MasterPasswordScore.GOOD -> R.string.generateSecureCodePopupGOOD to getThemeAttribute(
        R.attr.colorOrangeMain
      ).also {
        animateProgress(0.66F)
      }
      MasterPasswordScore.STRONG -> R.string.generateSecureCodePopupSTRONG to getThemeAttribute(
        R.attr.colorGreenMain
      ).also {
        animateProgress(1.0F)
      }
    }
    // The same colour tints both the label and the progress bar.
    title.setText(titleId)
    title.setTextColor(color)
    findViewById<ProgressBar>(android.R.id.progress).progressTintList = ColorStateList.valueOf(color)
  }

  private var progressAnimator: ObjectAnimator? = null

  private fun animateProgress(progress: Float, onEnd: () -> Unit = {}) {
    // Listeners are removed before cancel so the earlier animation's end callback does not run
    // when it is cut short.
    progressAnimator?.removeAllListeners()
    progressAnimator?.cancel()

    val progressBar = findViewById<ProgressBar>(android.R.id.progress)
    // Animates the bar's "progress" property from its current value to fraction × max, rounded to
    // an int.
    progressAnimator = ObjectAnimator.ofInt(
      progressBar,
      "progress",
      (progress * progressBar.max).roundToInt()
    ).apply {
      interpolator = Interpolators.accelerateDecelerateInterpolator
      duration = 300L
      addEndListener { onEnd() }
    }.also {
      it.start()
    }
  }
}
