/*
 * Builds and immediately shows an AlertDialog that wraps a PasswordGeneratorView, because init
 * calls create() and then show(). The generate button hands the view's current password to
 * Callback.onPasswordSelected and dismisses the dialog, while the close control only dismisses it.
 * A null starting password triggers a fresh generation; otherwise the given password is shown
 * unmasked.
 */
package gardenor.ui.password_generator

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import kotlin.math.roundToInt
import gardenor.R
import gardenor.utils.getThemeColor

class PasswordGeneratorDialogBuilder(private val context: Context, private val password: String?, private val listener: Callback) {

    init {
        create().show()
    }

    /**
     * Each call builds a new view and dialog, so calling it again after construction yields a
     * second, separate dialog.
     */
    fun create(): Dialog {
        val generatorView = PasswordGeneratorView(context)
        val builder = AlertDialog.Builder(context, R.style.Gardenor_Theme_AlertDialog_PasswordGenerator)
        builder.setView(generatorView)
        builder.setTitle(R.string.password_generator_title)
        val dialog: AlertDialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        generatorView.setButtonClickListener(View.OnClickListener {
            listener.onPasswordSelected(generatorView.passwordView.password)
            dialog.dismiss()
        })
        generatorView.setCloseClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        val border = context.resources.getDimension(R.dimen.margin_standard).roundToInt()
        generatorView.setPadding(0, border, 0, border)
        generatorView.setBackgroundColor(context.getThemeColor(R.attr.colorSurface050))
        if (password == null) {
            generatorView.onRegenerateRequested()
        } else {
            generatorView.passwordView.transformationMethod = null
            generatorView.passwordView.text = password
        }
        return dialog
    }

    interface Callback {
        fun onPasswordSelected(password: String)
    }
}
