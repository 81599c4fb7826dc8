/*
 * Exposes a view's top margin as an animatable Int property, assuming its layout params are
 * MarginLayoutParams.
 */
package gardenor.utils

import android.util.Property
import android.view.View
import android.view.ViewGroup

object MarginLayoutParamsPropertyY : Property<View, Int>(Int::class.java, "y") {
	override fun get(view: View): Int {
		return (view.layoutParams as ViewGroup.MarginLayoutParams).topMargin
	}

	override fun set(view: View, value: Int) {
		view.setTopMargin(value)
	}

	fun View.setTopMargin(value: Int){
		val layoutParams = this.layoutParams
		// Assigning layoutParams back, not only mutating them, makes the view request a new
		// layout.
		this.layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).also {
			it.topMargin = value
		}
	}
}
