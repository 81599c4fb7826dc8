/*
 * Intent callback whose invoke forwards to configure, which does nothing.
 */
package gardenor.utils

import android.content.Intent

class StartActivityNoOp1 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
        configure(p1)
    }
    fun configure(@Suppress("UNUSED_PARAMETER") intent: Intent) {}
}
