/*
 * Event for opening the alias manager from the given screen.
 */
package gardenor.analytics

class OpenAliasManagerEvent(screen: Screen) : Event("OpenAliasManager", screen)
