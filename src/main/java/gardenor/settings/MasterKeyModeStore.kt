/*
 * Stores a MasterKeyMode as its ordinal string: "1" reads back as values()[1], while null, "x" or
 * out-of-range text like "99" yields defaultMode.
 */
package gardenor.settings

import gardenor.utils.SettingsStore

class MasterKeyModeStore(
    settings: UserSettings,
    key: String,
    private val defaultMode: UserSettings.MasterKeyMode
) : SettingsStore<UserSettings.MasterKeyMode>(settings, key) {
    /**
     * Reordering the constants changes what the stored numbers mean.
     */
    override fun serialize(mode: UserSettings.MasterKeyMode) = mode.ordinal.toString()
    override fun deserialize(s: String?) = if (s == null) defaultMode else {
        try {
            UserSettings.MasterKeyMode.values()[s.toInt()]
        } catch(e: IndexOutOfBoundsException) {
            defaultMode
        } catch(e: NumberFormatException) {
            defaultMode
        }
    }
}
