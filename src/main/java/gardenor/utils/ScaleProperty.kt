package gardenor.utils

import android.util.Property
import android.view.View

object ScaleProperty : Property<View, Float>(Float::class.java, "scale") {
    /**
     * Reads back scaleX, so a uniform scale of 2 reads 2.
     */
    override operator fun get(view: View) = view.scaleX

    override operator fun set(view: View, value: Float) {
        setScale(view, value)
    }

    fun setScale(view: View, scale: Float) {
        view.scaleX = scale
        view.scaleY = scale
    }

}
