/*
 * Hosts one search screen picked by a Type extra. start writes that extra into the intent, and
 * onCreate reads it back and adds the matching fragment under the content root. The layout is
 * stable fullscreen, and finish plays a slide-down exit.
 */
package gardenor.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import gardenor.R
import gardenor.security.lockscreen.LockScreenProtected
import gardenor.ui.BaseActivity
import gardenor.ui.Themes
import gardenor.ui.alias.search.AliasSearchFragment
import gardenor.ui.data.search.DataSearchFragment
import gardenor.ui.password.search.AccountSearchFragment
import gardenor.utils.contentView

@Themes(dark = R.style.Gardenor_Theme_Dark_SearchActivity, light = R.style.Gardenor_Theme_Light_SearchActivity)
@LockScreenProtected
class SearchingActivity: BaseActivity() {


    enum class Type { ACCOUNT, ALIAS, DATA }



    override fun finish() {
        super.finish()
        // This is called after super.finish so the slide-down animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val type = readTypeExtra(intent)

        val fragment = when(type) {
            Type.ALIAS -> AliasSearchFragment()
            Type.ACCOUNT -> AccountSearchFragment()
            Type.DATA -> DataSearchFragment()
        }

        contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // After recreation the fragment manager restores the earlier fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment)
                .commit()
        }
    }



    companion object {


        fun start(context: Context, type: Type) {
            val intent = Intent(context, SearchingActivity::class.java)
            putTypeExtra(intent, type)
            context.startActivity(intent)
        }



        /**
         * readTypeExtra and putTypeExtra share the key "type". The cast throws when the extra is
         * absent.
         */
        private fun readTypeExtra(intent: Intent) = intent.getSerializableExtra("type") as Type
        private fun putTypeExtra(intent: Intent, type: Type) { intent.putExtra("type", type) }
    }



}
