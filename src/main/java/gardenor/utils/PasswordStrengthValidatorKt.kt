/*
 * Lets strings and char sequences be rated with PasswordStrengthValidator.
 */
package gardenor.utils

import gardenor.api.model.data.PasswordStrength

fun CharSequence.evaluate(): PasswordStrength = this.toString().evaluate()

fun String.evaluate(): PasswordStrength = PasswordStrengthValidator.evaluate(this)
