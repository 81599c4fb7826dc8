package gardenor.view

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Exposes a lifecycle driven by InteractiveViewHelper: RESUMED while interactive, STARTED
 * otherwise.
 */
class LifecycleViewDelegate(
    view: View
) : Lifecycle(), LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    private val viewHelper: InteractiveViewHelper

    /**
     * Observers see the registry, not this object; addObserver and removeObserver forward to it.
     */
    override fun getLifecycle(): Lifecycle = registry

    override fun getCurrentState(): State = registry.currentState

    init {
        viewHelper = InteractiveViewHelper(
            view,
            false,
            object : InteractiveViewHelper.Callback {
                // The helper never yields any state other than RESUMED or STARTED.
                override fun onInteractiveChanged(interactive: Boolean) {
                    registry.setCurrentState(
                        if (interactive) State.RESUMED
                        else State.STARTED
                    )
                }
            }
        )
    }

    override fun addObserver(observer: LifecycleObserver) {
        registry.addObserver(observer)
    }

    override fun removeObserver(observer: LifecycleObserver) {
        registry.removeObserver(observer)
    }

    fun bindView(view: View, visibility: Int) {
        viewHelper.onVisibilityChanged(view, visibility)
    }

    fun setHelperMode(mode: Int) {
        viewHelper.onWindowVisibilityChanged(mode)
    }

    /**
     * Called once the view is attached: the three states go to the registry in order, and only
     * then is the helper told of the attach and enabled.
     */
    fun start() {
        registry.setCurrentState(State.INITIALIZED)
        registry.setCurrentState(State.CREATED)
        registry.setCurrentState(State.STARTED)
        viewHelper.onAttachedToWindow()
        viewHelper.setEnabled(true)
    }

    /**
     * The helper is disabled and detached, which unregisters its screen receiver, before the
     * registry is given CREATED and DESTROYED.
     */
    fun destroy() {
        viewHelper.setEnabled(false)
        viewHelper.onDetachedFromWindow()
        registry.setCurrentState(State.CREATED)
        registry.setCurrentState(State.DESTROYED)
    }
}
