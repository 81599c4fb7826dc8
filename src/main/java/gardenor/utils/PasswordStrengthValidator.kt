/*
 * Scores a password from 0 to 100 and maps the score to a PasswordStrength. The score starts at
 * four points per character, loses two for each repeated character and gains or loses fixed
 * amounts for digits, special characters, mixed case and length. Passwords shorter than five
 * characters score 0.
 */
package gardenor.utils

import java.util.regex.Pattern

import gardenor.api.model.data.PasswordStrength

/**
 * Although some conditions are flagged negatively the sum of them can never go below zero
 */


object PasswordStrengthValidator {

  private fun calculateScore(pwd: String): Int {
    // Pattern.matches needs the whole string to match, hence the .* around each class. Commas
    // inside these classes also count as special characters. Example: abcde scores 20, minus 15
    // for no special character, plus 10 for letters only, giving 15.
    return if (pwd.length < 5) 0 else {
      var score = 0
      score += pwd.length * 4
      // For aabc, uniqueChars returns abc, so (4 - 3) * 2 = 2 points are taken off.
      score -= (pwd.length - uniqueChars(pwd).length) * 2
      if (Pattern.matches(".*[0-9].*[0-9].*[0-9].*", pwd)) score += 5
      if (Pattern.matches(
              ".*[!,@,#,$,%,^,&,*,?,_,~].*[!,@,#,$,%,^,&,*,?,_,~].*[!,@,#,$,%,^,&,*,?,_,~].*",
              pwd
          )
      ) score += 5

      if (Pattern.matches("(.*[a-z].*[A-Z].*)|(.*[A-Z].*[a-z].*)", pwd)) score += 10

      if (Pattern.matches(".*[a-zA-Z].*", pwd) && Pattern.matches(".*[0-9].*", pwd)) score += 15

      if (Pattern.matches(".*[0-9].*", pwd) && Pattern.matches(
              ".*[!,@,#,$,%,^,&,*,?,_,~].*",
              pwd
          )
      ) score += 10

      if (Pattern.matches(".*[!,@,#,$,%,^,&,*,?,_,~].*", pwd) && Pattern.matches(
              ".*[a-zA-Z].*",
              pwd
          )
      ) score += 15

      if (!Pattern.matches(
              ".*[!,@,#,$,%,^,&,*,?,_,~].*",
              pwd
          )
      ) score -= 15
      if (Pattern.matches(".*[A-Z].*", pwd) && Pattern.matches(
              ".*[!,@,#,$,%,^,&,*,?,_,~,(,)].*",
              pwd
          ) && !Pattern.matches(
              ".*[a-z].*",
              pwd
          ) && !Pattern.matches(".*[0-9].*", pwd)
      ) score -= 10

      if ((Pattern.matches(
              ".*[a-zA-Z].*",
              pwd
          ) && !Pattern.matches(".*[!,@,#,$,%,^,&,*,?,_,~,(,)].*", pwd)
              && !Pattern.matches(".*[0-9].*", pwd))
      ) score += 10

      if (pwd.length >= 15) score += 5
      if (pwd.length >= 20) score += 10

      // Clamps the sum to the 0 to 100 range.
      if (score < 0) 0 else if (score > 100) 100 else score
    }
  }

  /**
   * Keeps the first occurrence of each character in input order by scanning what has already been
   * kept.
   */
  private fun uniqueChars(pwd: String): String {
    val result = StringBuilder()
    for (i in pwd.indices) {
      var repeat = false
      for (j in 0 until result.length) {
        if (pwd[i] == result[j]) {
          repeat = true
          break
        }
      }
      if (!repeat) result.append(pwd[i])
    }
    return result.toString()
  }

  fun evaluate(pwd: String) = evaluateCredentialStrength(calculateScore(pwd))

  private fun evaluateCredentialStrength(score: Int): PasswordStrength {
    // Checks thresholds from WEAK upward; a score at or above GOOD.max() is STRONG.
    return if (score < PasswordStrength.WEAK.max()) PasswordStrength.WEAK else if (score < PasswordStrength.GOOD.max()) PasswordStrength.GOOD else PasswordStrength.STRONG
  }
}
