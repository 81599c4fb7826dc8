/*
 * Generic interface with type parameters A and B that declares no members.
 */
package gardenor.utils

interface Mapper<A, B>
