/*
 * Builds a splash screen: once the root view is measured, it fills a container with staggered rows
 * of tinted icons, slides a curtain view down by its own height, then plays a logo enter
 * animation. When the logo animation ends, the host activity, through Callback, decides whether a
 * chain runs that recolors and pulses the icons collected in tintedIcons one after another. Every
 * step of that chain registers its animators with one shared CompositeCancellable, so resetViews
 * and onDestroyView can stop it. onViewCreated must run before onDestroyView, because
 * onDestroyView cancels the lateinit observer it creates.
 */
package gardenor.ui.splash

import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import gardenor.R
import gardenor.animation.addEndListener
import gardenor.ui.BaseFragment
import gardenor.utils.Cancellable
import gardenor.utils.CompositeCancellable
import gardenor.utils.getThemeColor
import gardenor.view.PreDrawObserver
import gardenor.view.invisible
import gardenor.view.show

/**
 * An icon's drawable is its running index modulo this array's size, so rows and columns of any
 * length wrap around the array.
 */
val iconResIds = intArrayOf(
    R.drawable.ic_alias,
    R.drawable.ic_tracker,
    R.drawable.ic_telephone,
    R.drawable.ic_data,
    R.drawable.ic_password,
    R.drawable.ic_companies,
    R.drawable.ic_add,
    R.drawable.ic_credit_card
)

class SplashAnimationFragment : BaseFragment() {

    // Looked up with a safe cast on the activity. A host that does not implement it gets no calls,
    // and the icon chain never starts.
    interface Callback {
        /**
         * Asked once, after the logo animation ends. Only true starts the icon chain; any other
         * result goes straight to onAnimationFinished.
         */
        fun shouldAnimate(): Boolean
        fun onAnimationFinished()
    }

    // Set in onViewCreated and cancelled in onDestroyView.
    private lateinit var preDrawObserver: PreDrawObserver<View>
    // The chain started by the most recent logo end; resetViews and onDestroyView cancel it.
    private var animationCancellable: CompositeCancellable? = null

    // Icons chosen for colorizing, in row-by-row scan order. animateIcon indexes into this list by
    // position.
    private val tintedIcons = mutableListOf<ImageView>()

    // Cancelling the composite marks it disposed, so pending end actions that check isDisposed
    // stop the chain.
    override fun onDestroyView() {
        tintedIcons.clear()
        animationCancellable?.cancel()
        preDrawObserver.cancel()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // buildIconGrid needs the view's final width and height, so the grid is built here rather
        // than directly in onViewCreated.
        preDrawObserver = PreDrawObserver(view, object : PreDrawObserver.Callback<View> {
            override fun onViewReady(observedView: View): Boolean {
                buildIconGrid(view)
                slideOutCurtain()

                return true
            }
        })
    }

    private fun buildIconGrid(view: View) {
        val container = view.findViewById<FrameLayout>(R.id.splash_container)
        val iconLineSpacing = resources.getDimensionPixelSize(R.dimen.splash_line_spacing)

        // Rows are the height divided by the cell size (icon size plus twice the spacing), rounded
        // up. With height 1000, icon 48 and spacing 16, the cell is 80 and the result is
        // ceil(12.5) = 13, which becomes 14.
        var numberOfHorizontalLines = Math.ceil(
            view.height.toDouble() / (resources.getDimensionPixelSize(R.dimen.splash_icon_size).toDouble() +
                    iconLineSpacing.toDouble() * 2)
        ).toInt()
        // Keep an even number of lines
        if (numberOfHorizontalLines % 2 != 0) {
            numberOfHorizontalLines++
        }

        val numberOfVerticalLines = Math.ceil(view.width.toDouble() / (resources.getDimensionPixelSize(R.dimen.splash_icon_size).toDouble() +
                iconLineSpacing.toDouble() * 2)).toInt()

        val iconsWidth = numberOfVerticalLines * (resources.getDimensionPixelSize(R.dimen.splash_icon_size) +
                iconLineSpacing * 2)

        // This is a pixel count, not an icon count: half the horizontal overflow. With width 600
        // there are 8 columns, 640 px wide, so the value is 20. It becomes a negative left margin
        // that centres the grid.
        val horizontalExcessIcons = ((iconsWidth - view.width) / 2.0).toInt()
        val iconsHeight = numberOfHorizontalLines * (resources.getDimensionPixelSize(R.dimen.splash_icon_size) +
                iconLineSpacing * 2)

        val horizontalLineToColorizeNo = numberOfHorizontalLines
        val verticalLineToColorizeNo = numberOfVerticalLines


        // Targets are 1-based rows, paired by index with the columns below. For 14 rows and 8
        // columns the targets are (3,6), (5,2), (10,2) and (12,7).
        val colorizeHorizontalIndexes = intArrayOf(
            Math.ceil(horizontalLineToColorizeNo * 0.20).toInt(),
            Math.ceil(horizontalLineToColorizeNo * 0.30).toInt(),
            Math.ceil(horizontalLineToColorizeNo * 0.70).toInt(),
            Math.ceil(horizontalLineToColorizeNo * 0.85).toInt()
        )

        val colorizeVerticalIndexes = intArrayOf(
            Math.ceil(verticalLineToColorizeNo * 0.70).toInt(),
            Math.ceil(verticalLineToColorizeNo * 0.25).toInt(),
            Math.ceil(verticalLineToColorizeNo * 0.25).toInt(),
            Math.ceil(verticalLineToColorizeNo * 0.80).toInt()
        )

        // Starts at minus half the vertical overflow: (1000 - 14*80) / 2 = -60.
        var topMargin = ((view.height - iconsHeight) / 2.0).toInt()
        var colorizedIcons = 0

        for (i in 0 until numberOfHorizontalLines) {
            // Each line starts three icons further in the icon list
            var iconColorIndex = i * 3
            // Even lines get one extra icon and are shifted left by half an icon
            val iconsOnCurrentLine =
                if (i % 2 == 0) numberOfVerticalLines + 1
                else numberOfVerticalLines
            // Even rows shift left by half a cell (40 px in the example), so their left margin is
            // -60 and odd rows get -20. This gives the staggered pattern.
            val leftMidOffset = if (i % 2 == 0) ((resources.getDimensionPixelSize(R.dimen.splash_icon_size) +
                    iconLineSpacing.toDouble() * 2) / 2).toInt() else 0

            val leftMargin = -(horizontalExcessIcons + leftMidOffset)

            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(leftMargin, topMargin, 0, 0)

            // Each row is a horizontal LinearLayout, placed in the FrameLayout only by its
            // margins.
            val iconParams = LinearLayout(view.context)
            iconParams.orientation = LinearLayout.HORIZONTAL
            iconParams.layoutParams = params

            // One LayoutParams object is shared by every icon in the row; all of them get the same
            // margins.
            val iconsParams = LinearLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.splash_icon_size),
                resources.getDimensionPixelSize(R.dimen.splash_icon_size)
            )

            for (l in 0 until iconsOnCurrentLine) {
                val icon = AppCompatImageView(view.context)
                iconsParams.setMargins(iconLineSpacing, iconLineSpacing, iconLineSpacing, iconLineSpacing)
                icon.layoutParams = iconsParams
                icon.setImageResource(iconResIds[iconColorIndex % iconResIds.size])

                // Only the next unmatched target is checked, so targets are found strictly in
                // order. If two targets fall on the same row out of column order, the later one is
                // missed and the list stays shorter than four.
                if (colorizedIcons < 4 && i + 1 == colorizeHorizontalIndexes[colorizedIcons] &&
                    l + 1 == colorizeVerticalIndexes[colorizedIcons]
                ) {
                    tintedIcons.add(icon)
                    colorizedIcons++
                }
                // Chosen icons start with the same surface tint as all others; animateIcon
                // recolors them later.
                icon.imageTintList = ColorStateList.valueOf(getThemeColor(R.attr.colorSurface800))

                iconColorIndex++
                iconParams.addView(icon)
            }

            container.addView(iconParams)
            // Moves the next row down by one cell.
            val increaseTop = 2 * iconLineSpacing + resources.getDimensionPixelSize(R.dimen.splash_icon_size)
            topMargin += increaseTop.toInt()
        }
    }

    private fun slideOutCurtain() {
        // Resetting first makes a rerun start with the curtain at rest and the logo hidden.
        resetViews()
        requireView().findViewById<View>(R.id.curtain)
            .animate()
            .translationY(requireView().findViewById<View>(R.id.curtain).height.toFloat())
            .setDuration(500)
            .withEndAction {
                animateLogoIn()
            }.start()
    }

    private fun animateLogoIn() {
        // A detached fragment has no context; returning here ends the whole sequence.
        val context = context ?: return

        val logoAnimation = AnimationUtils.loadAnimation(context, R.anim.splashscreen_logo_enter)

        logoAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                if ((activity as? Callback)?.shouldAnimate() == true) {
                    val cancellable = CompositeCancellable()

                    animateIcon(cancellable, 0)

                    // Stored after step 0 has already registered its animators in the composite.
                    animationCancellable = cancellable
                } else {
                    (activity as? Callback)?.onAnimationFinished()
                }
            }

            override fun onAnimationStart(animation: Animation) {
                // Shown here because resetViews left the logo invisible.
                requireView().findViewById<ImageView>(R.id.logo).show()
            }
        })

        requireView().findViewById<ImageView>(R.id.logo).startAnimation(logoAnimation)

    }

    // Restores everything the sequence changes: curtain offset, logo visibility, and the tint and
    // scale of the chosen icons.
    private fun resetViews() {
        animationCancellable?.cancel()
        requireView().findViewById<View>(R.id.curtain).translationY = 0f
        requireView().findViewById<View>(R.id.curtain).clearAnimation()
        requireView().findViewById<ImageView>(R.id.logo).invisible()
        requireView().findViewById<ImageView>(R.id.logo).clearAnimation()
        tintedIcons.forEach {
            it.imageTintList = ColorStateList.valueOf(getThemeColor(R.attr.colorSurface800))
            it.clearAnimation()
            it.scaleX = 1f
            it.scaleY = 1f
        }
    }

    // One step of the chain: a 150 ms color animation plus a parallel 100 ms scale-up and 100 ms
    // scale-down. Only the color animation's end listener moves the chain on, to position + 1 or,
    // after the last icon, to onAnimationFinished.
    private fun animateIcon(cancellable: CompositeCancellable, position: Int) {
        if (cancellable.isDisposed()) return
        val context = context ?: return
        val icon = tintedIcons[position]

        // tintedIcons holds at most four icons because of the colorizedIcons < 4 guard, so
        // positions 0 to 3 cover it.
        val colorAttr = when (position) {
            0 -> R.attr.colorAliasMain
            1 -> R.attr.colorPasswordMain
            2 -> R.attr.colorTrackerMain
            3 -> R.attr.colorDataMain
            else -> R.attr.colorSurface400
        }

        // Animates toward this position's theme color by calling the icon's color-filter setter,
        // with ARGB interpolation between frames.
        val colorAnim = ObjectAnimator.ofArgb(
            icon,
            "colorFilter",
            getThemeColor(context, colorAttr)
        ).apply {
            addEndListener {
                if (!cancellable.isDisposed()) {
                    if (position < tintedIcons.size - 1) {
                        animateIcon(cancellable, position + 1)
                    } else {
                        (activity as? Callback)?.onAnimationFinished()
                    }
                }
            }
            duration = 150L
            interpolator = DecelerateInterpolator(2f)
            start()
        }

        icon
            .animate()
            .scaleX(1.5f)
            .scaleY(1.5f)
            .setDuration(100L)
            .withEndAction {
                // Skips the shrink back once the chain is cancelled.
                if (!cancellable.isDisposed()) {
                    icon
                        .animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(100L)
                }
            }.start()

        // ObjectAnimator.cancel also fires end listeners, so they are removed first. Otherwise a
        // cancelled step would still start the next icon.
        cancellable.addCancellable(object : Cancellable {
            override fun cancel() {
                icon.clearAnimation()
                colorAnim.apply {
                    removeAllListeners()
                    cancel()
                }
            }
        })
    }
}
