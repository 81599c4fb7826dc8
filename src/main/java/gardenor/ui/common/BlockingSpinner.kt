/*
 * Wraps a title-less Dialog that shows a spinner layout on a transparent window and cannot be
 * dismissed by back or by touching outside, so only hide closes it.
 */
package gardenor.ui.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import gardenor.R
import gardenor.utils.getThemeColor

class BlockingSpinner(context: Context) {

    private val dialog: Dialog = Dialog(context)

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.waiting_spinner_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val waitSpinner = dialog.findViewById<ProgressBar>(R.id.wait_spinner)
        // mutate gives this ProgressBar its own drawable state, so the MULTIPLY color filter from
        // the theme attribute does not tint other users of the same drawable.
        waitSpinner.indeterminateDrawable.mutate().let {
            val color = context.getThemeColor(R.attr.colorOnSurface900DefaultHigh)
            it.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        }
    }

    fun show() {
        dialog.show()
    }

    fun hide() {
        dialog.dismiss()
    }
}
