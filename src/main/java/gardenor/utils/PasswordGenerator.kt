/*
 * Generates random passwords from a bit-flag policy: each set flag adds one character class to the
 * alphabet, and generation repeats until every selected class appears at least once.
 */
package gardenor.utils

import androidx.annotation.IntDef
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

class PasswordGenerator {

  @IntDef(flag = true,
      value = [UPPERCASE,
        LOWERCASE,
        DIGIT,
        SPECIAL_CHAR])

  annotation class PasswordPolicy

  /**
   * Flags combine with or, so UPPERCASE or DIGIT (0x5) gives a 36-character alphabet drawn from
   * uniformly by SecureRandom. If length is below the number of selected classes, no candidate can
   * pass violatesPolicy and the loop does not end; a policy of 0 leaves the alphabet empty, so
   * random throws whenever length is above zero.
   */
  fun generate(@PasswordPolicy passwordPolicy: Int, length: Int): String {
    val builder = StringBuilder()
    val random = SecureRandom().asKotlinRandom()
    var generated: String
    do {
      builder.clear()
      val chars = StringBuilder()
      if (passwordPolicy and UPPERCASE != 0) chars.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ")
      if (passwordPolicy and LOWERCASE != 0) chars.append("abcdefghijklmnopqrstuvwxyz")
      if (passwordPolicy and DIGIT != 0) chars.append("0123456789")
      if (passwordPolicy and SPECIAL_CHAR != 0) chars.append("~!@#\$%^&*()_+=;:./?><-")
      val charArray = chars.toString().toCharArray()
      for (i in 0 until length) builder.append(charArray.random(random))
      generated = builder.toString()

    } while (violatesPolicy(generated, passwordPolicy))
    return builder.toString()
  }

  companion object {
    const val UPPERCASE = 0x00001
    const val LOWERCASE = 0x00002
    const val DIGIT = 0x00004
    const val SPECIAL_CHAR = 0x00008
    private val upperCaseRegex = Regex("[ABCDEFGHIJKLMNOPQRSTUVWXYZ]")
    private val lowerCaseRegex = Regex("[abcdefghijklmnopqrstuvwxyz]")
    private val digitRegex = Regex("[0123456789]")
    private val specialCharRegex = Regex("[~!@#\$%^&*()_+=;:./?><-]")
  }

  /**
   * True when any selected class has no match in s; unselected classes are never checked.
   */
  private fun violatesPolicy(s: String, passwordPolicy: Int) =
      ((passwordPolicy and UPPERCASE != 0 && !upperCaseRegex.containsMatchIn(s)) || (passwordPolicy and LOWERCASE != 0 && !lowerCaseRegex.containsMatchIn(
          s)) || (passwordPolicy and DIGIT != 0 && !digitRegex.containsMatchIn(s)) || (passwordPolicy and SPECIAL_CHAR != 0 && !specialCharRegex.containsMatchIn(
          s)))
}
