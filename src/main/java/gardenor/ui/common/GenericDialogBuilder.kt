/*
 * Collects the texts, icons and button styling of a dialog through chained setters, then inflates
 * the generic_dialog layout and turns it into an AppCompat AlertDialog. Setters only store values,
 * resolving resources immediately against the builder's context. createView copies those values
 * into the views, and build wires the positive and cancel buttons to the created dialog. Values
 * must therefore be set before createView, build or show, and each build call inflates a fresh
 * view and a new dialog.
 */
package gardenor.ui.common

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import gardenor.R
import gardenor.drawable.resolveColor
import gardenor.utils.getThemeColor
import gardenor.view.setClickAction
import gardenor.view.show
import gardenor.widget.CompositeBadgeView

class GenericDialogBuilder(private val context: Context) {

    private var title: String? = null
    private var description: String? = null
    private var icon: Drawable? = null
    private var badgeColor: Int? = null

    private var miniIcon: Drawable? = null
    private var miniColor: Int? = null
    private var miniBackground: Drawable? = null

    private var buttonText: String? = null
    private var buttonBackground: Drawable? = null
    private var buttonTextColor: Int? = null
    private var dismissListener: ((DialogInterface) -> Unit)? = null
    private var cancelText: String? = null

    private var cancelable = true

    fun setTitleRes(@StringRes textRes: Int) = setTitle(context.getString(textRes))

    fun setCancelTextRes(@StringRes textRes: Int) = setCancelText(context.getString(textRes))

    fun setDescriptionRes(@StringRes textRes: Int) = setDescription(context.getString(textRes))

    fun setTitle(title: String): GenericDialogBuilder {
        this.title = title
        return this
    }

    fun setCancelText(text: String): GenericDialogBuilder {
        this.cancelText = text
        return this
    }

    fun setDescription(description: String): GenericDialogBuilder {
        this.description = description
        return this
    }

    /**
     * The listener fires on every dismissal: after the positive button, after the cancel button,
     * and when the user cancels with back, since the dialog stays cancelable.
     */
    fun setDismissListener(listener: (DialogInterface) -> Unit): GenericDialogBuilder {
        dismissListener = listener
        return this
    }

    /**
     * Builds a new dialog and shows it in one step, so the returned Dialog is already visible.
     */
    fun show(confirmed: ((Dialog) -> Unit)? = null): Dialog {
        val dialog = build(confirmed)
        dialog.show()
        return dialog
    }

    fun setIcons(
        @DrawableRes
        iconRes: Int,
        @DrawableRes
        miniRes: Int,
        isError: Boolean = false
    ): GenericDialogBuilder {
        icon = context.getDrawable(iconRes)
        miniIcon = context.getDrawable(miniRes)
        // isError selects the red theme color and red circle behind the mini icon; otherwise both
        // are green.
        if (isError) {
            miniColor = context.getThemeColor(R.attr.colorOnRedDefaultHigh)
            miniBackground = context.getDrawable(R.drawable.circle_red)
        } else {
            miniColor = context.getThemeColor(R.attr.colorOnGreenDefaultHigh)
            miniBackground = context.getDrawable(R.drawable.circle_green)
        }
        return this
    }

    fun setPositiveButton(
        @StringRes
        textRes: Int,
        @DrawableRes
        backgroundRes: Int,
        @ColorRes
        colorRes: Int
    ): GenericDialogBuilder {
        buttonText = context.getString(textRes)
        buttonBackground = context.getDrawable(backgroundRes)
        buttonTextColor = context.resolveColor(colorRes)
        return this
    }

    /**
     * parent only supplies layout parameters for inflation; the view is never attached to it here.
     * The cancel button is revealed only when cancel text was set.
     */
    fun createView(parent: ViewGroup? = null): View {
        val view = LayoutInflater.from(context).inflate(R.layout.generic_dialog, parent, false)
        view.findViewById<TextView>(R.id.title).apply {
            text = title
        }
        view.findViewById<TextView>(R.id.description).text = description
        view.findViewById<CompositeBadgeView>(R.id.icon).apply {
            badge.icon = icon
            mini.icon = miniIcon
            // When no color was stored, the badge views keep whatever color they already have.
            badgeColor?.let { badge.color = it }
            miniColor?.let { mini.color = it }
            mini.background = miniBackground
        }
        cancelText?.let { text ->
            view.findViewById<TextView>(R.id.buttonCancel).apply {
                this.text = text
                show()
            }
        }
        view.findViewById<Button>(R.id.buttonPositive).apply {
            text = buttonText
            background = buttonBackground
            buttonTextColor?.let {
                setTextColor(it)
            }
        }
        return view
    }

    fun build(confirmed: ((Dialog) -> Unit)?): Dialog {
        val view = createView()
        val dialog = AlertDialog.Builder(context).apply {
            setView(view)
            // dismissListener is read when the dismiss happens, not now, so a listener set after
            // build still takes effect.
            setOnDismissListener { dismissListener?.invoke(it) }
            setCancelable(cancelable)
        }.create()

        cancelText?.let {
            val tvDialogCancel = view.findViewById<TextView>(R.id.buttonCancel)
            // cancel() goes through the dialog's cancel path, which also dismisses it and so
            // reaches the dismiss listener, without calling confirmed.
            tvDialogCancel.setClickAction { dialog.cancel() }
        }

        view.findViewById<Button>(R.id.buttonPositive).apply {
            // confirmed runs before dismiss, so it still sees an open dialog. A null callback just
            // dismisses.
            setOnClickListener {
                confirmed?.invoke(dialog)
                dialog.dismiss()
            }
        }

        return dialog
    }
}
