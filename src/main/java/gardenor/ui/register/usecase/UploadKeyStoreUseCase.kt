/*
 * Contract for uploading a KeyStore, where Policy picks the outcome when one already exists.
 */
package gardenor.ui.register.usecase

import io.reactivex.Single
import gardenor.api.model.keystore.KeyStore

interface UploadKeyStoreUseCase {

    enum class Policy {
        OVERWRITE,
        ERROR_IF_EXISTS,
        FETCH_IF_EXISTS
    }

    fun upload(keyStore: KeyStore, policy: Policy): Single<KeyStore>
}
