@file:JvmName("KeyStoreGeneratorV3Kt")

package gardenor.security.v3

/**
 * Alias for [KeyStoreGeneratorV3].
 */
internal typealias RSAv3KeyStoreGenerator = KeyStoreGeneratorV3
