/*
 * Contract for looking up the KeyStore, which may be absent, via Optional.
 */
package gardenor.ui.register.usecase

import io.reactivex.Single
import gardenor.api.model.keystore.KeyStore
import gardenor.utils.Optional

interface GetKeyStoreUseCase {

    fun getKeyStore(): Single<Optional<KeyStore>>
}
