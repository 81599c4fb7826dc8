/*
 * RxJava consumer that wraps each emitted User in Result.success for the callback.
 */
package gardenor.api

import io.reactivex.functions.Consumer
import gardenor.api.model.user.User

internal class SessionManagerLogin3(
    private val callback: (Result<User>) -> Unit
) : Consumer<User> {
    override fun accept(user: User) = callback.invoke(Result.success(user))
}
