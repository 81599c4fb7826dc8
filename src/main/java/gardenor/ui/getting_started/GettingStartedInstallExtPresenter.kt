/*
 * Forwards success or failure to each registered listener by casting it to
 * GettingStartedInstallExtDisplayListener, so a listener of another type makes the cast throw.
 */
package gardenor.ui.getting_started

import gardenor.ui.BasePresenter

class GettingStartedInstallExtPresenter: BasePresenter() {

    fun notifyFailure(){
        listeners.forEach {
            (it as GettingStartedInstallExtDisplayListener).showFailure()
        }
    }

    fun notifySuccess(){
        listeners.forEach {
            (it as GettingStartedInstallExtDisplayListener).showSuccess()
        }
    }
}
