/*
 * Extends the ExoPlayer time bar so a force-disable flag can override its enabled state without
 * losing the state callers last asked for.
 */
package gardenor.ui.player

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.DefaultTimeBar

class CustomExoTimeBar(context: Context?, attrs: AttributeSet?) : DefaultTimeBar(context, attrs) {

    // Requested enabled state, restored once forceDisabled is cleared
    private var enabled = false
    private var forceDisabled = false

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        super.setEnabled(!forceDisabled && enabled)
    }

    fun setForceDisabled(forceDisabled: Boolean) {
        this.forceDisabled = forceDisabled
        // Reapplying the remembered request means clearing the flag restores whatever enabled
        // state was last requested.
        setEnabled(enabled)
    }
}
