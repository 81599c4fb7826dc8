/*
 * Shows a fingerprint prompt with an icon that can crossfade to a progress bar, and a message line
 * for either plain text or an error. Both message properties write to the same view.
 */
package gardenor.ui.lockscreen

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import gardenor.R
import gardenor.animation.crossfade
import gardenor.utils.isNotNullOrEmpty
import gardenor.widget.ErrorImageView
import gardenor.widget.ErrorTextView

class FingerprintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Error styling follows isNotNullOrEmpty. When the value is null, the stored text is shown
     * again; otherwise the value itself is shown.
     */
    var error: String? = null
        set(value) {
            field = value
            setError(value.isNotNullOrEmpty())
            findViewById<ErrorTextView>(R.id.message).text = (value ?: text)
        }

    /**
     * This clears the error styling but leaves the error field as it was.
     */
    var text: String? = null
        set(value) {
            field = value
            setError(false)
            findViewById<ErrorTextView>(R.id.message).text = value
        }

    /**
     * The child views must be inflated here, before any setter or setLoading looks them up.
     */
    init {
        View.inflate(context, R.layout.layout_fingerprint_view, this)
    }


    fun setLoading(value: Boolean) {
        val animator = if (value) {
            val from = findViewById<ErrorImageView>(R.id.icon)
            val to = findViewById<ProgressBar>(R.id.progress)
            from.crossfade(to)
        } else {
            val from = findViewById<ProgressBar>(R.id.progress)
            val to = findViewById<ErrorImageView>(R.id.icon)
            from.crossfade(to)
        }
        animator.start()
    }

    private fun setError(value: Boolean) {
        findViewById<ErrorTextView>(R.id.message).error = value
        findViewById<ErrorImageView>(R.id.icon).error = value
    }

}
