/*
 * Annotation kept only in source and absent from compiled classes.
 */
package gardenor.utils.asn1

@Retention(AnnotationRetention.SOURCE)
annotation class Asn1Encoding
