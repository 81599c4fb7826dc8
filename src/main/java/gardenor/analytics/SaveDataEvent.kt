/*
 * Event for saving data on the data manager, with the given status.
 */
package gardenor.analytics

class SaveDataEvent(status: Event.Status) : Event("SaveData", Screen.DATA_MANAGER, status)
