/*
 * An activity that exists only to show GettingStartedWidgetFragment as its whole content.
 */
package gardenor.ui.getting_started

import android.os.Bundle

import gardenor.ui.BaseActivity

class GettingStartedWidgetActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation, the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().run {
                add(android.R.id.content, GettingStartedWidgetFragment())
                commit()
            }
        }
    }
}
