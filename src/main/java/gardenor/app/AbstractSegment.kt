/*
 * Base Segment that drives its own LifecycleRegistry from the Segment callbacks: onCreateView
 * sends ON_CREATE, onAttach ON_START, onResume and onPause their events, onDetach ON_STOP and
 * onDestroy ON_DESTROY. The host is held only from onAttach to onDetach, and the view context from
 * onCreateView to onDestroy. Subclasses that override these methods must call super.
 */
package gardenor.app

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

abstract class AbstractSegment : Segment {
    protected var segmentHost: SegmentHost? = null
        private set
    private var contextRef: Context? = null
    private var lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Throws IllegalArgumentException when read before onCreateView or after onDestroy, because
     * contextRef is null then.
     */
    protected val context: Context
        get() {
            requireNotNull(contextRef)
            return contextRef!!
        }

    @CallSuper
    override fun onDetach() {
        segmentHost = null
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /**
     * Returns the current registry, which onCreateView may replace, so observers of an older one
     * get no later events.
     */
    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onBackPressed(): Boolean {
        return false
    }

    @CallSuper
    override fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    @CallSuper
    override fun onResume() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    @CallSuper
    override fun onDestroy() {
        contextRef = null
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    @CallSuper
    override fun onCreateView(group: ViewGroup): View? {
        // A segment may be recreated after being destroyed: start again with a fresh lifecycle
        if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
            lifecycleRegistry = LifecycleRegistry(this)
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        contextRef = group.context
        return null
    }

    @CallSuper
    override fun onAttach(host: SegmentHost) {
        segmentHost = host
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }
}
