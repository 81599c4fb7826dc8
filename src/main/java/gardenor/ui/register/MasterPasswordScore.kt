/*
 * Orders strength levels by declaration; GOOD and STRONG are acceptable.
 */
package gardenor.ui.register

enum class MasterPasswordScore {
  COMPROMISED,
  WEAK,
  GOOD,
  STRONG;

  fun isAcceptable(): Boolean = this >= GOOD
  fun isNotAcceptable(): Boolean = !isAcceptable()
}
