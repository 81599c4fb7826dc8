/*
 * Stores the running count of blocked trackers as a Long user setting, which defaults to 0.
 */
package gardenor.service

import gardenor.settings.UserSettings

var UserSettings.trackerCount: Long
    get() = getLong("SHARED_PREF_TRACKER_COUNT", 0)
    set(value) = putLong("SHARED_PREF_TRACKER_COUNT", value)
