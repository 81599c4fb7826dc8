/*
 * Shared base for fingerprint screens that inflates the master-password layout, hides its edit
 * field and error view, and binds the icon, title, message and buttons for subclasses to fill.
 * When a subclass supplies a scanner, attach and resume show the touch prompt, resume starts the
 * scanner and pause stops it. onSuccess switches to a green check badge, while showError switches
 * to a red close badge with the given text. All widget fields are assigned only in onCreateView,
 * so onSuccess, showError and the badge helpers need the view to exist first.
 */
package gardenor.ui.mpf.controller

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import gardenor.R
import gardenor.app.AbstractSegment
import gardenor.app.SegmentHost
import gardenor.di.Injectable
import gardenor.drawable.getTintedDrawable
import gardenor.security.FingerprintManager
import gardenor.security.FingerprintScanner
import gardenor.view.getThemeAttribute
import gardenor.view.gone
import gardenor.view.show
import gardenor.widget.CompositeBadgeView

/**
 * A base class for various fingerprint-related controllers.
 */
abstract class BaseFingerprintController :
    AbstractSegment(), Injectable, FingerprintManager.Callback {

    /**
     * Resolved from the segment's scope on first access and then reused.
     */
    protected val fingerprintManager by lazy { scope.get<FingerprintManager>() }

    /**
     * Assigned only in onCreateView; reading any of these before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var icon: CompositeBadgeView
    protected lateinit var title: TextView
    protected lateinit var message: TextView
    protected lateinit var positiveButton: Button
    protected lateinit var negativeButton: Button

    /**
     * Set by the implementing class to control the scanner. May be null (as specified by the
     * implementing class) in the event that no scanner is used.
     */
    protected abstract val fingerprintScanner: FingerprintScanner?

    override fun onCreateView(container: ViewGroup): View {
        // The result of the super call is ignored; the inflated layout below is returned instead.
        super.onCreateView(container)
        with(LayoutInflater.from(container.context)) {
            // attachToRoot is false, so the container's owner adds the returned view.
            val view = inflate(R.layout.view_master_password_authentication, container, false)
            // The safe call leaves a layout without these ids unchanged instead of failing.
            view.findViewById<View>(android.R.id.edit)?.gone()
            view.findViewById<View>(R.id.error)?.gone()
            icon = view.findViewById(android.R.id.icon)
            title = view.findViewById(android.R.id.title)
            message = view.findViewById(android.R.id.message)
            positiveButton = view.findViewById(R.id.buttonPositive)
            negativeButton = view.findViewById(R.id.buttonNegative)
            return view
        }
    }

    override fun onAttach(host: SegmentHost) {
        super.onAttach(host)
        if (fingerprintScanner != null) showTouchPrompt()
    }

    override fun onResume() {
        super.onResume()
        // Starting here pairs with stopping in onPause, so the scanner runs only while the segment
        // is resumed.
        fingerprintScanner?.start()
        // When a scanner is used, returning to the foreground replaces any success or error badge
        // and text with the touch prompt.
        if (fingerprintScanner != null) showTouchPrompt()
    }

    override fun onPause() {
        super.onPause()
        fingerprintScanner?.stop()
    }

    /**
     * Sets a success badge and text; the hashed input is not used here.
     */
    override fun onSuccess(hashedInput: String) {
        showSuccessIcon(icon)
        message.text = context.getString(R.string.common_fingerprint_popup_success)
    }

    /**
     * Lets subclasses report a failure by showing the red badge and their own text.
     */
    protected fun showError(text: String) {
        showFailureIcon(icon)
        message.text = text
    }

    private fun showTouchPrompt() {
        showPromptIcon(icon)
        // The message is made visible explicitly, because it may have been hidden earlier.
        message.show()
        message.setText(R.string.common_fingerprint_popup_touch_sensor)
    }

    /**
     * Each badge helper makes the view visible and sets the icon, size, background tint and icon
     * color; failure and success use the medium icon size.
     */
    private fun showFailureIcon(view: CompositeBadgeView) {
        with(view) {
            show()
            badge.icon = context.getDrawable(R.drawable.ic_close)
            badge.iconSize = context.resources.getDimensionPixelSize(R.dimen.badge_medium_icon_size)
            badge.background = context.getTintedDrawable(R.drawable.circle_surface050, R.attr.colorRed900)
            badge.color = getThemeAttribute(R.attr.colorOnRedDefaultHigh)
        }
    }

    private fun showSuccessIcon(view: CompositeBadgeView) {
        with(view) {
            show()
            badge.icon = context.getDrawable(R.drawable.ic_check)
            badge.background = context.getTintedDrawable(R.drawable.circle_surface050, R.attr.colorGreen900)
            badge.iconSize = context.resources.getDimensionPixelSize(R.dimen.badge_medium_icon_size)
            badge.color = getThemeAttribute(R.attr.colorOnGreenDefaultHigh)
        }
    }

    /**
     * The touch prompt uses the large icon size on a neutral surface background, matching the
     * enrollment prompt's badge.
     */
    private fun showPromptIcon(view: CompositeBadgeView) {
        with(view) {
            show()
            badge.icon = context.getDrawable(R.drawable.ic_fingerprint)
            badge.iconSize = context.resources.getDimensionPixelSize(R.dimen.badge_large_icon_size)
            badge.color = getThemeAttribute(R.attr.colorOnSurface900Default)
            badge.background = context.getTintedDrawable(R.drawable.circle_surface050, R.attr.colorSurface800)
        }
    }
}
