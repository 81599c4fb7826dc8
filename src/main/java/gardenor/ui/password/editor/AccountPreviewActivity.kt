/*
 * Hosts the account preview screen as one AccountPreviewFragment in the window's content area,
 * with arguments taken from the launching intent. The companion's start helpers build that intent
 * from optional defaults or from an existing account. The fragment calls back through Contract to
 * close the activity or to swap in a fresh fragment for a duplicated account. Back presses reach
 * the fragment first.
 */
package gardenor.ui.password.editor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import gardenor.api.model.data.Account
import gardenor.security.lockscreen.LockScreenProtected
import gardenor.ui.BaseActivity
import gardenor.utils.setWindowOption

@LockScreenProtected
class AccountPreviewActivity : BaseActivity(), AccountPreviewFragment.Contract {

    /**
     * Assumes the content area holds an AccountPreviewFragment; the cast throws if it is empty or
     * holds another type.
     */
    private val contentFragment: AccountPreviewFragment
        get() = supportFragmentManager.findFragmentById(android.R.id.content) as AccountPreviewFragment

    companion object {

        fun start(
            context: Context,
            default: Default? = null,
            configure: (Intent.() -> Unit)? = null
        ) {
            val intent = Intent(context, AccountPreviewActivity::class.java)
                .apply {
                    // The configure block runs before putExtras, so any extra it sets under the
                    // same key is overwritten.
                    configure?.invoke(this)
                }
                .putExtras(AccountPreviewViewModel.create(default))
            context.startActivity(intent)
        }

        fun start(
            context: Context,
            account: Account,
            configure: (Intent.() -> Unit)? = null
        ) {
            val intent = Intent(context, AccountPreviewActivity::class.java)
                .apply {
                    configure?.invoke(this)
                }
                .putExtras(AccountPreviewViewModel.createArguments(account))
            context.startActivity(intent)
        }

        @Parcelize
        data class Default(
            val name: String? = null,
            val username: String? = null,
            val company: String? = null,
            val url: Uri? = null
        ) : Parcelable
    }

    override fun onDuplicateAccount(account: Account) {
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, AccountPreviewFragment().apply {
                arguments = AccountPreviewViewModel.createArguments(account)
            })
            .commit()
    }

    override fun onBackPressed() {
        // Only when the fragment reports the press as unhandled does the default back behaviour
        // run.
        if (!contentFragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindowOption(true)
        // After recreation the fragment manager restores the existing fragment, so adding one
        // again would throw away its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, AccountPreviewFragment().apply {
                    arguments = intent.extras
                })
                .commit()
        }
    }

    override fun onClose() {
        finish()
    }

}
