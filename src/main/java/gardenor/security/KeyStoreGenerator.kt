/*
 * Marker interface with no members, visible only inside this module.
 */
package gardenor.security

internal interface KeyStoreGenerator
