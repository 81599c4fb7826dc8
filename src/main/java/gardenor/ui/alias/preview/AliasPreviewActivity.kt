/*
 * Hosts the alias preview screen. The companion builds an intent from either an existing alias
 * model or a newly created alias, and onCreate hands those extras to a single preview fragment.
 * When the fragment reports that the alias was deleted, the screen closes through the back action,
 * and closing plays a slide-down exit animation.
 */
package gardenor.ui.alias.preview

import android.content.Context
import android.content.Intent
import android.os.Bundle

import gardenor.R
import gardenor.api.model.data.NewAlias
import gardenor.security.lockscreen.LockScreenProtected
import gardenor.ui.BaseActivity
import gardenor.ui.Themes
import gardenor.ui.alias.manager.AliasManagerModel
import gardenor.utils.setWindowOption

@LockScreenProtected
@Themes(
    light = R.style.Gardenor_Theme_Light_AliasPreview,
    dark = R.style.Gardenor_Theme_Dark_AliasPreview
)
class AliasPreviewActivity : BaseActivity(), AliasPreviewFragment.Contract {

    companion object {

        fun startFromModel(context: Context, model: AliasManagerModel) =
            launch(context, AliasPreviewViewModel.createArguments(model))

        fun startFromNewAlias(context: Context, alias: NewAlias) =
            launch(context, AliasPreviewViewModel.createArguments(alias))

        private fun launch(context: Context, bundle: Bundle) {
            val intent = Intent(context, AliasPreviewActivity::class.java)
            intent.putExtras(bundle)

            context.startActivity(intent)
        }
    }

    // Contract

    override fun onAliasDeleted() {
        // Closes the screen the same way the back key does, so the animated finish below runs.
        onBackPressed()
    }

    // Override

    override fun finish() {
        super.finish()
        // Called after super.finish so the exit animation applies to this activity leaving: the
        // screen slides down while the one beneath stays still.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindowOption(true)
        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores the existing fragment and adding again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(
                    android.R.id.content,
                    AliasPreviewFragment().also { it.arguments = intent.extras })
                .commit()
        }
    }

}
