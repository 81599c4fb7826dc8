/*
 * Shows the create-alias screen by adding its fragment to the content view only on first creation;
 * after recreation the fragment manager restores the existing one.
 */
package gardenor.ui.getting_started

import android.os.Bundle

import gardenor.ui.BaseActivity

class GettingStartedCreateAliasActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(android.R.id.content, GettingStartedCreateAliasFragment())
                commit()
            }
        }
    }
}
