package gardenor.ui.getting_started

import gardenor.ui.BaseDisplayListener

/**
 * These callbacks report whether the install-extension e-mail request succeeded or failed.
 */
interface GettingStartedInstallExtDisplayListener: BaseDisplayListener {
    fun showSuccess()
    fun showFailure()
}
