/*
 * Pushes a non-null value into an RxJava Subject through onNext.
 */
package gardenor.utils

import io.reactivex.subjects.Subject

fun <T : Any> Subject<T>.emit(t: T) {
    this.onNext(t)
}
