/*
 * Wraps a context as a function that returns a LayoutInflater for it on each call.
 */
package gardenor.widget

import android.content.Context
import android.view.LayoutInflater

private class LayoutInflaterProvider(private val context: Context) : () -> LayoutInflater {
  override fun invoke(): LayoutInflater = LayoutInflater.from(context)
}
