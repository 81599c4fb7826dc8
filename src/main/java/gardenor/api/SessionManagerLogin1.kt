/*
 * Adapts a Callback of User to a Result handler, sending success to onSuccess and failure to
 * onError.
 */
package gardenor.api

import gardenor.api.model.user.User
import gardenor.utils.Callback

internal class SessionManagerLogin1(
    private val callback: Callback<User>
) : (Result<User>) -> Unit {
    override fun invoke(result: Result<User>) {
        result.onSuccess { callback.onSuccess(it) }
        result.onFailure { callback.onError(it) }
    }
}
