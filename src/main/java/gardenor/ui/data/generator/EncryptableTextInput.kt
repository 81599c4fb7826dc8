package gardenor.ui.data.generator

import android.content.Context
import android.util.AttributeSet
import gardenor.R
import gardenor.widget.TextInput

/**
 * The value field of the data form: a [TextInput] whose first button is the encryption badge.
 * The badge is fully opaque while the value is to be stored encrypted and faded otherwise.
 */
class EncryptableTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextInput(context, attrs, defStyle) {

    var isEncrypted: Boolean = false
        set(value) {
            field = value
            button[0].isActivated = value
            button[0].alpha = if (value) 1f else 0.4f
        }

    init {
        setButtonIcon(0, R.drawable.ic_master_key)
        isEncrypted = false
    }

    fun setOnEncryptedClickListener(listener: () -> Unit) {
        button[0].setOnClickListener { listener() }
    }
}
