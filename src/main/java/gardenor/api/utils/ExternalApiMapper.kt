/*
 * Wraps a Kotlin lambda as an RxJava Function that maps an ExternalKeyStoreApi to a Single result.
 */
package gardenor.api.utils

import io.reactivex.Single
import io.reactivex.functions.Function
import gardenor.api.interfaces.ExternalKeyStoreApi

private class ExternalApiMapper<T>(private val mapper: (ExternalKeyStoreApi) -> Single<T>) :
    Function<ExternalKeyStoreApi, Single<T>> {

    override fun apply(api: ExternalKeyStoreApi): Single<T> = mapper(api)
}
