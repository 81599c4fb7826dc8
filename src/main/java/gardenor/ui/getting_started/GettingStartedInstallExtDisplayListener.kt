package gardenor.ui.getting_started

import gardenor.ui.BaseDisplayListener

/**
 * These callbacks report whether the user asked to install the extension or cancelled.
 */
interface GettingStartedInstallExtDisplayListener: BaseDisplayListener {
    fun onInstallRequested()
    fun onCancelled()
}
