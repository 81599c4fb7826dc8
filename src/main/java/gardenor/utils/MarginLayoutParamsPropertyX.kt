/*
 * Exposes a view's left margin as an animatable Int property, assuming its layout params are
 * MarginLayoutParams.
 */
package gardenor.utils

import android.util.Property
import android.view.View
import android.view.ViewGroup

object MarginLayoutParamsPropertyX : Property<View, Int>(Int::class.java, "x") {
	override fun get(view: View): Int {
		return (view.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
	}

	override fun set(view: View, value: Int) {
		view.setLeftMargin(value)
	}

	fun View.setLeftMargin(value: Int){
		val layoutParams = this.layoutParams
		// Assigning layoutParams back, not only mutating them, makes the view request a new
		// layout.
		this.layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).also {
			it.leftMargin = value
		}
	}
}
