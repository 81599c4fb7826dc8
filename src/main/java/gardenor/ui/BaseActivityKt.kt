/*
 * Maps a user theme choice to the light or dark style resource declared in a Themes annotation,
 * with a per-class annotation cache.
 */
package gardenor.ui

import gardenor.settings.UserSettings

internal val themesCache = hashMapOf<Class<out BaseActivity>, Themes>()

private fun Themes.pickThemeRes(theme: UserSettings.Theme) = when (theme) {
    UserSettings.Theme.LIGHT -> light
    UserSettings.Theme.DARK -> dark
}

fun Themes.resolveThemeRes(theme: UserSettings.Theme) = pickThemeRes(theme)
