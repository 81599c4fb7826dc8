/*
 * Event for updating data on the data manager, with the given status.
 */
package gardenor.analytics

class UpdateDataEvent(status: Event.Status) : Event("UpdateData", Screen.DATA_MANAGER,  status)
