/*
 * Alias generation event sent with no screen and default success status.
 */
package gardenor.analytics

class GenerateAliasEvent protected constructor(): Event("GenerateAlias")
