/*
 * Lifecycle-owning view unit that builds its view into a parent group and is attached to a
 * SegmentHost; onBackPressed returns false unless overridden.
 */
package gardenor.app

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner

interface Segment : LifecycleOwner {
    fun onCreateView(group: ViewGroup): View?
    fun onAttach(host: SegmentHost)
    fun onDetach()

    fun onBackPressed(): Boolean {
        return false
    }

    fun onPause()
    fun onResume()
    fun onDestroy()
}
