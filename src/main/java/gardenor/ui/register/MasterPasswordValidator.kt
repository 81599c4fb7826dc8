package gardenor.ui.register

import io.reactivex.Single

/**
 * Validates the strength of a master password.
 */
interface MasterPasswordValidator {

  /**
   * hint is null when there is nothing to tell the user.
   */
  data class Info(val score: MasterPasswordScore, val hint: String? = null)

  /**
   * Evaluates a password.
   */
  fun validate(password: String): Single<Info>

}
