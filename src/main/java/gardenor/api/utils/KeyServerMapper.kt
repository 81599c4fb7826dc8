/*
 * Wraps a lambda as an RxJava Function that builds an ExternalKeyStoreApi from the keyServer URL
 * of a Configuration; no other field is read.
 */
package gardenor.api.utils

import io.reactivex.functions.Function
import java.net.URL
import gardenor.api.interfaces.ExternalKeyStoreApi
import gardenor.api.model.configuration.Configuration

private class KeyServerMapper(private val mapper: (URL) -> ExternalKeyStoreApi) :
    Function<Configuration, ExternalKeyStoreApi> {
    override fun apply(configuration: Configuration): ExternalKeyStoreApi {
        return mapper(configuration.keyServer)
    }
}
