/*
 * Creates app-specific confirmation and error dialogs. The company-name warning uses the platform
 * AlertDialog directly. The alias-deletion and duplicate-account dialogs configure a
 * GenericDialogBuilder with a title, a description, error-styled icons, a colored positive button
 * and a cancel button. They are then built with the caller's callback as the confirm action.
 */
package gardenor.ui.common

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import gardenor.R
import gardenor.api.model.data.Account

object Dialogs {
    /**
     * The dismiss callback runs on every dismissal, including after the OK button closes the
     * dialog. 255 is passed as the format argument of the message.
     */
    fun createCompanyNameTooLongDialog(context: Context, dismiss: () -> Unit = {}): Dialog {
        return AlertDialog.Builder(context).apply {
            setOnDismissListener { dismiss() }
            setMessage(context.resources.getString(R.string.validationerror_companyname_maxlength, 255))
            setPositiveButton(context.resources.getString(android.R.string.ok)) { dialog, _ ->
                dialog.dismiss()
            }
        }.create()
    }

    fun createLinkedAliasDeletionDialog(
        context: Context,
        isBatch: Boolean,
        aliasCount: Int,
        linkedAccountCount: Int,
        confirmed: () -> Unit
    ): Dialog {
        val builder = GenericDialogBuilder(context)

        // Throws IllegalStateException unless both counts are positive. This also guarantees that
        // one of the four branches below sets the title and description.
        check(aliasCount > 0 && linkedAccountCount > 0)

        // The non-batch branches check that aliasCount == 1. Example: isBatch true, 3 linked
        // accounts and 2 aliases takes the last branch, which formats the title with 3 and then 2.
        if (!isBatch && linkedAccountCount == 1) {
            check(aliasCount == 1)

            builder.setTitleRes(R.string.deletealias_linkedaccount_singular_title)
            builder.setDescriptionRes(R.string.deletealias_linkedaccount_singular_text)
        } else if (!isBatch && linkedAccountCount > 1) {
            check(aliasCount == 1)

            builder.setTitle(context.getString(R.string.deletealias_linkedaccount_plural_title, linkedAccountCount))
            builder.setDescriptionRes(R.string.deletealias_linkedaccount_plural_text)
        } else if (isBatch && linkedAccountCount == 1) {
            builder.setTitleRes(R.string.deletealias_batch_linkedaccount_singular_title)
            builder.setDescriptionRes(R.string.deletealias_batch_linkedaccount_singular_text)
        } else if (isBatch && linkedAccountCount > 1) {
            builder.setTitle(
                context.getString(
                    R.string.deletealias_batch_linkedaccount_plural_title,
                    linkedAccountCount,
                    aliasCount
                )
            )
            builder.setDescriptionRes(R.string.deletealias_batch_linkedaccount_plural_text)
        }

        builder.setIcons(R.drawable.ic_alias, R.drawable.ic_unlink, isError = true)
        builder.setPositiveButton(
            R.string.deletealias_linkedaccount_button_confirm,
            R.drawable.background_button_alias_main,
            R.color.csl_on_alias
        )
        builder.setCancelTextRes(R.string.deletealias_linkedaccount_button_cancel)
        // The confirmed lambda ignores the Dialog it is given. The dialog is dismissed right after
        // the lambda returns.
        return builder.build { confirmed() }
    }

    fun createDuplicateAccountDialog(
        context: Context,
        duplicateAccount: Account,
        confirmed: () -> Unit
    ): Dialog {
        return createDuplicateAccountBuilder(context, duplicateAccount).build { confirmed() }
    }

    /**
     * Returned unbuilt so callers can add to it or embed its view via createView;
     * createDuplicateAccountDialog is the shortcut that builds it. The description is formatted
     * with the duplicate account's company name.
     */
    fun createDuplicateAccountBuilder(context: Context, duplicateAccount: Account): GenericDialogBuilder {
        val builder = GenericDialogBuilder(context)
        builder.setTitleRes(R.string.passwordmanager_duplicate_error_title)
        builder.setDescription(
            context.getString(
                R.string.passwordmanager_duplicate_error_description,
                duplicateAccount.company.name
            )
        )
        builder.setIcons(R.drawable.ic_account, R.drawable.ic_alert, isError = true)
        builder.setPositiveButton(
            R.string.passwordmanager_duplicate_error_button,
            R.drawable.background_button_password_main,
            R.color.csl_on_password
        )
        builder.setCancelTextRes(R.string.deletealias_linkedaccount_button_cancel)
        return builder
    }
}
