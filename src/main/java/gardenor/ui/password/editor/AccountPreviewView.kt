/*
 * Contract between the account preview logic and its screen. It exposes the input widgets and
 * buttons, plus actions for the loading state, password prompts, decoding, binding an account,
 * messages and closing.
 */
package gardenor.ui.password.editor

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.airbnb.mvrx.MvRxView
import gardenor.api.model.data.Account
import gardenor.security.MessageDecoder
import gardenor.widget.TextInput

interface AccountPreviewView : MvRxView {

    val editButton: View?

    val deleteButton: View?

    val title: TextView?

    val userInput: UserTextInput

    val passwordInput: PasswordTextInput

    val websiteInput: TextInput?

    val companyInput: CompanyTextInput?

    val saveButton: View

    fun runAction(block: () -> Unit)

    fun setLoading(value: Boolean)

    /**
     * The entered password goes to handler instead of being returned.
     */
    fun requestPassword(
        title: String?,
        handler: (Password) -> Unit
    )

    fun withDecoder(
        extender: (decoder: MessageDecoder) -> Unit
    )

    fun bindAccount(
        account: Account
    )

    fun bindAccount(
        account: Account,
        password: Password
    )

    fun showWarningRes(@StringRes res: Int)

    fun showError(@StringRes res: Int)

    fun close()

}
