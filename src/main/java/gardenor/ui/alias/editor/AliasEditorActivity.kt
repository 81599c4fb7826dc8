package gardenor.ui.alias.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import gardenor.R
import gardenor.api.model.data.NewAlias
import gardenor.security.lockscreen.LockScreenProtected
import gardenor.ui.BaseActivity
import gardenor.ui.alias.preview.AliasPreviewActivity
import gardenor.utils.setWindowOption

/**
 * Class that extends [BaseActivity]. 
 */
@LockScreenProtected
class AliasEditorActivity : BaseActivity(), AliasEditorFragment.Contract {

    /**
     * Creates an instance of Activity and sets its content to [AliasEditorFragment]
     * @see BaseActivity.onCreate
     * @param savedInstanceState previously saved state, or null on first creation
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindowOption(true)

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(android.R.id.content, AliasEditorFragment().apply {
                    // Hands the extras built by createIntent to the fragment as its arguments.
                    arguments = intent.extras
                })
                commit()
            }
        }

    }

    /**
     * Closes the current activity result with [RESULT_CANCELED] to return to previous
     * activity
     */
    override fun close() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * When a new alias is created a new [AliasPreviewActivity] is shown
     * and the current activity is closed with [RESULT_OK]
     */
    override fun onAliasCreated(alias: NewAlias) {
        // The preview starts before this screen finishes, and the caller still receives RESULT_OK.
        AliasPreviewActivity.startFromNewAlias(this, alias)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * When an alias is updated the current activity is closed with [RESULT_OK]
     */
    override fun onAliasUpdated() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun finish() {
        // The slide-down animation applies to all three exit paths: close, create and update.
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
    }

    companion object {

        fun createIntent(context: Context, id: Long, company: String, url: Uri?): Intent {
            return Intent(context, AliasEditorActivity::class.java).apply {
                // The url may be null.
                putExtras(AliasEditorViewModel.createArguments(id, company, url))
            }
        }

    }

}
