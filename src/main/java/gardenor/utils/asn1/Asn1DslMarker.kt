/*
 * Keeps nested builder blocks from implicitly calling outer builders' methods.
 */
package gardenor.utils.asn1

@DslMarker
annotation class Asn1DslMarker
