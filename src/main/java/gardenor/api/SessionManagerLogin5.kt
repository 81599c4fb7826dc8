/*
 * Function object that passes each Result unchanged to the wrapped callback.
 */
package gardenor.api

import gardenor.api.model.user.User

internal class SessionManagerLogin5(
    private val callback: (Result<User>) -> Unit
) : (Result<User>) -> Unit {
    override fun invoke(result: Result<User>) = callback(result)
}
