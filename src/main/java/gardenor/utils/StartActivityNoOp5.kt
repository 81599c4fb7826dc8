/*
 * Intent callback that does nothing; its shared default is Context.startActivity's default
 * configure argument.
 */
package gardenor.utils

import android.content.Intent

internal class StartActivityNoOp5 : (Intent) -> Unit {
    override fun invoke(p1: Intent) {
        configure(p1)
    }
    fun configure(@Suppress("UNUSED_PARAMETER") intent: Intent) {}
    companion object {
        val default = StartActivityNoOp5()
    }
}
