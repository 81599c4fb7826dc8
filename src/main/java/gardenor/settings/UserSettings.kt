/*
 * Keeps user preferences on top of a Settings instance, forwarding every Settings member to it by
 * delegation and adding typed properties. The theme is stored as its enum name under "theme" and
 * read back with a fallback to the default theme.
 */
package gardenor.settings

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class UserSettings(private val settings: Settings) : Settings by settings {


    enum class Theme {
        LIGHT {
            override val isDefault: Boolean = true
        },
        DARK;

        open val isDefault: Boolean = false
    }

    /**
     * STARTUP alone keeps the private key in cache, and ACTION alone skips the lock screen.
     */
    enum class MasterKeyMode {
        STARTUP {
            override val usePrivateKeyInCache: Boolean
                get() = true
        },

        /**
         * The private key is not available in raw form in the cache.
         * */
        ACTION {
            override val requiresLockScreen: Boolean
                get() = false
        },

        EVERYTIME;

        open val usePrivateKeyInCache: Boolean = false
        open val requiresLockScreen: Boolean = true
    }

    /**
     * Resolves to LIGHT, the only constant overriding isDefault; first would throw if no constant
     * did.
     */
    private val defaultTheme by lazy(LazyThreadSafetyMode.NONE) {
        Theme.values().first { it.isDefault }
    }

    var isSmartfieldIconEnabled by booleanDelegate(this, "smartfieldicon.enabled", true)

    var onBoardingHasBeenShown by booleanDelegate(this, "onboarding.shown")

    var theme by object : ReadWriteProperty<Any, Theme> {
        // This runs while UserSettings is being constructed, so defaultTheme must stay declared
        // above theme.
        private val fallbackTheme = defaultTheme
        override fun getValue(thisRef: Any, property: KProperty<*>) =
                settings["theme", fallbackTheme.name].let {
                    // A stored name with no exact match, such as "dark" or "SEPIA", falls back to
                    // LIGHT.
                    try {
                        enumValueOf<Theme>(it)
                    } catch (e: IllegalArgumentException) {
                        fallbackTheme
                    }
                }


        override fun setValue(thisRef: Any, property: KProperty<*>, value: Theme) = settings.putString("theme", value.name)

    }
}
