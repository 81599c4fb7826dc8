package gardenor.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.Px
import androidx.annotation.StringRes
import com.gardenor.common.R
import gardenor.utils.ExponentialBackOff
import gardenor.utils.ThrottleFirstDebouncer
import gardenor.utils.dpToPx
import gardenor.utils.getColorStateListCompat
import gardenor.utils.getThemeColor
import java.util.concurrent.TimeUnit

/**
 * Sets view's `onClick` listener to [action].
 */
@Suppress("UNCHECKED_CAST")
inline fun <T : View> T.setClickAction(crossinline action: (view: T) -> Unit): T = apply {
    // Passes the typed receiver rather than the listener's View argument, so no cast is needed.
    setOnClickListener {
        action(this)
    }
}

/**
 * Sets view's visibility to [View.GONE].
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.gone() = apply { visibility = View.GONE }

/**
 * Sets view's visibility to [View.INVISIBLE].
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.invisible() = apply { visibility = View.INVISIBLE }

/**
 * Checks only this view's own flag; a VISIBLE child of a hidden parent still reads true.
 */
val <T : View> T.isVisible: Boolean
    get() = View.VISIBLE == visibility

/**
 * Sets view's visibility to [View.VISIBLE].
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.show() = apply { visibility = View.VISIBLE }

fun <T : View> T.visible() = show()

fun View.getStringFormatted(@StringRes formatResId: Int, vararg formatArgs: Any): String {
    return resources.getString(formatResId, *formatArgs)
}

inline fun <T : View> T.setOnTouchAction(crossinline onTouch: (MotionEvent) -> Boolean): T = apply {
    // The lambda's result is the consumed flag; false lets the view handle the event itself.
    setOnTouchListener { _, event -> onTouch(event) }
}

/**
 * Returns a Drawable for [drawableRes].
 */
fun View.getDrawableRes(@DrawableRes drawableRes: Int): Drawable? {
    return context.getDrawable(drawableRes)
}

/**
 * Returns a string from resources.
 */
fun View.getString2(@StringRes resId: Int): String = resources.getString(resId)

fun View.getString(@StringRes resId: Int): String = getString2(resId)

fun View.getThemeAttribute(@AttrRes id: Int) = context.getThemeColor(id)

/**
 * Applies view paddings from the insets.
 */
fun View.setInsetsPadding(insets: WindowInsets) {
    // Left and top follow system window insets, while right and bottom use stable insets, which do
    // not grow when the soft keyboard shows.
    setPadding(
        insets.systemWindowInsetLeft,
        insets.systemWindowInsetTop,
        insets.stableInsetRight,
        insets.stableInsetBottom
    )
}

fun View.getColorStateList(@ColorRes colorRes: Int): ColorStateList = context.getColorStateListCompat(colorRes)

/**
 * Sets soft input visibility to [visible].
 */
fun View.setSoftInputVisible(visible: Boolean) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (visible) {
        // SHOW_IMPLICIT is a request the input method may ignore; hiding needs the window token,
        // which is null until the view is attached.
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    } else {
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}

fun View.setKeyboardVisible(visible: Boolean) = setSoftInputVisible(visible)

/**
 * Creates and returns a copy of the current [MotionEvent] with it's action set to [MotionEvent.ACTION_CANCEL].
 */
fun MotionEvent.toCancelEvent(): MotionEvent {
    // Only the primary pointer position and meta state carry over; the event comes from the pool,
    // so the caller owns and should recycle it.
    return MotionEvent.obtain(
        downTime,
        eventTime,
        MotionEvent.ACTION_CANCEL,
        x,
        y,
        metaState
    )
}

/**
 * Update background sets to selectable resource.
 */
fun View.setSelectableBackground() {
    val outValue = TypedValue()
    // With resolveRefs true, resourceId holds the drawable; if the theme lacks the attribute it
    // stays 0, and setBackgroundResource(0) removes the background.
    context.theme.resolveAttribute(
        android.R.attr.selectableItemBackgroundBorderless,
        outValue,
        true
    )
    setBackgroundResource(outValue.resourceId)
}

/**
 * Perform send [action] after [delayMillis] time on view.
 */
inline fun <T : View> T.postDelayedAction(
    delayMillis: Long,
    crossinline action: (T) -> Unit
) {
    postDelayed({ action(this) }, delayMillis)
}

inline fun <T : View> T.runDelayed(delayMillis: Long, crossinline action: (T) -> Unit) =
    postDelayedAction(delayMillis, action)

/**
 * Runs [action] on the view's thread once the view is attached; before that it waits in the
 * view's queue.
 */
inline fun <T : View> T.runOnView(crossinline action: (T) -> Unit) {
    post { action(this) }
}


@IdRes private val defaultDebouncerTag = R.id.tag_default_debouncer
/**
 * Builder values: 1 ms start, multiplier 3, 100 ms limit; for example 1, 3, 9, 27, 81 ms stay
 * under that limit.
 */
private val defaultBackOff = ExponentialBackOff.newBuilder(1, TimeUnit.MILLISECONDS)
    .apply {
        setMaxIntervalFromTime(100, TimeUnit.MILLISECONDS)
        setMultiplier(3.0)
    }
    .build()

/**
 * Runs [action] through the [ThrottleFirstDebouncer] kept in the view's [tag],
 * creating it with [off] when missing.
 */
fun <T : View> T.runDebounced(
    off: ExponentialBackOff = defaultBackOff,
    @IdRes tag: Int = defaultDebouncerTag,
    action: (view: T) -> Unit
) {
    // One debouncer per view and tag; once it exists, a different off is ignored.
    var debouncer = getTag(tag) as ThrottleFirstDebouncer?
    if (debouncer == null) {
        debouncer = ThrottleFirstDebouncer(off)
        setTag(tag, debouncer)
    }
    // Each call posts action to the debouncer straight away.
    debouncer.post {
        action(this)
    }
}

val ViewGroup.lastChild: View?
    get() = if (childCount > 0) getChildAt(childCount - 1) else null

/**
 * getChildAt returns null for an out-of-range index rather than throwing.
 */
operator fun ViewGroup.get(index: Int) = getChildAt(index)

/**
 * Iterates through [ViewGroup] children.
 */
inline fun ViewGroup.forEachChild(action: (View) -> Unit) {
    // The range is fixed before the loop, so removing children in action can hand it null for
    // trailing indices.
    for (i in 0 until childCount) {
        action(this[i])
    }
}

@Px
fun View.toPixels(dp: Int): Int {
    val metrics = resources.displayMetrics
    return metrics.dpToPx(dp)
}
