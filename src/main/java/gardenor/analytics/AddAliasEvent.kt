/*
 * Event for adding an alias, tagged with the given screen.
 */
package gardenor.analytics

class AddAliasEvent(screen: Screen): Event("AddAlias", screen)
