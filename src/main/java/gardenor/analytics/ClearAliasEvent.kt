/*
 * Alias-clearing event sent with no screen and default success status.
 */
package gardenor.analytics

class ClearAliasEvent protected constructor(): Event("ClearAlias")
