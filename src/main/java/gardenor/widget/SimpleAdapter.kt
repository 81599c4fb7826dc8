/*
 * Base list adapter over an ArrayList whose subclasses only fill in a row view. getView reuses the
 * recycled view when one is given and otherwise inflates the item layout. Either way, bindView
 * runs before the view is returned.
 */
package gardenor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.annotation.IntRange
import androidx.annotation.LayoutRes

/**
 * An [Adapter] base class that requires only an implementation of [bindView] to map views to
 * an item at any given position
 */
abstract class SimpleAdapter<T>(
    context: Context,
    @LayoutRes private val itemLayoutRes: Int,
    private val items: ArrayList<T>,
) : BaseAdapter() {
  /**
   * The inflater is created on the first getView call, not in the constructor.
   */
  private val inflaterLazy: Lazy<LayoutInflater> = lazy { LayoutInflater.from(context) }

  /**
   * Overriding this lets a subclass change how a row is inflated while keeping the bindView call.
   */
  protected open fun getItemView(
      inflater: LayoutInflater,
      @IntRange(from = 0) position: Int,
      convertView: View?,
      parent: ViewGroup,
      @LayoutRes layoutResource: Int,
  ): View? = (convertView
      ?: inflater.inflate(layoutResource, parent, false)).also { view -> bindView(position, view) }

  abstract fun bindView(position: Int, convertView: View)

  override fun getCount() = items.size

  override fun getItem(position: Int) = items[position]

  /**
   * Ids are the positions themselves, so an item's id changes when items before it are added or
   * removed.
   */
  override fun getItemId(position: Int) = position.toLong()

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? = getItemView(
    getInflater(),
    position,
    convertView,
    parent,
    itemLayoutRes
  )

  private fun getInflater(): LayoutInflater = inflaterLazy.value
}
