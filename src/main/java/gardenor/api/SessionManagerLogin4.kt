/*
 * RxJava error consumer that wraps the Throwable in Result.failure for the callback.
 */
package gardenor.api

import io.reactivex.functions.Consumer
import gardenor.api.model.user.User

internal class SessionManagerLogin4(
    private val callback: (Result<User>) -> Unit
) : Consumer<Throwable> {
    override fun accept(e: Throwable) = callback.invoke(Result.failure(e))
}
