/*
 * Drops Optional emissions whose value is null and emits the unwrapped values.
 */
package gardenor.utils

import io.reactivex.Observable

@Suppress("UNCHECKED_CAST")
fun <M : Any?> Observable<Optional<M>>.takeNotNull(): Observable<M> = filter{ it.value != null }.map { it.value!! }

fun <M> M.toOptional() = Optional(this)
