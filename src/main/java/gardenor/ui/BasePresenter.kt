/*
 * Holds display listeners for subclasses; a listener added twice is stored twice, and removal
 * drops one copy.
 */
package gardenor.ui

abstract class BasePresenter {

    protected val listeners: MutableList<BaseDisplayListener> = mutableListOf()

    fun addListener(listener: BaseDisplayListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: BaseDisplayListener) {
        listeners.remove(listener)
    }

}
