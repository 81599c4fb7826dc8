/*
 * Callbacks a data preview screen receives for loading, loaded, updated, refreshed, error, empty,
 * retry and completion states.
 */
package gardenor.ui.data.editor

import gardenor.ui.BaseDisplayListener

interface DataPreviewDisplayListener : BaseDisplayListener {
    fun onError(error: Throwable)
    fun onDataLoaded(paramaters: List<Any>)
    fun onDataUpdated(parameters: List<Any>)
    fun onDataRefreshed(parameters: List<Any>)
    fun onLoading()
    fun onComplete()
    fun onEmpty()
    fun onRetry()
}
