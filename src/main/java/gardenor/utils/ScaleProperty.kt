package gardenor.utils

import android.util.Property
import android.view.View

object ScaleProperty : Property<View, Float>(Float::class.java, "scale") {
    /**
     * Reads back scaleX times scaleY, so a uniform scale of 2 reads 4.
     */
    override operator fun get(view: View) = (view.scaleX * view.scaleY)

    override operator fun set(view: View, value: Float) {
        setScale(view, value)
    }

    fun setScale(view: View, scale: Float) {
        view.scaleX = scale
        view.scaleY = scale
    }

}
